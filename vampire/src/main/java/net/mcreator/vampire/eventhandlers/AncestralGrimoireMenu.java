/*
 * A slot-less menu that carries a snapshot of a player's ancestral magic state to the client. On
 * the server, open registers a menu built with a null buffer and writes two doubles, two ints and
 * a boolean into the opening data. The client constructor reads those same fields back, in that
 * order.
 */
package net.mcreator.vampire.eventhandlers;

import net.mcreator.vampire.init.VampireModMenus;
import net.mcreator.vampire.procedures.MagicCycleSystem;
import net.mcreator.vampire.procedures.SpiritSystem;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkHooks;

// No slots: magic, spirits, magic cycle and the ancestral lock, written by the server when it opens.
public class AncestralGrimoireMenu extends AbstractContainerMenu {
	public double magicBar, magicBarMax;
	public int spiritCount, magicType;
	public boolean isAncestralLocked;

	public AncestralGrimoireMenu(int id, Inventory inv, FriendlyByteBuf buf) {
		super(VampireModMenus.ANCESTRAL_GRIMOIRE.get(), id);
		// The server's own instance gets no buffer and keeps zero or false defaults; only the
		// client copy is filled.
		if (buf == null) return;
		magicBar = buf.readDouble();
		magicBarMax = buf.readDouble();
		spiritCount = buf.readInt();
		magicType = buf.readInt();
		isAncestralLocked = buf.readBoolean();
	}

	@Override
	public boolean m_6875_(Player player) {
		return player.m_6084_();
	}

	@Override
	public ItemStack m_7648_(Player player, int index) {
		// There are no slots, so a move request for any index returns the empty stack.
		return ItemStack.f_41583_;
	}

	public static void open(ServerPlayer player, Component title) {
		NetworkHooks.openScreen(player, new SimpleMenuProvider((id, inv, p) -> new AncestralGrimoireMenu(id, inv, null), title), buf -> {
			// Writes must follow the constructor's read order exactly. writeMagic supplies the two
			// doubles that are read first.
			GrimoireMenu.writeMagic(player, buf);
			buf.writeInt(SpiritSystem.getSpiritCount(player));
			buf.writeInt(MagicCycleSystem.getMagicType(player));
			buf.writeBoolean(MagicCycleSystem.isAncestralLocked(player));
		});
	}
}
