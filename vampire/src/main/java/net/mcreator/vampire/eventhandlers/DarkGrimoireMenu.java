/*
 * A slot-less menu for a player's magic bar, corruption, magic type and siphoner advancement. open
 * writes these on the server through GrimoireMenu's shared helpers, and the client constructor
 * reads them back in the same order. The server's own copy is built without a buffer and keeps
 * zero defaults.
 */
package net.mcreator.vampire.eventhandlers;

import net.mcreator.vampire.init.VampireModMenus;
import net.mcreator.vampire.procedures.MagicCycleSystem;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkHooks;

// No slots: magic, corruption, magic cycle and the siphoner flag, written by the server when it opens.
public class DarkGrimoireMenu extends AbstractContainerMenu {
	public double magicBar, magicBarMax;
	public int corruption, magicType;
	public boolean isSiphoner;

	public DarkGrimoireMenu(int id, Inventory inv, FriendlyByteBuf buf) {
		super(VampireModMenus.DARK_GRIMOIRE.get(), id);
		// A null buffer means the server-side instance, which holds no data.
		if (buf == null) return;
		magicBar = buf.readDouble();
		magicBarMax = buf.readDouble();
		corruption = buf.readInt();
		magicType = buf.readInt();
		isSiphoner = buf.readBoolean();
	}

	@Override
	public boolean m_6875_(Player player) {
		return player.m_6084_();
	}

	@Override
	public ItemStack m_7648_(Player player, int index) {
		// Nothing can be moved, since there are no slots, so any index gives the empty stack.
		return ItemStack.f_41583_;
	}

	public static void open(ServerPlayer player, Component title) {
		NetworkHooks.openScreen(player, new SimpleMenuProvider((id, inv, p) -> new DarkGrimoireMenu(id, inv, null), title), buf -> {
			GrimoireMenu.writeMagic(player, buf);
			// No dark spell in the mod adds corruption yet, so it reads 0.
			buf.writeInt(0);
			buf.writeInt(MagicCycleSystem.getMagicType(player));
			// True only when the vampire:siphoner advancement exists and is done. This boolean
			// must come after the two ints to match the constructor's reads.
			buf.writeBoolean(GrimoireMenu.hasAdv(player, "siphoner"));
		});
	}
}
