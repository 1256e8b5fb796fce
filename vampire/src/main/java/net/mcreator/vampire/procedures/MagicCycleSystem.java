/*
 * Stores the chosen cycle as an int (the index into CYCLES) in the player's persistent data. Chat
 * lines starting with "cycle " go through cycle, which applies two gates to ancestral: a time lock
 * that choosing dark sets, and a need for at least one channelled spirit from SpiritSystem. A
 * player with no stored type reads as 0, traditional.
 */
package net.mcreator.vampire.procedures;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

// A witch's magic cycle (0 traditional, 1 ancestral, 2 dark), switched with "cycle <name>" in chat.
@Mod.EventBusSubscriber(modid = "vampire")
public class MagicCycleSystem {
	private static final String KEY_TYPE = "vampire_magic_type";
	private static final String KEY_LOCK = "vampire_ancestral_lock_until";
	/**
	 * The index of each name is the stored magic type, so the order here fixes what 0, 1 and 2
	 * mean.
	 */
	private static final List<String> CYCLES = List.of("traditional", "ancestral", "dark");
	// Going dark angers the spirits: ancestral stays locked for 60 s.
	private static final long DARK_LOCK_TICKS = 1200L;

	public static int getMagicType(ServerPlayer player) {
		return player.getPersistentData().m_128451_(KEY_TYPE);
	}

	static void setMagicType(ServerPlayer player, int type) {
		player.getPersistentData().m_128405_(KEY_TYPE, type);
	}

	public static boolean isAncestralLocked(ServerPlayer player) {
		// The lock holds while the game time is below the stored end tick; a player who never went
		// dark has no key, which reads as 0, so they are never locked.
		return player.m_284548_().m_46467_() < player.getPersistentData().m_128454_(KEY_LOCK);
	}

	@SubscribeEvent
	public static void onChat(ServerChatEvent event) {
		ServerPlayer player = event.getPlayer();
		String msg = event.getRawText().toLowerCase().trim();
		// The text after "cycle " is the cycle name; an unknown name returns false, and the
		// message then goes to chat as normal.
		if (player == null || !msg.startsWith("cycle ") || !cycle(player, msg.substring(6).trim())) return;
		event.setCanceled(true);
	}

	// Switches to the named cycle ("dark" typed in chat, cycle_dark from the wheel); false when no cycle has that name.
	public static boolean cycle(ServerPlayer player, String name) {
		int type = CYCLES.indexOf(name);
		if (type < 0) return false;
		if (type == 1 && isAncestralLocked(player)) {
			long left = player.getPersistentData().m_128454_(KEY_LOCK) - player.m_284548_().m_46467_();
			// Rounds the wait up to whole seconds: 1199 ticks left gives 1199 / 20 + 1 = 60 s.
			player.m_213846_(Component.m_237113_("\u00a74Ancestral is locked \u2014 dark magic angered the spirits. \u00a78(" + (left / 20 + 1) + "s) \u2727"));
			// Returns true even when refused, so the chat line is still swallowed.
			return true;
		}
		if (type == 1 && SpiritSystem.getSpiritCount(player) < 1) {
			player.m_213846_(Component.m_237113_("\u00a78The ancestors are silent. \u00a77Channel spirits first. \u2727"));
			return true;
		}
		// Each switch to dark restarts the full 1200-tick lock from the current game time.
		if (type == 2)
			player.getPersistentData().m_128356_(KEY_LOCK, player.m_284548_().m_46467_() + DARK_LOCK_TICKS);
		setMagicType(player, type);
		player.m_213846_(Component.m_237113_("\u00a7d\u2726 Cycle: \u00a75" + CYCLES.get(type) + " \u2727"));
		return true;
	}
}
