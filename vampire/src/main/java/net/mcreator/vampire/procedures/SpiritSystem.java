/*
 * Keeps the player's spirit count and next allowed channel time in persistent data. "channel
 * spirits" in chat checks for a candle circle near the player, the cooldown and the cap, adds 1 to
 * 3 spirits, snuffs the four candles and plays the ritual animation. Other systems read the count,
 * spend spirits through consumeSpirits and scale power with getSpiritPowerMultiplier. Spending the
 * last spirit while on the ancestral cycle sets the cycle to traditional.
 */
package net.mcreator.vampire.procedures;

import net.mcreator.vampire.block.RitualCircleBlock;
import net.mcreator.vampire.eventhandlers.RitualAnimation;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

// Channelled ancestor spirits (up to 10): "channel spirits" on a lit candle circle calls 1-3 of them.
@Mod.EventBusSubscriber(modid = "vampire")
public class SpiritSystem {
	private static final String KEY_SPIRITS = "vampire_spirits";
	private static final String KEY_NEXT_CHANNEL = "vampire_spirit_channel_at";
	private static final int MAX_SPIRITS = 10;
	private static final long CHANNEL_COOLDOWN_TICKS = 6000L; // 5 minutes
	/**
	 * The four side neighbours of the circle at the same height, used both to check the candles
	 * and to snuff them.
	 */
	private static final BlockPos[] CANDLE_OFFSETS = {new BlockPos(0, 0, 1), new BlockPos(0, 0, -1), new BlockPos(1, 0, 0), new BlockPos(-1, 0, 0)};

	public static int getSpiritCount(ServerPlayer player) {
		return player.getPersistentData().m_128451_(KEY_SPIRITS);
	}

	/**
	 * With too few spirits it returns false and leaves the count untouched.
	 */
	public static boolean consumeSpirits(ServerPlayer player, int count) {
		int have = getSpiritCount(player);
		if (have < count) return false;
		player.getPersistentData().m_128405_(KEY_SPIRITS, have - count);
		// With no spirits left the ancestral cycle falls back to traditional.
		if (have == count && MagicCycleSystem.getMagicType(player) == 1) MagicCycleSystem.setMagicType(player, 0);
		return true;
	}

	// 1 spirit gives 1.0x, each more adds 1.5/9, so 10 give 2.5x.
	public static double getSpiritPowerMultiplier(ServerPlayer player) {
		// No spirits counts the same as one, so 0 gives 1.0; 4 spirits give 1 + 3 × 1.5 / 9 = 1.5.
		return 1.0 + (Math.max(1, getSpiritCount(player)) - 1) * (1.5 / 9.0);
	}

	@SubscribeEvent
	public static void onChat(ServerChatEvent event) {
		ServerPlayer player = event.getPlayer();
		// Only the exact phrase, after lowercasing and trimming, is handled.
		if (player == null || !event.getRawText().toLowerCase().trim().equals("channel spirits")) return;
		// The message is swallowed even when the channel fails further down.
		event.setCanceled(true);
		ServerLevel level = player.m_284548_();
		BlockPos center = findCircle(level, player.m_20183_());
		if (center == null) {
			player.m_213846_(Component.m_237113_("\u00a78You feel nothing. \u00a77Stand on a ritual circle block with a lit candle on each side. \u2727"));
			return;
		}
		CompoundTag data = player.getPersistentData();
		long now = level.m_46467_();
		// A player who never channelled has no stored time, which reads as 0, so the first channel
		// is allowed.
		if (now < data.m_128454_(KEY_NEXT_CHANNEL)) {
			// Rounds the wait up: 6000 ticks left shows 6000 / 20 + 1 = 301 s.
			player.m_213846_(Component.m_237113_("\u00a78The ancestors are resting \u2014 \u00a7d" + ((data.m_128454_(KEY_NEXT_CHANNEL) - now) / 20 + 1) + "s \u00a78remaining. \u2727"));
			return;
		}
		int have = getSpiritCount(player);
		if (have >= MAX_SPIRITS) {
			player.m_213846_(Component.m_237113_("\u00a78You already hold \u00a7d" + MAX_SPIRITS + " \u00a78spirits. \u2727"));
			return;
		}
		// Rolls 1 to 3, capped by free room: holding 9, at most 1 is added.
		int got = Math.min(MAX_SPIRITS - have, 1 + player.m_217043_().m_188503_(3));
		data.m_128405_(KEY_SPIRITS, have + got);
		data.m_128356_(KEY_NEXT_CHANNEL, now + CHANNEL_COOLDOWN_TICKS);
		// Putting out the candles means the circle has to be relit before it counts again.
		for (BlockPos off : CANDLE_OFFSETS) {
			BlockPos p = center.m_121955_(off);
			// Flag 3 both updates neighbours and sends the change to clients.
			level.m_7731_(p, level.m_8055_(p).m_61124_(CandleBlock.f_152791_, false), 3);
		}
		RitualAnimation.play(player);
		player.m_213846_(Component.m_237113_("\u00a7d\u2726 " + got + " spirit" + (got == 1 ? " answers" : "s answer") + " your call. \u00a78You hold \u00a7d" + (have + got) + "/" + MAX_SPIRITS + "\u00a78. \u2727"));
	}

	// The candle circle: a ritual circle block at or under the centre and a lit candle on each side.
	private static BlockPos findCircle(ServerLevel level, BlockPos pos) {
		// Checks the 3×3 area around the player's block at the same height; the first matching
		// centre in dx, then dz order is used.
		for (int dx = -1; dx <= 1; dx++)
			for (int dz = -1; dz <= 1; dz++) {
				BlockPos c = pos.m_7918_(dx, 0, dz);
				// The ritual circle block can be the centre block itself or the block under it.
				if (!(level.m_8055_(c).m_60734_() instanceof RitualCircleBlock) && !(level.m_8055_(c.m_7495_()).m_60734_() instanceof RitualCircleBlock)) continue;
				boolean lit = true;
				for (BlockPos off : CANDLE_OFFSETS) {
					BlockState s = level.m_8055_(c.m_121955_(off));
					// Every one of the four side blocks must be a candle with its lit property
					// true; one failure rejects that centre.
					lit &= s.m_60734_() instanceof CandleBlock && s.m_61143_(CandleBlock.f_152791_);
				}
				if (lit) return c;
			}
		return null;
	}
}
