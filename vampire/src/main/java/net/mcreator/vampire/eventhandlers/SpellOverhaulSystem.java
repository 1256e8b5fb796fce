/*
 * Implements a set of server-side witch spells, each started through dispatch and passed through
 * the shared gate, which checks lineage, silence, totems, per-spell cooldowns and magic cost. A
 * cast only records state in static maps keyed by player or entity UUID. The player-tick handler
 * then advances channels, dashes, charges, orbs, cloaks and telekinetic holds, while the
 * level-tick handler moves flame bolts, thrown objects, decoys and expiring temporary fire. Combat
 * and targeting events read the same maps to cancel, scale or absorb damage and to redirect mobs.
 * Death, logout and server stop clear or restore that state, and a small network channel mirrors
 * the Umbra decoy as a phantom on nearby clients.
 */
package net.mcreator.vampire.eventhandlers;

import com.mojang.authlib.GameProfile;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import net.mcreator.vampire.network.VampireModVariables;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The spell overhaul: Incendia, Incendia Movere, Celeritas, Percussio,
 * Aegis, Umbra and Telekinesis, plus the network packets that show the
 * Umbra decoy on clients.
 */
@Mod.EventBusSubscriber(modid = "vampire")
public class SpellOverhaulSystem {

    /**
     * Routes a spell key to its cast method and returns true when the key is known, even if the
     * cast is later refused by the gate. Unknown keys return false, so the caller can tell a bad
     * key from a failed cast. "shield" and "aegis" both cast the plain ward, and their
     * "phasmatos_" forms cast the grand one. The gate key comes from the grand flag, so the
     * aliases share one cooldown.
     */
    public static boolean dispatch(ServerPlayer p, String key) {
        switch (key) {
            case "ignite" -> castIncendia(p);
            case "ignite_movere" -> castIncendiaMovere(p);
            case "dash" -> castDash(p);
            case "kinetic" -> castKinetic(p);
            case "shield" -> castAegis(p, false);
            case "phasmatos_shield" -> castAegis(p, true);
            case "aegis" -> castAegis(p, false);
            case "phasmatos_aegis" -> castAegis(p, true);
            case "umbra" -> castUmbra(p);
            case "telekinesis" -> castTelekinesis(p);
            default -> { return false; }
        }
        return true;
    }

    // ==================================================================
    //  HELPERS
    // ==================================================================

    private static final Map<UUID, Map<String, Long>> COOLDOWNS = new HashMap<>();

    /** The shared spell gate: witch / silence / totem / cooldown /
     *  magic cost. Returns false (with the right message) on any fail. */
    private static boolean gate(ServerPlayer p, String key, double cost, int cdTicks) {
        // The checks run in a fixed order: lineage, silence, totem, cooldown, then cost. A refused
        // cast therefore never reaches the magic deduction or the cooldown write below.
        if (!SpellChatSystem.isWitch(p)) {
            p.m_213846_(Component.m_237113_("\u00A74You have no witch lineage. \u2727")); return false;
        }
        if (SpellChatSystem.isSilenced(p)) {
            p.m_213846_(Component.m_237113_("\u00A7c\uD83D\uDD07 You are silenced \u2014 you cannot cast spells! \u2727")); return false;
        }
        if (SpellChatSystem.isInsideAnyTotem(p)) {
            p.m_213846_(Component.m_237113_("\u00A78\u2726 The Moroccan Totem smothers your magic. You cannot cast here. \u2727")); return false;
        }
        net.minecraft.server.level.ServerLevel lv = p.m_284548_();
        long now = lv.m_46467_();
        // The outer map is created on first use even if the cast is then refused. Each inner entry
        // stores the game tick at which that spell key may be cast again.
        Map<String, Long> cds = COOLDOWNS.computeIfAbsent(p.m_20148_(), k -> new HashMap<>());
        Long until = cds.get(key);
        if (until != null && now < until) {
            // Remaining ticks are shown as whole seconds, rounded up. For example, 45 ticks left
            // gives ceil(2.25) = 3s, so the bar never shows 0s while the spell is still locked.
            p.m_5661_(Component.m_237113_("\u00A77Recharging... \u00A7e" + (int) Math.ceil((until - now) / 20.0) + "s"), true);
            return false;
        }
        VampireModVariables.PlayerVariables vars = p.getCapability(
                VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        // A player without the capability is refused silently: no message is sent, no magic is
        // taken and no cooldown is set.
        if (vars == null) return false;
        if (vars.magic_bar < cost) {
            p.m_213846_(Component.m_237113_("\u00A7cNot enough magic. \u2727")); return false;
        }
        // Magic is deducted and synced before the cooldown is stored, and only after every check
        // has passed. A refused cast therefore costs nothing and does not start the cooldown.
        vars.magic_bar -= cost;
        vars.syncPlayerVariables(p);
        cds.put(key, now + cdTicks);
        // Records this key as the player's last cast in the chat spell system, so successful casts
        // from this class are visible to it.
        SpellChatSystem.setLastCastPublic(p, key);
        p.m_213846_(Component.m_237113_("\u00A7d\u2726 Magic Used: \u00A75" + cost
                + " \u2727 \u00A7dRemaining: \u00A75" + (int) vars.magic_bar + " \u2727"));
        return true;
    }

    /** Continuous-drain spells: drain per tick, return false (and the
     *  caller stops the channel) when magic runs dry. */
    private static boolean drainMagic(ServerPlayer p, double amt) {
        // Per-tick drain used by channelled spells. It takes nothing when the bar holds less than
        // the amount, which gives an all-or-nothing drain each tick. The false result is what
        // makes the stream and telekinesis tick end their channel.
        VampireModVariables.PlayerVariables vars = p.getCapability(
                VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (vars == null || vars.magic_bar < amt) return false;
        vars.magic_bar -= amt;
        vars.syncPlayerVariables(p);
        return true;
    }

    /** Ray through the gaze: first block hit within range. */
    private static net.minecraft.world.phys.BlockHitResult rayBlock(ServerPlayer p, double range) {
        // Casts from the eye along the look vector for the given range against block collision
        // shapes, ignoring fluids. On a miss the result still exists with type MISS, and callers
        // test for that rather than for null.
        Vec3 eye = p.m_146892_();
        Vec3 end = eye.m_82549_(p.m_20154_().m_82490_(range));
        return p.m_9236_().m_45547_(new net.minecraft.world.level.ClipContext(
                eye, end, net.minecraft.world.level.ClipContext.Block.COLLIDER,
                net.minecraft.world.level.ClipContext.Fluid.NONE, p));
    }

    private static net.minecraft.world.phys.EntityHitResult rayEntity(ServerPlayer p, double range) {
        Vec3 eye = p.m_146892_();
        Vec3 look = p.m_20154_();
        Vec3 end = eye.m_82549_(look.m_82490_(range));
        // The search box is the player's own box stretched along the look vector by the range and
        // grown by one block. Only entities touching that box can be picked. The filter excludes
        // the caster and requires a living entity that passes the two m_ checks.
        net.minecraft.world.phys.AABB box = p.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(1.0);
        return net.minecraft.world.entity.projectile.ProjectileUtil.m_37304_(
                p.m_9236_(), p, eye, end, box,
                e -> e instanceof LivingEntity && e != p && e.m_6087_() && !e.m_5833_());
    }

    /** Spawn a vampire mod particle by registry name, falling back to a
     *  vanilla one when it isn't a simple particle. */
    private static void custom(net.minecraft.server.level.ServerLevel lv, String name,
            ParticleOptions fallback, double x, double y, double z, int n, double speed) {
        // Looks up a particle registered under the "vampire" namespace. Anything that is not a
        // SimpleParticleType, including a missing entry, is replaced by the vanilla fallback.
        // Particles are always spread 0.3 on each axis.
        ParticleType<?> t =
                ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation("vampire", name));
        ParticleOptions opt =
                (t instanceof SimpleParticleType s) ? s : fallback;
        lv.m_8767_(opt, x, y, z, n, 0.3, 0.3, 0.3, speed);
    }

    /** Dark casts use the mod's darkmagic_particle. */
    private static void dark(net.minecraft.server.level.ServerLevel lv, double x, double y, double z, int n) {
        custom(lv, "darkmagic_particle", ParticleTypes.f_123799_, x, y, z, n, 0.02);
    }

    /** Light touches use the mod's magic_wisp particle. */
    private static void wisp(ServerLevel lv, double x, double y, double z, int n) {
        custom(lv, "magic_wisp", ParticleTypes.f_123809_, x, y, z, n, 0.02);
    }

    /** Fire sound, louder and higher with intensity. */
    private static void playFire(net.minecraft.server.level.ServerLevel lv, Vec3 at, double intensity) {
        // Intensity is clamped to 0..1 and then mapped linearly. Volume runs from 0.4 to 0.9 and
        // pitch from 0.7 to 1.3, so an intensity of 0.5 plays at volume 0.65 and pitch 1.0.
        double i = Mth.m_14008_(intensity, 0, 1);
        lv.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                SoundEvents.f_11705_, SoundSource.PLAYERS, (float) (0.4 + i * 0.5), (float) (0.7 + i * 0.6));
    }

    private static void msg(ServerPlayer p, String s) {
        p.m_213846_(Component.m_237113_(s));
    }

    // ==================================================================
    //  FEATURE 1 — INCENDIA + INCENDIA MOVERE
    // ==================================================================

    /** Unsafe-fire rule: never start fire directly next to material it
     *  could ignite. */
    private static boolean nearFlammable(net.minecraft.server.level.ServerLevel lv, BlockPos pos) {
        // Tests all six neighbours and asks each whether it would burn on the face pointing back
        // at the candidate fire block. One flammable neighbour is enough to refuse the spot.
        for (Direction d : Direction.values()) {
            BlockPos n = pos.m_121945_(d);
            if (lv.m_8055_(n).isFlammable(lv, n, d.m_122424_())) return true;
        }
        return false;
    }

    /**
     * Constant switch for the flammability test in placeTempFire. With it false, fire could be
     * placed next to flammable blocks.
     */
    private static final boolean SAFE_FIRE = true;

    /** THE fire placer for both spells: only a loaded air block the
     *  owner may modify, away from anything flammable, where fire can
     *  survive. Registers an expiry so all fire here is temporary. */
    private static boolean placeTempFire(net.minecraft.server.level.ServerLevel lv,
            net.minecraft.server.level.ServerPlayer owner, BlockPos pos, int ticks) {
        // The target must be loaded and must pass the m_46859_ test (the air check), and the owner
        // must be allowed to modify it. The spot is then checked for flammable neighbours and for
        // whether the chosen fire state can survive there. The block is set only after every test
        // passes.
        if (!lv.m_46749_(pos) || !lv.m_46859_(pos)) return false;
        if (!lv.m_7966_(owner, pos)) return false;
        if (SAFE_FIRE && nearFlammable(lv, pos)) return false;
        BlockState fire = BaseFireBlock.m_49245_(lv, pos);
        if (!fire.m_60710_(lv, pos)) return false;   // needs a solid support block
        lv.m_7731_(pos, fire, 3);
        // The position is stored as its packed long per dimension. Placing fire again at the same
        // spot overwrites the earlier expiry instead of adding a second entry.
        TEMP_FIRE.computeIfAbsent(lv.m_46472_(), k -> new HashMap<>())
                .put(pos.m_121878_(), lv.m_46467_() + ticks);
        return true;
    }

    /** A plantable surface at/near a node: the first air block, scanning
     *  from two above to two below, that rests on a sturdy top face. */
    private static BlockPos findSurface(net.minecraft.server.level.ServerLevel lv, BlockPos around) {
        // Scans five heights from two above to two below and takes the highest qualifying spot. A
        // node on a two-block step therefore snaps onto the upper surface, and a node with no
        // qualifying surface in that band yields null and is skipped.
        for (int dy = 2; dy >= -2; dy--) {
            BlockPos q = around.m_6630_(dy);
            if (lv.m_46859_(q) && lv.m_8055_(q.m_7495_()).m_60783_(lv, q.m_7495_(), Direction.UP))
                return q;
        }
        return null;
    }

    /** Scatter flames from a centre: centre + a ring of nodes at the
     *  given radius. Returns how many positions actually caught. */
    private static int scatterFire(net.minecraft.server.level.ServerLevel lv,
            ServerPlayer owner, BlockPos centre, int radius, int ticks) {
        java.util.List<BlockPos> pts = new java.util.ArrayList<>();
        pts.add(centre);
        // Spoke count grows with the radius. Radius 1 gives 6 ring points and radius 3 gives 10.
        // Each point is the rounded cosine/sine offset, so radius 2 with 8 spokes at 45 degrees
        // gives offsets such as (2,0) and (1,1) because round(1.414) = 1.
        int spokes = 4 + radius * 2;
        for (int i = 0; i < spokes; i++) {
            double a = i * (2 * Math.PI) / spokes;
            pts.add(centre.m_7918_((int) Math.round(Math.cos(a) * radius), 0,
                    (int) Math.round(Math.sin(a) * radius)));
        }
        int placed = 0;
        for (BlockPos o : pts) {
            BlockPos s = findSurface(lv, o);
            // Rounding can put two nodes on the same block. The second try then fails the air test
            // in placeTempFire, so duplicates are not counted twice.
            if (s != null && placeTempFire(lv, owner, s, ticks)) placed++;
        }
        return placed;
    }

    public static void castIncendia(ServerPlayer p) {
        // Costs 18 magic with a 120-tick (6 s) cooldown.
        if (!gate(p, "ignite", 18, 120)) return;
        net.minecraft.server.level.ServerLevel lv = p.m_284548_();
        double range = 18;
        // Witch level scales intensity in tenths, clamped to 0.2..1.0. Level 5 gives 0.5, and
        // level 1 still gets the 0.2 floor.
        double intensity = Mth.m_14008_(SpellChatSystem.getWitchLevel(p) / 10.0, 0.2, 1.0);

        Vec3 eye = p.m_146892_();
        net.minecraft.world.phys.BlockHitResult bh = rayBlock(p, range);
        net.minecraft.world.phys.EntityHitResult eh = rayEntity(p, range);
        // A missed ray counts as infinitely far, so the comparison below picks whichever real hit
        // is nearer. On an exact tie the entity wins because the test is less-or-equal.
        double bd = bh.m_6662_() == HitResult.Type.MISS ? Double.MAX_VALUE : eye.m_82554_(bh.m_82450_());
        double ed = eh == null ? Double.MAX_VALUE : eye.m_82554_(eh.m_82450_());
        // The beam ends at the entity hit, else at the block hit, else at full range along the
        // gaze, so a miss still draws a full-length beam.
        Vec3 end = ed <= bd && eh != null ? eh.m_82450_()
                : (bh.m_6662_() == HitResult.Type.MISS
                        ? eye.m_82549_(p.m_20154_().m_82490_(range)) : bh.m_82450_());

        // The flame beam itself (fire + warm embers along the line)
        int steps = (int) (eye.m_82554_(end) * 2);
        // Two particle points per block of beam length. For example, a 10-block beam gives 20
        // points, with an extra ember on every third, so 6 embers.
        for (int i = 1; i <= steps; i++) {
            Vec3 pt = eye.m_165921_(end, (double) i / steps);
            lv.m_8767_(ParticleTypes.f_123744_, pt.f_82479_, pt.f_82480_, pt.f_82481_, 1, 0.03, 0.03, 0.03, 0.005);
            if (i % 3 == 0) lv.m_8767_(ParticleTypes.f_175834_, pt.f_82479_, pt.f_82480_, pt.f_82481_, 1, 0.05, 0.05, 0.05, 0.01);
        }
        playFire(lv, eye, intensity);

        // The entity branch needs both a hit and the entity being no farther than the block, so a
        // mob behind a wall is not struck.
        if (eh != null && ed <= bd) {
            LivingEntity t = (LivingEntity) eh.m_82443_();
            // At intensity 0.5 the target burns for 4 + 2 = 6 and takes 3 + 1.5 = 4.5 damage,
            // credited to the caster as both direct and causing entity.
            t.m_20254_(4 + (int) (intensity * 4));
            t.m_6469_(p.m_269291_().m_269104_(p, p), (float) (3 + intensity * 3));
            // a few flames at the victim's feet (4 s)
            scatterFire(lv, p, t.m_20183_(), 1, 80);
            lv.m_8767_(ParticleTypes.f_123756_, t.m_20185_(), t.m_20186_() + 1, t.m_20189_(), 8, 0.3, 0.4, 0.3, 0.1);
            msg(p, "\u00A7c\uD83D\uDD25 Incendia \u2013 the flames find their mark! \u2727");
        } else if (bh.m_6662_() != HitResult.Type.MISS) {
            // Fire starts in the block on the struck face's side, the space in front of the hit
            // block rather than the hit block itself.
            BlockPos origin = bh.m_82425_().m_121945_(bh.m_82434_());
            int radius = 1 + (int) Math.round(intensity * 2);      // 1-3
            // At intensity 0.5 the radius is 1 + round(1.0) = 2 and the fire lasts 100 + 60 = 160
            // ticks. The player is then told whether any of the ring points actually caught.
            int placed = scatterFire(lv, p, origin, radius, 100 + (int) (intensity * 120));
            Vec3 hit = bh.m_82450_();
            lv.m_8767_(ParticleTypes.f_123756_, hit.f_82479_, hit.f_82480_, hit.f_82481_, 10, 0.4, 0.2, 0.4, 0.1);
            lv.m_8767_(ParticleTypes.f_123755_, hit.f_82479_, hit.f_82480_, hit.f_82481_, 6, 0.3, 0.2, 0.3, 0.02);
            msg(p, placed > 0
                    ? "\u00A7c\uD83D\uDD25 Incendia \u2013 the ground ignites in a ring of flame! \u2727"
                    : "\u00A77Incendia \u2013 nothing here will hold a flame. \u2727");
        } else {
            msg(p, "\u00A77Incendia \u2013 your flame dies in the open air. \u2727");
        }
    }

    // ---------------- INCENDIA MOVERE -------------------------------------

    private static final double STREAM_DRAIN = 0.8;     // per tick (~16 MP/s)
    /**
     * A full channel drains 60 × 0.8 = 48 magic on top of the 30 paid to start it.
     */
    private static final int    STREAM_TICKS = 60;      // 3 s channel
    private static final double BOLT_SPEED = 0.85;      // blocks/tick (~17 m/s)
    private static final int    BOLT_MAX_AGE = 28;      // ~23 m of flight max
    private static final int    TRAIL_FIRE_TICKS = 60;  // 3 s temporary

    /**
     * Per-caster channel state: the tick the channel ends, the previous tick's position, and a
     * queue of recent positions that feeds the fire trail.
     */
    private static final class Stream {
        long end;
        Vec3 last;
        final ArrayDeque<Vec3> trail = new ArrayDeque<>();   // breadcrumbs
    }
    /**
     * One flame projectile. It is not an entity, only a position and velocity advanced by
     * tickBolts, and it remembers its owner and dimension so the right level moves it.
     */
    private static final class Bolt {
        final UUID owner; final ResourceKey<Level> dim;
        Vec3 pos, vel; int age = 0;
        Bolt(UUID owner, ResourceKey<Level> dim, Vec3 pos, Vec3 vel) {
            this.owner = owner; this.dim = dim; this.pos = pos; this.vel = vel;
        }
    }

    /**
     * Presence in STREAMS is what marks a player as channelling. The player tick, the fire ward
     * and the bolt steering all test this map.
     */
    private static final Map<UUID, Stream> STREAMS = new HashMap<>();
    /**
     * Holds the tick until which fire damage is still cancelled after a channel ends. Both ways of
     * ending the channel set it 40 ticks ahead.
     */
    private static final Map<UUID, Long> FIRE_WARD = new HashMap<>();   // lingering ward
    /**
     * Bolts from every dimension share this list. Each level's tick skips the bolts that belong
     * elsewhere.
     */
    private static final List<Bolt> BOLTS = new ArrayList<>();

    public static void castIncendiaMovere(ServerPlayer p) {
        // Recasting while a channel runs cancels it instead of starting another. No gate is
        // checked and no magic is charged, and the caster gets the 40-tick ward.
        if (STREAMS.containsKey(p.m_20148_())) {
            STREAMS.remove(p.m_20148_());
            FIRE_WARD.put(p.m_20148_(), p.m_284548_().m_46467_() + 40);
            msg(p, "\u00A77Incendia Movere \u2013 you let the flames settle. \u2727");
            return;
        }
        // Costs 30 magic with a 160-tick cooldown. The cooldown starts at cast time, so it runs
        // down during the 60-tick channel itself.
        if (!gate(p, "ignite_movere", 30, 160)) return;
        Stream s = new Stream();
        s.end = p.m_284548_().m_46467_() + STREAM_TICKS;
        STREAMS.put(p.m_20148_(), s);
        msg(p, "\u00A76\uD83D\uDD25 Incendia Movere \u2013 steer the flames with your gaze; run to leave a trail of fire! \u2727");
    }

    private static void tickStream(ServerPlayer p, long now) {
        UUID id = p.m_20148_();
        Stream s = STREAMS.get(id);
        // The channel continues only while time remains, the caster still qualifies as in the
        // gate, and this tick's drain succeeds. Short-circuit order means no magic is taken once
        // time has run out.
        boolean ok = now < s.end && SpellChatSystem.isWitch(p)
                && !SpellChatSystem.isSilenced(p) && !SpellChatSystem.isInsideAnyTotem(p)
                && drainMagic(p, STREAM_DRAIN);
        if (!ok) {
            STREAMS.remove(id);
            FIRE_WARD.put(id, now + 40);
            msg(p, "\u00A77Incendia Movere \u2013 the stream gutters out. \u2727");
            return;
        }
        net.minecraft.server.level.ServerLevel lv = p.m_284548_();
        Vec3 look = p.m_20154_();
        Vec3 origin = p.m_146892_().m_82549_(look.m_82490_(0.7)).m_82492_(0, 0.3, 0);
        // The fraction of the channel still left, falling from 1 to 0. With 30 ticks left it is
        // 0.5, so the sound below plays at intensity 0.4 + 0.3 = 0.7, growing louder as the
        // channel nears its end.
        double remaining = (s.end - now) / (double) STREAM_TICKS;

        // A sparse stream of flame-bolts along the gaze.
        if (now % 2 == 0) {
            // A bolt is launched every other tick, up to 30 per full channel, with a small
            // Gaussian scatter of 0.03 per axis added to the aimed velocity.
            Vec3 spread = new Vec3(p.m_217043_().m_188583_(), p.m_217043_().m_188583_(),
                    p.m_217043_().m_188583_()).m_82490_(0.03);
            BOLTS.add(new Bolt(id, lv.m_46472_(), origin, look.m_82490_(BOLT_SPEED).m_82549_(spread)));
            playFire(lv, origin, 0.4 + 0.6 * (1 - remaining));
        }

        // The trail: breadcrumbs of PAST positions ignite, so flames
        // lengthen behind a running player (temporary fire only).
        Vec3 pos = p.m_20182_();
        // Movement needs a previous position and a squared step above 0.0064, which is 0.08 blocks
        // per tick, so standing still or creeping leaves no trail.
        boolean moving = s.last != null && pos.m_82546_(s.last).m_165925_() > 0.0064;
        s.last = pos;
        s.trail.addLast(pos);
        // The queue holds the last ten positions. Once it overflows, the position from about ten
        // ticks ago is popped and may ignite, so fire appears behind the runner and not underfoot.
        if (s.trail.size() > 10) {
            Vec3 old = s.trail.pollFirst();
            // Ignition also needs the caster on the ground and an even tick. The popped spot must
            // differ from the current block and lie more than 1.7 squared distance, about 1.3
            // blocks, behind.
            if (moving && p.m_20096_() && now % 2 == 0) {
                BlockPos bp = BlockPos.m_274446_(old);
                // only spots well behind the player ignite
                if (!bp.equals(p.m_20183_()) && old.m_82557_(pos) > 1.7)
                    placeTempFire(lv, p, bp, TRAIL_FIRE_TICKS);
            }
        }

        // Motion visuals: the flow.
        if (moving) {
            lv.m_8767_(ParticleTypes.f_123744_, pos.f_82479_, pos.f_82480_ + 0.1, pos.f_82481_, 3, 0.25, 0.05, 0.25, 0.01);
            if (now % 3 == 0) lv.m_8767_(ParticleTypes.f_123762_, pos.f_82479_, pos.f_82480_ + 0.2, pos.f_82481_, 2, 0.2, 0.05, 0.2, 0.01);
        }

        // The caster never burns while channeling.
        if (p.m_6060_()) p.m_20095_();
    }

    private static void tickBolts(net.minecraft.server.level.ServerLevel lv) {
        // Each bolt is removed when its owner is offline or dead or when it reaches BOLT_MAX_AGE.
        // At 0.85 blocks per tick, 28 ticks gives about 23.8 blocks of flight.
        if (BOLTS.isEmpty()) return;
        java.util.Iterator<Bolt> it = BOLTS.iterator();
        while (it.hasNext()) {
            Bolt b = it.next();
            if (!b.dim.equals(lv.m_46472_())) continue;
            ServerPlayer owner = lv.m_7654_().m_6846_().m_11259_(b.owner);
            if (owner == null || !owner.m_6084_() || b.age >= BOLT_MAX_AGE) { it.remove(); continue; }

            // During its first 16 ticks, and only while the owner is still channelling, a bolt's
            // velocity is blended 14% per tick toward the owner's current gaze. This lets the
            // caster steer bolts already in flight.
            if (b.age < 16 && STREAMS.containsKey(b.owner))
                b.vel = b.vel.m_165921_(owner.m_20154_().m_82490_(BOLT_SPEED), 0.14);
            // A constant 0.004-per-tick downward pull gives the bolt a slight arc.
            b.vel = b.vel.m_82520_(0, -0.004, 0);
            Vec3 next = b.pos.m_82549_(b.vel);
            // The block test sweeps from the old to the new position, so a fast bolt cannot pass
            // through a thin wall between ticks.
            net.minecraft.world.phys.BlockHitResult hit = lv.m_45547_(new ClipContext(
                    b.pos, next, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner));
            if (hit.m_6662_() == HitResult.Type.BLOCK) {
                // detonate: flames on the struck face
                scatterFire(lv, owner, hit.m_82425_().m_121945_(hit.m_82434_()), 1, 80);
                Vec3 h = hit.m_82450_();
                lv.m_8767_(ParticleTypes.f_123756_, h.f_82479_, h.f_82480_, h.f_82481_, 4, 0.2, 0.1, 0.2, 0.05);
                lv.m_8767_(ParticleTypes.f_123762_, h.f_82479_, h.f_82480_, h.f_82481_, 4, 0.2, 0.1, 0.2, 0.02);
                it.remove();
                continue;
            }
            b.pos = next;
            // hot core + trailing smoke
            lv.m_8767_(ParticleTypes.f_123744_, b.pos.f_82479_, b.pos.f_82480_, b.pos.f_82481_, 3, 0.08, 0.08, 0.08, 0.01);
            lv.m_8767_(ParticleTypes.f_175834_, b.pos.f_82479_, b.pos.f_82480_, b.pos.f_82481_, 1, 0.12, 0.12, 0.12, 0.02);
            if (b.age % 2 == 0) lv.m_8767_(ParticleTypes.f_123762_, b.pos.f_82479_, b.pos.f_82480_, b.pos.f_82481_, 1, 0.05, 0.05, 0.05, 0.01);
            if (b.age % 5 == 0) lv.m_8767_(ParticleTypes.f_123756_, b.pos.f_82479_, b.pos.f_82480_, b.pos.f_82481_, 1, 0.05, 0.05, 0.05, 0.0);
            // Every living entity within 0.6 of the bolt, other than the owner, is hit in the same
            // tick: 4 burn and 3 damage each. The bolt is then removed, so one bolt can strike
            // several entities standing together but only once.
            boolean hitEntity = false;
            for (LivingEntity t : lv.m_6443_(LivingEntity.class, new AABB(b.pos, b.pos).m_82400_(0.6),
                    x -> x != owner && x.m_6084_())) {
                t.m_20254_(4);
                t.m_6469_(owner.m_269291_().m_269104_(owner, owner), 3.0F);
                lv.m_8767_(ParticleTypes.f_123744_, t.m_20185_(), t.m_20186_() + 1, t.m_20189_(), 10, 0.3, 0.4, 0.3, 0.04);
                hitEntity = true;
            }
            if (hitEntity) { it.remove(); continue; }
            b.age++;
        }
    }

    /** Temporary fire always expires. */
    private static final Map<ResourceKey<Level>, Map<Long, Long>> TEMP_FIRE = new HashMap<>();

    /**
     * Runs every 5 ticks from the level tick, so fire can outlast its expiry by up to 4 ticks.
     */
    private static void tickTempFire(net.minecraft.server.level.ServerLevel lv) {
        Map<Long, Long> m = TEMP_FIRE.get(lv.m_46472_());
        if (m == null || m.isEmpty()) return;
        long now = lv.m_46467_();
        java.util.Iterator<Map.Entry<Long, Long>> it = m.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, Long> en = it.next();
            if (now < en.getValue()) continue;
            BlockPos bp = BlockPos.m_122022_(en.getKey());
            // The fire is removed only if the block is still loaded and still a fire block. A spot
            // that was extinguished or replaced is left alone.
            if (lv.m_46749_(bp) && lv.m_8055_(bp).m_60734_() instanceof net.minecraft.world.level.block.BaseFireBlock) {
                lv.m_7471_(bp, false);
                lv.m_8767_(ParticleTypes.f_123762_, bp.m_123341_() + 0.5, bp.m_123342_() + 0.3, bp.m_123343_() + 0.5, 3, 0.2, 0.1, 0.2, 0.01);
            }
            // The entry is dropped whether or not anything was removed, including for an unloaded
            // position, so fire in a chunk that unloaded before expiry is no longer tracked.
            it.remove();
        }
    }

    // ==================================================================
    //  FEATURE 2 — CELERITAS (Dash)
    // ==================================================================

    private static final class Dash { long end; Vec3 dir; }

    /**
     * Active dashes by player. Presence drives tickDash, which applies thrust until the stored end
     * tick.
     */
    private static final Map<UUID, Dash> DASHES = new HashMap<>();
    /**
     * Holds the tick until which attacks on the player are cancelled in onAttack, one tick shorter
     * than the thrust.
     */
    private static final Map<UUID, Long> PHASE_UNTIL = new HashMap<>();   // intangibility

    public static void castDash(ServerPlayer p) {
        // Costs 15 magic with a 50-tick cooldown.
        if (!gate(p, "dash", 15, 50)) return;
        net.minecraft.server.level.ServerLevel lv = p.m_284548_();
        long now = lv.m_46467_();
        Vec3 look = p.m_20154_();
        // The vertical look component is clamped before normalising, so looking straight down
        // still dashes forward and looking up gives at most a modest climb. For example, a look of
        // (0, -1, 0) becomes (0, -0.2, 0) and then (0, -1, 0) again after normalising; only mixed
        // directions are flattened.
        Vec3 dir = new Vec3(look.f_82479_, Mth.m_14008_(look.f_82480_, -0.2, 0.4), look.f_82481_).m_82541_();
        Dash d = new Dash();
        // Thrust runs for 7 ticks, and the intangible phase covers the first 6.
        d.end = now + 7;                 // ~0.35 s of sustained thrust
        d.dir = dir;
        DASHES.put(p.m_20148_(), d);
        PHASE_UNTIL.put(p.m_20148_(), now + 6);
        boost(p, dir, 1.4);              // explosive launch
        lv.m_8767_(ParticleTypes.f_123796_, p.m_20185_(), p.m_20186_() + 0.3, p.m_20189_(), 18, 0.4, 0.1, 0.4, 0.06);
        lv.m_5594_(null, p.m_20183_(), SoundEvents.f_12230_, SoundSource.PLAYERS, 1.2F, 1.6F);
        lv.m_5594_(null, p.m_20183_(), SoundEvents.f_11852_, SoundSource.PLAYERS, 0.5F, 1.8F);
        msg(p, "\u00A7b\uD83D\uDCA8 Celeritas \u2013 the wind carries you! \u2727");
    }

    /**
     * Replaces the player's velocity outright rather than adding to it, and marks it so the new
     * motion is sent to the client. The final call is made on every boost.
     */
    private static void boost(ServerPlayer p, Vec3 dir, double speed) {
        p.m_20256_(dir.m_82490_(speed));
        p.f_19864_ = true;
        p.m_183634_();
    }

    private static void tickDash(ServerPlayer p, long now) {
        Dash d = DASHES.get(p.m_20148_());
        net.minecraft.server.level.ServerLevel lv = p.m_284548_();
        // On the end tick the entry is removed and a closing puff is shown, with no thrust applied
        // that tick.
        if (now >= d.end) {
            DASHES.remove(p.m_20148_());
            lv.m_8767_(ParticleTypes.f_123796_, p.m_20185_(), p.m_20186_() + 0.2, p.m_20189_(), 10, 0.4, 0.1, 0.4, 0.04);
            return;
        }
        // sustained thrust along the cast direction
        boost(p, d.dir, 0.85);
        Vec3 pos = p.m_20182_();
        // wind trail around the player
        lv.m_8767_(ParticleTypes.f_123796_, pos.f_82479_, pos.f_82480_ + 0.8, pos.f_82481_, 6, 0.25, 0.4, 0.25, 0.01);
        lv.m_8767_(ParticleTypes.f_123766_, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 1, 0, 0, 0, 0);
        wisp(lv, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 4);
        // body-brush nudge: entities in the lane get shoved aside
        for (LivingEntity o : lv.m_6443_(LivingEntity.class, p.m_20191_().m_82400_(1.0),
                x -> x != p)) {
            // The push direction is the horizontal offset from the dasher to each entity, scaled
            // to 0.45 with a 0.15 lift. An entity almost exactly at the dasher's position has no
            // direction and is skipped.
            Vec3 side = o.m_20182_().m_82546_(pos).m_82542_(1, 0, 1);
            if (side.m_82556_() < 1e-4) continue;
            side = side.m_82541_().m_82490_(0.45);
            o.m_5997_(side.f_82479_, 0.15, side.f_82481_);
            o.f_19864_ = true;
        }
    }

    // ==================================================================
    //  FEATURE 3 — PERCUSSIO (Kinetic)
    // ==================================================================

    private static final class Armed { int charges; long end; }

    /**
     * Percussio state per attacker. onHurt reads it to trigger kineticImpact on melee hits.
     */
    private static final Map<UUID, Armed> ARMED = new HashMap<>();
    /**
     * Victim UUID mapped to the tick its fracture ends. onHurt applies the bonus while the tick is
     * earlier and removes the entry lazily on the first hit after expiry.
     */
    private static final Map<UUID, Long> FRACTURED = new HashMap<>();

    public static void castKinetic(ServerPlayer p) {
        // Costs 30 magic with a 200-tick cooldown. It grants 3 charges that must be used within
        // 400 ticks.
        if (!gate(p, "kinetic", 30, 200)) return;
        Armed a = new Armed();
        a.charges = 3;
        a.end = p.m_284548_().m_46467_() + 400;     // 20 s window
        ARMED.put(p.m_20148_(), a);
        p.m_284548_().m_5594_(null, p.m_20183_(), SoundEvents.f_11671_, SoundSource.PLAYERS, 0.6F, 1.6F);
        msg(p, "\u00A76\u2694 Percussio \u2013 your next \u00A7e3 \u00A76melee hits release kinetic shockwaves! \u2727");
    }

    /**
     * Expiry is checked here and again in onHurt, so a hit landing on the end tick does not
     * trigger.
     */
    private static void tickArmed(ServerPlayer p, long now) {
        Armed a = ARMED.get(p.m_20148_());
        if (now >= a.end) {
            ARMED.remove(p.m_20148_());
            msg(p, "\u00A77Percussio fades from your hands. \u2727");
            return;
        }
        if (now % 5 == 0) {                 // fist crackle
            Vec3 hand = p.m_20182_().m_82549_(p.m_20154_().m_82490_(0.6)).m_82520_(0, 1.1, 0);
            p.m_284548_().m_8767_(ParticleTypes.f_123808_, hand.f_82479_, hand.f_82480_, hand.f_82481_, 3, 0.15, 0.15, 0.15, 0.02);
        }
    }

    /**
     * Set only while kineticImpact hurts bystanders. onHurt returns at once while it is set, so
     * those splash hits gain no fracture, ambush, Percussio or Aegis handling and cannot start a
     * chain of shockwaves.
     */
    private static boolean inNova = false;   // re-entrancy guard for the shockwave

    /**
     * Runs inside onHurt for the struck victim. It adds damage to the event, wears armour, marks
     * the fracture, then hurts and knocks back entities within 3.5 blocks of the victim before
     * spending a charge.
     */
    private static void kineticImpact(ServerPlayer atk, LivingEntity victim,
            LivingHurtEvent e, Armed a) {
        net.minecraft.server.level.ServerLevel lv = atk.m_284548_();
        long now = lv.m_46467_();
        // +3 bonus damage on the struck hit
        e.setAmount(e.getAmount() + 3F);
        // wear down each armor piece by a twelfth of its durability
        {
            // Only armour slots with a stack that can take damage are worn down. Each loses a
            // twelfth of its maximum durability, at least 1. For example, a maximum of 363 loses
            // 30 per impact, and a maximum of 11 still loses 1.
            for (net.minecraft.world.entity.EquipmentSlot slot : net.minecraft.world.entity.EquipmentSlot.values()) {
                if (slot.m_20743_() != net.minecraft.world.entity.EquipmentSlot.Type.ARMOR) continue;
                ItemStack st = victim.m_6844_(slot);
                if (st.m_41619_() || !st.m_41763_()) continue;
                final net.minecraft.world.entity.EquipmentSlot fs = slot;
                st.m_41622_(Math.max(1, st.m_41776_() / 12), victim, v -> v.m_21166_(fs));
            }
        }
        // The fracture is recorded after this hit's amount has already been scaled, so the 20%
        // bonus applies to later hits only. A second impact within the window resets it to 100
        // ticks from now.
        FRACTURED.put(victim.m_20148_(), now + 100);   // 5 s fracture window
        Vec3 c = victim.m_20182_().m_82520_(0, 0.8, 0);
        inNova = true;   // the splash hurts below skip onHurt while this is set
        try {
            for (LivingEntity o : lv.m_6443_(LivingEntity.class, victim.m_20191_().m_82400_(3.5),
                    x -> x != atk && x != victim && x.m_6084_())) {
                // knock nearby entities back and hurt them
                o.m_147240_(0.9, atk.m_20185_() - o.m_20185_(), atk.m_20189_() - o.m_20189_());
                o.m_6469_(atk.m_269291_().m_269104_(atk, atk), 3F);
                o.f_19864_ = true;
            }
        } finally {
            inNova = false;
        }
        // The victim is knocked back after the splash loop, slightly weaker (0.8) than bystanders
        // (0.9).
        victim.m_147240_(0.8, atk.m_20185_() - victim.m_20185_(), atk.m_20189_() - victim.m_20189_());
        // shockwave ring + core (FX only)
        for (int i = 0; i < 24; i++) {
            double ang = i * 2 * Math.PI / 24;
            lv.m_8767_(ParticleTypes.f_123797_, c.f_82479_ + Math.cos(ang) * 1.2, c.f_82480_,
                    c.f_82481_ + Math.sin(ang) * 1.2, 1, 0.05, 0.05, 0.05, 0.12);
        }
        lv.m_8767_(ParticleTypes.f_123813_, c.f_82479_, c.f_82480_, c.f_82481_, 1, 0, 0, 0, 0);
        lv.m_8767_(ParticleTypes.f_123808_, c.f_82479_, c.f_82480_, c.f_82481_, 20, 0.5, 0.5, 0.5, 0.2);
        lv.m_5594_(null, victim.m_20183_(), SoundEvents.f_11668_, SoundSource.PLAYERS, 0.8F, 1.5F);
        lv.m_5594_(null, victim.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.5F, 1.6F);
        // The final charge removes the Armed entry. Otherwise the remaining count is shown on the
        // action bar.
        a.charges--;
        if (a.charges <= 0) {
            ARMED.remove(atk.m_20148_());
            msg(atk, "\u00A77Percussio spent. \u2727");
        } else {
            atk.m_5661_(Component.m_237113_("\u00A76\u2694 Percussio: \u00A7e" + a.charges + " \u00A76charges left"), true);
        }
    }

    // ==================================================================
    //  FEATURE 4 — AEGIS (Shield)
    // ==================================================================

    private static final class Aegis {
        /**
         * hp holds one capacity per orb and its length is the orb count. angle is the shared
         * rotation, end the expiry tick, and grand marks the larger ward.
         */
        double[] hp; double angle; long end; boolean grand;
    }

    /**
     * Keyed by player. Both tickAegis and onHurt spend orb capacity from the same arrays.
     */
    private static final Map<UUID, Aegis> AEGIS = new HashMap<>();

    public static void castAegis(ServerPlayer p, boolean grand) {
        // The plain ward costs 28 with a 300-tick cooldown and lasts 600 ticks. The grand ward
        // costs 60 with an 800-tick cooldown and lasts 1000. Casting again replaces any existing
        // ward with full orbs.
        if (!gate(p, grand ? "phasmatos_shield" : "shield", grand ? 60 : 28, grand ? 800 : 300)) return;
        Aegis a = new Aegis();
        a.hp = new double[grand ? 6 : 4];
        // Plain gives 4 × 5 = 20 points of absorption, and grand gives 6 × 8 = 48.
        Arrays.fill(a.hp, grand ? 8.0 : 5.0);   // per-orb shield capacity
        a.end = p.m_284548_().m_46467_() + (grand ? 1000 : 600);
        a.grand = grand;
        AEGIS.put(p.m_20148_(), a);
        net.minecraft.server.level.ServerLevel lv = p.m_284548_();
        lv.m_8767_(ParticleTypes.f_123810_, p.m_20185_(), p.m_20186_() + 1, p.m_20189_(), 30, 0.8, 0.8, 0.8, 0.05);
        lv.m_5594_(null, p.m_20183_(), SoundEvents.f_11736_, SoundSource.PLAYERS, 1.0F, 1.6F);
        msg(p, "\u00A7a\uD83D\uDEE1 " + (grand ? "Phasmatos Aegis" : "Aegis") + " \u2013 " + a.hp.length
                + " warding orbs circle you! \u2727");
    }

    /**
     * Orbs are spaced evenly around a 1.3-block circle at chest height. Orb i is offset by i ×
     * 2π/n from the shared angle and bobs up to 0.25 on its own phase. With 4 orbs, orb 1 sits a
     * quarter turn ahead of orb 0.
     */
    private static Vec3 orbPos(ServerPlayer p, Aegis a, int i) {
        double ang = a.angle + i * 2 * Math.PI / a.hp.length;
        return new Vec3(p.m_20185_() + Math.cos(ang) * 1.3,
                p.m_20186_() + 1.0 + 0.25 * Math.sin(a.angle * 2 + i),
                p.m_20189_() + Math.sin(ang) * 1.3);
    }

    private static void tickAegis(ServerPlayer p, long now) {
        Aegis a = AEGIS.get(p.m_20148_());
        if (now >= a.end) {
            AEGIS.remove(p.m_20148_());
            msg(p, "\u00A77Your orbiting ward dissolves. \u2727");
            return;
        }
        net.minecraft.server.level.ServerLevel lv = p.m_284548_();
        // The ring turns 0.14 radians per tick, one full circle in about 45 ticks. Only orbs with
        // capacity left are drawn.
        a.angle += 0.14;
        if (now % 2 == 0) {
            for (int i = 0; i < a.hp.length; i++) {
                if (a.hp[i] <= 0) continue;
                Vec3 o = orbPos(p, a, i);
                lv.m_8767_(ParticleTypes.f_123810_, o.f_82479_, o.f_82480_, o.f_82481_, 1, 0, 0, 0, 0);
                if (now % 6 == 0) wisp(lv, o.f_82479_, o.f_82480_, o.f_82481_, 1);
            }
        }
        // inbound projectiles nearby are reflected, each costing the
        // first living orb 2 points
        Vec3 centre = p.m_20182_().m_82520_(0, 1.0, 0);
        // Candidates are projectiles within 3.2 blocks that the wearer did not fire, with squared
        // speed above 0.04, which means faster than 0.2 blocks per tick.
        for (net.minecraft.world.entity.projectile.Projectile pr : lv.m_6443_(
                net.minecraft.world.entity.projectile.Projectile.class,
                p.m_20191_().m_82400_(3.2), x -> x.m_19749_() != p && x.m_20184_().m_82556_() > 0.04)) {
            Vec3 v = pr.m_20184_();
            // A projectile counts as inbound when its velocity has a positive dot product with the
            // vector from it to the wearer's chest. Ones already moving away are ignored.
            if (v.m_82526_(centre.m_82546_(pr.m_20182_())) <= 0) continue;   // only inbound
            int orb = -1;
            for (int i = 0; i < a.hp.length; i++) if (a.hp[i] > 0) { orb = i; break; }
            // With every orb drained the loop stops, so later projectiles pass unhindered.
            if (orb < 0) break;
            // Each reflection takes 2 from the first orb with capacity. A fresh plain orb goes 5,
            // 3, 1 and breaks on the third reflection at -1. The projectile's speed is reversed
            // and cut to 70%, and the wearer becomes its owner.
            a.hp[orb] -= 2.0;
            pr.m_20256_(v.m_82490_(-0.7));          // turned away
            pr.m_5602_(p);                          // and credited if it lands
            pr.f_19864_ = true;
            pr.f_19812_ = true;
            lv.m_8767_(ParticleTypes.f_123808_, pr.m_20185_(), pr.m_20186_(), pr.m_20189_(), 12, 0.2, 0.2, 0.2, 0.15);
            lv.m_5594_(null, pr.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 1.2F, 1.8F);
            if (a.hp[orb] <= 0) shatterOrb(lv, p, orbPos(p, a, orb));
        }
        // A ward drained to nothing by reflections ends here rather than waiting for its expiry.
        if (allDead(a)) { AEGIS.remove(p.m_20148_()); msg(p, "\u00A77Your Aegis is spent. \u2727"); }
    }

    private static boolean allDead(Aegis a) {
        for (double h : a.hp) if (h > 0) return false;
        return true;
    }

    /**
     * Pure effects plus a 0.8 knockback for every living entity within 2.5 blocks of the broken
     * orb except the wearer.
     */
    private static void shatterOrb(net.minecraft.server.level.ServerLevel lv, ServerPlayer p, Vec3 at) {
        lv.m_8767_(ParticleTypes.f_123810_, at.f_82479_, at.f_82480_, at.f_82481_, 22, 0.15, 0.15, 0.15, 0.18);
        lv.m_8767_(ParticleTypes.f_123808_, at.f_82479_, at.f_82480_, at.f_82481_, 12, 0.2, 0.2, 0.2, 0.2);
        lv.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11983_, SoundSource.PLAYERS, 1.0F, 1.7F);
        lv.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_144242_, SoundSource.PLAYERS, 1.0F, 1.2F);
        // little shove so enemies give the ward room
        for (LivingEntity o : lv.m_6443_(LivingEntity.class, new AABB(at, at).m_82400_(2.5), x -> x != p)) {
            o.m_147240_(0.8, p.m_20185_() - o.m_20185_(), p.m_20189_() - o.m_20189_());
            o.f_19864_ = true;
        }
    }

    // ==================================================================
    //  FEATURE 5 — UMBRA (cloak, decoy and aggro)
    // ==================================================================

    private static final class Cloak { long end; UUID decoy; }

    private static final class Decoy {
        final UUID owner; final ResourceKey<Level> dim; final long end; final Vec3 pos;
        Decoy(UUID owner, ResourceKey<Level> dim, long end, Vec3 pos) {
            this.owner = owner; this.dim = dim; this.end = end; this.pos = pos;
        }
    }

    private static final Map<UUID, Cloak> CLOAKS = new HashMap<>();
    private static final Map<UUID, Decoy> DECOYS = new HashMap<>();   // keyed by the decoy body's uuid

    /** The server-side stand-in: a silent, invisible, AI-less villager
     *  that mobs can target; any hit pops it. */
    private static final class DecoyBody extends Villager {
        /**
         * The constructor sets several flags at once. The class comment says these make the
         * villager silent, invisible and AI-less.
         */
        DecoyBody(Level level) {
            super(EntityType.f_20492_, level);
            m_21557_(true);
            m_20225_(true);
            m_6842_(true);
            m_20242_(true);
            m_21530_();
        }

        @Override
        public boolean m_6469_(DamageSource src, float amount) {
            // Any damage on the server pops the decoy: effects play, its registry entry is
            // removed, clients are told to drop the phantom, and the body is discarded.
            if (!m_9236_().f_46443_ && m_9236_() instanceof ServerLevel lv) {
                lv.m_8767_(ParticleTypes.f_123762_, m_20185_(), m_20186_() + 1.0, m_20189_(), 25, 0.3, 0.6, 0.3, 0.03);
                lv.m_5594_(null, m_20183_(), SoundEvents.f_11852_, SoundSource.PLAYERS, 0.8F, 1.4F);
                Decoy d = SpellOverhaulSystem.DECOYS.remove(m_20148_());
                if (d != null) SpellOverhaulSystem.broadcastDecoyRemove(lv, d, m_20148_());
                m_146870_();
            }
            // Returns true on both sides whether or not the server branch ran.
            return true;
        }

        /**
         * Refuses every interaction, so players cannot use the body.
         */
        public InteractionResult m_6071_(Player player, InteractionHand hand) {
            return InteractionResult.FAIL;
        }
    }

    /** Detection range while cloaked: crouching shrinks it, sprinting
     *  widens it. */
    private static double allowedRange(ServerPlayer p) {
        // Crouching gives 2.5 blocks and sprinting 9, with 5 otherwise. Crouching takes priority
        // if both are true.
        return p.m_6047_() ? 2.5 : (p.m_20142_() ? 9.0 : 5.0);
    }

    public static void castUmbra(ServerPlayer p) {
        // Costs 32 magic with a 400-tick cooldown. The cloak and the decoy both last 300 ticks.
        if (!gate(p, "umbra", 32, 400)) return;
        ServerLevel lv = p.m_284548_();
        long now = lv.m_46467_();
        Cloak c = new Cloak();
        c.end = now + 300;                  // 15 s
        DecoyBody body = new DecoyBody(lv);
        body.m_7678_(p.m_20185_(), p.m_20186_(), p.m_20189_(), p.m_146908_(), 0.0F);
        // The tag marks the body so onJoin can recognise it and tkValid can refuse to grab it.
        body.getPersistentData().m_128379_(DECOY_TAG, true);
        // registered before it joins the level, so onJoin lets it through
        DECOYS.put(body.m_20148_(), new Decoy(p.m_20148_(), lv.m_46472_(), now + 300, p.m_20182_()));
        // Added to the level only after the DECOYS entry exists. onJoin cancels any tagged entity
        // without an entry, so reversing these two steps would reject the new decoy.
        lv.m_7967_(body);
        // The spawn packet carries the caster's current position and yaw, which match the body's
        // placement just above.
        broadcastDecoySpawn(lv, p, body.m_20148_());
        c.decoy = body.m_20148_();
        CLOAKS.put(p.m_20148_(), c);
        dark(lv, p.m_20185_(), p.m_20186_() + 1, p.m_20189_(), 40);
        lv.m_8767_(ParticleTypes.f_123755_, p.m_20185_(), p.m_20186_() + 1, p.m_20189_(), 25, 0.5, 0.8, 0.5, 0.03);
        lv.m_5594_(null, p.m_20183_(), SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0F, 0.5F);
        msg(p, "\u00A78\uD83C\uDF11 Umbra \u2013 shadows wrap you and a false self stands where you were. \u00A77(Crouch to shrink detection; sprinting widens it.) \u2727");
    }

    private static void tickCloak(ServerPlayer p, long now) {
        Cloak c = CLOAKS.get(p.m_20148_());
        // Ending the cloak does not remove the decoy, which keeps its own timer in tickDecoys.
        if (now >= c.end) {
            endCloak(p, "\u00A77The shadows release you. \u2727");
            return;
        }
        ServerLevel lv = p.m_284548_();
        if (now % 2 == 0) {
            dark(lv, p.m_20185_(), p.m_20186_() + 1, p.m_20189_(), 3);
            lv.m_8767_(ParticleTypes.f_123762_, p.m_20185_(), p.m_20186_() + 0.9, p.m_20189_(), 4, 0.35, 0.6, 0.35, 0.01);
        }
        // Aggro is re-evaluated every 10 ticks. Between runs, onChangeTarget keeps new targets
        // from forming beyond the detection range.
        if (now % 10 == 0) manageAggro(p, c, lv);
    }

    /** Enemies too far away lose the cloaked player and turn to the
     *  decoy when it is close enough; idle enemies near it pick it up. */
    private static void manageAggro(ServerPlayer p, Cloak c, ServerLevel lv) {
        double allowed = allowedRange(p);
        // Only a live DecoyBody counts. A popped or expired decoy leaves this null, and far-away
        // hunters then simply lose their target.
        DecoyBody decoy = c.decoy != null && lv.m_8791_(c.decoy) instanceof DecoyBody body && body.m_6084_() ? body : null;
        // Scans mobs within 32 blocks and acts only on those implementing Enemy.
        for (Mob m : lv.m_45976_(Mob.class, p.m_20191_().m_82400_(32.0))) {
            if (!(m instanceof Enemy)) continue;
            LivingEntity tgt = m.m_5448_();
            // A hostile already on the player but beyond the allowed range switches to the decoy
            // if it is within 24 blocks; otherwise its target is cleared.
            if (tgt == p && m.m_20270_(p) > allowed) {
                m.m_6710_(decoy != null && m.m_20270_(decoy) < 24.0F ? decoy : null);
                continue;
            }
            // A hostile with no target that stands within 14 blocks of the decoy picks it up.
            // Hostiles targeting anything else are left alone.
            if (decoy != null && tgt == null && m.m_20270_(decoy) < 14.0F) m.m_6710_(decoy);
        }
    }

    /**
     * Returns quietly when no cloak exists, so calling it twice is harmless. A null message ends
     * the cloak silently.
     */
    private static void endCloak(ServerPlayer p, String message) {
        Cloak c = CLOAKS.remove(p.m_20148_());
        if (c == null) return;
        ServerLevel lv = p.m_284548_();
        dark(lv, p.m_20185_(), p.m_20186_() + 1, p.m_20189_(), 20);
        if (message != null) msg(p, message);
    }

    /**
     * Each level handles only decoys registered in its own dimension.
     */
    private static void tickDecoys(ServerLevel lv) {
        if (DECOYS.isEmpty()) return;
        long now = lv.m_46467_();
        Iterator<Map.Entry<UUID, Decoy>> it = DECOYS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Decoy> en = it.next();
            Decoy d = en.getValue();
            if (!d.dim.equals(lv.m_46472_())) continue;
            Entity e = lv.m_8791_(en.getKey());
            // An entry stays while its body is alive in this level and its end tick has not
            // passed.
            if (e != null && e.m_6084_() && now < d.end) continue;
            // A body still alive at expiry is discarded with smoke. A body that is already gone,
            // or not found in this level, gets no effects, but its phantom is still removed and
            // its entry dropped.
            if (e != null && e.m_6084_()) {
                lv.m_8767_(ParticleTypes.f_123762_, e.m_20185_(), e.m_20186_() + 1, e.m_20189_(), 25, 0.3, 0.6, 0.3, 0.03);
                e.m_146870_();
            }
            broadcastDecoyRemove(lv, d, en.getKey());
            it.remove();
        }
    }

    // ==================================================================
    //  FEATURE 6 — TELEKINESIS
    // ==================================================================

    private static final double TK_RANGE = 24.0;
    private static final double TK_HOLD_DIST = 5.0;
    private static final double TK_HOLD_NEAR = 2.5;    // crouch pull
    private static final double TK_HOLD_FAR = 9.0;     // sprint push
    /**
     * Drain costs are charged every tick of a hold, beyond the 25-magic grab cost. Entity drain
     * grows with bounding volume, and block drain grows with hardness.
     */
    private static final double TK_MOB_DRAIN_BASE = 1.0;      // MP / tick held
    private static final double TK_MOB_DRAIN_PER_VOLUME = 0.3;
    private static final double TK_BLOCK_DRAIN_BASE = 0.8;
    private static final double TK_BLOCK_DRAIN_PER_HARD = 0.05;
    private static final int    TK_THROW_GRACE_TICKS = 8;      // post-grab swing immunity
    private static final int    TK_FLIGHT_MAX_AGE = 80;        // 4 s max flight
    private static final String TK_SPHERE_PARTICLE = "telekenesis_sphere";

    /**
     * One hold per caster. It stores the target UUID, whether it is a lifted block, the dimension,
     * the per-tick drain, the grab tick used for the throw grace, and the block hardness used
     * later as impact damage. The was* fields keep the target's prior flags so restoreHeld can put
     * them back.
     */
    private static final class Tele {
        final UUID target;
        final boolean block;
        final ResourceKey<Level> dim;
        final double drain;
        final long grabTick;
        final double hardness;
        /**
         * Current hold distance. It starts at the target's clamped distance and eases toward the
         * wanted distance each tick.
         */
        double dist = TK_HOLD_DIST;
        boolean wasNoAi;
        boolean wasNoGravity;
        boolean wasGlowing;
        boolean wasSwinging;
        Tele(UUID target, boolean block, ResourceKey<Level> dim, double drain, long grabTick, double hardness) {
            this.target = target; this.block = block; this.dim = dim; this.drain = drain;
            this.grabTick = grabTick; this.hardness = hardness;
        }
    }

    private static final Map<UUID, Tele> TELE = new HashMap<>();   // keyed by the caster

    /**
     * The tag literal here matches DECOY_TAG, so decoy bodies cannot be grabbed.
     */
    private static boolean tkValid(Entity e) {
        // Living kinds only, never a player, the ender dragon, the
        // wither or a decoy.
        return e instanceof LivingEntity
                && !(e instanceof Player)
                && !(e instanceof EnderDragon)
                && !(e instanceof WitherBoss)
                && !e.getPersistentData().m_128471_("VampireDecoy");
    }

    /**
     * Linear scan over all holds. rayTkEntity uses it so two casters cannot hold the same entity.
     */
    private static boolean tkHeld(UUID id) {
        for (Tele t : TELE.values()) if (t.target.equals(id)) return true;
        return false;
    }

    /**
     * Same search as rayEntity but with telekinesis eligibility, the m_6084_ test and the
     * not-already-held check added.
     */
    private static net.minecraft.world.phys.EntityHitResult rayTkEntity(ServerPlayer p, double range) {
        Vec3 eye = p.m_146892_();
        Vec3 look = p.m_20154_();
        Vec3 end = eye.m_82549_(look.m_82490_(range));
        net.minecraft.world.phys.AABB box = p.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(1.0);
        return net.minecraft.world.entity.projectile.ProjectileUtil.m_37304_(
                p.m_9236_(), p, eye, end, box,
                e -> tkValid(e) && e != p && e.m_6084_() && e.m_6087_() && !e.m_5833_() && !tkHeld(e.m_20148_()));
    }

    /**
     * Searches every level by UUID and returns the first match. Used when the caster may no longer
     * share a level with the target.
     */
    private static Entity findEntity(net.minecraft.server.MinecraftServer srv, UUID id) {
        for (net.minecraft.server.level.ServerLevel l : srv.m_129785_()) {
            Entity e = l.m_8791_(id);
            if (e != null) return e;
        }
        return null;
    }

    /** The source thrown hits are credited to: the caster if online,
     *  otherwise a generic one. */
    private static net.minecraft.world.damagesource.DamageSource tkSource(
            net.minecraft.server.level.ServerLevel lv, ServerPlayer owner) {
        // A null owner, such as an offline thrower, falls back to the level's generic source, so
        // thrown objects keep doing damage after the caster leaves.
        return owner != null
                ? owner.m_269291_().m_269104_(owner, owner)
                : lv.m_269111_().m_269425_();
    }

    public static void castTelekinesis(ServerPlayer p) {
        UUID id = p.m_20148_();
        // Recasting during a hold releases it with no gate and no cost.
        if (TELE.containsKey(id)) {
            endTele(p, "\u00A77Telekinesis \u2013 you release your grip. \u2727");
            return;
        }
        net.minecraft.server.level.ServerLevel lv = p.m_284548_();
        // Witch level scales power in tenths, clamped to 0.3..1.0. It sets the heaviest liftable
        // block and later the throw speed.
        double power = Mth.m_14008_(SpellChatSystem.getWitchLevel(p) / 10.0, 0.3, 1.0);

        Vec3 eye = p.m_146892_();
        net.minecraft.world.phys.BlockHitResult bh = rayBlock(p, TK_RANGE);
        net.minecraft.world.phys.EntityHitResult eh = rayTkEntity(p, TK_RANGE);
        double bd = bh.m_6662_() == HitResult.Type.MISS ? Double.MAX_VALUE : eye.m_82554_(bh.m_82450_());
        double ed = eh == null ? Double.MAX_VALUE : eye.m_82554_(eh.m_82450_());

        // As with Incendia, an entity is preferred when it is no farther than the first block hit.
        if (eh != null && ed <= bd) {
            LivingEntity le = (LivingEntity) eh.m_82443_();
            // Volume is width squared times height, capped at 14 for the drain. A 0.6 × 1.8 mob
            // gives 0.648 and drains 1.0 + 0.194 ≈ 1.19 magic per tick; anything with volume 14 or
            // more drains 5.2.
            double vol = le.m_20205_() * le.m_20205_() * le.m_20206_();
            double drain = TK_MOB_DRAIN_BASE + TK_MOB_DRAIN_PER_VOLUME * Math.min(vol, 14);
            // The gate runs only after a valid target is found, so aiming at nothing costs no
            // magic and starts no cooldown.
            if (!gate(p, "telekinesis", 25, 100)) return;
            Tele t = new Tele(le.m_20148_(), false, lv.m_46472_(), drain,
                    lv.m_46467_(), 0.0);
            t.wasNoGravity = le.m_20068_();
            t.wasGlowing = le.m_142038_();
            // A mob grabbed from 12 blocks starts at 9 and one at 1 block starts at 2.5, so the
            // first tick does not yank it toward 5.
            t.dist = Mth.m_14008_(p.m_20270_(le), TK_HOLD_NEAR, TK_HOLD_FAR);   // start the hold at its current distance
            // Only Mobs have their previous AI flag saved and their AI, target and navigation
            // stopped. Other living entities only lose gravity.
            if (le instanceof Mob m) {
                t.wasNoAi = m.m_21525_();
                m.m_21557_(true);       // benched for the hold's duration
                m.m_6710_(null);        // drop its current target
                m.m_21573_().m_26573_();
            }
            le.m_20242_(true);          // no gravity while held
            TELE.put(id, t);
            grabEffects(lv, le.m_20182_().m_82520_(0, le.m_20206_() / 2, 0));
            msg(p, "\u00A7d\uD83E\uDDE0 Telekinesis \u2013 your mind closes around " + le.m_7755_().getString()
                    + "\u00A7d. \u00A77(Left-click: hurl \u00B7 Recast: release \u00B7 Crouch/Sprint: pull/push) \u2727");
            return;
        }

        // ---- BLOCK OPERAND ------------------------------------------
        if (bh.m_6662_() == HitResult.Type.MISS) {
            msg(p, "\u00A77Telekinesis \u2013 there is nothing here for your mind to grip. \u2727");
            return;
        }
        BlockPos pos = bh.m_82425_();
        BlockState st = lv.m_8055_(pos);
        float hardness = st.m_60800_(lv, pos);
        // Power 0.5 allows hardness up to 27.5, and power 1.0 allows up to 50. A negative hardness
        // is refused separately.
        double maxHard = 5.0 + 45.0 * power;     // 5..50 by witch level
        String refusal = null;
        // Refusals are checked in order: empty or liquid, negative hardness, too hard, has a block
        // entity, has either of the two state properties, or the caster may not modify the spot.
        // Only the first matching reason is shown, and nothing is charged.
        if (st.m_60795_() || st.m_60734_() instanceof net.minecraft.world.level.block.LiquidBlock) refusal = "there is nothing solid to lift";
        else if (hardness < 0) refusal = "that block cannot be moved by any power";
        else if (hardness > maxHard) refusal = "that is far too heavy for you yet";
        else if (lv.m_7702_(pos) != null) refusal = "something inside it resists your grip";
        else if (st.m_61138_(net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61401_)
                || st.m_61138_(net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61391_)) refusal = "it is bound to its other half";
        else if (!lv.m_7966_(p, pos)) refusal = "this ground is protected";
        if (refusal != null) {
            msg(p, "\u00A77Telekinesis \u2013 " + refusal + ". \u2727");
            return;
        }
        if (!gate(p, "telekinesis", 25, 100)) return;
        // lift: world block → falling block entity, held like any entity
        net.minecraft.world.entity.item.FallingBlockEntity fb =
                net.minecraft.world.entity.item.FallingBlockEntity.m_201971_(lv, pos, st);
        // The lifted block becomes the m_201971_ entity created from this position and state. From
        // here on it is held through the same UUID path as a mob.
        fb.m_20242_(true);          // held: no gravity
        fb.f_31943_ = true;
        fb.f_31942_ = 1;
        fb.m_20256_(Vec3.f_82478_);
        // Block drain is 0.8 plus 0.05 per hardness point. A block of hardness 1.5 drains 0.875
        // per tick, and one of hardness 50 drains 3.3.
        Tele t = new Tele(fb.m_20148_(), true, lv.m_46472_(),
                TK_BLOCK_DRAIN_BASE + TK_BLOCK_DRAIN_PER_HARD * hardness, lv.m_46467_(), hardness);
        t.dist = Mth.m_14008_(p.m_20270_(fb), TK_HOLD_NEAR, TK_HOLD_FAR);
        TELE.put(id, t);
        grabEffects(lv, fb.m_20182_().m_82520_(0, 0.5, 0));
        msg(p, "\u00A7d\uD83E\uDDE0 Telekinesis \u2013 the block tears free of the earth. \u00A77(Left-click: hurl \u00B7 Recast: release \u00B7 Crouch/Sprint: pull/push) \u2727");
    }

    private static void grabEffects(net.minecraft.server.level.ServerLevel lv, Vec3 at) {
        lv.m_8767_(ParticleTypes.f_123771_, at.f_82479_, at.f_82480_, at.f_82481_, 25, 0.5, 0.5, 0.5, 0.05);
        lv.m_8767_(ParticleTypes.f_123789_, at.f_82479_, at.f_82480_, at.f_82481_, 20, 0.4, 0.4, 0.4, 0.08);
        wisp(lv, at.f_82479_, at.f_82480_, at.f_82481_, 6);
        lv.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_276532_, SoundSource.PLAYERS, 1.2F, 0.6F);
        lv.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11852_, SoundSource.PLAYERS, 0.4F, 0.4F);
    }

    /** One telekenesis_sphere particle at the held entity's centre,
     *  sized to its bounding box (count 0 passes the radius through
     *  the offset arguments). */
    private static void tkSphere(net.minecraft.server.level.ServerLevel lv, Entity e, Vec3 center) {
        // Skipped entirely if the registry has no SimpleParticleType under that name. Unlike
        // custom, there is no fallback.
        ParticleType<?> t =
                ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation("vampire", TK_SPHERE_PARTICLE));
        if (t instanceof SimpleParticleType s) {
            // For a 0.6 × 1.8 mob, max(0.42, 0.9) × 1.15 + 0.25 ≈ 1.29.
            double radius = Math.max(e.m_20205_() * 0.7, e.m_20206_() * 0.5) * 1.15 + 0.25;
            lv.m_8767_(s, center.f_82479_, center.f_82480_, center.f_82481_, 0, radius, 0, 0, 1.0);
        }
    }

    private static void tickTele(ServerPlayer p, long now) {
        UUID id = p.m_20148_();
        Tele t = TELE.get(id);
        net.minecraft.server.level.ServerLevel lv = p.m_284548_();
        Entity e = lv.m_8791_(t.target);
        // The hold ends when the target is missing from the caster's current level, no longer
        // passes m_6084_, or the caster has changed dimension.
        if (e == null || !e.m_6084_() || !t.dim.equals(lv.m_46472_())) {
            endTele(p, "\u00A77Telekinesis \u2013 your grip slips away. \u2727");
            return;
        }
        // The same checks as the gate, plus this tick's drain. A dry bar or a silence ends the
        // hold and restores the target.
        boolean ok = SpellChatSystem.isWitch(p) && !SpellChatSystem.isSilenced(p)
                && !SpellChatSystem.isInsideAnyTotem(p) && drainMagic(p, t.drain);
        if (!ok) {
            endTele(p, "\u00A77Telekinesis \u2013 your focus breaks and the grip fails. \u2727");
            return;
        }
        // THROW: a fresh swing after the grace window hurls it along
        // the gaze
        boolean sw = p.f_20911_;
        // A throw needs the swing flag to rise from false to true, not merely be held, and more
        // than 8 ticks since the grab. The swing that follows a grab, or one held down, therefore
        // does not hurl.
        if (sw && !t.wasSwinging && now - t.grabTick > TK_THROW_GRACE_TICKS) {
            throwTele(p, t, e);
            return;
        }
        // Stored only when no throw happened, so the edge test compares with the previous held
        // tick.
        t.wasSwinging = sw;
        // hold distance: sneak pulls in, sprint pushes out, else cruise
        double want = p.m_6047_() ? TK_HOLD_NEAR : (p.m_20142_() ? TK_HOLD_FAR : TK_HOLD_DIST);
        // The distance moves 12% of the gap each tick. Sprinting from 5 toward 9 gives 5.48 on the
        // next tick, then about 5.90.
        t.dist += (want - t.dist) * 0.12;
        Vec3 eye = p.m_146892_();
        Vec3 look = p.m_20154_();
        Vec3 aim = eye.m_82549_(look.m_82490_(t.dist));
        BlockHitResult hit = lv.m_45547_(new ClipContext(eye, aim, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, p));
        // When a wall lies before the hold point, the point is pulled back 0.6 along the gaze from
        // the hit, so the target stays in front of the surface.
        if (hit.m_6662_() == HitResult.Type.BLOCK)
            aim = hit.m_82450_().m_82546_(look.m_82490_(0.6));

        // The aim point is the target's centre, and entity positions are at the feet, so half the
        // height is subtracted.
        Vec3 feet = aim.m_82492_(0, e.m_20206_() / 2, 0);
        if (e instanceof net.minecraft.world.entity.item.FallingBlockEntity fb) {
            // Blocks are placed directly at 45% of the way each tick with zero velocity. The two
            // field writes keep the falling-block entity from running its own fall logic while
            // held.
            Vec3 np = fb.m_20182_().m_165921_(feet, 0.45);     // lerp: blocks slide, never snap
            fb.m_6034_(np.f_82479_, np.f_82480_, np.f_82481_);
            fb.m_20256_(Vec3.f_82478_);
            fb.f_31942_ = 1;            // reset its fall timer
            fb.f_19789_ = 0;
            fb.f_19812_ = true;
        } else if (e instanceof LivingEntity le) {
            // Mobs are moved by collision-aware movement at 40% of the gap, capped at 1.5 blocks
            // per tick. A 5-block gap moves 2.0, which is scaled down to 1.5. They cannot be
            // pushed through walls.
            Vec3 d = feet.m_82546_(le.m_20182_()).m_82490_(0.4);
            double len = d.m_82553_();
            if (len > 1.5) d = d.m_82490_(1.5 / len);
            le.m_6478_(net.minecraft.world.entity.MoverType.SELF, d);
            le.m_20256_(Vec3.f_82478_);
            le.f_19789_ = 0;
            le.f_19812_ = true;
            // held mobs face the caster
            float yaw = p.m_146908_() + 180.0F;
            // Yaw is the caster's plus 180 degrees, written to all three rotation fields so the
            // body and head both face the caster.
            le.m_146922_(yaw);
            le.m_5616_(yaw);
            le.f_20883_ = yaw;
        }

        Vec3 center = e.m_20182_().m_82520_(0, e.m_20206_() / 2, 0);
        tkSphere(lv, e, center);   // every tick
        // a thin thread from the caster's hand to the held object
        if (now % 4 == 0) {
            // Every fourth tick, five points are drawn between a spot just below and ahead of the
            // eye and the target's centre.
            Vec3 hand = eye.m_82549_(look.m_82490_(0.6)).m_82492_(0, 0.35, 0);
            int n = 5;
            for (int i = 1; i <= n; i++) {
                Vec3 pt = hand.m_165921_(center, (double) i / n);
                lv.m_8767_(ParticleTypes.f_123771_, pt.f_82479_, pt.f_82480_, pt.f_82481_, 1, 0.03, 0.03, 0.03, 0.0);
            }
        }
        // Once a second a hum plays and the controls are shown again on the action bar.
        if (now % 20 == 0) {
            lv.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_11737_, SoundSource.PLAYERS, 0.35F, 2.0F);
            p.m_5661_(Component.m_237113_("\u00A7d\uD83E\uDDE0 Telekinesis \u00A77\u2014 left-click: hurl \u00B7 recast: release"), true);
        }
    }

    /**
     * Restores the AI flag for Mobs only, then gravity and glowing for any entity. A block lifted
     * with gravity disabled therefore falls again once released.
     */
    private static void restoreHeld(Tele t, Entity e) {
        if (e instanceof Mob m) m.m_21557_(t.wasNoAi);
        e.m_20242_(t.wasNoGravity);     // flying blocks come back to earth naturally
        e.m_146915_(t.wasGlowing);
        e.f_19789_ = 0;
    }

    private static void endTele(ServerPlayer p, String message) {
        Tele t = TELE.remove(p.m_20148_());
        if (t == null) return;
        // The target may be in another level, or the caster may have no server reference during
        // teardown, so the entity is found across all levels and restoration is skipped if it
        // cannot be found.
        Entity e = p.m_20194_() == null ? null : findEntity(p.m_20194_(), t.target);
        if (e != null) restoreHeld(t, e);
        if (message != null) msg(p, message);
    }

    /**
     * Clears the hold and restores the target before launching, so the flight runs with the
     * target's normal gravity and AI. The object is then tracked in FLYING for impact handling.
     */
    private static void throwTele(ServerPlayer p, Tele t, Entity e) {
        net.minecraft.server.level.ServerLevel lv = p.m_284548_();
        double power = Mth.m_14008_(SpellChatSystem.getWitchLevel(p) / 10.0, 0.3, 1.0);
        Vec3 look = p.m_20154_();
        TELE.remove(p.m_20148_());
        restoreHeld(t, e);
        // At witch level 5, power 0.5 gives a block 2.05 and a mob 1.55 blocks per tick.
        double speed = t.block ? 1.5 + 1.1 * power : 1.1 + 0.9 * power;    // 1.83-2.6 / 1.37-2.0 b/t
        BlockState state = null;
        // The m_272001_ call runs only for a lifted block; its state is captured first because
        // impactBlock needs it for particles, sound and drops.
        if (e instanceof net.minecraft.world.entity.item.FallingBlockEntity fb) {
            state = fb.m_31980_();
            fb.m_272001_();
        }
        Flying f = new Flying(e.m_20148_(), p.m_20148_(), lv.m_46472_(), t.block, state, t.hardness);
        f.speed = speed;
        f.lastPos = e.m_20182_();
        FLYING.add(f);
        // Velocity is set along the gaze with a 0.05 upward lift.
        e.m_20256_(look.m_82490_(speed).m_82520_(0, 0.05, 0));
        e.f_19812_ = true;
        e.f_19864_ = true;
        // launch flash
        Vec3 at = e.m_20182_().m_82520_(0, e.m_20206_() / 2, 0);
        lv.m_8767_(ParticleTypes.f_123766_, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        lv.m_8767_(ParticleTypes.f_123771_, at.f_82479_, at.f_82480_, at.f_82481_, 20, 0.3, 0.3, 0.3, 0.2);
        lv.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12314_, SoundSource.PLAYERS, 1.2F, 0.7F);
        lv.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11852_, SoundSource.PLAYERS, 0.6F, 1.6F);
        p.m_5661_(Component.m_237113_("\u00A7d\uD83E\uDDE0 Telekinesis \u2013 HURLED!"), true);
    }

    // ---- flight physics ------------------------------------------------
    private static final class Flying {
        /**
         * Tracks one thrown object by UUID. speed holds last tick's speed, lastPos supports an
         * impact when the entity vanishes, and state and hardness are set only for blocks.
         */
        final UUID entity;
        final UUID owner;
        final ResourceKey<Level> dim;
        final boolean block;
        final BlockState state;
        final double hardness;
        int age = 0;
        double speed;
        Vec3 lastPos;
        /**
         * Each entity is ploughed by a given throw at most once.
         */
        final Set<UUID> hit = new HashSet<>();   // entities already struck
        Flying(UUID entity, UUID owner, ResourceKey<Level> dim, boolean block, BlockState state, double hardness) {
            this.entity = entity; this.owner = owner; this.dim = dim; this.block = block;
            this.state = state; this.hardness = hardness;
        }
    }
    /**
     * Like BOLTS, flights from every dimension share this list and each level ticks only its own.
     */
    private static final List<Flying> FLYING = new ArrayList<>();

    /**
     * Damage falls on every living entity within 2.5 blocks of the impact except the owner.
     * Entities listed as direct take full damage and the rest take half, so a null list gives half
     * damage to everyone.
     */
    private static void impactBlock(net.minecraft.server.level.ServerLevel lv, ServerPlayer owner,
            Flying f, Vec3 at, List<LivingEntity> direct) {
        BlockState st = f.state;
        lv.m_8767_(new net.minecraft.core.particles.BlockParticleOption(
                ParticleTypes.f_123794_, st), at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, 45, 0.4, 0.4, 0.4, 0.15);
        lv.m_8767_(ParticleTypes.f_123813_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, 1, 0, 0, 0, 0);
        lv.m_8767_(ParticleTypes.f_123771_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, 20, 0.4, 0.4, 0.4, 0.1);
        lv.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, st.m_60827_().m_56775_(), SoundSource.BLOCKS, 1.3F, 0.7F);
        lv.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS, 0.4F, 1.7F);
        // Damage is speed × 6 plus hardness × 0.4, clamped to 2..16. A block at speed 2.0 with
        // hardness 1.5 deals 12.6 to direct hits and 6.3 to the rest.
        float dmg = (float) Mth.m_14008_(f.speed * 6 + f.hardness * 0.4, 2, 16);
        var src = tkSource(lv, owner);
        for (LivingEntity o : lv.m_6443_(LivingEntity.class, new AABB(at, at).m_82400_(2.5),
                x -> x.m_6084_() && x != owner)) {
            // entities struck directly take full damage, the rest half
            boolean primary = direct != null && direct.contains(o);
            // With the owner offline the exclusion compares against null, so every nearby entity
            // qualifies.
            o.m_6469_(src, primary ? dmg : dmg * 0.5F);
            o.m_147240_(0.7, at.f_82479_ - o.m_20185_(), at.f_82481_ - o.m_20189_());
            o.f_19864_ = true;
        }
        // the thrown block drops as items on impact
        if (lv.m_46469_().m_46207_(net.minecraft.world.level.GameRules.f_46136_))
            Block.m_49950_(st, lv, BlockPos.m_274446_(at));
    }

    /**
     * Runs every level tick. Owner lookup may return null; damage is then credited to the level's
     * generic source.
     */
    private static void tickFlying(net.minecraft.server.level.ServerLevel lv) {
        if (FLYING.isEmpty()) return;
        Iterator<Flying> it = FLYING.iterator();
        while (it.hasNext()) {
            Flying f = it.next();
            if (!f.dim.equals(lv.m_46472_())) continue;
            ServerPlayer owner = lv.m_7654_().m_6846_().m_11259_(f.owner);
            Entity e = lv.m_8791_(f.entity);
            // A thrown block whose entity is already gone still bursts at its last known position.
            // A thrown mob that vanished is simply dropped.
            if (e == null || e.m_213877_()) {
                if (f.block && f.lastPos != null && f.state != null)
                    impactBlock(lv, owner, f, f.lastPos, null);   // the block vanished mid-flight
                it.remove();
                continue;
            }
            f.age++;
            Vec3 pos = e.m_20182_();
            if (f.block) {
                // Direct hits are entities within 0.3 of the block's box, excluding the owner.
                List<LivingEntity> hits = lv.m_6443_(LivingEntity.class, e.m_20191_().m_82400_(0.3),
                        x -> x.m_6084_() && x != owner);
                // never on the first tick out of the grab pose
                boolean wallHit = f.age > 1 && (e.f_19862_ || e.f_19863_
                        || e.m_20096_());
                // A block impacts when it touches someone while faster than 0.35, touches a wall,
                // ceiling or floor after its first tick, or exceeds 80 ticks of flight.
                if ((!hits.isEmpty() && f.speed > 0.35) || wallHit || f.age > TK_FLIGHT_MAX_AGE) {
                    impactBlock(lv, owner, f, pos, hits);
                    e.m_146870_();
                    it.remove();
                    continue;
                }
                lv.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, f.state), pos.f_82479_,
                        pos.f_82480_ + 0.5, pos.f_82481_, 2, 0.2, 0.2, 0.2, 0.02);
                lv.m_8767_(ParticleTypes.f_123771_, pos.f_82479_, pos.f_82480_ + 0.5, pos.f_82481_, 2, 0.15, 0.15,
                        0.15, 0.0);
                // The speed is refreshed from the real velocity each tick, so drag and gravity
                // lower both the direct-hit threshold and the damage.
                f.speed = e.m_20184_().m_82553_();
                f.lastPos = pos;
                continue;
            }
            if (e instanceof LivingEntity le) {
                DamageSource src = tkSource(lv, owner);
                boolean done = false;
                // Ploughing happens only above 0.45 blocks per tick, judged on last tick's speed.
                if (f.speed > 0.45) {
                    // entities the thrown body ploughs into
                    for (LivingEntity x : lv.m_6443_(LivingEntity.class,
                            le.m_20191_().m_82400_(0.2),
                            o -> o != le && o.m_6084_() && o != owner && !f.hit.contains(o.m_20148_()))) {
                        f.hit.add(x.m_20148_());
                        // A throw at speed 1.55 deals about 10.9 to each ploughed entity and about
                        // 4.7 back to the thrown body for each one it hits.
                        x.m_6469_(src, (float) (f.speed * 7));
                        x.m_147240_(0.9, le.m_20185_() - x.m_20185_(), le.m_20189_() - x.m_20189_());
                        x.f_19864_ = true;
                        le.m_6469_(src, (float) (f.speed * 3));
                        lv.m_8767_(ParticleTypes.f_123797_, x.m_20185_(), x.m_20186_() + 1, x.m_20189_(), 15, 0.3,
                                0.4, 0.3, 0.2);
                        lv.m_5594_(null, x.m_20183_(), SoundEvents.f_12313_, SoundSource.PLAYERS, 1.0F, 0.8F);
                    }
                }
                // slamming into a wall or ceiling at speed
                if (f.age > 2 && f.speed > 0.5 && (le.f_19862_
                        || (le.f_19863_ && !le.m_20096_()))) {
                    // The slam needs speed above 0.5. Speed 0.6 gives 3 damage and speed 2.0 gives
                    // 17, while 0.3 or less would give nothing, which the positive check guards
                    // against.
                    float shardDmg = (float) (f.speed * 10 - 3);
                    if (shardDmg > 0) le.m_6469_(src, shardDmg);
                    lv.m_8767_(ParticleTypes.f_123813_, le.m_20185_(), le.m_20186_() + 1, le.m_20189_(), 1, 0, 0, 0, 0);
                    lv.m_8767_(ParticleTypes.f_123759_, le.m_20185_(), le.m_20186_() + 1, le.m_20189_(), 12, 0.3,
                            0.4, 0.3, 0.05);
                    lv.m_5594_(null, le.m_20183_(), SoundEvents.f_11908_, SoundSource.PLAYERS, 1.0F, 0.8F);
                    done = true;
                }
                // Flight ends once its age passes 80, once it is grounded after tick 3, or once it
                // is slower than 0.08 after tick 5. Ending only stops tracking; the mob keeps its
                // restored AI.
                double speed = le.m_20184_().m_82553_();
                if (!done && (f.age > TK_FLIGHT_MAX_AGE
                        || (f.age > 3 && le.m_20096_())
                        || (f.age > 5 && speed < 0.08)))
                    done = true;
                if (done) {
                    it.remove();
                    continue;
                }
                lv.m_8767_(ParticleTypes.f_123771_, le.m_20185_(), le.m_20186_() + le.m_20206_() / 2.0,
                        le.m_20189_(), 2, 0.2, 0.2, 0.2, 0.0);
                f.speed = speed;
                continue;
            }
            // A flying entity that is no longer living stops being tracked.
            it.remove();
        }
    }

    // ----------------------------------------------------------------
    //  INTEGRATION
    // ----------------------------------------------------------------

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent e) {
        // Iterates over a copy so the map is not changed during iteration. Held mobs get their AI
        // and gravity back before the maps are cleared. Other spell maps are not cleared here.
        for (Tele t : new ArrayList<>(TELE.values())) {
            Entity ent = findEntity(e.getServer(), t.target);
            if (ent != null) restoreHeld(t, ent);   // don't strand an AI-less mob
        }
        TELE.clear();
        FLYING.clear();
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent e) {
        // Runs once per player tick in the END phase, on the server only.
        if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer p)) return;
        UUID id = p.m_20148_();
        long now = p.m_284548_().m_46467_();
        // Each spell ticks only when the player has an entry, and a player with several active
        // spells runs them in this fixed order each tick.
        if (STREAMS.containsKey(id)) tickStream(p, now);
        if (DASHES.containsKey(id)) tickDash(p, now);
        if (ARMED.containsKey(id)) tickArmed(p, now);
        if (AEGIS.containsKey(id)) tickAegis(p, now);
        if (CLOAKS.containsKey(id)) tickCloak(p, now);
        if (TELE.containsKey(id)) tickTele(p, now);
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent e) {
        if (e.phase != TickEvent.Phase.END || !(e.level instanceof net.minecraft.server.level.ServerLevel lv)) return;
        tickBolts(lv);
        tickDecoys(lv);
        tickFlying(lv);
        // Temporary fire is swept every fifth level tick, while bolts, decoys and thrown objects
        // move every tick.
        if (lv.m_46467_() % 5 == 0) tickTempFire(lv);
    }

    // ---- fire ward & dash phase ---------------------------------------
    @SubscribeEvent
    public static void onAttack(LivingAttackEvent e) {
        // Only server players are protected here. Sources tagged to bypass invulnerability are
        // never cancelled by the ward or the phase.
        if (!(e.getEntity() instanceof ServerPlayer p) || p.m_9236_().f_46443_) return;
        DamageSource src = e.getSource();
        if (src.m_269533_(DamageTypeTags.f_268738_)) return;   // bypasses invulnerability
        long now = p.m_284548_().m_46467_();
        UUID id = p.m_20148_();
        // Incendia Movere ward: flame damage harmless while channeling
        if (src.m_269533_(DamageTypeTags.f_268745_)
                && (STREAMS.containsKey(id) || FIRE_WARD.getOrDefault(id, 0L) > now)) {
            // Fire-tagged attacks are cancelled during a channel and for the 40-tick ward after it
            // ends. Other damage types pass through to the phase check.
            e.setCanceled(true);
            return;
        }
        // Celeritas phase: untouchable for the first ticks of the dash
        if (PHASE_UNTIL.getOrDefault(id, 0L) > now) {
            // During the dash phase every attack not bypassing invulnerability is cancelled, not
            // just fire.
            e.setCanceled(true);
            p.m_284548_().m_8767_(ParticleTypes.f_123796_, p.m_20185_(), p.m_20186_() + 1,
                    p.m_20189_(), 6, 0.3, 0.5, 0.3, 0.02);
        }
    }

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent e) {
        // Returns before any scaling, so Aegis also ignores shockwave splash hits landing on a
        // player wearing a ward.
        if (inNova) return;   // splash payloads inside a shockwave: plain hits
        LivingEntity victim = e.getEntity();
        if (victim.m_9236_().f_46443_) return;   // server-side only
        DamageSource src = e.getSource();
        long now = victim.m_9236_().m_46467_();

        // fractured targets take 20% more damage
        Long fr = FRACTURED.get(victim.m_20148_());
        // The fracture multiplier is applied first. For example, 6 damage to a fractured target
        // becomes 7.2, then 10.8 with an ambush, then 13.8 with a Percussio charge.
        if (fr != null) {
            if (now < fr) e.setAmount(e.getAmount() * 1.2F);
            else FRACTURED.remove(victim.m_20148_());
        }

        if (src.m_7639_() instanceof ServerPlayer atk) {
            // Umbra ambush: striking from the cloak deals +50% and ends it
            Cloak c = CLOAKS.get(atk.m_20148_());
            if (c != null) {
                // Any hit whose attacking entity is a cloaked player, including a ranged one, gets
                // the 50% bonus and breaks the cloak. The decoy remains until its own timer runs
                // out.
                e.setAmount(e.getAmount() * 1.5F);
                atk.m_284548_().m_8767_(ParticleTypes.f_123797_, victim.m_20185_(),
                        victim.m_20186_() + 1, victim.m_20189_(), 15, 0.3, 0.4, 0.3, 0.2);
                endCloak(atk, "\u00A78\uD83C\uDF11 Umbra \u2013 you strike from the shadows! \u00A77(Ambush +50%) \u2727");
            }
            // Percussio fires on the armed player's melee hits
            Armed a = ARMED.get(atk.m_20148_());
            // Only the melee damage type triggers Percussio, and only while the window is open.
            // Other hits leave the charges unspent.
            if (a != null && src.m_276093_(DamageTypes.f_268464_) && atk.m_284548_().m_46467_() < a.end) {
                kineticImpact(atk, victim, e, a);
            }
        }

        // Aegis orbs soak up hits to the player; a fully absorbed hit is
        // canceled.
        if (victim instanceof ServerPlayer p
                && !src.m_269533_(DamageTypeTags.f_268738_)) {
            // Absorption runs after every multiplier, so the orbs soak the final scaled amount.
            Aegis a = AEGIS.get(p.m_20148_());
            if (a != null) {
                float remain = e.getAmount();
                // Orbs absorb in index order, each up to its capacity. A 12-point hit on a fresh
                // plain ward drains orbs 0 and 1 (5 each) and 2 of orb 2, then cancels the hit;
                // orbs 2 and 3 remain.
                for (int i = 0; i < a.hp.length && remain > 0; i++) {
                    if (a.hp[i] <= 0) continue;
                    double take = Math.min(a.hp[i], remain);
                    a.hp[i] -= take;
                    remain -= (float) take;
                    if (a.hp[i] <= 0) shatterOrb(p.m_284548_(), p, orbPos(p, a, i));
                }
                if (allDead(a)) {
                    AEGIS.remove(p.m_20148_());
                    msg(p, "\u00A77Your Aegis shatters completely. \u2727");
                } else {
                    int live = 0;
                    for (double h : a.hp) if (h > 0) live++;
                    p.m_5661_(Component.m_237113_("\u00A7a\uD83D\uDEE1 Aegis: \u00A7e" + live + " \u00A7aorbs remain"), true);
                }
                // Any leftover within 0.01 counts as fully absorbed and cancels the event,
                // avoiding a near-zero hit from float rounding.
                if (remain <= 0.01F) {
                    e.setCanceled(true);
                } else {
                    e.setAmount(remain);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent e) {
        // Umbra: mobs beyond the detection range can't target the player
        if (e.getNewTarget() instanceof ServerPlayer p
                && CLOAKS.containsKey(p.m_20148_())
                && e.getEntity().m_20270_(p) > allowedRange(p)) {
            // Applies to every targeting change, including ones made by mobs without the Enemy
            // interface.
            e.setNewTarget(null);
        }
    }

    // ---- decoy lifecycle ----------------------------------------------
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent e) {
        // Only the server side filters joins.
        if (e.getLevel().f_46443_) return;
        // a saved decoy without a live registry entry is an orphan:
        // keep it out of the level
        if (e.getEntity().getPersistentData().m_128471_("VampireDecoy")
                && !DECOYS.containsKey(e.getEntity().m_20148_())) {
            // A tagged body is rejected unless castUmbra registered it first. Decoys saved in the
            // world and reloaded after their entry is gone, for example after a restart, are
            // therefore kept out of the level.
            e.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        // Death and logout both run the full sweep.
        clearAll(p);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        clearAll(p);
    }

    /** Death / logout sweep: no spell state survives its owner, the
     *  held object is released and the decoy is removed. */
    private static void clearAll(ServerPlayer p) {
        // The hold is released first so the target is restored while the caster is still
        // reachable. Cooldown entries are also dropped, so cooldowns do not survive death or
        // logout.
        UUID id = p.m_20148_();
        endTele(p, null);
        STREAMS.remove(id);
        FIRE_WARD.remove(id);
        DASHES.remove(id);
        PHASE_UNTIL.remove(id);
        ARMED.remove(id);
        AEGIS.remove(id);
        COOLDOWNS.remove(id);
        Cloak c = CLOAKS.remove(id);
        if (c != null && c.decoy != null) {
            // The decoy is looked up in the player's current level only. The registry entry and
            // the client phantom are removed even if the body is elsewhere.
            Entity d = p.m_284548_().m_8791_(c.decoy);
            if (d != null) d.m_146870_();
            Decoy dec = DECOYS.remove(c.decoy);
            if (dec != null) broadcastDecoyRemove(p.m_284548_(), dec, c.decoy);
        }
    }

    // =================================================================
    //  DECOY NETWORK LAYER
    // =================================================================

    private static final String DECOY_TAG = "VampireDecoy";

    /**
     * Built in the static initialiser. Client and server accept each other only when both report
     * protocol "1".
     */
    private static final SimpleChannel DECOY_CHANNEL;
    private static final String DECOY_PROTOCOL = "1";
    static {
        DECOY_CHANNEL = NetworkRegistry.newSimpleChannel(
                new ResourceLocation("vampire", "umbra_decoy"),
                () -> DECOY_PROTOCOL, DECOY_PROTOCOL::equals, DECOY_PROTOCOL::equals);
        // Message ids 0 and 1 fix the wire order. Both sides must register the same classes under
        // the same ids.
        DECOY_CHANNEL.registerMessage(0, DecoySpawnPacket.class,
                DecoySpawnPacket::encode, DecoySpawnPacket::decode, DecoySpawnPacket::handle);
        DECOY_CHANNEL.registerMessage(1, DecoyRemovePacket.class,
                DecoyRemovePacket::encode, DecoyRemovePacket::decode, DecoyRemovePacket::handle);
    }

    /** S->C: spawn a client phantom of the owner where the decoy
     *  stands. */
    public static class DecoySpawnPacket {
        /**
         * Carries the owner's profile identity for the phantom, the server decoy's UUID as the key
         * that links phantom and body, and the placement.
         */
        final UUID ownerUUID;
        final String ownerName;
        final UUID hitboxUUID;
        final double x, y, z;
        final float yaw;

        DecoySpawnPacket(UUID ownerUUID, String ownerName, UUID hitboxUUID,
                double x, double y, double z, float yaw) {
            this.ownerUUID = ownerUUID; this.ownerName = ownerName; this.hitboxUUID = hitboxUUID;
            this.x = x; this.y = y; this.z = z; this.yaw = yaw;
        }

        /**
         * Field order here must match the read order in decode. The name is limited to 32
         * characters.
         */
        static void encode(DecoySpawnPacket m, FriendlyByteBuf b) {
            b.m_130077_(m.ownerUUID);
            b.m_130072_(m.ownerName, 32);
            b.m_130077_(m.hitboxUUID);
            b.writeDouble(m.x); b.writeDouble(m.y); b.writeDouble(m.z);
            b.writeFloat(m.yaw);
        }

        static DecoySpawnPacket decode(FriendlyByteBuf b) {
            return new DecoySpawnPacket(b.m_130259_(), b.m_130136_(32), b.m_130259_(),
                    b.readDouble(), b.readDouble(), b.readDouble(), b.readFloat());
        }

        static void handle(DecoySpawnPacket m, Supplier<NetworkEvent.Context> ctx) {
            // The client-store work is queued rather than run on the network thread.
            ctx.get().enqueueWork(() -> DecoyClientStore.spawn(m));
            ctx.get().setPacketHandled(true);
        }
    }

    /** S->C: remove the phantom along with the server-side decoy. */
    public static class DecoyRemovePacket {
        /**
         * Only the decoy body's UUID is sent; the client uses it to find the phantom.
         */
        final UUID hitboxUUID;

        DecoyRemovePacket(UUID hitboxUUID) { this.hitboxUUID = hitboxUUID; }

        static void encode(DecoyRemovePacket m, FriendlyByteBuf b) { b.m_130077_(m.hitboxUUID); }

        static DecoyRemovePacket decode(FriendlyByteBuf b) {
            return new DecoyRemovePacket(b.m_130259_());
        }

        static void handle(DecoyRemovePacket m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> DecoyClientStore.remove(m.hitboxUUID));
            ctx.get().setPacketHandled(true);
        }
    }

    /** Client-side phantom registry, only touched from enqueued packet
     *  work. */
    @OnlyIn(Dist.CLIENT)
    public static final class DecoyClientStore {
        /**
         * Phantoms keyed by the server decoy's UUID, so a remove packet can find them.
         */
        private static final Map<UUID, RemotePlayer> PHANTOMS = new HashMap<>();
        /** Decoy body uuids whose render is suppressed. */
        private static final Set<UUID> HIDDEN = new HashSet<>();
        /** Negative ids for client-only phantoms, away from real entity
         *  ids. */
        private static final AtomicInteger ID_COUNTER = new AtomicInteger(-400000);

        /**
         * A packet arriving with no client level loaded is dropped.
         */
        static void spawn(DecoySpawnPacket pkt) {
            ClientLevel level = Minecraft.m_91087_().f_91073_;
            if (level == null) return;
            // Removing any existing phantom under the same key first keeps a repeated spawn from
            // leaving a stray copy in the level.
            remove(pkt.hitboxUUID);
            RemotePlayer phantom = new RemotePlayer(level, new GameProfile(pkt.ownerUUID, pkt.ownerName));
            // The phantom gets a fresh random UUID while keeping the owner's profile, so it does
            // not collide with the real player's entity.
            phantom.m_20084_(UUID.randomUUID());       // not the real player's uuid on screen
            // The first phantom gets id -400001, and each later one decrements from there.
            phantom.m_20234_(ID_COUNTER.decrementAndGet());
            phantom.m_7678_(pkt.x, pkt.y, pkt.z, pkt.yaw, 0);
            phantom.f_20883_ = pkt.yaw;
            phantom.f_20884_ = pkt.yaw;
            phantom.f_20885_ = pkt.yaw;
            phantom.f_20886_ = pkt.yaw;
            phantom.m_6842_(false);                    // visible
            phantom.m_20242_(true);                    // no gravity
            level.m_104630_(phantom.m_19879_(), phantom);
            PHANTOMS.put(pkt.hitboxUUID, phantom);
            // The server body shares this UUID, so onRenderLivingPre skips drawing it while the
            // phantom stands in its place.
            HIDDEN.add(pkt.hitboxUUID);   // hide the decoy's villager body
        }

        static void remove(UUID hitboxUUID) {
            RemotePlayer p = PHANTOMS.remove(hitboxUUID);
            if (p != null) p.m_146870_();
            HIDDEN.remove(hitboxUUID);
        }

        /**
         * Discards every phantom and clears both maps.
         */
        static void clearAll() {
            for (RemotePlayer p : PHANTOMS.values()) p.m_146870_();
            PHANTOMS.clear();
            HIDDEN.clear();
        }

        static boolean isHidden(UUID id) { return HIDDEN.contains(id); }
    }

    /** Client-only: clears phantoms on level unload and cancels the
     *  render of hidden decoy bodies. */
    @Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.FORGE,
            value = Dist.CLIENT)
    public static class DecoyClientEvents {
        @SubscribeEvent
        public static void onLevelUnload(LevelEvent.Unload event) {
            // Clears all phantoms when an unloading level passes the m_5776_ check, so phantoms
            // from one world do not carry into the next.
            if (event.getLevel().m_5776_()) DecoyClientStore.clearAll();
        }

        @SubscribeEvent
        public static void onRenderLivingPre(RenderLivingEvent.Pre<?, ?> event) {
            // Cancels rendering of any living entity whose UUID is in the hidden set, which is
            // what hides the villager body.
            if (DecoyClientStore.isHidden(event.getEntity().m_20148_()))
                event.setCanceled(true);
        }
    }

    /**
     * Sends to players within 128 blocks of the caster in the caster's dimension; players farther
     * away never receive the phantom.
     */
    private static void broadcastDecoySpawn(net.minecraft.server.level.ServerLevel lv,
            ServerPlayer owner, UUID hitboxUUID) {
        DecoySpawnPacket pkt = new DecoySpawnPacket(owner.m_20148_(),
                owner.m_36316_().getName(), hitboxUUID,
                owner.m_20185_(), owner.m_20186_(), owner.m_20189_(),
                owner.m_146908_());
        DECOY_CHANNEL.send(PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(
                owner.m_20185_(), owner.m_20186_(), owner.m_20189_(), 128, lv.m_46472_())), pkt);
    }

    private static void broadcastDecoyRemove(net.minecraft.server.level.ServerLevel lv, Decoy d, UUID hitboxUUID) {
        // Targets players near the position stored at cast time, not the caster's current
        // position, so the same audience as the spawn packet is reached.
        DECOY_CHANNEL.send(PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(
                d.pos.f_82479_, d.pos.f_82480_, d.pos.f_82481_, 128, lv.m_46472_())), new DecoyRemovePacket(hitboxUUID));
    }

}
