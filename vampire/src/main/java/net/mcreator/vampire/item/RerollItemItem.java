/*
 * A stackable RARE item. On the server only, its use calls NaturesRejectSystem.performRoll with
 * true and then shrinks the held stack by one; the client returns the stack untouched.
 */
package net.mcreator.vampire.item;

import net.mcreator.vampire.procedures.NaturesRejectSystem;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;

public class RerollItemItem extends Item {
	public RerollItemItem() {
		super(new Item.Properties().m_41487_(64).m_41497_(Rarity.RARE));
	}

	// Using it rolls the birth traits again and uses one up.
	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.m_21120_(hand);
		if (player instanceof ServerPlayer sp) {
			// The roll runs before the shrink, so using the last item in a stack still rolls.
			NaturesRejectSystem.performRoll(sp, true);
			stack.m_41774_(1);
		}
		return InteractionResultHolder.m_19092_(stack, level.f_46443_);
	}
}
