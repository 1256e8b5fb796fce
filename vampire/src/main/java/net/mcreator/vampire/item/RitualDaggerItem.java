/*
 * Each soul is one boolean in the stack's tag, keyed by the first column of SOULS. The
 * entity-interaction override sets the keys on the server, the tooltip reads them, and the static
 * helpers let ritual code check for all souls and find or use a white oak stake. No key is ever
 * cleared here, so each soul is bound once per dagger.
 */
package net.mcreator.vampire.item;

import java.util.List;

import net.minecraft.advancements.Advancement;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

// The athame of the rite of original blood. Right-clicking a weakened player binds the souls their
// nature carries to the dagger; the souls are kept in the stack's tag.
public class RitualDaggerItem extends Item {
	// soul tag key, advancement the victim must hold, tooltip name
	private static final String[][] SOULS = {
			{"werewolf_soul", "lycanthropy", "Werewolf soul"},
			{"siphoner_soul", "siphoner", "Siphoner soul"},
			{"vampire_soul", "vampire_base", "Vampire soul"}};
	private static final float DRAIN_MAX_HEALTH = 8.0F; // 4 hearts

	public RitualDaggerItem() {
		super(new Item.Properties().m_41487_(1));
	}

	@Override
	public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
		// Non-player targets pass; player targets return SUCCESS even on the client, where no work
		// is done.
		if (!(target instanceof Player))
			return InteractionResult.PASS;
		if (!(player instanceof ServerPlayer sp) || !(target instanceof ServerPlayer victim))
			return InteractionResult.SUCCESS;
		// Exactly 8.0 health is allowed. Example: a victim at 8.0 is drained, while one at 8.5
		// gets the refusal message.
		if (victim.m_21223_() > DRAIN_MAX_HEALTH) {
			sp.m_5661_(Component.m_237113_("\u00a78Their soul holds fast. \u00a77Weaken them to 4 hearts or below."), true);
			return InteractionResult.SUCCESS;
		}
		int bound = 0;
		for (String[] soul : SOULS) {
			// Souls already on the dagger are skipped. One victim holding both the lycanthropy and
			// vampire_base advancements binds two souls in one click, and a second click on them
			// binds nothing new.
			if (!stack.m_41784_().m_128471_(soul[0]) && hasAdv(victim, soul[1])) {
				stack.m_41784_().m_128379_(soul[0], true);
				sp.m_213846_(Component.m_237113_("\u00a74\u2726 " + soul[2] + " bound to the dagger. \u2727"));
				bound++;
			}
		}
		// The message is sent only when this click added no soul.
		if (bound == 0)
			sp.m_5661_(Component.m_237113_("\u00a78This soul has nothing the dagger still needs."), true);
		return InteractionResult.SUCCESS;
	}

	@Override
	public void m_7373_(ItemStack itemstack, Level world, List<Component> list, TooltipFlag flag) {
		// Adds one line per entry in SOULS, in table order, each marked bound or missing.
		super.m_7373_(itemstack, world, list, flag);
		for (String[] soul : SOULS)
			list.add(Component.m_237113_(hasSoul(itemstack, soul[0]) ? "\u00a7a\u2714 " + soul[2] : "\u00a78\u2718 " + soul[2] + " (missing)"));
	}

	/**
	 * True only when all three keys are set; a dagger with no tag fails on the first soul.
	 */
	public static boolean hasAllSouls(ItemStack dagger) {
		for (String[] soul : SOULS)
			if (!hasSoul(dagger, soul[0]))
				return false;
		return true;
	}

	public static boolean hasWhiteOakStake(Player player) {
		return findWhiteOakStake(player) != null;
	}

	public static void consumeWhiteOakStake(Player player) {
		ItemStack stake = findWhiteOakStake(player);
		if (stake != null)
			stake.m_41774_(1);
	}

	/**
	 * Scans inventory slots by index and returns the first WhiteOakStakeItem found, or null when
	 * there is none, in which case consumeWhiteOakStake does nothing.
	 */
	private static ItemStack findWhiteOakStake(Player player) {
		for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
			ItemStack stack = player.m_150109_().m_8020_(i);
			if (!stack.m_41619_() && stack.m_41720_() instanceof WhiteOakStakeItem)
				return stack;
		}
		return null;
	}

	private static boolean hasSoul(ItemStack dagger, String key) {
		// Null-tag check lets an unused dagger report no souls.
		CompoundTag tag = dagger.m_41783_();
		return tag != null && tag.m_128471_(key);
	}

	private static boolean hasAdv(ServerPlayer player, String path) {
		// Looks up the path under the vampire namespace; an unknown advancement counts as not
		// held.
		Advancement adv = player.f_8924_.m_129889_().m_136041_(new ResourceLocation("vampire", path));
		return adv != null && player.m_8960_().m_135996_(adv).m_8193_();
	}
}
