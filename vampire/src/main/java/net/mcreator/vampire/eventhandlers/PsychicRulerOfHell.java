/*
 * Lets a psychic player with more than KILL_THRESHOLD hostile kills escape one death and become
 * the sole Ruler of Hell for the world. Kills are counted in the player's persistent data, and
 * onClone copies them to the respawned player. The first qualifying death is cancelled and the
 * player healed, and ClaimData records the claim in saved world data so nobody else can take it.
 * The UUID then goes into pending, and the next server tick moves the player into the Hell
 * dimension, grants ruler_of_hell, plays effects and broadcasts the event. Operator commands show
 * the requirement and status, set kill counts and clear the claim.
 */
package net.mcreator.vampire.eventhandlers;

import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.common.Mod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod.EventBusSubscriber(modid = "vampire")
public class PsychicRulerOfHell {

    private static final Logger LOGGER = LogManager.getLogger();

    private static final ResourceLocation PSYCHIC_ADV = new ResourceLocation("vampire", "psychic");
    private static final ResourceLocation RULER_ADV = new ResourceLocation("vampire", "ruler_of_hell");

    /**
     * The check is strictly greater, so 20000 kills do not qualify and 20001 do; the commands
     * therefore report KILL_THRESHOLD + 1.
     */
    private static final int KILL_THRESHOLD = 20000;
    private static final String NBT_KILLS = "vampire:hostile_kills";
    /**
     * Players already claimed but not yet moved to Hell; filled in onPlayerDeath and consumed by
     * onPlayerTick.
     */
    private static final Set<UUID> pending = new HashSet<>();
    /**
     * Cleared on server start, so the missing-advancement warning appears at most once per run.
     */
    private static boolean warnedMissingAdv = false;

    public static int getKills(ServerPlayer p) {
        return p.getPersistentData().m_128451_(NBT_KILLS);
    }

    /**
     * Negative values are stored as 0.
     */
    private static void setKills(ServerPlayer p, int n) {
        p.getPersistentData().m_128405_(NBT_KILLS, Math.max(0, n));
    }

    /**
     * Runs at lowest priority and, without receiveCanceled, only sees deaths that no earlier
     * handler cancelled, so a cancelled kill is never counted.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onMobDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Enemy)) return;
        if (!(event.getSource().m_7639_() instanceof ServerPlayer killer)) return;
        if (killer instanceof FakePlayer) return;
        // The self check ignores a death caused by the entity itself.
        if (killer.m_20148_().equals(event.getEntity().m_20148_())) return;
        setKills(killer, getKills(killer) + 1);
    }

    /**
     * The counter is copied only when the old data has the key, so a clone of a player with no
     * kills gets no entry.
     */
    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        CompoundTag old = event.getOriginal().getPersistentData();
        if (old.m_128441_(NBT_KILLS)) {
            event.getEntity().getPersistentData().m_128405_(NBT_KILLS, old.m_128451_(NBT_KILLS));
        }
    }

    /**
     * Runs at highest priority so the death can be cancelled before other handlers act on it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        if (p instanceof FakePlayer) return;
        MinecraftServer server = p.m_20194_();
        if (server == null) return;

        // A claimed player dying again before the tick handler moves them is also rescued, so no
        // death can slip through between the claim and the move.
        if (pending.contains(p.m_20148_())) {
            rescue(p);
            event.setCanceled(true);
            return;
        }

        if (!hasAdvancement(p, PSYCHIC_ADV)) return;
        // For example, a psychic with 20000 kills dies normally, while one with 20001 goes on to
        // the checks that follow.
        if (getKills(p) <= KILL_THRESHOLD) return;
        if (HellDimension.isInHell(p)) return;

        // Without a loaded Hell level the player could not be moved, so the death goes ahead and
        // no claim is made.
        if (server.m_129880_(HellDimension.HELL) == null) {
            LOGGER.warn("[RulerOfHell] {} qualifies but the Hell dimension isn't loaded; normal death.", p.m_36316_().getName());
            return;
        }

        ClaimData data = ClaimData.get(server);
        // Only one claim can exist per world; after it, deaths go through normally until
        // resetclaim.
        if (data.isClaimed()) return;

        data.claim(p.m_20148_(), p.m_36316_().getName());
        pending.add(p.m_20148_());
        rescue(p);
        event.setCanceled(true);
        LOGGER.info("[RulerOfHell] {} cheated death and claimed Ruler of Hell ({} hostile kills).",
                p.m_36316_().getName(), getKills(p));
    }

    /**
     * Sets health to m_21233_(), sets f_19789_ to 0 and puts 20 into m_36324_(); it is applied
     * again on the tick after the claim.
     */
    private static void rescue(ServerPlayer p) {
        p.m_21153_(p.m_21233_());
        p.m_20095_();
        p.m_21219_();
        p.f_19789_ = 0f;
        p.m_20301_(p.m_6062_());
        p.m_36324_().m_38705_(20);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.side != LogicalSide.SERVER) return;
        if (!(event.player instanceof ServerPlayer p)) return;
        // Only players queued by a claim continue; remove both tests and consumes the entry, so
        // the move happens once.
        if (pending.isEmpty() || !pending.remove(p.m_20148_())) return;

        rescue(p);
        // rescue comes before the move, and the advancement is granted after it.
        HellDimension.enter(p);
        grantRulerAdvancement(p);

        if (p.m_9236_() instanceof ServerLevel level) {
            double x = p.m_20185_(), y = p.m_20186_() + p.m_20206_() * 0.5, z = p.m_20189_();
            level.m_8767_(ParticleTypes.f_123744_, x, y, z, 60, 0.6, 0.8, 0.6, 0.08);
            level.m_8767_(ParticleTypes.f_123755_, x, y, z, 20, 0.5, 0.6, 0.5, 0.02);
            level.m_5594_(null, p.m_20183_(), SoundEvents.f_12563_, SoundSource.PLAYERS, 0.8f, 0.6f);
        }

        MinecraftServer server = p.m_20194_();
        if (server != null) {
            server.m_6846_().m_240416_(Component.m_237113_(
                    "\u00a74\u00a7l" + p.m_36316_().getName() + "\u00a7r\u00a7c cheated death and became the Ruler of Hell."), false);
        }
    }

    /**
     * Awards every remaining criterion, which completes the advancement; a missing advancement is
     * logged once and skipped.
     */
    private static void grantRulerAdvancement(ServerPlayer p) {
        MinecraftServer server = p.m_20194_();
        if (server == null) return;
        Advancement adv = server.m_129889_().m_136041_(RULER_ADV);
        if (adv == null) {
            if (!warnedMissingAdv) {
                warnedMissingAdv = true;
                LOGGER.warn("[RulerOfHell] Advancement '{}' not found. Create data/vampire/advancements/ruler_of_hell.json.", RULER_ADV);
            }
            return;
        }
        AdvancementProgress progress = p.m_8960_().m_135996_(adv);
        // Remaining criteria are copied first so the awarding loop reads a fixed list.
        ArrayList<String> remaining = new ArrayList<>();
        for (String c : progress.m_8219_()) remaining.add(c);
        for (String c : remaining) p.m_8960_().m_135988_(adv, c);
    }

    /**
     * Unlike the psychic system, a missing advancement here returns false without any warning.
     */
    private static boolean hasAdvancement(ServerPlayer p, ResourceLocation id) {
        if (p.m_20194_() == null) return false;
        Advancement adv = p.m_20194_().m_129889_().m_136041_(id);
        return adv != null && p.m_8960_().m_135996_(adv).m_8193_();
    }

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        pending.clear();
        warnedMissingAdv = false;
    }

    /**
     * pending is cleared but warnedMissingAdv is not; it is reset on the next start.
     */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        pending.clear();
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Every subcommand requires permission level 2.
        event.getDispatcher().register(Commands.m_82127_("rulerofhell")
            .requires(src -> src.m_6761_(2))
            .then(Commands.m_82127_("required")
                .executes(ctx -> {
                    ServerPlayer p = ctx.getSource().m_81375_();
                    if (!p.m_7500_()) {
                        p.m_213846_(Component.m_237113_("\u00a7cThis command only works in creative mode."));
                        return 0;
                    }
                    // For example, with 19990 kills: needed is 20001 and remaining is 11; with
                    // 25000 kills, remaining is 0.
                    int needed = KILL_THRESHOLD + 1;
                    int have = getKills(p);
                    int left = Math.max(0, needed - have);
                    ctx.getSource().m_288197_(() -> Component.m_237113_(
                        "Hostile kills required: " + needed + " | You have: " + have + " | Remaining: " + left), false);
                    return 1;
                }))
            .then(Commands.m_82127_("status")
                .executes(ctx -> {
                    ServerPlayer p = ctx.getSource().m_81375_();
                    ClaimData d = ClaimData.get(ctx.getSource().m_81377_());
                    // Shows "nobody" when no owner UUID is stored, since ownerName is empty then.
                    String owner = d.isClaimed() ? d.ownerName : "nobody";
                    ctx.getSource().m_288197_(() -> Component.m_237113_(
                        "Your hostile kills: " + getKills(p) + " / " + (KILL_THRESHOLD + 1)
                            + " | Ruler of Hell: " + owner), false);
                    return 1;
                }))
            .then(Commands.m_82127_("setkills")
                .then(Commands.m_82129_("n", IntegerArgumentType.integer(0))
                    .executes(ctx -> {
                        ServerPlayer p = ctx.getSource().m_81375_();
                        int n = IntegerArgumentType.getInteger(ctx, "n");
                        setKills(p, n);
                        ctx.getSource().m_288197_(() -> Component.m_237113_("Hostile kills set to " + n), false);
                        return 1;
                    })))
            .then(Commands.m_82127_("resetclaim")
                .executes(ctx -> {
                    // Clears only the world claim; kill counts and advancements are left
                    // unchanged.
                    ClaimData.get(ctx.getSource().m_81377_()).reset();
                    ctx.getSource().m_288197_(() -> Component.m_237113_("Ruler of Hell claim cleared."), false);
                    return 1;
                })));
    }

    /**
     * One instance per world, stored under NAME; owner is null exactly when unclaimed.
     */
    public static class ClaimData extends SavedData {
        private static final String NAME = "vampire_ruler_of_hell";
        private UUID owner;
        private String ownerName = "";

        /**
         * The name is read only when an owner UUID is present, so older or empty data loads as
         * unclaimed.
         */
        public static ClaimData load(CompoundTag tag) {
            ClaimData d = new ClaimData();
            if (tag.m_128403_("owner")) {
                d.owner = tag.m_128342_("owner");
                d.ownerName = tag.m_128461_("ownerName");
            }
            return d;
        }

        /**
         * Writes nothing when unclaimed, which load reads back as unclaimed.
         */
        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            if (owner != null) {
                tag.m_128362_("owner", owner);
                tag.m_128359_("ownerName", ownerName);
            }
            return tag;
        }

        /**
         * Loads existing data or creates a fresh unclaimed instance from the storage of
         * server.m_129783_().
         */
        public static ClaimData get(MinecraftServer server) {
            return server.m_129783_().m_8895_()
                    .m_164861_(ClaimData::load, ClaimData::new, NAME);
        }

        public boolean isClaimed() { return owner != null; }
        /**
         * Both mutators call m_77762_() after changing the fields, so the change is saved with the
         * world.
         */
        public void claim(UUID id, String name) { owner = id; ownerName = name; m_77762_(); }
        public void reset() { owner = null; ownerName = ""; m_77762_(); }
    }
}
