/*
 * Drinkable item whose effects run only on the server and only for players: it looks up a
 * compulsion-protection effect by id and applies it for 12000 ticks to non-vampires or 6000 ticks
 * to vampires, who are also burned through BloodSystem. Outside creative mode, an empty glass
 * bottle is handed back afterwards.
 */
package net.mcreator.vampire.item;

import net.mcreator.vampire.procedures.BloodSystem;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class VervainWaterBottleItem extends Item {

    private static final ResourceLocation PROTECTION_ID =
            new ResourceLocation("vampire", "compulsion_protection");
    // vervain gives a short ward against compulsion; vampires get a shorter one.
    private static final int PROTECTION_TICKS_HUMAN = 12000; // 10 minutes
    private static final int PROTECTION_TICKS_VAMPIRE = 6000; // 5 minutes

    public VervainWaterBottleItem() {
        super(new Item.Properties().m_41487_(64).m_41497_(Rarity.COMMON)
                .m_41489_((new FoodProperties.Builder()).m_38760_(4).m_38758_(0.3f)
                        .m_38765_().m_38767_()));
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.DRINK;
    }

    @Override
    public ItemStack m_5922_(ItemStack itemstack, Level world, LivingEntity entity) {
        ItemStack retval = super.m_5922_(itemstack, world, entity);
        if (!world.f_46443_ && entity instanceof ServerPlayer player) {
            // The lookup can come back null when no effect is registered under this id; the burn
            // and the message below still happen, only the protection is skipped.
            MobEffect protection = ForgeRegistries.MOB_EFFECTS.getValue(PROTECTION_ID);
            if (BloodSystem.isVampire(player)) {
                // vervain water burns vampires who drink it.
                BloodSystem.burnFromVervainDrink(player);
                // Amplifier 0, not ambient, particles hidden, icon shown, so the ward shows only
                // as a status icon.
                if (protection != null)
                    player.m_7292_(new MobEffectInstance(protection,
                            PROTECTION_TICKS_VAMPIRE, 0, false, false, true));
            } else {
                if (protection != null)
                    player.m_7292_(new MobEffectInstance(protection,
                            PROTECTION_TICKS_HUMAN, 0, false, false, true));
                player.m_5661_(Component.m_237113_(
                        "§2The vervain settles in your blood. A vampire's compulsion can't touch you."), true);
            }
            // hand back the empty bottle like a normal drink (skipped in creative)
            if (!player.m_150110_().f_35937_) {
                ItemStack bottle = new ItemStack(Items.f_42590_);
                // When the drink was the last one in the stack, the emptied stack is swapped for
                // the bottle so it lands in the hand.
                if (retval.m_41619_()) {
                    return bottle;
                }
                // When there is still a stack left, the bottle goes into the inventory, and is
                // dropped at the player only when the inventory has no room for it.
                if (!player.m_150109_().m_36054_(bottle)) {
                    player.m_36176_(bottle, false);
                }
            }
        }
        return retval;
    }
}
