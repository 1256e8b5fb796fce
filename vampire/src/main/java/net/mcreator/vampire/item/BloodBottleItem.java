package net.mcreator.vampire.item;

import net.mcreator.vampire.procedures.BloodSystem;
import net.mcreator.vampire.procedures.CandleRitualSystem;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

// A bottle of blood. Drinking it feeds a blood-dependent player (vampire or immortal) and hands
// back the empty vessel. The other blood bottles and bowls are kinds of this one.
public class BloodBottleItem extends Item {
	private final double blood;
	private final Item vessel;

	public BloodBottleItem() {
		this(25, Items.f_42590_);
	}

	protected BloodBottleItem(double blood, Item vessel) {
		super(new Item.Properties().m_41487_(16).m_41489_((new FoodProperties.Builder()).m_38760_(1).m_38758_(0.1f).m_38765_().m_38767_()));
		this.blood = blood;
		this.vessel = vessel;
	}

	@Override
	public UseAnim m_6164_(ItemStack stack) {
		return UseAnim.DRINK;
	}

	@Override
	public ItemStack m_5922_(ItemStack itemstack, Level world, LivingEntity entity) {
		ItemStack retval = super.m_5922_(itemstack, world, entity);
		if (!world.m_5776_() && entity instanceof ServerPlayer player)
			onDrink(player);
		return giveBack(retval, entity, this.vessel);
	}

	// Used on another player, the vessel takes their blood: their UUID and trait signature, as the
	// blood rituals read them (CandleRitualSystem.resolveBloodTarget).
	@Override
	public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
		if (!(target instanceof ServerPlayer victim))
			return InteractionResult.PASS;
		CompoundTag data = new CompoundTag();
		data.m_128359_("VictimUUID", victim.m_20149_());
		data.m_128359_("VictimTraits", String.join(",", CandleRitualSystem.getTraits(victim)));
		stack.m_41784_().m_128365_("BloodData", data);
		return InteractionResult.SUCCESS;
	}

	protected void onDrink(ServerPlayer player) {
		if (BloodSystem.needsBlood(player))
			BloodSystem.addBlood(player, this.blood);
	}

	// Hands the empty vessel back like a vanilla drink (not in creative).
	public static ItemStack giveBack(ItemStack retval, LivingEntity entity, Item vessel) {
		if (!(entity instanceof Player player) || player.m_150110_().f_35937_)
			return retval;
		ItemStack empty = new ItemStack(vessel);
		if (retval.m_41619_())
			return empty;
		if (!player.m_150109_().m_36054_(empty))
			player.m_36176_(empty, false);
		return retval;
	}
}
