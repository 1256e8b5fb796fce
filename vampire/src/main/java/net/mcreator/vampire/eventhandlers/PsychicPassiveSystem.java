/*
 * Enforces two exclusions on players who hold the vampire:psychic advancement. If they also hold
 * vampire_base or original_vampire, psychic is revoked; otherwise, if they hold
 * bloodline_knowledge, that one is revoked. Each revocation also sends a message, plays particles
 * and a sound, and writes a log line. Checks run from the server-side player tick every
 * CHECK_INTERVAL ticks, or on the very next tick after any of the four watched advancements is
 * earned, through the shared pending set. Both static sets are emptied when the server starts and
 * when it stops.
 */
package net.mcreator.vampire.eventhandlers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AdvancementEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.common.Mod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod.EventBusSubscriber(modid = "vampire")
public class PsychicPassiveSystem {

    private static final Logger LOGGER = LogManager.getLogger();
    private static final ResourceLocation PSYCHIC_ADV = new ResourceLocation("vampire", "psychic");
    private static final ResourceLocation VAMPIRE_BASE_ADV = new ResourceLocation("vampire", "vampire_base");
    private static final ResourceLocation ORIGINAL_ADV = new ResourceLocation("vampire", "original_vampire");
    private static final ResourceLocation BLOODLINE_KNOWLEDGE_ADV = new ResourceLocation("vampire", "bloodline_knowledge");
    private static final int CHECK_INTERVAL = 10;
    private static final String MSG_WITCH = "\u00a7cYou cannot possess the powers of a witch as a psychic.";
    private static final String MSG_IMMORTALITY = "\u00a75The magic of immortality strips away your psychic powers.";
    /**
     * UUIDs of players who just earned a watched advancement; the tick handler removes each entry
     * when it consumes it, and logout removes it too.
     */
    private static final Set<UUID> pending = new HashSet<>();
    /**
     * Advancement ids already reported as missing, so each missing id is warned about only once
     * per server run.
     */
    private static final Set<String> warnedMissingAdv = new HashSet<>();

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        clear();
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        clear();
    }

    /**
     * The sets are static and can outlive a single server run in the same process, so start and
     * stop both reset them.
     */
    private static void clear() {
        pending.clear();
        warnedMissingAdv.clear();
    }

    @SubscribeEvent
    public static void onAdvancementEarned(AdvancementEvent.AdvancementEarnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        ResourceLocation id = event.getAdvancement().m_138327_();
        // Any of the four ids can change the outcome of enforce, so earning any one of them queues
        // an immediate check.
        if (id.equals(PSYCHIC_ADV) || id.equals(VAMPIRE_BASE_ADV) || id.equals(ORIGINAL_ADV) || id.equals(BLOODLINE_KNOWLEDGE_ADV)) {
            pending.add(sp.m_20148_());
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase on the logical server is handled, so enforce runs once per tick
        // against the server's advancement data.
        if (event.phase != TickEvent.Phase.END || event.side != LogicalSide.SERVER) return;
        if (!(event.player instanceof ServerPlayer sp)) return;

        // Instant reaction when a watched advancement was just earned.
        boolean flagged = !pending.isEmpty() && pending.remove(sp.m_20148_());

        // Otherwise only check every CHECK_INTERVAL ticks.
        if (!flagged && sp.f_19797_ % CHECK_INTERVAL != 0) return;

        // For example, with f_19797_ at 37 and no pending entry, the tick returns early; at 40 the
        // check runs.
        enforce(sp);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        pending.remove(event.getEntity().m_20148_());
    }

    /**
     * Nothing happens without psychic; the vampire case is checked first and returns, so a player
     * with psychic, vampire_base and bloodline_knowledge loses only psychic.
     */
    private static void enforce(ServerPlayer p) {
        if (!has(p, PSYCHIC_ADV)) return;

        boolean isVampire = has(p, VAMPIRE_BASE_ADV) || has(p, ORIGINAL_ADV);
        if (isVampire) {
            revoke(p, PSYCHIC_ADV);
            p.m_213846_(Component.m_237113_(MSG_IMMORTALITY));
            effects(p, true);
            LOGGER.info("[PsychicPassive] {} lost vampire:psychic (became immortal).", p.m_36316_().getName());
            return;
        }

        // Reached only by a psychic who is neither vampire_base nor original_vampire; the psychic
        // advancement is kept and bloodline_knowledge is removed.
        if (has(p, BLOODLINE_KNOWLEDGE_ADV)) {
            revoke(p, BLOODLINE_KNOWLEDGE_ADV);
            p.m_213846_(Component.m_237113_(MSG_WITCH));
            effects(p, false);
            LOGGER.info("[PsychicPassive] {} had vampire:bloodline_knowledge stripped (psychic).", p.m_36316_().getName());
        }
    }

    /**
     * The true branch plays the immortality set (40 + 15 particles); the false branch plays the
     * witch set (20 + 6 particles) with a different sound.
     */
    private static void effects(ServerPlayer p, boolean immortality) {
        if (!(p.m_9236_() instanceof ServerLevel level)) return;
        // Particles are centred at 60% of the player's m_20206_() above the feet.
        double x = p.m_20185_(), y = p.m_20186_() + p.m_20206_() * 0.6, z = p.m_20189_();
        if (immortality) {
            level.m_8767_(ParticleTypes.f_123809_, x, y, z, 40, 0.5, 0.6, 0.5, 0.6);
            level.m_8767_(ParticleTypes.f_123762_, x, y, z, 15, 0.3, 0.4, 0.3, 0.02);
            level.m_5594_(null, p.m_20183_(), SoundEvents.f_11738_, SoundSource.PLAYERS, 1.0f, 0.7f);
        } else {
            level.m_8767_(ParticleTypes.f_123762_, x, y, z, 20, 0.4, 0.5, 0.4, 0.02);
            level.m_8767_(ParticleTypes.f_123755_, x, y, z, 6, 0.3, 0.3, 0.3, 0.01);
            level.m_5594_(null, p.m_20183_(), SoundEvents.f_11937_, SoundSource.PLAYERS, 1.0f, 0.6f);
        }
    }

    /**
     * Returns false when there is no server or the advancement is not registered, so a missing
     * data file disables the rule that depends on it.
     */
    private static boolean has(ServerPlayer p, ResourceLocation id) {
        if (p.m_20194_() == null) return false;
        Advancement adv = p.m_20194_().m_129889_().m_136041_(id);
        if (adv == null) {
            // Set.add returns true only the first time, which limits the warning to once per id.
            if (warnedMissingAdv.add(id.toString())) {
                LOGGER.warn("[PsychicPassive] Advancement '{}' was not found on the server. Check data/vampire/advancements/ for the exact file name.", id);
            }
            return false;
        }
        return p.m_8960_().m_135996_(adv).m_8193_();
    }

    /**
     * Revokes every completed criterion, which leaves the advancement not done; a missing server
     * or advancement makes it a no-op.
     */
    private static void revoke(ServerPlayer p, ResourceLocation id) {
        if (p.m_20194_() == null) return;
        Advancement adv = p.m_20194_().m_129889_().m_136041_(id);
        if (adv == null) return;
        AdvancementProgress progress = p.m_8960_().m_135996_(adv);
        // Criterion names are copied first so that the revoking loop reads a fixed list rather
        // than the progress it is changing.
        List<String> done = new ArrayList<>();
        for (String criterion : progress.m_8220_()) done.add(criterion);
        for (String criterion : done) p.m_8960_().m_135998_(adv, criterion);
    }
}
