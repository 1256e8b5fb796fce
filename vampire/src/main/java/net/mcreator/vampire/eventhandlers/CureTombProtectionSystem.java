/*
 * Stops players from breaking blocks inside cure_tomb structures and warns them when they come
 * near one. isProtected decides protection for each position. The left-click, break and explosion
 * handlers all call it at highest priority and then cancel the event or filter it. A
 * once-per-second player tick measures the distance to the nearest tomb box. NEAR_PLAYERS records
 * who has already had the chat warning, and the distance for leaving the set is larger than the
 * distance for entering it. LAST_REMINDER throttles the blocked-action message for each player,
 * and logout clears both maps.
 */
package net.mcreator.vampire.eventhandlers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "vampire")
public class CureTombProtectionSystem {

    private static final ResourceLocation TOMB_ID = new ResourceLocation("vampire", "cure_tomb");

    /**
     * A player enters the near set at 32 blocks but only leaves it beyond 40, so someone standing
     * close to 32 blocks isn't warned again each time they drift across that line.
     */
    private static final double NEAR_BLOCKS = 32.0;
    private static final double LEAVE_EXTRA = 8.0;
    private static final int CHECK_INTERVAL_TICKS = 20;

    /**
     * While this is false, exempt returns false for every player, creative players included.
     */
    private static final boolean CREATIVE_BYPASS = false;
    private static final boolean PROTECT_FROM_EXPLOSIONS = true;

    private static final String CHAT_MESSAGE = "\u00A75\u00A7oAncient magic disables your ability to break blocks.";
    private static final String BLOCKED_MESSAGE = "\u00A75Ancient magic protects this place.";

    private static final int REMINDER_COOLDOWN_TICKS = 30;

    /**
     * Players who have received CHAT_MESSAGE and haven't yet moved beyond NEAR_BLOCKS +
     * LEAVE_EXTRA.
     */
    private static final Set<UUID> NEAR_PLAYERS = new HashSet<>();
    /**
     * Level game time of each player's last BLOCKED_MESSAGE, which remind uses for its cooldown.
     */
    private static final Map<UUID, Long> LAST_REMINDER = new HashMap<>();

    private static boolean isTomb(Registry<Structure> registry, Structure s) {
        return TOMB_ID.equals(registry.m_7981_(s));
    }

    /**
     * A position is protected only if it lies inside a tomb start's overall box and also inside
     * one of that start's piece boxes, so gaps in the overall box that no piece covers stay
     * breakable. If the tomb id isn't in this level's registry, it returns false without
     * searching.
     */
    public static boolean isProtected(ServerLevel level, BlockPos pos) {
        Registry<Structure> registry = level.m_9598_().m_175515_(Registries.f_256944_);
        if (!registry.m_7804_(TOMB_ID))
            return false;
        List<StructureStart> starts = level.m_215010_().m_220477_(new ChunkPos(pos), s -> isTomb(registry, s));
        for (StructureStart start : starts) {
            if (!start.m_73601_().m_71051_(pos))
                continue;
            for (StructurePiece piece : start.m_73602_()) {
                if (piece.m_73547_().m_71051_(pos))
                    return true;
            }
        }
        return false;
    }

    private static double distanceToTomb(ServerPlayer p) {
        ServerLevel level = p.m_284548_();
        Registry<Structure> registry = level.m_9598_().m_175515_(Registries.f_256944_);
        if (!registry.m_7804_(TOMB_ID))
            return Double.MAX_VALUE;

        // Shifting right by 4 turns block coordinates into chunk coordinates and floors negative
        // values, so x = -1 gives chunk -1.
        int pcx = p.m_20183_().m_123341_() >> 4;
        int pcz = p.m_20183_().m_123343_() >> 4;
        // chunk radius covering the leave distance
        int r = (int) Math.ceil((NEAR_BLOCKS + LEAVE_EXTRA) / 16.0);

        // To cover 40 blocks, r = ceil(40 / 16) = 3, so a 7 by 7 square of chunks around the
        // player is scanned. best keeps the smallest box distance found, or stays at MAX_VALUE
        // when there is no tomb.
        double best = Double.MAX_VALUE;
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                int cx = pcx + dx, cz = pcz + dz;
                if (!level.m_7232_(cx, cz))
                    continue;
                for (StructureStart start : level.m_215010_().m_220477_(new ChunkPos(cx, cz), s -> isTomb(registry, s))) {
                    best = Math.min(best, distanceToBox(start.m_73601_(), p.m_20185_(), p.m_20186_(), p.m_20189_()));
                }
            }
        }
        return best;
    }

    /**
     * Returns the distance from a point to a box whose max corner is inclusive, hence the +1; each
     * axis contributes zero while the point is inside that axis's range. Example: with minX 10,
     * maxX 20 and x 25, dx = 25 - 21 = 4, and if y and z are inside the box the result is 4.
     */
    private static double distanceToBox(BoundingBox b, double x, double y, double z) {
        double dx = Math.max(Math.max(b.m_162395_() - x, 0), x - (b.m_162399_() + 1));
        double dy = Math.max(Math.max(b.m_162396_() - y, 0), y - (b.m_162400_() + 1));
        double dz = Math.max(Math.max(b.m_162398_() - z, 0), z - (b.m_162401_() + 1));
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.side != LogicalSide.SERVER)
            return;
        if (!(event.player instanceof ServerPlayer p))
            return;
        // With a 20 tick interval, the distance scan runs about once per second for each player.
        if (p.f_19797_ % CHECK_INTERVAL_TICKS != 0)
            return;

        double dist = distanceToTomb(p);
        boolean wasNear = NEAR_PLAYERS.contains(p.m_20148_());
        // Example: a player who is already in the set and stands at 35 blocks stays in the set and
        // gets no new message.
        if (!wasNear && dist <= NEAR_BLOCKS) {
            NEAR_PLAYERS.add(p.m_20148_());
            p.m_213846_(Component.m_237113_(CHAT_MESSAGE));
        } else if (wasNear && dist > NEAR_BLOCKS + LEAVE_EXTRA) {
            NEAR_PLAYERS.remove(p.m_20148_());
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Clearing both maps keeps them from filling up with departed players, and a returning
        // player gets the chat warning again.
        NEAR_PLAYERS.remove(event.getEntity().m_20148_());
        LAST_REMINDER.remove(event.getEntity().m_20148_());
    }

    private static boolean exempt(Player player) {
        return CREATIVE_BYPASS && player.m_7500_();
    }

    private static void remind(ServerPlayer p) {
        // Example: if the last reminder was at 100, a call at 120 is ignored because 20 < 30,
        // while a call at 130 sends the message and records 130.
        long now = p.m_9236_().m_46467_();
        Long last = LAST_REMINDER.get(p.m_20148_());
        if (last != null && now - last < REMINDER_COOLDOWN_TICKS)
            return;
        LAST_REMINDER.put(p.m_20148_(), now);
        p.m_5661_(Component.m_237113_(BLOCKED_MESSAGE), true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (event.getLevel().m_5776_())
            return;
        if (!(event.getEntity() instanceof ServerPlayer p) || exempt(p))
            return;
        if (!(event.getLevel() instanceof ServerLevel level))
            return;
        if (!isProtected(level, event.getPos()))
            return;

        // The event is cancelled for every action on a protected block, but the reminder goes out
        // only on START, so holding the button down doesn't repeat it.
        event.setCanceled(true);
        if (event.getAction() == PlayerInteractEvent.LeftClickBlock.Action.START)
            remind(p);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level))
            return;
        if (exempt(event.getPlayer()))
            return;
        if (!isProtected(level, event.getPos()))
            return;

        // The break is cancelled whoever the breaker is, but only a ServerPlayer receives the
        // reminder.
        event.setCanceled(true);
        if (event.getPlayer() instanceof ServerPlayer p)
            remind(p);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onExplosion(ExplosionEvent.Detonate event) {
        if (!PROTECT_FROM_EXPLOSIONS)
            return;
        if (!(event.getLevel() instanceof ServerLevel level))
            return;
        // Protected positions are removed from the blast's affected list, so the explosion still
        // goes off but the tomb blocks stay in place.
        event.getAffectedBlocks().removeIf(pos -> isProtected(level, pos));
    }
}
