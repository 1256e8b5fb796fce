/*
 * Non-stacking item of rarity COMMON whose use opens the dark grimoire menu for a ServerPlayer,
 * passing stack.m_41786_(). The held stack is returned unchanged.
 */
package net.mcreator.vampire.item;

import net.mcreator.vampire.eventhandlers.DarkGrimoireMenu;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;

public class DarkGrimoireItem extends Item {
	public DarkGrimoireItem() {
		super(new Item.Properties().m_41487_(1).m_41497_(Rarity.COMMON));
	}

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.m_21120_(hand);
		// On the client the menu is not opened; only the result is returned.
		if (player instanceof ServerPlayer sp)
			DarkGrimoireMenu.open(sp, stack.m_41786_());
		return InteractionResultHolder.m_19092_(stack, level.f_46443_);
	}
}
