/*
 * A slot-less menu that ships a snapshot of the reader's state to the client when it opens. open
 * writes the magic values, the witch level, six advancement flags and two spell strings into the
 * opening buffer, and the client constructor reads them back in that order, so a change must touch
 * both sides. writeMagic and hasAdv are package-visible so the dark and ancestral grimoire menus
 * can write the same leading fields.
 */
package net.mcreator.vampire.eventhandlers;

import net.mcreator.vampire.init.VampireModMenus;
import net.mcreator.vampire.network.VampireModVariables;
import net.minecraft.advancements.Advancement;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkHooks;

// No slots: the reader's magic, level and traits, written by the server when it opens, for GrimoireScreen.
public class GrimoireMenu extends AbstractContainerMenu {
	public double magicBar, magicBarMax;
	public int witchLevel;
	public boolean isSiphoner, isNaturesReject, hasLycanthropy, isDoppleganger, isTwin, hasSunwho;
	/**
	 * Empty strings rather than null, so the server copy, which reads no buffer, still holds
	 * usable values.
	 */
	public String boundSpell = "", lastCastSpell = "";

	public GrimoireMenu(int id, Inventory inv, FriendlyByteBuf buf) {
		super(VampireModMenus.GRIMOIRE.get(), id);
		if (buf == null) return;
		magicBar = buf.readDouble();
		magicBarMax = buf.readDouble();
		witchLevel = buf.readInt();
		isSiphoner = buf.readBoolean();
		isNaturesReject = buf.readBoolean();
		hasLycanthropy = buf.readBoolean();
		isDoppleganger = buf.readBoolean();
		isTwin = buf.readBoolean();
		hasSunwho = buf.readBoolean();
		// Both strings come last, after the six booleans, matching the two string writes at the
		// end of open.
		boundSpell = buf.m_130277_();
		lastCastSpell = buf.m_130277_();
	}

	@Override
	public boolean m_6875_(Player player) {
		return player.m_6084_();
	}

	@Override
	public ItemStack m_7648_(Player player, int index) {
		return ItemStack.f_41583_;
	}

	public static void open(ServerPlayer player, Component title) {
		NetworkHooks.openScreen(player, new SimpleMenuProvider((id, inv, p) -> new GrimoireMenu(id, inv, null), title), buf -> {
			writeMagic(player, buf);
			VampireModVariables.PlayerVariables vars = vars(player);
			// A player without the capability is sent level 0. The stored value is cast to int,
			// dropping any fraction.
			buf.writeInt(vars == null ? 0 : (int) vars.witch_level);
			// The array's order fixes the order of the six booleans and must match the six reads
			// in the constructor.
			for (String adv : new String[]{"siphoner", "natures_reject", "lycanthropy", "doppleganger", "twin", "sunwho"})
				buf.writeBoolean(hasAdv(player, adv));
			// Nothing in the mod binds a spell yet, so the bound slot is sent empty.
			buf.m_130070_("");
			buf.m_130070_(player.getPersistentData().m_128461_("vampire_last_spell")); // kept by SpellChatSystem
		});
	}

	static void writeMagic(ServerPlayer player, FriendlyByteBuf buf) {
		VampireModVariables.PlayerVariables vars = vars(player);
		// Without the capability, both values are 0, so the client sees an empty bar.
		buf.writeDouble(vars == null ? 0 : vars.magic_bar);
		buf.writeDouble(vars == null ? 0 : vars.magic_bar_max);
	}

	static boolean hasAdv(ServerPlayer player, String id) {
		// Looks up vampire:<id> among the server's advancements. An id with no such advancement
		// counts as not earned.
		Advancement adv = player.f_8924_.m_129889_().m_136041_(new ResourceLocation("vampire", id));
		return adv != null && player.m_8960_().m_135996_(adv).m_8193_();
	}

	private static VampireModVariables.PlayerVariables vars(ServerPlayer player) {
		// Null when the capability is absent. Both callers in this class check for that before
		// reading fields.
		return player.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
	}
}
