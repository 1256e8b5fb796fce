package net.mcreator.vampire.procedures;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Passive immortality for players holding the immortal advancement.
 * <p>
 * When a hit would drop the player to a low HP, or death would occur, the player does not die.
 * Instead they are knocked out at 1 HP for 300 ticks (15 s). While knocked out the system:
 * <ul>
 *   <li>cancels all incoming attacks and damage;</li>
 *   <li>heals them slowly toward 60% of max HP;</li>
 *   <li>keeps them supplied with air and puts out fire;</li>
 *   <li>blocks jumps, mob targeting, attacking, item use and block/entity interaction.</li>
 * </ul>
 * After the window expires the player wakes at no less than 60% HP with a short grace window
 * during which incoming attacks and damage are cancelled.
 * <p>
 * Additionally, a passive heal (1 HP per 20 ticks, doubled below 50% HP) runs while the player
 * is not knocked out and not bloodless.
 * <p>
 * The system also revokes the mortal vampire advancements from immortal players, so the two
 * states never coexist.
 */
@Mod.EventBusSubscriber(modid = "vampire")
public class ImmortalPassiveSystem {

    // ── Advancement IDs ──────────────────────────────────────────────────────
    private static final ResourceLocation IMMORTAL_ADV = new ResourceLocation("vampire", "immortal");
    private static final ResourceLocation VAMPIRE_BASE_ADV = new ResourceLocation("vampire", "vampire_base");
    private static final ResourceLocation ORIGINAL_VAMPIRE_ADV = new ResourceLocation("vampire", "original_vampire");

    // ── Tunables ─────────────────────────────────────────────────────────────
    /** A hit that would leave the player at <= this HP triggers the knockout instead. */
    private static final float KNOCKOUT_HP_THRESHOLD = 3.0F;
    /** HP left when the knockout fires (half a heart). */
    private static final float KNOCKOUT_LEFT_HP = 1.0F;
    /** Knockout duration in ticks (300 = 15 s). */
    private static final int KNOCKOUT_TICKS = 300;
    /** Fraction of max HP restored when the knockout finally ends (0.6 = 60%). */
    private static final float KNOCKOUT_WAKE_FRACTION = 0.6F;
    /** Grace ticks after wake during which attacks and damage are cancelled (60 = 3 s). */
    private static final int WAKE_GRACE_TICKS = 60;
    /** Passive heal cadence while awake (20 ticks = 1 s). */
    private static final int PASSIVE_HEAL_INTERVAL = 20;
    /** Base HP per passive tick. */
    private static final float PASSIVE_HEAL_AMOUNT = 1.0F;
    /** Bonus HP per passive tick while below 50% max HP (doubles the above). */
    private static final float PASSIVE_HEAL_LOW_BONUS = 1.0F;
    /** How often (ticks) the stray-vampirism advancement strip runs. */
    private static final int STRIP_CHECK_INTERVAL = 5;

    // ── NBT keys (stored on player persistent data) ──────────────────────────
    private static final String NBT_SIRE_TICK = "vampire:sire_tick";
    private static final String NBT_KNOCKOUT = "vampire:immortal_knockout";
    private static final String NBT_GRACE = "vampire:immortal_grace";

    // ── Public API ───────────────────────────────────────────────────────────

    /** True if this player holds the immortal advancement. */
    public static boolean isImmortal(ServerPlayer player) {
        return hasAdv(player, IMMORTAL_ADV);
    }

    /** True while the player is in the forced knockout window. */
    public static boolean isKnockedOut(ServerPlayer player) {
        return player.getPersistentData().m_128451_(NBT_KNOCKOUT) > 0;
    }

    /** True while the player cannot be hurt (active knockout OR post-wake grace). */
    private static boolean isProtected(ServerPlayer player) {
        CompoundTag d = player.getPersistentData();
        return d.m_128451_(NBT_KNOCKOUT) > 0 || d.m_128451_(NBT_GRACE) > 0;
    }

    // ── Per-tick pass: passive heal + knockout + strip ───────────────────────
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Work runs only in the END phase, so each player is processed once per tick and not
        // twice.
        if (event.phase != TickEvent.Phase.END) return;
        // Only the server-side player is handled, so every counter and health change happens on
        // the server copy.
        if (!(event.player instanceof ServerPlayer player)) return;
        if (!isImmortal(player)) return;
        CompoundTag data = player.getPersistentData();

        // Strip stray mortal vampirism advancements at a low cadence to avoid wasted lookups.
        if (player.f_19797_ % STRIP_CHECK_INTERVAL == 0) {
            stripVampirism(player);
        }

        // Void rescue: if the player has fallen well below the dimension's floor, pull them back
        // and run the knockout.
        rescueFromVoid(player);

        // If the player is dying at 0 HP anyway, set 1 HP and run the knockout.
        if (player.m_21224_() && player.m_21223_() <= 0.0F) {
            player.m_21153_(KNOCKOUT_LEFT_HP);
            knockOut(player);
        }

        // Active knockout window — no passive heal or grace countdown until it expires.
        int ko = data.m_128451_(NBT_KNOCKOUT);
        // This returns early, so grace never counts down and passive heal never runs during the
        // window. The window's own heal takes over instead.
        if (ko > 0) {
            tickKnockout(player, data, ko);
            return;
        }

        // Post-wake grace window — count down but allow normal play.
        int grace = data.m_128451_(NBT_GRACE);
        if (grace > 0) {
            // Grace drops by one per awake tick, so WAKE_GRACE_TICKS 60 gives 60 protected ticks
            // after the wake tick.
            data.m_128405_(NBT_GRACE, grace - 1);
        }

        // Passive heal (only while not bloodless).
        if (player.f_19797_ % PASSIVE_HEAL_INTERVAL == 0
                && player.m_21223_() < player.m_21233_()
                && !BloodSystem.isBloodless(player)) {
            float heal = PASSIVE_HEAL_AMOUNT;
            if (player.m_21223_() < player.m_21233_() * 0.5F) heal += PASSIVE_HEAL_LOW_BONUS;
            player.m_5634_(heal);
        }
    }

    /** Per-tick knockout maintenance: count down, keep the body safe, slow-heal toward 60%. */
    private static void tickKnockout(ServerPlayer player, CompoundTag data, int ko) {
        // The counter is written first, so a remaining of 0 reaches wakeUp at the end of this same
        // call.
        int remaining = ko - 1;
        data.m_128405_(NBT_KNOCKOUT, remaining);

        // Keep the unconscious body from drowning or burning.
        player.m_20301_(player.m_6062_());
        player.m_20095_();

        // Heal toward ~60% HP across the timer.
        float target = player.m_21233_() * KNOCKOUT_WAKE_FRACTION;
        if (player.m_21223_() < target) {
            // The heal spreads (target minus 1 HP) over 300 ticks. Example with 20 max HP: the
            // target is 12, so (12 - 1) / 300 ≈ 0.037 HP per tick, reaching about 12 by the end if
            // nothing else changes health.
            player.m_5634_((target - KNOCKOUT_LEFT_HP) / KNOCKOUT_TICKS);
        }

        // Re-apply the short knockout effects periodically so they never lapse mid-window.
        if (remaining % 10 == 0 && remaining > 0) {
            applyKnockoutEffects(player);
            if (player.m_9236_() instanceof ServerLevel level) {
                Vec3 p = player.m_20182_();
                level.m_8767_(ParticleTypes.f_123746_, p.f_82479_, p.f_82480_ + 0.5, p.f_82481_,
                        3, 0.3, 0.2, 0.3, 0.01);
            }
            // The shown seconds round up: remaining 290 shows 15s, and remaining 10 shows 1s.
            player.m_5661_(Component.m_237113_("§5✦ Knocked out §8— the immortal blood is mending you... §7("
                    + (remaining / 20 + 1) + "s)"), true);
        }
        // Periodic sound every second.
        if (remaining % 20 == 0 && remaining > 0 && player.m_9236_() instanceof ServerLevel level) {
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_215762_,
                    SoundSource.PLAYERS, 0.6F, 0.8F);
        }

        // wakeUp runs once, on the tick the counter reaches 0. After that the counter reads 0 and
        // this method is no longer called.
        if (remaining <= 0) {
            wakeUp(player, data);
        }
    }

    // ── Knockout trigger ─────────────────────────────────────────────────────
    private static void knockOut(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        // A second trigger during the window does not restart the 300 ticks or replay the effects
        // and messages.
        if (data.m_128451_(NBT_KNOCKOUT) > 0) return; // already in the window

        data.m_128405_(NBT_KNOCKOUT, KNOCKOUT_TICKS);
        data.m_128405_(NBT_GRACE, 0); // cancel any grace so the trigger is honoured

        // Interrupt whatever the player was doing.
        player.m_5810_();
        player.m_6858_(false);
        player.m_6915_();

        // The effects are applied at once because the tick refresh only fires when remaining is a
        // multiple of 10.
        applyKnockoutEffects(player);

        // Nearby mobs drop their aggro the instant the player falls.
        releaseHunters(player);

        if (player.m_9236_() instanceof ServerLevel level) {
            Vec3 p = player.m_20182_();
            level.m_8767_(ParticleTypes.f_123746_, p.f_82479_, p.f_82480_ + 1.0, p.f_82481_,
                    25, 0.4, 0.5, 0.4, 0.04);
            level.m_8767_(ParticleTypes.f_123755_, p.f_82479_, p.f_82480_ + 0.5, p.f_82481_,
                    12, 0.4, 0.2, 0.4, 0.02);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12322_,
                    SoundSource.PLAYERS, 0.8F, 0.6F);
        }
        player.m_213846_(Component.m_237113_("§5§l✦ Knocked Out ✦"));
        player.m_213846_(Component.m_237113_("§8You cannot die — §5your body shuts down and the immortal blood begins to mend it. ✧"));
    }

    /**
     * The knockout is cleared and grace is set in the same call, so isProtected stays true across
     * the wake with no unprotected tick between.
     */
    private static void wakeUp(ServerPlayer player, CompoundTag data) {
        data.m_128405_(NBT_KNOCKOUT, 0);
        data.m_128405_(NBT_GRACE, WAKE_GRACE_TICKS);

        // Strip the knockout-specific effects so the player is mobile again.
        player.m_21195_(MobEffects.f_19597_);
        player.m_21195_(MobEffects.f_19610_);

        // Bring them back at no less than ~60% max HP.
        float target = player.m_21233_() * KNOCKOUT_WAKE_FRACTION;
        // This only raises HP; a player already above 60% keeps their current health.
        if (player.m_21223_() < target) player.m_21153_(target);

        if (player.m_9236_() instanceof ServerLevel level) {
            Vec3 p = player.m_20182_();
            level.m_8767_(ParticleTypes.f_123810_, p.f_82479_, p.f_82480_ + 1.0, p.f_82481_,
                    30, 0.4, 0.6, 0.4, 0.05);
            level.m_8767_(ParticleTypes.f_123745_, p.f_82479_, p.f_82480_ + 0.5, p.f_82481_,
                    20, 0.4, 0.3, 0.4, 0.04);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12513_,
                    SoundSource.PLAYERS, 0.6F, 1.2F);
        }
        player.m_213846_(Component.m_237113_("§5✦ You wake. §8Death does not want you. ✧"));
    }

    /** Short, hidden effects that keep the unconscious body inert; refreshed during the knockout. */
    private static void applyKnockoutEffects(ServerPlayer player) {
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 9, false, false, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 30, 0, false, false, false));
    }

    /**
     * When the player drops, every mob within 32 blocks targeting them loses its target, and
     * nearby Wardens forget their anger at the player.
     */
    private static void releaseHunters(ServerPlayer player) {
        // The box grows by 32 blocks on every side of the player's bounding box, so the reach is a
        // cube.
        AABB box = player.m_20191_().m_82400_(32.0);
        // Only mobs whose current target is this player are cleared; other mobs in range are left
        // alone.
        for (Mob mob : player.m_9236_().m_6443_(Mob.class, box, m -> m.m_5448_() == player)) {
            mob.m_6710_(null);
            mob.m_6703_(null);
        }
        // Every Warden in the box is calmed toward this player, whatever it is currently
        // targeting.
        for (Warden warden : player.m_9236_().m_45976_(Warden.class, box)) {
            warden.m_219428_(player);
        }
    }

    // ── Void / fall rescue ───────────────────────────────────────────────────
    /**
     * If the immortal falls 24 blocks below the dimension's minimum build height, teleport them
     * to their respawn point or the level spawn and run the knockout.
     */
    private static void rescueFromVoid(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        // Example: with a floor of -64, the rescue starts once the player's Y drops below -88.
        if (player.m_20186_() >= level.m_141937_() - 24) return;

        BlockPos dest = player.m_8961_();
        ServerLevel target = dest == null ? null : player.f_8924_.m_129880_(player.m_8963_());
        // No respawn point, or its dimension is not loaded → fall back to the overworld spawn.
        if (target == null) {
            target = player.f_8924_.m_129783_();
            dest = target.m_220360_();
        }

        player.f_19789_ = 0.0F; // clear fall distance before repositioning
        player.m_20256_(Vec3.f_82478_);
        // The player lands at the block centre, one block above dest, in the level that dest
        // belongs to.
        player.m_8999_(target, dest.m_123341_() + 0.5, dest.m_123342_() + 1.0, dest.m_123343_() + 0.5,
                player.m_146908_(), player.m_146909_());

        // Drop to knockout HP and run the knockout.
        if (player.m_21223_() > KNOCKOUT_LEFT_HP) player.m_21153_(KNOCKOUT_LEFT_HP);
        // HP is only lowered before this, never raised. If a knockout is already running, the
        // teleport still happens each tick below the limit, but knockOut returns without
        // restarting the timer.
        knockOut(player);
    }

    // ── Advancement nullification ────────────────────────────────────────────
    /**
     * The immortal body refuses the mortal vampire states: if any mortal vampire advancement is
     * still granted, revoke it so the two states never coexist.
     */
    private static void stripVampirism(ServerPlayer player) {
        boolean hadBase = hasAdv(player, VAMPIRE_BASE_ADV);
        boolean hadOriginal = hasAdv(player, ORIGINAL_VAMPIRE_ADV);
        // Returning here limits the purge messages and effects to ticks where something was
        // actually revoked.
        if (!hadBase && !hadOriginal) return;

        if (hadBase) revokeAdv(player, VAMPIRE_BASE_ADV);
        if (hadOriginal) revokeAdv(player, ORIGINAL_VAMPIRE_ADV);

        // Drop the sire marker — not needed when there is no vampire condition.
        player.getPersistentData().m_128473_(NBT_SIRE_TICK);

        player.m_213846_(Component.m_237113_("§5§l✦ Your immortality is stronger. ✦"));
        player.m_213846_(Component.m_237113_("§8The vampire blood is purged — §5it cannot take root in something that cannot die. ✧"));
        if (player.m_9236_() instanceof ServerLevel level) {
            Vec3 p = player.m_20182_();
            level.m_8767_(ParticleTypes.f_123745_, p.f_82479_, p.f_82480_ + 1.0, p.f_82481_,
                    30, 0.4, 0.6, 0.4, 0.05);
            level.m_8767_(ParticleTypes.f_123789_, p.f_82479_, p.f_82480_ + 1.0, p.f_82481_,
                    30, 0.4, 0.6, 0.4, 0.08);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11738_,
                    SoundSource.PLAYERS, 0.8F, 0.7F);
        }
    }

    // ── Event hooks ──────────────────────────────────────────────────────────

    /**
     * During the knockout (or the post-wake grace) every attack is cancelled before any
     * damage/hurt flow runs.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingAttack(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!isImmortal(player)) return;
        // HIGHEST priority puts the cancel ahead of lower-priority listeners. It covers both the
        // knockout and the grace window.
        if (isProtected(player)) { event.setCanceled(true); return; }
    }

    /** Cancels damage while protected; otherwise turns a near-fatal hit into a knockout at 1 HP. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onLivingDamage(LivingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!isImmortal(player)) return;
        if (isProtected(player)) { event.setCanceled(true); return; }

        float hp = player.m_21223_();
        float dmg = event.getAmount();
        // Example: at 10 HP, a hit of 8 would leave 2, which is at most 3, so the damage becomes 9
        // and the player keeps 1 HP. A hit leaving exactly 3 also triggers. At or under 1 HP the
        // damage becomes 0.
        if (hp - dmg <= KNOCKOUT_HP_THRESHOLD) {
            event.setAmount(Math.max(hp - KNOCKOUT_LEFT_HP, 0.0F));
            // Once knockOut sets the counter, any further damage this tick is cancelled by
            // isProtected.
            knockOut(player);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!isImmortal(player)) return;
        // Immortals do not die: refuse death and run the knockout.
        event.setCanceled(true);
        // HP is forced to 1 even if a knockout is already running; knockOut then returns early and
        // leaves the timer as it is.
        player.m_21153_(KNOCKOUT_LEFT_HP);
        knockOut(player);
    }

    // ── Lockdown while knocked out ───────────────────────────────────────────
    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        if (!(event.getNewTarget() instanceof ServerPlayer player)) return;
        // Only the knockout blocks targeting; during grace, mobs may target the player again.
        if (isImmortal(player) && isKnockedOut(player)) event.setCanceled(true);
    }

    /** Cancels the upward jump velocity while knocked out. */
    @SubscribeEvent
    public static void onJump(LivingEvent.LivingJumpEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Horizontal motion is kept and only the vertical part is zeroed.
        if (!isKnockedOut(player) || !isImmortal(player)) return;
        Vec3 m = player.m_20184_();
        player.m_20334_(m.f_82479_, 0.0, m.f_82481_);
        player.f_19864_ = true;
    }

    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        // These lockdown handlers check only the knockout, not grace, so the player can act again
        // as soon as wakeUp runs.
        if (isImmortal(p) && isKnockedOut(p)) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        if (isImmortal(p) && isKnockedOut(p)) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        if (isImmortal(p) && isKnockedOut(p)) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        if (isImmortal(p) && isKnockedOut(p)) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        if (isImmortal(p) && isKnockedOut(p)) event.setCanceled(true);
    }

    // ── Advancement helpers ──────────────────────────────────────────────────

    private static boolean hasAdv(ServerPlayer player, ResourceLocation id) {
        Advancement adv = player.f_8924_.m_129889_().m_136041_(id);
        // An unknown advancement id counts as not held.
        if (adv == null) return false;
        return player.m_8960_().m_135996_(adv).m_8193_();
    }

    private static void revokeAdv(ServerPlayer player, ResourceLocation id) {
        Advancement adv = player.f_8924_.m_129889_().m_136041_(id);
        // An unknown id makes revoking a no-op.
        if (adv == null) return;
        // Copy first so revoking doesn't modify the collection being iterated.
        List<String> completed = new ArrayList<>();
        for (String c : player.m_8960_().m_135996_(adv).m_8220_()) completed.add(c);
        for (String c : completed) player.m_8960_().m_135998_(adv, c);
    }
}
