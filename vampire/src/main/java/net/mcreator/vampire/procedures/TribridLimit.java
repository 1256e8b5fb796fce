/*
 * When the onlyOneTribrid game rule is on, only one player at a time may hold the Tribrid title,
 * and that claim is kept in a ClaimData tied to the server. Promotion code calls canBeTribrid or
 * mayPromote, and either one claims a free title for the caller. The player tick, which runs about
 * once a second, also claims a free title, releases a holder after repeated failed checks, and
 * takes the title advancement from everyone else. The static lost and denied collections are
 * session state that sits beside the cached ClaimData and is reset on claim, release, logout,
 * server start and stop, and by the tribrid commands.
 */
package net.mcreator.vampire.procedures;


import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.common.Mod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod.EventBusSubscriber(modid = "vampire")
public class TribridLimit {
    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * The rule is created with true, so a new world enforces the single-holder limit until an
     * operator turns it off.
     */
    public static final GameRules.Key<GameRules.BooleanValue> ONLY_ONE_TRIBRID = GameRules.m_46189_("onlyOneTribrid",
            GameRules.Category.PLAYER, GameRules.BooleanValue.m_46250_(true));
    private static final String TRIBRID_ADV = "vampire:tribrid";
    /**
     * A holder is released only once they have lacked the Tribrid advancements on this many checks
     * in a row; one qualifying check resets their count.
     */
    private static final int LOSS_CHECKS = 5;
    /**
     * Counts failed checks per holder UUID, and only matters for the current holder; it is emptied
     * on release and on either server event, and an entry is dropped on logout, so a holder who
     * relogs starts counting from zero.
     */
    private static final Map<UUID, Integer> lost = new HashMap<>();
    // Players already told they were denied, so the reason isn't spammed every check
    private static final Set<UUID> denied = new HashSet<>();

    /**
     * Saves the holder's UUID and last known name so the claim survives restarts; it has a single
     * slot, so a new claim always replaces the previous owner.
     */
    public static class ClaimData extends SavedData {
        private static final String NAME = "vampire_tribrid_claim";
        private UUID owner;
        private String ownerName = "";

        /**
         * The name is read only when the "owner" check passes, so a tag saved while unclaimed
         * loads back as unclaimed with an empty name.
         */
        public static ClaimData load(CompoundTag tag) {
            ClaimData d = new ClaimData();
            if (tag.m_128403_("owner")) {
                d.owner = tag.m_128342_("owner");
                d.ownerName = tag.m_128461_("ownerName");
            }
            return d;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            // Nothing is written while unclaimed, which is why load must tolerate a missing
            // "owner" key.
            if (owner != null) {
                tag.m_128362_("owner", owner);
                tag.m_128359_("ownerName", ownerName);
            }
            return tag;
        }

        public boolean isClaimed() {
            return owner != null;
        }

        public boolean isOwner(UUID id) {
            return owner != null && owner.equals(id);
        }

        public UUID getOwner() {
            return owner;
        }

        public String getOwnerName() {
            return ownerName;
        }

        public void claim(UUID id, String name) {
            owner = id;
            ownerName = name;
            m_77762_();
        }

        public void rename(String name) {
            // The name is compared first because the tick calls rename about once a second, and
            // m_77762_ should run only when something really changed.
            if (!name.equals(ownerName)) {
                ownerName = name;
                m_77762_();
            }
        }

        public void release() {
            owner = null;
            ownerName = "";
            m_77762_();
        }
    }

    /**
     * The ClaimData is cached per server instance; the server events clear it so a later session
     * does not reuse an old world's claim.
     */
    private static ClaimData cache = null;
    private static MinecraftServer cacheServer = null;

    private static ClaimData data(MinecraftServer server) {
        // A different server object causes a reload even if the cache is set; if m_129783_ gives
        // null, nothing is cached and callers get null, which most of them treat as no limit.
        if (cache == null || cacheServer != server) {
            ServerLevel overworld = server.m_129783_();
            if (overworld == null)
                return null;
            cache = overworld.m_8895_().m_164861_(ClaimData::load, ClaimData::new, ClaimData.NAME);
            cacheServer = server;
        }
        return cache;
    }

    /**
     * A null server counts as rule off, so callers can pass it without their own check.
     */
    public static boolean isRuleOn(MinecraftServer server) {
        return server != null && server.m_129900_().m_46207_(ONLY_ONE_TRIBRID);
    }

    /**
     * Returns whether this player MAY become the tribrid right now. If allowed, the
     * player is entered as the holder (claiming the title if it was free).
     */
    public static boolean canBeTribrid(ServerPlayer p) {
        // Only players with every Tribrid advancement qualify at all
        if (!HereticSystem.hasTribridAdvancements(p))
            return false;
        MinecraftServer s = p.m_20194_();
        // Without a server, for fake players, or with the rule off, anyone who passed the
        // advancement check is allowed and no claim is recorded.
        if (s == null || p instanceof FakePlayer || !isRuleOn(s))
            return true;
        ClaimData d = data(s);
        if (d == null)
            return true;
        if (!d.isClaimed()) {
            claim(d, p);
            return true;
        }
        // A claimed title allows only its holder; other players are refused without being notified
        // here.
        return d.isOwner(p.m_20148_());
    }

    /**
     * Whether this player may be promoted to Tribrid. An unclaimed title is claimed
     * by the player if they qualify.
     */
    public static boolean mayPromote(ServerPlayer p) {
        MinecraftServer s = p.m_20194_();
        if (s == null || p instanceof FakePlayer || !isRuleOn(s))
            return true;
        ClaimData d = data(s);
        if (d == null)
            return true;
        if (d.isOwner(p.m_20148_()))
            return true;
        if (d.isClaimed())
            return false; // someone else holds it
        // Unclaimed: only claim it if they actually qualify as a Tribrid
        if (!HereticSystem.hasTribridAdvancements(p))
            return false;
        claim(d, p);
        return true;
    }

    /**
     * Rate-limited chat notice telling a non-holder why the title was blocked.
     * Notifies only once per denial streak (cleared on claim/release/logout).
     */
    public static void notifyDenied(ServerPlayer p) {
        MinecraftServer s = p.m_20194_();
        if (s == null)
            return;
        ClaimData d = data(s);
        if (d == null || !d.isClaimed() || d.isOwner(p.m_20148_()))
            return;
        // add returns false if the UUID is already in the set, so each denial streak sends the two
        // messages only once.
        if (!denied.add(p.m_20148_()))
            return;
        p.m_213846_(Component.m_237113_(
                "\u00A75\u2726 \u00A7dAll three natures stir in you, but \u00A75" + d.getOwnerName()
                        + "\u00A7d already holds the Tribrid mantle."));
        p.m_213846_(Component.m_237113_(
                "\u00A78Only one Tribrid can exist at a time. If they lose it, it may pass to you."));
    }

    public static UUID holder(MinecraftServer server) {
        ClaimData d = data(server);
        return d == null ? null : d.getOwner();
    }

    // ===== Internals =====

    private static void claim(ClaimData d, ServerPlayer p) {
        // Clearing this player's loss count and denial flag makes a new holder start clean; other
        // players' entries stay until release.
        d.claim(p.m_20148_(), p.m_36316_().getName());
        lost.remove(p.m_20148_());
        denied.remove(p.m_20148_());
        LOGGER.info("[TribridLimit] {} now holds the Tribrid title.", p.m_36316_().getName());
    }

    private static void release(MinecraftServer server, ClaimData d, ServerPlayer old) {
        String name = d.getOwnerName();
        d.release();
        // Clearing every denial flag lets the next refusal under a new holder produce a message
        // again.
        lost.clear();
        denied.clear();
        if (old != null) {
            // The advancement is revoked only from the online player given here; the tick passes
            // the holder itself.
            NaturesRejectSystem.revokeAdv(old, TRIBRID_ADV);
        }
        LOGGER.info("[TribridLimit] {} lost the Tribrid title; it is free again.", name);
        server.m_6846_().m_240416_(
                Component.m_237113_("\u00A78\u00A7oThe Tribrid mantle has been lost. Another may yet rise."), false);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.side != LogicalSide.SERVER)
            return;
        if (!(event.player instanceof ServerPlayer p) || p instanceof FakePlayer)
            return;
        // Checks run when the tick counter modulo 20 equals 11, for example at 31 or 51, so
        // players are checked at staggered times rather than all at once.
        if (p.f_19797_ % 20 != 11)
            return; // ~once a second
        MinecraftServer s = p.m_20194_();
        if (s == null || !isRuleOn(s))
            return;
        ClaimData d = data(s);
        if (d == null)
            return;
        UUID id = p.m_20148_();

        // With a free title, the first qualifying player whose check comes up takes it.
        if (!d.isClaimed()) {
            if (HereticSystem.hasTribridAdvancements(p))
                claim(d, p);
            return;
        }
        if (d.isOwner(id)) {
            if (HereticSystem.hasTribridAdvancements(p)) {
                lost.remove(id);
                d.rename(p.m_36316_().getName());
            } else {
                // merge returns the new count; for example, on a holder's fifth failed check in a
                // row it returns 5, which reaches LOSS_CHECKS and triggers release.
                if (lost.merge(id, 1, Integer::sum) >= LOSS_CHECKS)
                    release(s, d, p);
            }
            return;
        }
        // Someone else holds it: take the title from this player and tell them why
        if (NaturesRejectSystem.hasAdv(p, TRIBRID_ADV)) {
            NaturesRejectSystem.revokeAdv(p, TRIBRID_ADV);
            p.m_213846_(Component.m_237113_(
                    "\u00A78Only one Tribrid can exist, and it is \u00A75" + d.getOwnerName()
                            + "\u00A78. The mantle slips from you."));
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Dropping the loss count resets a holder's streak, and dropping the denial flag lets a
        // relogging player be notified again.
        UUID id = event.getEntity().m_20148_();
        lost.remove(id);
        denied.remove(id);
    }

    // Drop the cached claim and per-session state when a server session starts/ends
    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        cache = null;
        cacheServer = null;
        lost.clear();
        denied.clear();
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        cache = null;
        cacheServer = null;
        lost.clear();
        denied.clear();
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("tribrid")
                .requires(src -> src.m_6761_(2))
                .then(Commands.m_82127_("status").executes(ctx -> {
                    MinecraftServer s = ctx.getSource().m_81377_();
                    ClaimData d = data(s);
                    // Example result when unclaimed with the rule off: "onlyOneTribrid: OFF |
                    // Tribrid: nobody".
                    String rule = isRuleOn(s) ? "ON" : "OFF";
                    String who = "nobody";
                    if (d != null && d.isClaimed()) {
                        // Online status is looked up live from the player list; the stored name
                        // may be out of date because it is only refreshed while the holder passes
                        // tick checks.
                        ServerPlayer online = s.m_6846_().m_11259_(d.getOwner());
                        who = d.getOwnerName() + (online == null ? " (offline)" : " (online)");
                    }
                    String msg = "onlyOneTribrid: " + rule + " | Tribrid: " + who;
                    ctx.getSource().m_288197_(() -> Component.m_237113_(msg), false);
                    return 1;
                }))
                .then(Commands.m_82127_("set").then(Commands.m_82129_("player", EntityArgument.m_91466_()).executes(ctx -> {
                    MinecraftServer s = ctx.getSource().m_81377_();
                    ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
                    // The set command still requires a qualifying target, because a holder who
                    // doesn't qualify would be released within LOSS_CHECKS checks anyway.
                    if (!HereticSystem.hasTribridAdvancements(target)) {
                        ctx.getSource().m_81352_(Component.m_237113_(target.m_36316_().getName()
                                + " doesn't qualify. They need (vampire_base or original_vampire) + lycanthropy + bloodline_knowledge + natures_reject."));
                        return 0;
                    }
                    ClaimData d = data(s);
                    if (d == null)
                        return 0;
                    UUID oldId = d.getOwner();
                    // This calls ClaimData.claim directly rather than the private claim, so no log
                    // line is written; the loss and denial state is cleared below instead.
                    d.claim(target.m_20148_(), target.m_36316_().getName());
                    lost.clear();
                    denied.clear();
                    NaturesRejectSystem.grantAdv(target, TRIBRID_ADV);
                    if (oldId != null && !oldId.equals(target.m_20148_())) {
                        ServerPlayer old = s.m_6846_().m_11259_(oldId);
                        // An offline previous holder keeps the advancement for now; once they log
                        // in, the tick sees a non-holder with it and revokes it.
                        if (old != null)
                            NaturesRejectSystem.revokeAdv(old, TRIBRID_ADV);
                    }
                    String name = target.m_36316_().getName();
                    s.m_6846_().m_240416_(
                            Component.m_237113_("\u00A75\u00A7l\u2726 " + name + " now holds the Tribrid mantle. \u00A75\u2726"),
                            false);
                    ctx.getSource().m_288197_(() -> Component.m_237113_(name + " is now the Tribrid."), true);
                    return 1;
                })))
                .then(Commands.m_82127_("clear").executes(ctx -> {
                    MinecraftServer s = ctx.getSource().m_81377_();
                    ClaimData d = data(s);
                    // Unlike the private release, this leaves the old holder's advancement in
                    // place and broadcasts nothing, so if the previous holder still qualifies they
                    // may reclaim the title on their next check.
                    if (d != null)
                        d.release();
                    lost.clear();
                    denied.clear();
                    ctx.getSource().m_288197_(() -> Component.m_237113_(
                            "Tribrid claim cleared. The next qualifying player to tick claims it."), true);
                    return 1;
                })));
    }
}
