/*
 * Runs thirteen vampire abilities cast from a spell-wheel packet or the /vability command, with
 * the server deciding each outcome and pushing flags, heart-vision entity lists and animations to
 * clients. A cast passes the advancement check, the skill-tree gate and a per-player cooldown
 * before execute() hands it to one handler. Several handlers leave timed state in static
 * UUID-keyed maps that Forge event hooks and onServerTick later read, expire or act on. Compulsion
 * links a cast to a later chat sentence that is parsed into orders, and THROW links a grab to a
 * later punch. Deferred effects run through the tick scheduler at the end of the class, and server
 * start and stop wipe all server maps.
 */
package net.mcreator.vampire.eventhandlers;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.mcreator.vampire.entity.VampireEntityEntity;
import net.mcreator.vampire.network.VampireModVariables;
import net.mcreator.vampire.procedures.BloodSystem;
import net.mcreator.vampire.procedures.VampireDeathHandler;
import net.mcreator.vampire.procedures.VampirePassiveSystem;
import net.minecraft.advancements.Advancement;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetPassengersPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityMountEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joml.Matrix4f;
import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "vampire")
public class VampireAbilitySystem {
   private static final Logger LOGGER = LogManager.getLogger();

   // =====================================================================
   // Abilities
   // =====================================================================

   public enum Ability {
      /**
       * Each constant holds the key used by packets and commands, a display name, a help line and
       * a base cooldown in server ticks; the recharge message divides by 20 to get seconds, so
       * SUPER_PUNCH's 240 is 12 seconds.
       */
      SUPER_PUNCH("vamp_super_punch", "Super Punch", "Super strength: next punch sends them flying.", 240),
      EYE_GOUGE("vamp_eye_gouge", "Eye Gouge", "Dig your fingers into their eyes. Blinds them.", 200),
      SUPER_SPEED("vamp_super_speed", "Vampire Speed", "Move faster than the eye can follow.", 300),
      LEAP("vamp_leap", "Vampire Leap", "Inhuman agility: spring far through the air.", 100),
      COMPULSION("vamp_compulsion", "Compulsion",
            "Bend their will, then give orders in chat. Only Originals can compel vampires. Fails on vervain.",
            300),
      NECK_SNAP("vamp_neck_snap", "Neck Snap", "Kills small prey. Knocks players out cold.", 200),
      THROW("vamp_throw", "Throw", "Lift someone overhead, then punch to hurl them away.", 200),
      SENSES("vamp_senses", "Heightened Senses", "Night vision, and see the hearts of everything around you, even through walls.", 300),
      TRACK("vamp_track", "Scent Track", "Follow the scent of the nearest player.", 200),
      HEALING("vamp_healing", "Vampire Healing", "Wounds knit shut and toxins burn out.", 400),
      HEALING_BLOOD("vamp_healing_blood", "Healing Blood", "Give your blood to heal someone. A mortal player who dies afterwards becomes a vampire; mobs just heal.", 300),
      BLOODLUST("vamp_bloodlust", "Bloodlust", "Give in to the hunger. Power, then a crash.", 900),
      HUMANITY_OFF("vamp_humanity_off", "Switch Off Humanity", "Feel nothing — until it all comes back.", 1200);

      /**
       * The command code strips "vamp_" from this key by its length to build the short names, so
       * each key has to start with that prefix.
       */
      public final String key;
      public final String displayName;
      public final String description;
      /**
       * Base cooldown in ticks; cast() also uses it unscaled as the ceiling for its stale-cooldown
       * guard.
       */
      public final int cooldown;

      private Ability(String key, String displayName, String description, int cooldown) {
         this.key = key;
         this.displayName = displayName;
         this.description = description;
         this.cooldown = cooldown;
      }

      /**
       * Originals wait 60% of the base, truncated, with a floor of 20 ticks: SUPER_PUNCH 240 gives
       * 144, LEAP 100 gives 60. The floor only bites below a base of 34, which no current constant
       * has.
       */
      public int cooldownFor(boolean strong) {
         return strong ? Math.max(20, (int)((double)this.cooldown * 0.6D)) : this.cooldown;
      }
   }

   /**
    * BY_KEY resolves incoming keys to constants; KEYS keeps them in enum declaration order for
    * command suggestions and listing.
    */
   private static final Map<String, VampireAbilitySystem.Ability> BY_KEY = new HashMap<>();
   private static final List<String> KEYS = new ArrayList<>();

   static {
      // Both collections are filled once at class load; the keys are distinct, so each appears
      // once in KEYS and maps to exactly one constant.
      for (VampireAbilitySystem.Ability a : VampireAbilitySystem.Ability.values()) {
         BY_KEY.put(a.key, a);
         KEYS.add(a.key);
      }
   }

   /**
    * Guards packet and command input: a null or unknown key is rejected before any lookup result
    * is used.
    */
   public static boolean isAbilityKey(String key) {
      return key != null && BY_KEY.containsKey(key);
   }

   /**
    * Returns the same list instance on each call rather than a copy.
    */
   public static List<String> keys() {
      return KEYS;
   }

   /**
    * Unknown keys fall back to the key itself, so callers can print the result without a null
    * check.
    */
   public static String displayName(String key) {
      VampireAbilitySystem.Ability a = BY_KEY.get(key);
      return a == null ? key : a.displayName;
   }

   /**
    * Unknown keys yield an empty description rather than null.
    */
   public static String description(String key) {
      VampireAbilitySystem.Ability a = BY_KEY.get(key);
      return a == null ? "" : a.description;
   }

   /**
    * Unknown keys report a cooldown of 0 ticks.
    */
   public static int cooldownTicks(String key, boolean strong) {
      VampireAbilitySystem.Ability a = BY_KEY.get(key);
      return a == null ? 0 : a.cooldownFor(strong);
   }

   // =====================================================================
   // Casting (server authoritative)
   // =====================================================================

   private static final Map<UUID, Map<String, Long>> cooldowns = new HashMap<>();

   /** Super Punch state: cast -> the next melee hit within the window is boosted. */
   private static final Map<UUID, Long> superPunchExpiry = new HashMap<>();

   /** Leap state: crouch just before landing to land clean. Map value = expiry tick. */
   private static final Map<UUID, Long> leapGrace = new HashMap<>();
   /**
    * Last seen sneak state per leaping player, seeded at cast time so trackLeapCrouch only counts
    * a fresh press, not a crouch held from before the jump.
    */
   private static final Map<UUID, Boolean> leapWasSneaking = new HashMap<>();
   /** The tick the player started crouching during this leap (null = hasn't crouched yet). */
   private static final Map<UUID, Long> leapCrouchTick = new HashMap<>();

   /** Mobs that may not pick new targets. Map value = expiry tick. */
   private static final Map<UUID, Long> compelled = new HashMap<>();

   /** Last-sent flag bits {vampire, original} per player, so flags are only sent on change. */
   private static final Map<UUID, Integer> lastFlags = new HashMap<>();

   /**
    * Active heart-vision state. The client renders from ClientSensesData (synced via
    * SensesPacket); the server only tracks who is sensing, when it ends, and at what range,
    * so it can refresh the synced entity list while the effect runs.
    */
   private static final class SensesState {
      /**
       * endTick is the absolute server tick at which the vision stops; radius is the search range
       * fixed at cast time, reused for each refresh.
       */
      final long endTick;
      final double radius;
      SensesState(long endTick, double radius) { this.endTick = endTick; this.radius = radius; }
   }
   /**
    * Keyed by the sensing player; tickSenses walks it to refresh or switch off each client's
    * vision.
    */
   private static final Map<UUID, VampireAbilitySystem.SensesState> sensesActive = new HashMap<>();

   /** Compulsion state: pending compulsions, long orders that need ticking, calm and sleep. */
   private static final Map<UUID, Compulsion> compulsions = new HashMap<>();
   /**
    * Keyed by victim, so a victim runs at most one ticking order and a newer one replaces the
    * older.
    */
   private static final Map<UUID, ActiveOrder> activeOrders = new HashMap<>();
   /**
    * Keyed by victim; each entry names the single compeller that victim won't target or hit.
    */
   private static final Map<UUID, Calm> calm = new HashMap<>();
   /**
    * Keyed by victim; onVictimHurt consults it to decide whether damage wakes them.
    */
   private static final Map<UUID, Sleep> sleeping = new HashMap<>();

   /** THROW grab-and-carry state: holding is keyed by caster, heldBy by the carried entity. */
   private static final Map<UUID, VampireAbilitySystem.Holding> holding = new HashMap<>();
   /**
    * Reverse index of holding (target to caster); grabTarget and clearHold update both maps
    * together so hooks can test "is this entity held" in one lookup.
    */
   private static final Map<UUID, UUID> heldBy = new HashMap<>();
   /**
    * Carriers spawned during this server session; onCarrierJoin rejects any entity wearing
    * CARRIER_TAG whose UUID is not in here.
    */
   private static final Set<UUID> carriers = new HashSet<>();
   /**
    * Tag stamped on each carrier entity so onCarrierJoin can recognise it.
    */
   private static final String CARRIER_TAG = "vampire_carrier";
   /**
    * Set to true only inside try/finally blocks around deliberate dismounts, so onHeldDismount
    * lets those through and blocks all others.
    */
   private static boolean allowDismount = false;

   /**
    * Advancement ids already warned about, so hasAdv logs a missing id once per server session.
    */
   private static final Set<String> warnedMissingAdv = new HashSet<>();

   /** Self-harm orders; these override everything else in the sentence. */
   private static final Pattern STAKE_PAT = Pattern.compile("\\b(stake|impale)\\s+(yourself|urself)\\b");
   /**
    * Matches phrases such as "kill yourself", "end urself" or "end your life" in the lower-cased
    * sentence.
    */
   private static final Pattern KILL_PAT = Pattern.compile("\\b(kill|end)\\s+(yourself|urself)\\b|\\bend\\s+your\\s+life\\b");

   /** Item orders: hand something over or drop what is held. */
   private static final Pattern GIVE_PAT = Pattern.compile(
         "\\b(?:give|hand|pass)\\s+(?:me|over)\\s+(?:your|ur|the)\\s+"
               + "(sword|pickaxe|pick|axe|shovel|hoe|crossbow|bow|weapon)s?\\b");
   /**
    * Matches "drop your sword", "drop it", "put that down" or "put down the bow"; all variants map
    * to the single DROP order.
    */
   private static final Pattern DROP_PAT = Pattern.compile(
         "\\b(?:drop\\s+(?:your|the)\\s+(?:weapon|sword|axe|bow|crossbow|trident|pickaxe|tool|stake)s?"
               + "|drop\\s+(?:it|that)|put\\s+(?:it|that|your\\s+weapon|the\\s+weapon)\\s+down|put\\s+down\\s+(?:your|the)\\s+(?:weapon|sword|axe|bow))\\b");
   /**
    * Matches the bare word "jump" anywhere in the sentence.
    */
   private static final Pattern JUMP_PAT = Pattern.compile("\\bjump\\b");
   /**
    * Matches "run away", "flee" or "go away".
    */
   private static final Pattern RUN_PAT = Pattern.compile("\\b(run away|flee|go away)\\b");
   /**
    * The apostrophe class accepts a straight quote, a curly one, or none, so "dont move" and
    * "don't move" both match.
    */
   private static final Pattern STILL_PAT = Pattern.compile(
         "\\b(?:stand still|stay still|hold still|don['\u2019]?t move|do not move|freeze"
               + "|stay (?:right )?there|stay here|stay put|stop moving)\\b");
   /**
    * Matches "follow me", "come here", "come with me", "come to me", "come closer" or "walk to
    * me".
    */
   private static final Pattern FOLLOW_PAT = Pattern.compile(
         "\\b(?:follow me|come (?:here|with me|to me|closer)|walk to me)\\b");
   /**
    * Covers negated fear or fight phrases such as "don't be scared" or "never fight back", plus
    * "calm down", "relax" and "trust me".
    */
   private static final Pattern CALM_PAT = Pattern.compile(
         "\\b(?:(?:don['\u2019]?t|do not|never)\\s+(?:be\\s+)?(?:scared|afraid|frightened|fear|worry|scream|panic|struggle|resist|fight(?:\\s+back)?|attack|hurt)"
               + "|calm down|stay calm|relax|you(?:['\u2019]re| are) not (?:scared|afraid)|trust me)\\b");
   /**
    * Any standalone "forget" matches, as do "don't remember" or "will not remember".
    */
   private static final Pattern FORGET_PAT = Pattern.compile(
         "\\bforget\\b|\\b(?:don['\u2019]?t|do not|won['\u2019]?t|will not|never)\\s+remember\\b");
   /**
    * Matches "sleep", "fall asleep", "close your eyes" or "pass out".
    */
   private static final Pattern SLEEP_PAT = Pattern.compile(
         "\\b(?:sleep|fall asleep|close your eyes|pass out)\\b");
   /** Interrogation. "Tell me the truth" makes them spill their self. */
   private static final Pattern TRUTH_PAT = Pattern.compile(
         "\\b(?:tell me (?:the truth|everything|your secrets?|who you are|what you are)"
               + "|speak the truth|be honest|answer (?:me )?(?:honestly|truthfully))\\b");
   /** Feeding request — can be combined with "forget". */
   private static final Pattern FEED_PAT = Pattern.compile(
         "\\b(?:let me (?:drink|feed|bite|taste)"
               + "|(?:i(?:['\u2019]m| am) (?:going to|gonna)|i(?:['\u2019]ll| will)) (?:drink|feed|bite)"
               + "|(?:drink|feed) (?:from|on) you"
               + "|give me your (?:blood|neck|wrist|arm)|offer (?:me )?your (?:neck|blood|wrist|arm))\\b");

   /**
    * A player counts as a vampire when either of these advancements is done, and as an Original
    * when the second one is.
    */
   private static final String ADV_VAMPIRE_BASE = "vampire:vampire_base";
   /**
    * Completing this one alone is enough for both isVampireSide and isOriginalSide.
    */
   private static final String ADV_ORIGINAL = "vampire:original_vampire";

   /**
    * Empties every server-side map, set and the scheduled queue, so state from one world cannot
    * carry into the next one loaded in the same process; client-side statics are left alone.
    */
   private static void clearServerState() {
      cooldowns.clear();
      superPunchExpiry.clear();
      leapGrace.clear();
      leapWasSneaking.clear();
      leapCrouchTick.clear();
      compelled.clear();
      lastFlags.clear();
      sensesActive.clear();
      compulsions.clear();
      activeOrders.clear();
      calm.clear();
      sleeping.clear();
      holding.clear();
      heldBy.clear();
      carriers.clear();
      scheduled.clear();
      warnedMissingAdv.clear();
   }

   /** Entry point for the spell wheel packet. Returns whether the cast went through. */
   public static boolean castFromWheel(ServerPlayer p, String key) {
      // Unknown keys are refused with false before reaching cast(), so they never touch the
      // cooldown map.
      VampireAbilitySystem.Ability a = BY_KEY.get(key);
      return a == null ? false : cast(p, a);
   }

   /**
    * Order of checks: server present, vampire advancement, skill-tree gate, THROW release,
    * cooldown, then execute; the cooldown is only written after execute reports success.
    */
   private static boolean cast(ServerPlayer p, VampireAbilitySystem.Ability a) {
      // A player not attached to a server cannot cast; this also protects the tick lookups below.
      MinecraftServer server = p.m_20194_();
      if (server == null) return false;
      // Checked before cooldowns: only the Vampire-Base / Original-Vampire advancements count.
      if (!isVampireSide(p)) {
         // Forced re-send so a client that still shows vampire flags is corrected at once.
         syncFlags(p, true);
         LOGGER.warn("[VampireAbility] {} refused: the server doesn't see vampire:vampire_base or vampire:original_vampire as completed. Run /vability status.", p.m_36316_().getName());
         fail(p, "Only vampires can use these abilities.");
         return false;
      }
      // Requires this ability to be learned in the skill tree.
      if (!VampireSkillSystem.gate(p, a.key)) return false;
      // THROW doubles as the release: while you're carrying someone, casting it throws them.
      if (a == VampireAbilitySystem.Ability.THROW && holding.containsKey(p.m_20148_())) {
         // Releasing a carried target skips the cooldown check entirely, because the THROW
         // cooldown only starts once the target is released.
         throwHeld(p, isOriginalSide(p));
         return true;
      }
      // Absolute server tick used for every cooldown comparison in this method.
      long now = server.m_129921_();
      // The per-player cooldown map is created lazily on the first cast and is not removed on
      // logout, so cooldowns survive a relog within the same server run.
      Map<String, Long> cds = cooldowns.computeIfAbsent(p.m_20148_(), k -> new HashMap<>());
      long ready = cds.getOrDefault(a.key, 0L);
      // A ready tick further ahead than the cooldown could ever set is stale; discard it.
      if (ready - now > (long) a.cooldown + 40L) {
         // With SUPER_PUNCH's base of 240, a ready tick more than 280 ticks ahead is discarded and
         // the cast goes through.
         ready = 0L;
         cds.remove(a.key);
      }
      if (now < ready) {
         // Rounds up to whole seconds: 21 ticks left shows 2s, 20 ticks shows 1s.
         long secs = (ready - now + 19L) / 20L;
         p.m_5661_(Component.m_237113_("\u00a77" + a.displayName + " recharging... \u00a7f" + secs + "s"), true);
         return false;
      }
      // Originals get the strong variant of every handler and the shorter cooldown.
      boolean strong = isOriginalSide(p);
      // A handler returns false when nothing happened (no target, too weak), so a failed cast
      // costs no cooldown.
      boolean ok = execute(p, a, strong);
      // THROW is a two-phase ability: the cooldown starts on RELEASE (throwHeld), not on grab.
      if (ok && a != VampireAbilitySystem.Ability.THROW)
         cds.put(a.key, now + Math.max(20L, Math.round((double) a.cooldownFor(strong) * VampireSkillSystem.cooldownMultiplier(p))));
      // The result also drives the /vability command's return value (1 or 0).
      return ok;
   }

   /**
    * One handler per constant; every current constant has a case, so the default branch is not
    * reached.
    */
   private static boolean execute(ServerPlayer p, VampireAbilitySystem.Ability a, boolean strong) {
      switch (a) {
         case SUPER_PUNCH: return superPunch(p, strong);
         case EYE_GOUGE: return eyeGouge(p, strong);
         case SUPER_SPEED: return superSpeed(p, strong);
         case LEAP: return leap(p, strong);
         case COMPULSION: return compulsion(p, strong);
         case NECK_SNAP: return neckSnap(p, strong);
         case THROW: return grabTarget(p, strong);
         case SENSES: return senses(p, strong);
         case TRACK: return track(p, strong);
         case HEALING: return healing(p, strong);
         case HEALING_BLOOD: return healingBlood(p, strong);
         case BLOODLUST: return bloodlust(p, strong);
         case HUMANITY_OFF: return humanityOff(p, strong);
         default: return false;
      }
   }

   // =====================================================================
   // Forge event hooks
   // =====================================================================

   private static final int SUPER_PUNCH_WINDOW = 200; // 10 seconds to strike after casting

   /** Third-person animations, broadcast to watchers via SpellWheelNetwork. */
   private static final String SUPER_PUNCH_ANIMATION = "animation.superpunch_player.new";
   /**
    * Played by healingBlood for the caster and everyone tracking them.
    */
   private static final String BLOOD_HEAL_ANIMATION = "animation.bloodheal.default_player.new";

   /**
    * Only arms the boost: the extra damage and knockback happen later in onHurt. The cooldown
    * starts at this cast, not at the hit.
    */
   private static boolean superPunch(ServerPlayer p, boolean strong) {
      // The window ends 200 ticks after casting; onHurt treats anything later as expired.
      superPunchExpiry.put(p.m_20148_(), p.m_20194_().m_129921_() + (long) SUPER_PUNCH_WINDOW);
      ServerLevel level = p.m_284548_();
      level.m_8767_(ParticleTypes.f_123797_, p.m_20185_(), p.m_20186_() + 1.2D, p.m_20189_(), 18, 0.4D, 0.4D, 0.4D, 0.15D);
      sound(level, p, SoundEvents.f_12057_, 1.0F, 0.6F);
      playAnimation(p, SUPER_PUNCH_READY_ANIMATION);
      p.m_5661_(Component.m_237113_("\u00a74Super Punch ready \u00a77\u2014 strike within 10 seconds!"), true);
      return true;
   }

   /** Animations without a key yet; playAnimation skips null. */
   private static final String SUPER_PUNCH_READY_ANIMATION = null;
   private static final String EYE_GOUGE_ANIMATION = null;
   private static final String SUPER_SPEED_ANIMATION = null;
   private static final String COMPULSION_ANIMATION = null;
   private static final String SENSES_ANIMATION = null;
   private static final String TRACK_ANIMATION = null;
   private static final String HEALING_ANIMATION = null;
   private static final String BLOODLUST_ANIMATION = null;
   private static final String HUMANITY_OFF_ANIMATION = null;

   /**
    * Consumes a pending Super Punch on the caster's next direct melee hit, adding damage and a
    * delayed knockback.
    */
   @SubscribeEvent
   public static void onHurt(LivingHurtEvent event) {
      // Only hits whose causing entity is a server player are considered.
      if (!(event.getSource().m_7639_() instanceof ServerPlayer p)) return;
      // Only the player's own melee hit ("player" damage with the player as direct entity)
      // counts. Anything else is skipped without clearing the window.
      if (event.getSource().m_7640_() != p) return;
      // The damage source id must be "player", which excludes projectiles and other sources the
      // player caused.
      if (!"player".equals(event.getSource().m_19385_())) return;
      // No armed window means an ordinary hit.
      Long expiry = superPunchExpiry.get(p.m_20148_());
      if (expiry == null) return;
      MinecraftServer server = p.m_20194_();
      if (server == null) return;
      long now = server.m_129921_();
      // Only boost a hit inside the window; an expiry further ahead than the window allows is stale.
      if (now > expiry || (expiry - now) > (long) SUPER_PUNCH_WINDOW + 40L) {
         // Expired or stale windows are cleared here so later hits are not checked again.
         superPunchExpiry.remove(p.m_20148_());
         return;
      }
      // Hitting yourself returns without consuming the window.
      LivingEntity target = event.getEntity();
      if (target == p) return;
      // Removed before any side effect, so one cast boosts exactly one hit.
      superPunchExpiry.remove(p.m_20148_());

      boolean strong = isOriginalSide(p);
      // Flat bonus on top of the hit: a 5-damage punch becomes 13, or 21 for an Original.
      event.setAmount(event.getAmount() + (strong ? 16.0F : 8.0F));

      // Push direction is the horizontal line from caster to target, ignoring height.
      Vec3 dir = new Vec3(target.m_20185_() - p.m_20185_(), 0.0D, target.m_20189_() - p.m_20189_());
      // When the two stand on the same spot, the caster's look direction is used instead.
      if (dir.m_82556_() < 1.0E-4D) dir = new Vec3(p.m_20154_().f_82479_, 0.0D, p.m_20154_().f_82481_);
      // Looking straight up or down also gives a near-zero vector, so a fixed +Z push is the last
      // fallback.
      if (dir.m_82556_() < 1.0E-4D) dir = new Vec3(0.0D, 0.0D, 1.0D);
      Vec3 push = dir.m_82541_();
      // Horizontal speed per axis after normalising: a target due east of a normal vampire gets
      // (1.7, 0.45, 0).
      double horizontal = strong ? 4.2D : 1.7D;
      double vertical = strong ? 0.75D : 0.45D;
      // Knockback is applied on the next tick.
      schedule(server, 1, () -> {
         // The deferred task re-checks that the target is still alive, since the boosted hit may
         // have killed it.
         if (!target.m_6084_()) return;
         target.m_20334_(push.f_82479_ * horizontal, vertical, push.f_82481_ * horizontal);
         // Pushes the new velocity to the client, as elsewhere in this class.
         target.f_19864_ = true;
      });

      // Particles need a ServerLevel; the message and animation below run either way.
      if (target.m_9236_() instanceof ServerLevel level) {
         level.m_8767_(ParticleTypes.f_123813_, target.m_20185_(), target.m_20186_() + (double) target.m_20206_() * 0.5D, target.m_20189_(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
         level.m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20186_() + (double) target.m_20206_() * 0.5D, target.m_20189_(), 25, 0.4D, 0.4D, 0.4D, 0.3D);
         sound(level, p, SoundEvents.f_11913_, 0.8F, 1.3F);
      }
      p.m_5661_(Component.m_237113_("\u00a74\u00a7lSUPER PUNCH!"), true);
      playAnimation(p, SUPER_PUNCH_ANIMATION);
   }

   /**
    * Range 3.5 blocks (5 for Originals); deals 2 or 4 damage, blindness for 200 or 500 ticks, and
    * a short slowness at amplifier 1.
    */
   private static boolean eyeGouge(ServerPlayer p, boolean strong) {
      LivingEntity t = targetInSight(p, strong ? 5.0D : 3.5D);
      if (t == null) {
         fail(p, "No one close enough to gouge.");
         return false;
      }
      t.m_6469_(dmg(p), strong ? 4.0F : 2.0F);
      t.m_7292_(new MobEffectInstance(MobEffects.f_19610_, strong ? 500 : 200, 0));
      t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 1));
      ServerLevel level = p.m_284548_();
      level.m_8767_(ParticleTypes.f_123798_, t.m_20185_(), t.m_20188_(), t.m_20189_(), 8, 0.2D, 0.1D, 0.2D, 0.1D);
      sound(level, p, SoundEvents.f_12313_, 1.0F, 0.7F);
      playAnimation(p, EYE_GOUGE_ANIMATION);
      p.m_5661_(Component.m_237113_("\u00a74You gouge " + t.m_5446_().getString() + "'s eyes!"), true);
      if (t instanceof ServerPlayer victim)
         victim.m_213846_(Component.m_237113_("\u00a7c" + p.m_5446_().getString() + " digs into your eyes \u2014 you can't see!"));
      return true;
   }

   /**
    * Lasts 120 ticks (200 for Originals); AttributeBuffs.begin opens a buff under "vamp_speed" and
    * speed() applies level 4 or 6 to it.
    */
   private static boolean superSpeed(ServerPlayer p, boolean strong) {
      int dur = strong ? 200 : 120;
      AttributeBuffs.Buff b = AttributeBuffs.begin(p, "vamp_speed", dur);
      AttributeBuffs.speed(p, b, "vamp_speed", strong ? 6 : 4);
      ServerLevel level = p.m_284548_();
      level.m_8767_(ParticleTypes.f_123796_, p.m_20185_(), p.m_20186_() + 0.2D, p.m_20189_(), 15, 0.3D, 0.1D, 0.3D, 0.05D);
      sound(level, p, SoundEvents.f_11893_, 0.6F, 1.6F);
      playAnimation(p, SUPER_SPEED_ANIMATION);
      return true;
   }

   /** Leap: no fall damage on landing within the grace window. Crouching just before
    *  touching down lands clean; otherwise a short slowness follows. */
   private static final double LEAP_FORWARD_NORMAL = 1.7D;
   /**
    * Leap launch values: a normal vampire facing east leaves at (1.7, 1.1, 0), an Original at
    * (2.0, 1.3, 0).
    */
   private static final double LEAP_UP_NORMAL = 1.1D;
   private static final double LEAP_FORWARD_ORIGINAL = 2.0D;
   private static final double LEAP_UP_ORIGINAL = 1.3D;
   /**
    * If the player has not touched down within these 120 ticks, onFall clears the entry and
    * vanilla fall damage applies normally.
    */
   private static final int LEAP_LANDING_GRACE = 120; // 6s
   /**
    * A crouch started at most this many ticks before landing counts as clean.
    */
   private static final int PERFECT_LAND_WINDOW = 10;
   /**
    * Length and amplifier of the slowness after a rough landing.
    */
   private static final int BAD_LAND_SLOW_TICKS = 50;
   private static final int BAD_LAND_SLOW_AMPLIFIER = 0;

   /**
    * Sets velocity directly, records the grace window and resets crouch tracking; onFall and
    * trackLeapCrouch finish the job.
    */
   private static boolean leap(ServerPlayer p, boolean strong) {
      Vec3 look = p.m_20154_();
      Vec3 flat = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
      // A look straight up or down has no horizontal part, so a constant vector is used instead of
      // normalising a zero vector.
      flat = flat.m_82556_() < 1.0E-4D ? Vec3.f_82478_ : flat.m_82541_();
      double forward = strong ? LEAP_FORWARD_ORIGINAL : LEAP_FORWARD_NORMAL;
      double up = strong ? LEAP_UP_ORIGINAL : LEAP_UP_NORMAL;
      // Vertical speed is fixed regardless of pitch; only the horizontal part follows the look
      // direction.
      p.m_20334_(flat.f_82479_ * forward, up, flat.f_82481_ * forward);
      p.f_19864_ = true;
      // Clears fall distance gathered before the jump so it cannot add to the landing.
      p.f_19789_ = 0.0F;
      // Grace ends 120 ticks from now; onFall checks this expiry.
      leapGrace.put(p.m_20148_(), p.m_20194_().m_129921_() + (long) LEAP_LANDING_GRACE);
      // Seeds the sneak state so a crouch held since cast time is not read as a new press.
      leapWasSneaking.put(p.m_20148_(), p.m_6144_());
      // Drops a press left over from an earlier leap.
      leapCrouchTick.remove(p.m_20148_());
      ServerLevel level = p.m_284548_();
      level.m_8767_(ParticleTypes.f_123796_, p.m_20185_(), p.m_20186_() + 0.1D, p.m_20189_(), 12, 0.3D, 0.05D, 0.3D, 0.05D);
      sound(level, p, SoundEvents.f_12230_, 1.0F, 0.7F);
      playAnimation(p, LEAP_ANIMATION);
      return true;
   }

   private static final String LEAP_ANIMATION = "animation.super_leap.new";

   /**
    * Cancels fall damage for a leap landing inside the grace window and grades the landing by the
    * last crouch press.
    */
   @SubscribeEvent
   public static void onFall(LivingFallEvent event) {
      // Only server players leap, so other entities are ignored.
      if (!(event.getEntity() instanceof ServerPlayer p)) return;
      Long until = leapGrace.get(p.m_20148_());
      // No grace entry means an ordinary fall.
      if (until == null) return;
      MinecraftServer server = p.m_20194_();
      if (server == null) return;
      long now = server.m_129921_();
      // Same stale-value guard as the Super Punch hook above.
      if (now > until || (until - now) > (long) LEAP_LANDING_GRACE + 40L) {
         // Expired or stale windows are cleared here and the fall keeps its normal damage.
         leapGrace.remove(p.m_20148_());
         return;
      }
      // Zero distance and zero multiplier together remove the fall damage for this landing.
      event.setDistance(0.0F);
      event.setDamageMultiplier(0.0F);
      leapGrace.remove(p.m_20148_());
      // Reading and removing at once resets crouch tracking for the next leap.
      Long pressed = leapCrouchTick.remove(p.m_20148_());
      leapWasSneaking.remove(p.m_20148_());
      // Clean landing: a crouch started during the leap no more than PERFECT_LAND_WINDOW ticks ago.
      boolean perfect = pressed != null && now >= pressed && (now - pressed) <= (long) PERFECT_LAND_WINDOW;
      if (perfect) {
         playAnimation(p, LEAP_LAND_ANIMATION);
         p.m_5661_(Component.m_237113_("\u00a75Perfect landing."), true);
      } else {
         // Slowness at amplifier 0 for 50 ticks, shown with an icon but without particles.
         p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, BAD_LAND_SLOW_TICKS, BAD_LAND_SLOW_AMPLIFIER, false, false, true));
         p.m_5661_(Component.m_237113_("\u00a78Rough landing \u2014 crouch just before you land."), true);
      }
   }

   private static final String LEAP_LAND_ANIMATION = "animation.super_land.new";

   /** Crouch presses are only recorded INSIDE the grace window, and sneaking at cast time
    *  doesn't count as a press. */
   private static void trackLeapCrouch(ServerPlayer sp, long now) {
      // Called from onPlayerTick while any leap grace exists; players without an entry have
      // leftover crouch state removed.
      UUID id = sp.m_20148_();
      if (!leapGrace.containsKey(id)) {
         if (!leapWasSneaking.isEmpty()) leapWasSneaking.remove(id);
         if (!leapCrouchTick.isEmpty()) leapCrouchTick.remove(id);
         return;
      }
      // Edge detection: storing the new state returns the old one, so a press is logged only on a
      // not-sneaking to sneaking change.
      boolean sneaking = sp.m_6144_();
      Boolean was = leapWasSneaking.put(id, sneaking);
      if (sneaking && (was == null || !was)) {
         // A later press overwrites an earlier one, so onFall grades against the most recent
         // crouch.
         leapCrouchTick.put(id, now);
      }
   }

   /**
    * Ticks the victim stays compelled and waiting for an order, before skill multipliers.
    */
   private static final int COMPULSION_WINDOW_NORMAL = 160;
   /**
    * Originals hold the compulsion nearly twice as long.
    */
   private static final int COMPULSION_WINDOW_STRONG = 300;

   /**
    * Opens a window during which the caster's next chat sentence is read as orders for this
    * victim; onChat and giveOrder consume it.
    */
   private static boolean compulsion(ServerPlayer p, boolean strong) {
      // Reach is 12 blocks, 24 for Originals.
      LivingEntity t = targetInSight(p, strong ? 24.0D : 12.0D);
      if (t == null) {
         fail(p, "Look into someone's eyes to compel them.");
         return false;
      }
      // Vampire players and vampire mobs can be compelled only by an Original.
      if (isVampireLike(t) && !strong) {
         fail(p, "Only an Original can compel another vampire.");
         return false;
      }
      // Vervain blocks the compulsion, but the cast is still spent.
      if (hasVervain(t)) {
         fail(p, "Vervain! They resist your compulsion.");
         if (t instanceof ServerPlayer victim)
            victim.m_213846_(Component.m_237113_("\u00a7aThe vervain burns \u2014 you shake off a vampire's compulsion."));
         return true;
      }
      // The window length is scaled by the skill-tree multiplier: 160 ticks times 1.5 gives 240.
      long now = p.m_20194_().m_129921_();
      // Skill-tree upgrades widen the order window.
      int dur = (int)Math.round((strong ? COMPULSION_WINDOW_STRONG : COMPULSION_WINDOW_NORMAL) * VampireSkillSystem.compelWindowMultiplier(p));
      // Heavy slowness and weakness while waiting for an order.
      t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, dur, 6, false, false));
      t.m_7292_(new MobEffectInstance(MobEffects.f_19613_, dur, 2, false, false));
      // Mobs lose their current target and are barred from picking a new one until the window
      // ends.
      if (t instanceof Mob m) {
         m.m_6710_(null);
         compelled.put(m.m_20148_(), now + (long) dur);
      }
      // A fresh compulsion cancels whatever order they were still carrying out.
      activeOrders.remove(t.m_20148_());
      // One pending compulsion per victim; a second vampire compelling the same victim replaces
      // the first entry.
      compulsions.put(t.m_20148_(), new Compulsion(p.m_20148_(), now + (long) dur));
      // Feeds a skill-tree counter; refused and vervain-blocked casts return before this line and
      // do not count.
      VampireSkillSystem.addCounter(p, "compulsions", 1);
      ServerLevel level = p.m_284548_();
      level.m_8767_(ParticleTypes.f_123809_, t.m_20185_(), t.m_20188_(), t.m_20189_(), 30, 0.4D, 0.5D, 0.4D, 0.5D);
      sound(level, p, SoundEvents.f_11851_, 0.8F, 0.8F);
      playAnimation(p, COMPULSION_ANIMATION);
      p.m_5661_(Component.m_237113_("\u00a75\"Look at me.\" \u00a77" + t.m_5446_().getString() + " is compelled \u2014 \u00a7fgive an order in chat\u00a77!"), true);
      // List example orders; several can be combined in one sentence.
      p.m_213846_(Component.m_237113_(
            "\u00a78Try: \u00a77don't be scared\u00a78, \u00a77stay still\u00a78, \u00a77let me drink"
            + "\u00a78, \u00a77forget this\u00a78, \u00a77tell me the truth\u00a78, \u00a77follow me"
            + "\u00a78, \u00a77go to sleep\u00a78, \u00a77drop your weapon\u00a78, \u00a77give me your sword"
            + "\u00a78, \u00a77run away\u00a78, \u00a77jump\u00a78, \u00a77stake yourself\u00a78... \u00a7fYou can combine them in one sentence."));
      // Player victims get a chat line so they know why they are slowed.
      if (t instanceof ServerPlayer victim)
         victim.m_213846_(Component.m_237113_("\u00a75You meet a vampire's eyes... and your will slips away."));
      return true;
   }

   /**
    * Range 3 blocks (4 for Originals). Players are knocked out with effects, small non-boss mobs
    * are killed outright, and anything else takes flat damage.
    */
   private static boolean neckSnap(ServerPlayer p, boolean strong) {
      LivingEntity t = targetInSight(p, strong ? 4.0D : 3.0D);
      if (t == null) {
         fail(p, "No one within reach to snap.");
         return false;
      }
      ServerLevel level = p.m_284548_();
      sound(level, p, SoundEvents.f_11708_, 1.5F, 0.6F);
      level.m_8767_(ParticleTypes.f_123797_, t.m_20185_(), t.m_20188_(), t.m_20189_(), 12, 0.2D, 0.2D, 0.2D, 0.2D);
      playAnimation(p, NECK_SNAP_ANIMATION);
      if (t instanceof ServerPlayer victim) {
         // Knocked out cold: vampires recover faster, Originals fastest.
         int ticks;
         // Knockout length in ticks: 80 for an Original victim, 160 for other vampires, 240 for
         // humans.
         if (isVampireSide(victim)) ticks = isOriginalSide(victim) ? 80 : 160;
         else ticks = 240;
         // Blindness plus three other effects at fixed amplifiers, all without particles, for the
         // same knockout length.
         victim.m_7292_(new MobEffectInstance(MobEffects.f_19610_, ticks, 0, false, false));
         victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, ticks, 6, false, false));
         victim.m_7292_(new MobEffectInstance(MobEffects.f_19599_, ticks, 4, false, false));
         victim.m_7292_(new MobEffectInstance(MobEffects.f_19613_, ticks, 3, false, false));
         victim.m_213846_(Component.m_237113_("\u00a78" + p.m_5446_().getString() + " snaps your neck. Everything goes dark..."));
         p.m_5661_(Component.m_237113_("\u00a74You snap " + victim.m_5446_().getString() + "'s neck."), true);
      } else if (!t.m_6095_().m_204039_(Tags.EntityTypes.BOSSES) && t.m_21233_() <= (strong ? 120.0F : 40.0F)) {
         // Damage far above max health: a 20-health mob takes 220.
         t.m_6469_(dmg(p), t.m_21233_() * 10.0F + 20.0F);
         p.m_5661_(Component.m_237113_("\u00a74*snap*"), true);
      } else {
         // Larger mobs and bosses take 6 damage, or 12 from an Original.
         t.m_6469_(dmg(p), strong ? 12.0F : 6.0F);
         p.m_5661_(Component.m_237113_("\u00a76It's too strong to snap \u2014 but you hurt it."), true);
      }
      return true;
   }

   private static final String NECK_SNAP_ANIMATION = null;

   // =====================================================================
   // THROW — grab and carry. Cast to lift (held up to 5s / 8s strong, moved with you), then
   // punch to hurl.
   // =====================================================================

   private static final int HOLD_TICKS_NORMAL = 100;
   /**
    * Hold lengths in ticks: 100 normally, 160 for Originals; tickHolding also uses 160 plus 40 as
    * its stale limit.
    */
   private static final int HOLD_TICKS_STRONG = 160;
   /**
    * The hold animation is re-sent every 16 ticks while carrying.
    */
   private static final int HOLD_ANIM_REPLAY = 16;
   /**
    * A punch within 5 ticks of the grab is ignored, so the click that cast THROW does not also
    * release it.
    */
   private static final int THROW_PUNCH_DELAY = 5;
   /**
    * Extra height above the caster's head used in the carrier-size calculation.
    */
   private static final double HOLD_LIFT = 0.1D;
   private static final String THROW_HOLD_ANIMATION = "animation.hold.new";
   private static final String THROW_ANIMATION = "animation.throw.new";

   /** A live carry: the held entity, the invisible carrier riding the caster, and when the hold ends. */
   private static final class Holding {
      /**
       * target and carrier are entity UUIDs looked up each tick; endTick is the absolute release
       * tick.
       */
      final UUID target;
      final UUID carrier;
      final long endTick;
      final long pickedAt; // grab tick, so the cast click can't immediately throw
      /**
       * Next tick at which the hold animation plays again; starting at 0 makes the first
       * tickHolding pass play it.
       */
      long nextAnim = 0L;

      Holding(UUID target, UUID carrier, long endTick, long pickedAt) {
         this.target = target;
         this.carrier = carrier;
         this.endTick = endTick;
         this.pickedAt = pickedAt;
      }
   }

   /** Starts an ability's cooldown outside cast(); THROW uses it on release. */
   private static void startCooldown(ServerPlayer p, VampireAbilitySystem.Ability a) {
      // Applies the same formula as cast() (strength-scaled cooldown times the skill multiplier,
      // at least 20 ticks), so a release costs what a normal cast would.
      MinecraftServer server = p.m_20194_();
      if (server == null) return;
      boolean strong = isOriginalSide(p);
      // A normal THROW with multiplier 1.0 costs 200 ticks; an Original pays 120.
      long cd = Math.max(20L, Math.round((double) a.cooldownFor(strong) * VampireSkillSystem.cooldownMultiplier(p)));
      cooldowns.computeIfAbsent(p.m_20148_(), k -> new HashMap<>()).put(a.key, server.m_129921_() + cd);
   }

   /**
    * Builds a three-entity stack (caster, invisible carrier, target) and records it in holding and
    * heldBy; tickHolding maintains the stack and throwHeld or dropHeld takes it apart.
    */
   private static boolean grabTarget(ServerPlayer p, boolean strong) {
      // Reach is 4 blocks, 6 for Originals.
      LivingEntity t = targetInSight(p, strong ? 6.0D : 4.0D);
      if (t == null) { fail(p, "Nothing within reach to lift."); return false; }
      if (t.m_6095_().m_204039_(Tags.EntityTypes.BOSSES)) { fail(p, nameOf(t) + " is too powerful to lift."); return false; }
      // A target can be held by one caster at a time.
      if (heldBy.containsKey(t.m_20148_())) { fail(p, "Someone already has hold of them."); return false; }
      if (p.m_20160_()) { fail(p, "You already have something on your shoulders."); return false; }

      MinecraftServer server = p.m_20194_();
      ServerLevel level = p.m_284548_();
      // Start tick stored as pickedAt and used for endTick.
      long now = server.m_129921_();
      int dur = strong ? HOLD_TICKS_STRONG : HOLD_TICKS_NORMAL;

      // The target rides an invisible carrier entity, which in turn rides the caster. The
      // carrier's height is sized so the target ends up just above the caster's head.
      Entity carrier = EntityType.f_271243_.m_20615_(level);
      // Creation can fail, in which case nothing has been spawned or recorded yet.
      if (carrier == null) { fail(p, "You can't get a grip."); return false; }
      // For a 1.8-tall caster this gives 1.8 + 0.1 − 1.35 = 0.55, minus the target's own m_6049_
      // value.
      double wantedOffset = p.m_20206_() + HOLD_LIFT - p.m_20206_() * 0.75D - t.m_6049_();
      CompoundTag carrierTag = new CompoundTag();
      carrierTag.m_128350_("width", 0.3F);
      // Divided by 0.75 and floored at 0.02: an offset of 0.55 becomes a height of about 0.733.
      carrierTag.m_128350_("height", (float)Math.max(0.02D, wantedOffset / 0.75D));
      carrier.m_20258_(carrierTag);
      // Tagging marks the entity as a carrier so onCarrierJoin can recognise it.
      carrier.m_20049_(CARRIER_TAG);
      carrier.m_20331_(true);
      carrier.m_20225_(true);
      // Starts at the caster's feet, facing the caster's yaw.
      carrier.m_7678_(p.m_20185_(), p.m_20186_(), p.m_20189_(), p.m_146908_(), 0.0F);
      // Registered before spawning so onCarrierJoin accepts this tagged entity when it joins the
      // level.
      carriers.add(carrier.m_20148_());
      // The carrier enters the world here, before either mount is attempted.
      level.m_7967_(carrier);

      // First mount: the carrier rides the caster. On failure the carrier is unregistered and
      // discarded again.
      if (!carrier.m_7998_(p, true)) {
         carriers.remove(carrier.m_20148_());
         carrier.m_146870_();
         fail(p, "You can't get a grip.");
         return false;
      }
      // Second mount: the target rides the carrier. The carrier already rides the caster, so its
      // dismount runs with allowDismount raised.
      if (!t.m_7998_(carrier, true)) {
         allowDismount = true;
         try { carrier.m_8127_(); carrier.m_146870_(); } finally { allowDismount = false; }
         carriers.remove(carrier.m_20148_());
         fail(p, "They slip out of your grip.");
         return false;
      }

      // Hold ends dur ticks from now; pickedAt feeds the punch delay in punchThrow.
      holding.put(p.m_20148_(), new Holding(t.m_20148_(), carrier.m_20148_(), now + dur, now));
      // Reverse entry, kept in step with holding.
      heldBy.put(t.m_20148_(), p.m_20148_());
      // The caster's own client is told about its passenger right away.
      syncPassengers(p);
      // Re-send the passenger list shortly after, once the client knows the carrier.
      schedule(server, 2, () -> { if (holding.containsKey(p.m_20148_())) syncPassengers(p); });
      // Weakness at amplifier 4 for the hold plus 20 ticks, so the target stays weakened slightly
      // past a full-length carry; clearHold removes it on release.
      t.m_7292_(new MobEffectInstance(MobEffects.f_19613_, dur + 20, 4, false, false));
      // Held mobs lose their target and path and are barred from retargeting for the same span.
      if (t instanceof Mob m) { m.m_6710_(null); m.m_21573_().m_26573_(); compelled.put(m.m_20148_(), now + dur + 20L); }

      level.m_8767_(ParticleTypes.f_123759_, t.m_20185_(), t.m_20186_() + 0.3D, t.m_20189_(), 8, 0.3D, 0.1D, 0.3D, 0.03D);
      sound(level, p, SoundEvents.f_12314_, 1.0F, 0.6F);
      playAnimation(p, THROW_HOLD_ANIMATION);
      p.m_5661_(Component.m_237113_("\u00a74You lift " + nameOf(t) + " overhead \u00a77\u2014 punch to throw!"), true);
      // tell() only reaches player targets; mobs get nothing.
      tell(t, "\u00a78" + p.m_5446_().getString() + " seizes you and lifts you off the ground!");
      // Cooldown starts on release (in throwHeld), not here.
      return true;
   }

   /** Release the carry and fling the target along the caster's look direction. */
   private static void throwHeld(ServerPlayer p, boolean strong) {
      // Reached from cast() (recasting THROW) or punchThrow; clearHold takes the stack apart
      // before the target is launched.
      MinecraftServer server = p.m_20194_();
      if (server == null) return;
      // Detaches first so the target is free to move when the velocity is applied.
      LivingEntity t = clearHold(server, p.m_20148_());
      // Charged even when the target turns out to be gone, so a failed release still costs the
      // cooldown.
      startCooldown(p, VampireAbilitySystem.Ability.THROW); // cooldown pays for the throw, not the grab
      if (t == null || !t.m_6084_()) { fail(p, "They slipped away."); return; }
      t.f_19789_ = 0.0F; // reset fall distance
      // A token 2 damage credited to the thrower.
      t.m_6469_(dmg(p), 2.0F);
      // Look direction at a fixed speed, plus an upward kick.
      Vec3 look = p.m_20154_();
      // Look direction scaled by speed with an extra 0.5 upward: looking level east as an Original
      // gives (3.0, 0.5, 0); looking down keeps the vertical part at 0.5.
      double speed = strong ? 3.0D : 1.8D;
      Vec3 vel = new Vec3(look.f_82479_ * speed, Math.max(look.f_82480_ * speed, 0.0D) + 0.5D, look.f_82481_ * speed);
      // Applied one tick later, after the dismount has gone through, and skipped if the target
      // died.
      schedule(server, 1, () -> { if (!t.m_6084_()) return; t.m_20256_(vel); t.f_19864_ = true; });
      ServerLevel level = p.m_284548_();
      level.m_8767_(ParticleTypes.f_123759_, t.m_20185_(), t.m_20186_() + 0.5D, t.m_20189_(), 10, 0.3D, 0.3D, 0.3D, 0.05D);
      sound(level, p, SoundEvents.f_12314_, 1.0F, 0.6F);
      playAnimation(p, THROW_ANIMATION);
      p.m_5661_(Component.m_237113_("\u00a74You hurl " + nameOf(t) + "!"), true);
   }

   /** Punching while carrying throws, but not within THROW_PUNCH_DELAY ticks of the grab. */
   private static boolean punchThrow(ServerPlayer p) {
      // No active hold means the punch is an ordinary one.
      VampireAbilitySystem.Holding h = holding.get(p.m_20148_());
      if (h == null) return false;
      MinecraftServer server = p.m_20194_();
      if (server == null) return false;
      // With pickedAt at tick 500, punches at 500–504 are ignored and one at 505 throws.
      if (server.m_129921_() - h.pickedAt < (long) THROW_PUNCH_DELAY) return false; // this is the grabbing click
      throwHeld(p, isOriginalSide(p));
      return true;
   }

   /** Detach everything. Returns the carried entity (still in the world, for the caller). */
   private static LivingEntity clearHold(MinecraftServer server, UUID casterId) {
      // Removing the map entries first means hooks checking heldBy already treat the target as
      // free during the dismounts below.
      VampireAbilitySystem.Holding h = holding.remove(casterId);
      if (h == null) return null;
      heldBy.remove(h.target);
      // The mob may pick targets again straight away.
      compelled.remove(h.target);
      // May be null if the target unloaded or logged out; the carrier is still cleaned up.
      LivingEntity t = findLiving(server, h.target);
      // Let onHeldDismount allow these dismounts.
      allowDismount = true;
      try {
         // Dismounts the target only if it is still riding this hold's carrier.
         if (t != null && t.m_20202_() != null && t.m_20202_().m_20148_().equals(h.carrier)) t.m_8127_();
         Entity carrier = findEntity(server, h.carrier);
         // The carrier leaves the caster and is discarded.
         if (carrier != null) { carrier.m_8127_(); carrier.m_146870_(); }
      } finally {
         allowDismount = false;
      }
      // The UUID is dropped from the session set, so an entity reappearing with this tag would be
      // refused.
      carriers.remove(h.carrier);
      // The caster may have logged out; their passenger list is only re-sent if online.
      ServerPlayer casterNow = server.m_6846_().m_11259_(casterId);
      if (casterNow != null) syncPassengers(casterNow);
      // Remove the weakness applied by the hold.
      if (t != null) t.m_21195_(MobEffects.f_19613_);
      return t;
   }

   /** Put the carried entity down without a throw and start THROW's cooldown. */
   private static void dropHeld(MinecraftServer server, UUID casterId, String why) {
      // Used for timeouts, broken stacks and logouts; the target lands without a throw and THROW's
      // cooldown starts if the caster is online.
      LivingEntity t = clearHold(server, casterId);
      // Clears fall distance so being put down does not hurt.
      if (t != null) t.f_19789_ = 0.0F; // a set-down, not a fall: no fall damage
      ServerPlayer caster = server.m_6846_().m_11259_(casterId);
      if (caster != null) {
         startCooldown(caster, VampireAbilitySystem.Ability.THROW);
         if (why != null) caster.m_5661_(Component.m_237113_(why), true);
      }
   }

   /** Sends the caster their own passenger list so their client shows the carry state. */
   private static void syncPassengers(ServerPlayer caster) {
      // Skipped when the player's f_8906_ is null.
      if (caster.f_8906_ != null) caster.f_8906_.m_9829_(new ClientboundSetPassengersPacket(caster));
   }

   /**
    * Searches every level in turn and returns the first match, or null when the entity is not
    * loaded anywhere.
    */
   private static Entity findEntity(MinecraftServer server, UUID id) {
      for (net.minecraft.server.level.ServerLevel lvl : server.m_129785_()) {
         Entity e = lvl.m_8791_(id);
         if (e != null) return e;
      }
      return null;
   }

   /**
    * Checks each hold every server tick: drops broken or expired ones, re-stacks disturbed ones
    * and keeps the target's state and animation in step.
    */
   private static void tickHolding(MinecraftServer server, long now) {
      // Iterates a copy, because dropHeld removes entries from holding during the loop.
      for (Map.Entry<UUID, VampireAbilitySystem.Holding> e : new ArrayList<>(holding.entrySet())) {
         UUID casterId = e.getKey();
         VampireAbilitySystem.Holding h = e.getValue();
         ServerPlayer caster = server.m_6846_().m_11259_(casterId);
         LivingEntity t = findLiving(server, h.target);
         // The hold ends quietly if either party is gone, not alive, or in different levels.
         if (caster == null || !caster.m_6084_() || t == null || !t.m_6084_()
               || caster.m_9236_() != t.m_9236_()) {
            dropHeld(server, casterId, null);
            continue;
         }
         // Ends the hold on time, or when endTick sits more than 200 ticks ahead (stale).
         if (now >= h.endTick || h.endTick - now > (long) HOLD_TICKS_STRONG + 40L) {
            dropHeld(server, casterId, "\u00a77You let " + nameOf(t) + " go.");
            continue;
         }
         // A vanished carrier releases the target with a message.
         Entity carrier = findEntity(server, h.carrier);
         if (carrier == null || !carrier.m_6084_()) {
            dropHeld(server, casterId, "\u00a77You lose your grip on " + nameOf(t) + ".");
            continue;
         }
         // Re-stack the carry if something knocked it apart.
         if (carrier.m_20202_() != caster) carrier.m_7998_(caster, true);
         // Mounts are re-applied when something has split the stack.
         if (t.m_20202_() != carrier) t.m_7998_(carrier, true);
         // Every 5 ticks the caster's client is re-sent the passenger list in case an earlier
         // update was missed.
         if (now % 5L == 0L) syncPassengers(caster);
         // Cleared every tick, so the target carries no fall distance out of the hold.
         t.f_19789_ = 0.0F;
         // Non-player targets face the caster's direction.
         if (!(t instanceof ServerPlayer)) {
            // Yaw, head yaw and body yaw are all matched to the caster so the mob faces the same
            // way.
            t.m_146922_(caster.m_146908_());
            t.m_5616_(caster.m_146908_());
            t.f_20883_ = caster.m_146908_();
         }
         // Replay the hold animation while carrying.
         if (now >= h.nextAnim) {
            playAnimation(caster, THROW_HOLD_ANIMATION);
            h.nextAnim = now + HOLD_ANIM_REPLAY;
         }
      }
   }

   /** Held entities can only be dismounted through {@link #clearHold}. */
   @SubscribeEvent
   public static void onHeldDismount(EntityMountEvent event) {
      // Lets deliberate dismounts through (allowDismount) and ignores mount events.
      if (!event.isDismounting() || allowDismount) return;
      Entity e = event.getEntityMounting();
      // Client-side events and removed entities are ignored so despawns and unloads still detach
      // normally.
      if (e.m_9236_().f_46443_ || e.m_213877_()) return;
      // A removed vehicle also lets its rider go.
      if (event.getEntityBeingMounted() != null && event.getEntityBeingMounted().m_213877_()) return;
      // Cancels any other dismount by a held entity.
      if (heldBy.containsKey(e.m_20148_())) event.setCanceled(true);
   }

   /** Held entities take no in-wall suffocation damage while carried. */
   @SubscribeEvent
   public static void onHeldWallDamage(LivingAttackEvent event) {
      // Quick exit when nobody is held, since this runs for every attack event.
      if (heldBy.isEmpty()) return;
      LivingEntity v = event.getEntity();
      if (v.m_9236_().f_46443_) return;
      if (!heldBy.containsKey(v.m_20148_())) return;
      if (event.getSource().m_276093_(DamageTypes.f_268612_)) event.setCanceled(true);
   }

   /** Refuses any tagged carrier that wasn't spawned this session (e.g. one saved in the world). */
   @SubscribeEvent
   public static void onCarrierJoin(EntityJoinLevelEvent event) {
      // Client-level joins are ignored; the check only applies on the server.
      if (event.getLevel().m_5776_()) return;
      Entity ce = event.getEntity();
      // A tagged entity that this session did not spawn is refused, so a carrier left over in
      // saved data never enters the world.
      if (ce.m_19880_().contains(CARRIER_TAG) && !carriers.contains(ce.m_20148_())) {
         event.setCanceled(true);
      }
   }

   /** Hitting an entity while carrying someone throws them instead. */
   @SubscribeEvent
   public static void onPunchEntity(AttackEntityEvent event) {
      // The attack is cancelled even during the 5-tick grab delay, so a carrying player's clicks
      // never land as hits.
      if (!(event.getEntity() instanceof ServerPlayer sp) || !holding.containsKey(sp.m_20148_())) return;
      punchThrow(sp);
      event.setCanceled(true); // don't also hit whatever was clicked
   }

   /** Hitting a block while carrying someone throws them instead. */
   @SubscribeEvent
   public static void onPunchBlock(PlayerInteractEvent.LeftClickBlock event) {
      // Same as onPunchEntity for block clicks: throw if allowed, and cancel the block
      // interaction.
      if (!(event.getEntity() instanceof ServerPlayer sp) || !holding.containsKey(sp.m_20148_())) return;
      punchThrow(sp);
      event.setCanceled(true);
   }

   /** Punching the air only fires on the client, so a vampire's client asks the server to throw. */
   @SubscribeEvent
   public static void onPunchAir(PlayerInteractEvent.LeftClickEmpty event) {
      // Only runs on the client; the server decides in punchThrow whether a throw happens.
      if (!event.getLevel().m_5776_()) return;
      // Non-vampire clients send nothing; the flag comes from the last FlagPacket.
      if (!ClientVampireFlag.isVampire) return;
      if (FLAGS == null) return;
      FLAGS.sendToServer(new ThrowPacket());
   }

   // =====================================================================
   // Senses, tracking, healing and self-buffs
   // =====================================================================

   private static final int SENSES_TICKS_NORMAL = 400;
   private static final int SENSES_TICKS_STRONG = 800;
   /**
    * The server refreshes the client's entity list every 10 ticks while the vision lasts.
    */
   private static final int SENSES_SYNC_TICKS = 10;
   /**
    * At most 96 entities per list, nearest first.
    */
   private static final int SENSES_MAX_ENTRIES = 96;
   /**
    * RGB triples in 0–1 used as heart colours by type code.
    */
   private static final float[] SENSES_COLOR_LIVING = {1.0F, 0.1F, 0.1F};
   private static final float[] SENSES_COLOR_UNDEAD = {0.2F, 1.0F, 0.25F};
   private static final float[] SENSES_COLOR_VAMPIRE = {0.65F, 0.67F, 0.72F};
   /**
    * Heart size is entity width times 0.35, clamped between the two values below.
    */
   private static final float SENSES_HEART_SCALE = 0.35F;
   private static final float SENSES_HEART_MIN_SIZE = 0.16F;
   private static final float SENSES_HEART_MAX_SIZE = 0.55F;
   /**
    * Hearts sit at 65% of the entity's height above its feet.
    */
   private static final float SENSES_HEART_HEIGHT = 0.65F;
   /**
    * Line width used for heart outlines after the rings are drawn.
    */
   private static final float SENSES_LINE_WIDTH = 2.5F;

   /**
    * Gives a vision effect, starts the synced heart list for the client and reports heartbeats in
    * chat; tickSenses keeps the list fresh until endTick.
    */
   private static boolean senses(ServerPlayer p, boolean strong) {
      // Range is 32 blocks (64 for Originals) times the skill multiplier: 1.5 gives 48.
      double r = (strong ? 64 : 32) * VampireSkillSystem.sensesRangeMultiplier(p);
      ServerLevel level = p.m_284548_();
      int beats = 0;
      LivingEntity nearest = null;
      double nearestD = Double.MAX_VALUE;
      boolean silence = false;
      // The box query is a cube; the squared-distance test trims it to a sphere of radius r.
      for (LivingEntity e : level.m_6443_(LivingEntity.class, p.m_20191_().m_82400_(r),
            x -> valid(p, x) && x.m_20280_(p) <= r * r)) {
         // Vampires have no heartbeat; undead are skipped.
         if (isVampireLike(e)) { silence = true; continue; }
         // Undead count neither as heartbeats nor as silence.
         if (e.m_6336_() == MobType.f_21641_) continue;
         beats++;
         // Squared distance, compared without a square root; the chat line takes the root only
         // once.
         double d = e.m_20280_(p);
         if (d < nearestD) { nearestD = d; nearest = e; }
      }
      int dur = strong ? SENSES_TICKS_STRONG : SENSES_TICKS_NORMAL;
      // The effect lasts exactly as long as the heart vision, with no particles or icon.
      p.m_7292_(new MobEffectInstance(MobEffects.f_19611_, dur, 0, false, false, false));
      sound(level, p, SoundEvents.f_12620_, 0.6F, 1.4F);
      playAnimation(p, SENSES_ANIMATION);
      long now = p.m_20194_().m_129921_();
      // Stored so tickSenses can refresh at the same radius until endTick.
      sensesActive.put(p.m_20148_(), new SensesState(now + dur, r));
      // The first list is sent at once rather than on the next 10-tick refresh.
      sendSensesList(p, r, dur);
      if (beats > 0 && nearest != null) {
         p.m_213846_(Component.m_237113_("\u00a75You hear \u00a7f" + beats + " \u00a75heartbeat"
               + (beats == 1 ? "" : "s") + " nearby. The closest is about \u00a7f" + (int) Math.sqrt(nearestD)
               + " blocks \u00a75to the \u00a7f"
               + compass(nearest.m_20185_() - p.m_20185_(), nearest.m_20189_() - p.m_20189_()) + "\u00a75."));
      } else {
         p.m_213846_(Component.m_237113_("\u00a75You hear no heartbeats nearby."));
      }
      if (silence)
         p.m_213846_(Component.m_237113_("\u00a78...and somewhere close, a silence where a heartbeat should be."));
      return true;
   }

   /** Heart color type: 0 living, 1 undead, 2 vampire. */
   private static byte sensesType(LivingEntity e) {
      // Checked in this order, so a vampire player is type 2 whatever its mob type.
      if (isVampireLike(e)) return 2;
      if (e.m_6336_() == MobType.f_21641_) return 1;
      return 0;
   }

   /** Sends the sensing player the nearest entities in range; remaining <= 0 turns the vision off. */
   private static void sendSensesList(ServerPlayer p, double r, int remaining) {
      // No channel means no vision on the client; the server state is left as is.
      if (FLAGS == null) return;
      if (remaining <= 0) {
         // Empty arrays with duration 0 tell the client to switch the vision off.
         FLAGS.send(PacketDistributor.PLAYER.with(() -> p), new SensesPacket(new int[0], new byte[0], 0));
         return;
      }
      // Same cube-then-sphere filter as senses(), re-run so the list follows moving entities.
      List<LivingEntity> found = p.m_284548_().m_6443_(LivingEntity.class, p.m_20191_().m_82400_(r),
            x -> valid(p, x) && x.m_20280_(p) <= r * r);
      // Nearest first, so the cap keeps the closest entities.
      found.sort(Comparator.comparingDouble(x -> x.m_20280_(p)));
      // A list of 150 entities is cut to 96.
      int n = Math.min(found.size(), SENSES_MAX_ENTRIES);
      int[] ids = new int[n];
      byte[] types = new byte[n];
      for (int i = 0; i < n; i++) {
         LivingEntity e = found.get(i);
         ids[i] = e.m_19879_();
         types[i] = sensesType(e);
      }
      // Remaining ticks travel with the list so the client recomputes its expiry on each refresh.
      FLAGS.send(PacketDistributor.PLAYER.with(() -> p), new SensesPacket(ids, types, remaining));
   }

   /**
    * Runs every server tick while anyone is sensing; refreshes on 10-tick boundaries and switches
    * the vision off when it ends.
    */
   private static void tickSenses(MinecraftServer server, long now) {
      for (Map.Entry<UUID, SensesState> e : new ArrayList<>(sensesActive.entrySet())) {
         UUID id = e.getKey();
         SensesState s = e.getValue();
         ServerPlayer p = server.m_6846_().m_11259_(id);
         // Offline players are dropped without a packet.
         if (p == null) { sensesActive.remove(id); continue; }
         // Still active means before endTick, not more than 840 ticks ahead, and the player alive.
         if (now < s.endTick && s.endTick - now <= (long) SENSES_TICKS_STRONG + 40L && p.m_6084_()) {
            // Refreshes only when the server tick is a multiple of 10; at tick 1230 with endTick
            // 1500 it sends 270 remaining ticks.
            if (now % SENSES_SYNC_TICKS == 0L) sendSensesList(p, s.radius, (int)(s.endTick - now));
            continue;
         }
         // Ending, stale or dead: the entry is removed and the client told to switch off.
         sensesActive.remove(id);
         sendSensesList(p, s.radius, 0);
      }
   }

   /**
    * Searches players in the caster's own level only, range 250 blocks (600 for Originals) times
    * the skill multiplier.
    */
   private static boolean track(ServerPlayer p, boolean strong) {
      double max = (strong ? 600 : 250) * VampireSkillSystem.sensesRangeMultiplier(p);
      ServerPlayer best = null;
      double bestD = Double.MAX_VALUE;
      for (ServerPlayer o : p.m_284548_().m_6907_()) {
         // Self and spectators are skipped.
         if (o == p || o.m_5833_()) continue;
         double d = o.m_20280_(p);
         if (d < bestD) { bestD = d; best = o; }
      }
      // No player or the nearest too far counts as a failed cast with no cooldown; with max 250, a
      // player 260 blocks away is out of reach.
      if (best == null || Math.sqrt(bestD) > max) {
         fail(p, "You catch no scent on the wind.");
         return false;
      }
      p.m_213846_(Component.m_237113_("\u00a75You catch the scent of \u00a7f" + best.m_5446_().getString()
            + " \u00a75\u2014 about \u00a7f" + (int) Math.sqrt(bestD) + " blocks \u00a75to the \u00a7f"
            + compass(best.m_20185_() - p.m_20185_(), best.m_20189_() - p.m_20189_()) + "\u00a75."));
      sound(p.m_284548_(), p, SoundEvents.f_11951_, 1.0F, 0.7F);
      playAnimation(p, TRACK_ANIMATION);
      return true;
   }

   /**
    * Heals 4 (10 for Originals) at once, then opens a 120-tick regeneration buff ticking at the
    * interval regenInterval gives for level 2 or 3, and removes four effects.
    */
   private static boolean healing(ServerPlayer p, boolean strong) {
      p.m_5634_(strong ? 10.0F : 4.0F);
      // Buff name "vamp_healing" ties the regeneration to this cast's 120-tick duration.
      AttributeBuffs.Buff hb = AttributeBuffs.begin(p, "vamp_healing", 120);
      AttributeBuffs.regen(p, hb, 1.0F, AttributeBuffs.regenInterval(strong ? 3 : 2));
      p.m_21195_(MobEffects.f_19614_);
      p.m_21195_(MobEffects.f_19615_);
      p.m_21195_(MobEffects.f_19604_);
      p.m_21195_(MobEffects.f_19612_);
      ServerLevel level = p.m_284548_();
      level.m_8767_(ParticleTypes.f_123750_, p.m_20185_(), p.m_20186_() + 1.6D, p.m_20189_(), 5, 0.3D, 0.2D, 0.3D, 0.0D);
      sound(level, p, SoundEvents.f_12320_, 1.0F, 0.8F);
      playAnimation(p, HEALING_ANIMATION);
      p.m_5661_(Component.m_237113_("\u00a7cYour wounds knit shut."), true);
      return true;
   }

   /**
    * Heals a target in sight at the cost of the caster's own health and may start a player's
    * transformation window.
    */
   private static boolean healingBlood(ServerPlayer p, boolean strong) {
      // Any living target but yourself, tamed pets included.
      Predicate<LivingEntity> anyoneButMe = x -> x != p && x.m_6084_() && !x.m_5833_() && !(x instanceof ArmorStand);
      LivingEntity t = targetInSight(p, strong ? 6.0D : 4.0D, anyoneButMe);
      if (t == null) {
         fail(p, "Look at someone to give them your blood.");
         return false;
      }
      float cost = strong ? 1.0F : 3.0F;
      // A normal vampire at 4 health is refused (4 ≤ 3 + 1); at 4.5 the cast goes through and
      // leaves 1.5.
      if (p.m_21223_() <= cost + 1.0F) {
         fail(p, "You're too weak to give your blood.");
         return false;
      }
      // The cost is set directly as health, not dealt as damage.
      p.m_21153_(p.m_21223_() - cost);
      // Heals 8 (14 for Originals) and applies a 100-tick effect at amplifier 1.
      t.m_5634_(strong ? 14.0F : 8.0F);
      t.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 100, 1, false, false));
      t.m_21195_(MobEffects.f_19614_);
      t.m_21195_(MobEffects.f_19615_);
      t.m_21195_(MobEffects.f_19613_);
      // A mortal player now carries vampire blood; dying while it is active turns them.
      boolean transformationStarted = false;
      // Only mortal players can start turning; vampires and mobs just heal.
      if (t instanceof ServerPlayer tp && !isVampireSide(tp)) {
         VampireModVariables.PlayerVariables vars = tp.getCapability(
               VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
         // Skipped when the capability is missing, the player is in limbo, or blood is already
         // active, so a second dose does not restart the clock.
         if (vars != null && !vars.in_limbo && !VampireDeathHandler.isBloodActive(tp, vars)) {
            // Records the level time as the moment blood was consumed; VampireDeathHandler reads
            // it through isBloodActive.
            vars.blood_consumed_time = tp.m_284548_().m_46467_();
            vars.blood_surge_used = false;
            vars.syncPlayerVariables(tp);
            // Variables are synced to the player before this flag drives the extra messages.
            transformationStarted = true;
         }
      }
      ServerLevel level = p.m_284548_();
      level.m_8767_(ParticleTypes.f_123750_, t.m_20185_(), t.m_20186_() + t.m_20206_() + 0.2D, t.m_20189_(), 6, 0.3D, 0.2D, 0.3D, 0.0D);
      sound(level, p, SoundEvents.f_11911_, 1.0F, 1.2F);
      playAnimation(p, BLOOD_HEAL_ANIMATION);
      p.m_5661_(Component.m_237113_("\u00a7cYou give " + t.m_5446_().getString() + " your blood."), true);
      tell(t, "\u00a7cVampire blood floods your veins \u2014 your wounds close.");
      // Both sides learn that the transformation window has started.
      if (transformationStarted) {
         tell(t, "\u00a74A supernatural force coils through your veins. \u00a78If you die within a day, you will be transformed.");
         p.m_213846_(Component.m_237113_("\u00a78" + t.m_5446_().getString()
               + " now has your blood in their system. If they die within a day, they will turn."));
      }
      return true;
   }

   /**
    * 200-tick buff of strength and speed; Originals also regenerate, while normal vampires get a
    * weakness crash when it ends.
    */
   private static boolean bloodlust(ServerPlayer p, boolean strong) {
      int dur = 200;
      AttributeBuffs.Buff bl = AttributeBuffs.begin(p, "vamp_bloodlust", dur);
      AttributeBuffs.strength(p, bl, "vamp_bloodlust", strong ? 3 : 2);
      AttributeBuffs.speed(p, bl, "vamp_bloodlust", strong ? 2 : 1);
      // Originals get regeneration instead of the crash.
      if (strong) {
         AttributeBuffs.regen(p, bl, 1.0F, AttributeBuffs.regenInterval(1));
      } else {
         // The crash once the bloodlust ends.
         schedule(p.m_20194_(), dur, () -> {
            // The crash is skipped if the caster died before it fires.
            if (!p.m_6084_()) return;
            p.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 120, 1, false, false, true));
            p.m_7292_(new MobEffectInstance(MobEffects.f_19612_, 200, 2, false, false, true));
            p.m_5661_(Component.m_237113_("\u00a78The bloodlust fades. The hunger gnaws at you."), true);
         });
      }
      ServerLevel level = p.m_284548_();
      level.m_8767_(ParticleTypes.f_123784_, p.m_20185_(), p.m_20186_() + 1.0D, p.m_20189_(), 25, 0.5D, 0.8D, 0.5D, 0.05D);
      sound(level, p, SoundEvents.f_12363_, 0.8F, 0.8F);
      playAnimation(p, BLOODLUST_ANIMATION);
      p.m_5661_(Component.m_237113_("\u00a74\u00a7lBLOODLUST"), true);
      return true;
   }

   /**
    * Clears eight effects, then grants resistance, strength and one more effect for 400 ticks (800
    * for Originals), followed by a crash.
    */
   private static boolean humanityOff(ServerPlayer p, boolean strong) {
      int dur = strong ? 800 : 400;
      p.m_21195_(MobEffects.f_19610_);
      p.m_21195_(MobEffects.f_19604_);
      p.m_21195_(MobEffects.f_19597_);
      p.m_21195_(MobEffects.f_19613_);
      p.m_21195_(MobEffects.f_19612_);
      p.m_21195_(MobEffects.f_19614_);
      p.m_21195_(MobEffects.f_19615_);
      p.m_21195_(MobEffects.f_19599_);
      // One buff named "vamp_humanity" carries both resistance and strength for the duration.
      AttributeBuffs.Buff hu = AttributeBuffs.begin(p, "vamp_humanity", dur);
      AttributeBuffs.resist(hu, strong ? 3 : 2);
      AttributeBuffs.strength(p, hu, "vamp_humanity", strong ? 2 : 1);
      // Amplifier 1, or 2 for Originals, shown with an icon but without particles.
      p.m_7292_(new MobEffectInstance(MobEffects.f_19617_, dur, strong ? 2 : 1, false, false, true));
      // Everything comes back at once when it ends.
      schedule(p.m_20194_(), dur, () -> {
         // The crash is skipped if the caster is dead when it fires.
         if (!p.m_6084_()) return;
         // Crash lasts 160 ticks (80 for Originals); the slowness part lasts half that.
         int crash = strong ? 80 : 160;
         p.m_7292_(new MobEffectInstance(MobEffects.f_19604_, crash, 0, false, false, true));
         p.m_7292_(new MobEffectInstance(MobEffects.f_19613_, crash, 1, false, false, true));
         p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, crash / 2, 0, false, false, true));
         p.m_5661_(Component.m_237113_("\u00a78Your humanity returns \u2014 and you feel everything at once."), true);
      });
      ServerLevel level = p.m_284548_();
      level.m_8767_(ParticleTypes.f_123746_, p.m_20185_(), p.m_20186_() + 1.0D, p.m_20189_(), 25, 0.4D, 0.8D, 0.4D, 0.03D);
      sound(level, p, SoundEvents.f_12554_, 0.6F, 0.5F);
      playAnimation(p, HUMANITY_OFF_ANIMATION);
      p.m_5661_(Component.m_237113_("\u00a78You switch it off. Nothing hurts. Nothing matters."), true);
      return true;
   }

   // =====================================================================
   // Player lifecycle and flag sync
   // =====================================================================

   @SubscribeEvent
   public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
      // Forced so a fresh client starts with the server's view of its flags.
      if (event.getEntity() instanceof ServerPlayer sp) syncFlags(sp, true);
   }

   @SubscribeEvent
   public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
      // Vision state is dropped on respawn and the client is told to switch it off.
      if (event.getEntity() instanceof ServerPlayer sp) {
         sensesActive.remove(sp.m_20148_());
         // Turn off the client's heart vision.
         sendSensesList(sp, 0.0D, 0);
         syncFlags(sp, true);
      }
   }

   @SubscribeEvent
   public static void onDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) {
      // Forced re-send on dimension change.
      if (event.getEntity() instanceof ServerPlayer sp) syncFlags(sp, true);
   }

   /** Calmed mobs can't target their compeller; held and compelled mobs can't pick any new target. */
   @SubscribeEvent
   public static void onChangeTarget(LivingChangeTargetEvent event) {
      // Three gates in order: calm blocks targeting the compeller, a held mob may not pick any
      // target, and a compelled mob may not pick one until its expiry.
      if (!(event.getEntity() instanceof Mob mob)) return;
      if (calmedAgainst(mob, event.getNewTarget())) {
         event.setCanceled(true);
         return;
      }
      // Clearing a held mob's target (null) is still allowed.
      if (heldBy.containsKey(mob.m_20148_()) && event.getNewTarget() != null) {
         event.setCanceled(true);
         return;
      }
      // Quick exit when nothing is compelled.
      if (compelled.isEmpty()) return;
      Long until = compelled.get(mob.m_20148_());
      if (until == null) return;
      MinecraftServer server = mob.m_20194_();
      if (server == null) return;
      // An expired entry is removed here and the target change goes ahead.
      if (server.m_129921_() > until) {
         compelled.remove(mob.m_20148_());
         return;
      }
      // A null target is allowed, so compelled mobs can still drop aggression.
      if (event.getNewTarget() != null) event.setCanceled(true);
   }

   /** Tracks leap crouches and keeps the client's vampire flags in sync. */
   @SubscribeEvent
   public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
      // Only the server-side END phase is handled, so each player is processed once per tick.
      if (event.phase != TickEvent.Phase.END || event.side != LogicalSide.SERVER) return;
      if (!(event.player instanceof ServerPlayer sp)) return;
      // Crouch tracking runs every tick while any leap grace exists.
      if (!leapGrace.isEmpty() && sp.m_20194_() != null) trackLeapCrouch(sp, sp.m_20194_().m_129921_());
      // Flag checks run every 5th player tick; every 40th one forces a send even without a change.
      if (sp.f_19797_ % 5 != 0) return;
      // Force a re-send every 2 seconds so a missed packet heals itself.
      syncFlags(sp, sp.f_19797_ % 40 == 0);
   }

   @SubscribeEvent
   public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
      // Drops the leaving player's own entries; cooldowns are kept, so they still apply after a
      // relog in the same server run.
      UUID id = event.getEntity().m_20148_();
      if (!lastFlags.isEmpty()) lastFlags.remove(id);
      if (!superPunchExpiry.isEmpty()) superPunchExpiry.remove(id);
      if (!leapGrace.isEmpty()) leapGrace.remove(id);
      if (!leapWasSneaking.isEmpty()) leapWasSneaking.remove(id);
      if (!leapCrouchTick.isEmpty()) leapCrouchTick.remove(id);
      // Removes entries where the leaving player is the victim, not entries they created as
      // compeller.
      compulsions.remove(id);
      activeOrders.remove(id);
      calm.remove(id);
      sleeping.remove(id);
      sensesActive.remove(id);
      MinecraftServer srv = event.getEntity().m_20194_();
      // A caster who logs out while carrying puts the target down; a carried player who logs out
      // is dropped by tickHolding once findLiving no longer finds them.
      if (srv != null && holding.containsKey(id)) dropHeld(srv, id, null);
   }

   /** Sends the vampire/original flags to the client, unless unchanged and not forced. */
   private static void syncFlags(ServerPlayer p, boolean force) {
      // Without the channel nothing is sent and lastFlags stays unchanged.
      if (FLAGS == null) return;
      boolean vampire = isVampireSide(p);
      boolean original = vampire && isOriginalSide(p);
      // Bit 1 marks a vampire, bit 2 an Original: a plain vampire is 1, an Original 3, a human 0.
      int bits = (vampire ? 1 : 0) | (original ? 2 : 0);
      Integer last = lastFlags.get(p.m_20148_());
      // Unchanged bits are only re-sent when forced.
      if (!force && last != null && last == bits) return;
      FLAGS.send(PacketDistributor.PLAYER.with(() -> p), new FlagPacket(vampire, original));
      // Recorded after sending, so the next unforced check compares against what the client last
      // received.
      lastFlags.put(p.m_20148_(), bits);
   }

   // =====================================================================
   // Commands
   // =====================================================================

   @SubscribeEvent
   public static void onRegisterCommands(RegisterCommandsEvent event) {
      // Short names for tab completion: "vamp_leap" becomes "leap".
      List<String> shortNames = new ArrayList<>();
      for (String k : KEYS) shortNames.add(k.substring("vamp_".length()));

      // Registers /vability with three forms: bare (list), "status" (diagnostics) and a
      // single-word ability name (cast).
      event.getDispatcher().register(Commands.m_82127_("vability")
            .executes(ctx -> {
               ServerPlayer p = ctx.getSource().m_81375_();
               p.m_213846_(Component.m_237113_("\u00a75\u00a7l\u2726 Vampire Abilities \u2726"));
               p.m_213846_(Component.m_237113_("\u00a77(Use \u00a7f/vability status \u00a77if abilities won't fire.)"));
               for (VampireAbilitySystem.Ability a : VampireAbilitySystem.Ability.values()) {
                  p.m_213846_(Component.m_237113_("\u00a77/vability \u00a7f" + a.key.substring("vamp_".length()) + " \u00a78\u2014 \u00a77" + a.description));
               }
               return 1;
            })
            // Shows which advancements the server sees, and re-pushes the flags to the client.
            .then(Commands.m_82127_("status").executes(ctx -> {
               // Reports both advancement states, cast eligibility, channel readiness, vision
               // state and skill-tree progress, then forces a flag re-send.
               ServerPlayer p = ctx.getSource().m_81375_();
               boolean base = hasAdv(p, ADV_VAMPIRE_BASE);
               boolean orig = hasAdv(p, ADV_ORIGINAL);
               p.m_213846_(Component.m_237113_("\u00a75\u00a7l\u2726 Vampire status \u2726"));
               p.m_213846_(Component.m_237113_("\u00a77vampire:vampire_base: " + (base ? "\u00a7aYES" : "\u00a7cNO")));
               p.m_213846_(Component.m_237113_("\u00a77vampire:original_vampire: " + (orig ? "\u00a7aYES" : "\u00a77NO")));
               p.m_213846_(Component.m_237113_("\u00a77Can use vampire abilities: " + (isVampireSide(p) ? "\u00a7aYES" : "\u00a7cNO")
                     + " \u00a77| Original strength: \u00a7f" + isOriginalSide(p)));
               p.m_213846_(Component.m_237113_("\u00a77Network channel ready: " + (FLAGS != null ? "\u00a7aYES" : "\u00a7cNO")));
               p.m_213846_(Component.m_237113_("\u00a77Heart vision active: " + (sensesActive.containsKey(p.m_20148_()) ? "\u00a7aYES" : "\u00a77NO")));
               p.m_213846_(Component.m_237113_("\u00a77Skill tree: level \u00a7f" + VampireSkillSystem.level(p)
                     + " \u00a77| points \u00a7f" + VampireSkillSystem.availablePoints(p) + "\u00a77/" + VampireSkillSystem.totalPoints(p)
                     + " \u00a77| nodes \u00a7f" + VampireSkillSystem.getUnlocked(p).size() + "\u00a77/" + VampireSkillData.NODES.size()));
               // Shown only when neither advancement is completed.
               if (!base && !orig) p.m_213846_(Component.m_237113_(
                     "\u00a7cNeither advancement is completed. If you DO have them, the id is wrong \u2014 check the server log for a 'was not found' warning."));
               syncFlags(p, true);
               p.m_213846_(Component.m_237113_("\u00a77Flags re-sent to your client. Reopen the spell wheel."));
               return 1;
            }))
            .then(Commands.m_82129_("ability", StringArgumentType.word())
                  .suggests((c, b) -> SharedSuggestionProvider.m_82970_(shortNames, b))
                  .executes(ctx -> {
                     // Goes through castFromWheel, so the command obeys the same checks and
                     // cooldowns as the wheel.
                     ServerPlayer p = ctx.getSource().m_81375_();
                     String name = StringArgumentType.getString(ctx, "ability");
                     // Both "leap" and "vamp_leap" resolve to the same key.
                     String key = name.startsWith("vamp_") ? name : "vamp_" + name;
                     if (!isAbilityKey(key)) {
                        p.m_213846_(Component.m_237113_("\u00a7cUnknown ability. Use \u00a7f/vability \u00a7cto list them."));
                        return 0;
                     }
                     // A refused cast reports 0.
                     return castFromWheel(p, key) ? 1 : 0;
                  })));
   }

   // =====================================================================
   // Client state and network
   // =====================================================================

   public static class ClientVampireFlag { // set from FlagPacket on the client
      /**
       * Written only by FlagPacket.handle; received stays false until the first FlagPacket
       * arrives.
       */
      public static volatile boolean isVampire = false, isOriginal = false;
      public static volatile boolean received = false;
   }

   /** Heart-vision data synced from the server for the local player. */
   public static class ClientSensesData {
      /** Parallel arrays: entity id + type byte (0 living, 1 undead, 2 vampire). */
      public static volatile int[] ids = new int[0];
      /**
       * Parallel with ids; the renderer reads up to the shorter of the two lengths.
       */
      public static volatile byte[] types = new byte[0];
      /** System.currentTimeMillis() at which the vision ends, 0 = off. */
      public static volatile long expiryMs = 0L;
      /** System.currentTimeMillis() when the current activation began; the render fades are timed from it. */
      public static volatile long startMs = 0L;

      /**
       * A duration of 0 or less switches the vision off; otherwise the arrays are replaced and the
       * expiry recomputed from wall-clock time.
       */
      static void set(int[] newIds, byte[] newTypes, int durationTicks) {
         if (durationTicks <= 0) {
            clear();
         } else {
            long now = System.currentTimeMillis();
            // startMs moves only when the previous vision had already ended, so the 10-tick
            // refreshes do not replay the fade-in or flash.
            if (now > expiryMs) startMs = now; // a fresh activation, not a refresh
            types = newTypes;
            ids = newIds;
            // Ticks become milliseconds at 50 each: 400 ticks give an expiry 20000 ms from now.
            expiryMs = now + (long) durationTicks * 50L;
         }
      }

      /**
       * Also called by the renderer once the expiry has passed.
       */
      public static void clear() {
         ids = new int[0];
         types = new byte[0];
         expiryMs = 0L;
         startMs = 0L;
      }
   }

   /**
    * Both sides must report the same version string or the channel refuses the connection.
    */
   private static final String NET_VERSION = "1";
   /**
    * Built during class loading, so the channel exists once this class has been initialised.
    */
   public static final SimpleChannel FLAGS = createChannel();

   /**
    * Message ids 0–4 identify packet types on the wire and must match on client and server.
    */
   private static SimpleChannel createChannel() {
      SimpleChannel ch = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("vampire", "vampire_abilities"),
            () -> NET_VERSION, NET_VERSION::equals, NET_VERSION::equals);
      ch.registerMessage(0, FlagPacket.class, FlagPacket::encode, FlagPacket::decode, FlagPacket::handle);
      ch.registerMessage(1, AbilityCastPacket.class, AbilityCastPacket::encode, AbilityCastPacket::decode, AbilityCastPacket::handle);
      ch.registerMessage(2, RequestFlagsPacket.class, RequestFlagsPacket::encode, RequestFlagsPacket::decode, RequestFlagsPacket::handle);
      ch.registerMessage(3, ThrowPacket.class, ThrowPacket::encode, ThrowPacket::decode, ThrowPacket::handle);
      ch.registerMessage(4, SensesPacket.class, SensesPacket::encode, SensesPacket::decode, SensesPacket::handle);
      LOGGER.info("[VampireAbility] network channel vampire:vampire_abilities registered");
      return ch;
   }

   static void registerNetwork() { /* no-op: the class load itself registers the channel */ }

   /** Client → server: re-send my flags. */
   public static class RequestFlagsPacket {
      /**
       * No payload: the server identifies the requester from the network context.
       */
      static void encode(RequestFlagsPacket p, FriendlyByteBuf b) {}
      static RequestFlagsPacket decode(FriendlyByteBuf b) { return new RequestFlagsPacket(); }
      static void handle(RequestFlagsPacket p, Supplier<NetworkEvent.Context> ctx) {
         NetworkEvent.Context c = ctx.get();
         ServerPlayer sender = c.getSender();
         // Runs on the server thread; re-sends the sender's flags with force.
         c.enqueueWork(() -> { if (sender != null) syncFlags(sender, true); });
         c.setPacketHandled(true);
      }
   }

   /** Client → server: an ability cast from the spell wheel. */
   public static class AbilityCastPacket {
      final String key;
      public AbilityCastPacket(String key) { this.key = key; }

      /**
       * The key is limited to 64 characters on write and read.
       */
      static void encode(AbilityCastPacket p, FriendlyByteBuf b) { b.m_130072_(p.key, 64); }
      static AbilityCastPacket decode(FriendlyByteBuf b) { return new AbilityCastPacket(b.m_130136_(64)); }

      static void handle(AbilityCastPacket p, Supplier<NetworkEvent.Context> ctx) {
         NetworkEvent.Context c = ctx.get();
         ServerPlayer sender = c.getSender();
         // Moved onto the server thread before touching game state.
         c.enqueueWork(() -> {
            // Unknown keys from the client are dropped silently; everything else goes through
            // castFromWheel's checks.
            if (sender != null && isAbilityKey(p.key)) castFromWheel(sender, p.key);
         });
         c.setPacketHandled(true);
      }
   }

   /** Client → server: punched the air while carrying someone. */
   public static class ThrowPacket {
      /**
       * No payload: the server re-checks the hold and the punch delay in punchThrow.
       */
      static void encode(ThrowPacket p, FriendlyByteBuf b) {}
      static ThrowPacket decode(FriendlyByteBuf b) { return new ThrowPacket(); }
      static void handle(ThrowPacket p, Supplier<NetworkEvent.Context> ctx) {
         NetworkEvent.Context c = ctx.get();
         ServerPlayer sender = c.getSender();
         // Runs punchThrow for the sender on the server thread.
         c.enqueueWork(() -> { if (sender != null) punchThrow(sender); });
         c.setPacketHandled(true);
      }
   }

   /** Server → client: the player's vampire / original flags. */
   public static class FlagPacket {
      final boolean vampire;
      final boolean original;

      public FlagPacket(boolean vampire, boolean original) {
         this.vampire = vampire;
         this.original = original;
      }

      /**
       * Two booleans in a fixed order; decode reads them back in the same order.
       */
      static void encode(FlagPacket p, FriendlyByteBuf b) {
         b.writeBoolean(p.vampire);
         b.writeBoolean(p.original);
      }

      static FlagPacket decode(FriendlyByteBuf b) { return new FlagPacket(b.readBoolean(), b.readBoolean()); }

      /**
       * Applied on the client's work queue, then marked handled.
       */
      static void handle(FlagPacket p, Supplier<NetworkEvent.Context> ctx) {
         ctx.get().enqueueWork(() -> {
            ClientVampireFlag.isVampire = p.vampire;
            ClientVampireFlag.isOriginal = p.original;
            ClientVampireFlag.received = true;
         });
         ctx.get().setPacketHandled(true);
      }
   }

   /**
    * Server → client: entity ids + type codes for the sensing player's heart vision.
    * Sent to that player only.
    */
   public static class SensesPacket {
      final int[] ids;
      final byte[] types;
      /** Ticks of vision remaining; 0 = off. */
      final int duration;

      public SensesPacket(int[] ids, byte[] types, int duration) {
         this.ids = ids;
         this.types = types;
         this.duration = duration;
      }

      /**
       * Wire format: a count, then each id with its type byte, then the duration, with the count
       * and ints as var-ints.
       */
      static void encode(SensesPacket p, FriendlyByteBuf b) {
         b.m_130130_(p.ids.length);
         for (int i = 0; i < p.ids.length; i++) { b.m_130130_(p.ids[i]); b.writeByte(p.types[i]); }
         b.m_130130_(p.duration);
      }

      /**
       * Reads at most 512 entries, then the duration.
       */
      static SensesPacket decode(FriendlyByteBuf b) {
         int n = Math.min(b.m_130242_(), 512); // bounded — never trust the wire with an array size
         int[] ids = new int[n];
         byte[] types = new byte[n];
         for (int i = 0; i < n; i++) { ids[i] = b.m_130242_(); types[i] = b.readByte(); }
         return new SensesPacket(ids, types, b.m_130242_());
      }

      /**
       * Hands the data to ClientSensesData on the client's work queue.
       */
      static void handle(SensesPacket p, Supplier<NetworkEvent.Context> ctx) {
         ctx.get().enqueueWork(() -> ClientSensesData.set(p.ids, p.types, p.duration));
         ctx.get().setPacketHandled(true);
      }
   }

   /**
    * Client rendering for heart vision: a red screen overlay, expanding rings around the
    * player, and a beating heart over every sensed entity, colored by type and drawn
    * through walls.
    */
   @Mod.EventBusSubscriber(modid = "vampire", value = Dist.CLIENT)
   public static class SensesRenderer {
      /**
       * One pulse cycle is 1.2 seconds for the overlay, the rings and the sound.
       */
      private static final long PULSE_PERIOD_MS = 1200L;
      private static final double PULSE_MAX_RADIUS = 22.0D;
      /**
       * Last pulse cycle that played a sound; -1 means none yet.
       */
      private static long lastCycleSounded = -1L;

      /**
       * Each spline segment is sampled at 6 points.
       */
      private static final int SPLINE_STEPS = 6;
      /**
       * Heart model coordinates are shifted by this origin before scaling, so the heart's visual
       * centre sits on the entity.
       */
      private static final double CX = 0.05D, CY = 0.10D; // heart model origin

      /**
       * Only alpha is clamped; callers pass RGB constants already within 0–255.
       */
      private static int argb(int a, int r, int g, int b) {
         return Mth.m_14045_(a, 0, 255) << 24 | r << 16 | g << 8 | b;
      }

      /**
       * 72 segments and 73 vertices, so the last vertex meets the first and closes the circle.
       */
      private static void drawRing(Matrix4f m, double cx, double cy, double cz, double radius, float alpha) {
         int segs = 72;
         BufferBuilder bb = Tesselator.m_85913_().m_85915_();
         // Drawn as a line strip in position+color format.
         bb.m_166779_(VertexFormat.Mode.DEBUG_LINE_STRIP, DefaultVertexFormat.f_85815_);
         for (int i = 0; i <= segs; i++) {
            double a = 2.0D * Math.PI * i / segs;
            bb.m_252986_(m, (float)(cx + Math.cos(a) * radius), (float) cy, (float)(cz + Math.sin(a) * radius))
                  .m_85950_(0.85F, 0.04F, 0.10F, alpha).m_5752_();
         }
         // Uploads and draws the finished buffer at once.
         BufferUploader.m_231202_(bb.m_231175_());
      }

      /** Red screen overlay: a full-screen wash, an edge vignette that pulses with the
       *  heartbeat, and a bright flash at activation. */
      @SubscribeEvent
      public static void onRenderOverlay(RenderGuiOverlayEvent.Post event) {
         // Draws once per frame, right after the vignette overlay.
         if (event.getOverlay() != VanillaGuiOverlay.VIGNETTE.type()) return;
         long now = System.currentTimeMillis();
         long end = VampireAbilitySystem.ClientSensesData.expiryMs;
         // Past the expiry nothing is drawn.
         if (now > end) return;
         long start = VampireAbilitySystem.ClientSensesData.startMs;
         GuiGraphics g = event.getGuiGraphics();
         int w = event.getWindow().m_85445_(), h = event.getWindow().m_85446_();

         // Ease in/out so it appears with the activation and dissipates as the effect ends.
         double fade = Math.min(Mth.m_14008_((now - start) / 500.0D, 0.0D, 1.0D),
                                Mth.m_14008_((end - now) / 800.0D, 0.0D, 1.0D));
         // Fraction of the current 1200 ms cycle, 0 to just under 1.
         double phase = (now % PULSE_PERIOD_MS) / (double) PULSE_PERIOD_MS;
         // A narrow peak at the start of each cycle: 1.0 at phase 0, about 0.71 at phase 0.14, and
         // near 0.55 for the rest.
         double pulse = 0.55D + 0.45D * Math.exp(-Math.pow(phase / 0.14D, 2.0D));

         // Overall red wash across the whole screen.
         g.m_280509_(0, 0, w, h, argb((int)(26.0D * fade), 110, 0, 18));

         // Vignette: bands darkening toward every edge, intensifying with the beat.
         int steps = 22;
         // The vignette covers 26% of the width and 30% of the height from each edge.
         int bandX = (int)(w * 0.26D), bandY = (int)(h * 0.30D);
         // On a 1920-wide screen bandX is 499 and each of the 22 strips is 22 pixels wide; the
         // max(1, …) keeps tiny windows from getting zero-width strips.
         int sw = Math.max(1, bandX / steps), sh = Math.max(1, bandY / steps);
         for (int i = 0; i < steps; i++) {
            double k = 1.0D - (double) i / steps;
            // Alpha falls with the square of the distance from the edge: the outer strip at full
            // fade and peak pulse gets 170, the eleventh strip about 42.
            int a = (int)(170.0D * fade * pulse * k * k);
            if (a <= 0) continue;
            int c = argb(a, 120, 0, 16);
            // The same colour is painted on four sides; corners overlap and so appear darker.
            g.m_280509_(i * sw, 0, (i + 1) * sw, h, c);                       // left edge
            g.m_280509_(w - (i + 1) * sw, 0, w - i * sw, h, c);               // right edge
            g.m_280509_(0, i * sh, w, (i + 1) * sh, c);                       // top edge
            g.m_280509_(0, h - (i + 1) * sh, w, h - i * sh, c);               // bottom edge
         }

         // Initial activation flash.
         double flash = Mth.m_14008_(1.0D - (now - start) / 350.0D, 0.0D, 1.0D);
         // The flash starts at alpha 95 and fades linearly to 0 over 350 ms after activation.
         if (flash > 0.0D) g.m_280509_(0, 0, w, h, argb((int)(95.0D * flash), 255, 50, 50));
      }

      @SubscribeEvent
      public static void onClientTick(TickEvent.ClientTickEvent event) {
         // Plays one sound per pulse cycle while the vision lasts.
         if (event.phase != TickEvent.Phase.END) return;
         long now = System.currentTimeMillis();
         if (now > VampireAbilitySystem.ClientSensesData.expiryMs) {
            // Reset while inactive, so a new activation sounds on its first cycle.
            lastCycleSounded = -1L; // arm the cue for the next activation
            return;
         }
         Minecraft mc = Minecraft.m_91087_();
         if (mc.f_91073_ == null || mc.f_91074_ == null) return;
         // Integer cycle number from wall-clock time; a sound plays when it changes.
         long cycle = now / PULSE_PERIOD_MS;
         if (cycle == lastCycleSounded) return;
         lastCycleSounded = cycle;
         // One sound per pulse cycle while the vision is up.
         mc.f_91073_.m_7785_(mc.f_91074_.m_20185_(), mc.f_91074_.m_20186_(), mc.f_91074_.m_20189_(),
               SoundEvents.f_215762_, SoundSource.PLAYERS, 1.0F, 1.0F, false);
      }

      // Heart model outlines in local (x = right, y = up) coordinates.
      private static final double[][] BODY = {
            {-0.55,0.35},{-0.62,0.05},{-0.60,-0.30},{-0.45,-0.62},{-0.20,-0.85},{0.08,-0.97},{0.28,-1.00},
            {0.50,-0.80},{0.68,-0.45},{0.78,-0.05},{0.72,0.30},{0.55,0.50},{0.30,0.55},{0.05,0.45},{-0.20,0.50},{-0.42,0.50}};
      /**
       * Outer and inner edges of each vessel, in the same local units as BODY; pairs are joined
       * into ribbons by fillRibbon.
       */
      private static final double[][] AORTA_OUTER = {{-0.05,0.50},{-0.08,0.85},{0.05,1.08},{0.30,1.18},{0.55,1.05},{0.65,0.80},{0.62,0.52}};
      private static final double[][] AORTA_INNER = {{0.12,0.50},{0.12,0.80},{0.20,0.95},{0.32,1.00},{0.45,0.92},{0.48,0.75},{0.45,0.52}};
      private static final double[][] PULM_OUTER = {{-0.25,0.50},{-0.28,0.72},{-0.40,0.88},{-0.62,0.92}};
      private static final double[][] PULM_INNER = {{-0.05,0.52},{-0.10,0.68},{-0.25,0.78},{-0.45,0.80}};
      private static final double[][] SVC_OUTER = {{-0.55,0.38},{-0.58,0.70},{-0.60,1.00}};
      private static final double[][] SVC_INNER = {{-0.38,0.50},{-0.38,0.75},{-0.40,1.00}};
      private static final double[][] IVC_OUTER = {{-0.40,-0.60},{-0.43,-0.85},{-0.46,-1.05}};
      private static final double[][] IVC_INNER = {{-0.20,-0.82},{-0.21,-0.95},{-0.23,-1.05}};
      /**
       * Open polylines drawn as dark groove lines over the body.
       */
      private static final double[][] SEPTUM_GROOVE = {{0.05,0.50},{0.12,0.10},{0.20,-0.35},{0.27,-0.92}};
      private static final double[][] ATRIAL_GROOVE = {{-0.60,-0.05},{-0.25,0.04},{0.12,0.10},{0.45,0.14},{0.76,0.05}};
      private static final double[][] CORONARY_A = {{0.12,0.10},{0.40,0.18},{0.62,-0.08},{0.70,-0.40}};
      private static final double[][] CORONARY_B = {{0.17,-0.22},{0.40,-0.45},{0.50,-0.72}};
      private static final double[][][] STRIPS = {AORTA_OUTER, AORTA_INNER, PULM_OUTER, PULM_INNER, SVC_OUTER,
            SVC_INNER, IVC_OUTER, IVC_INNER, SEPTUM_GROOVE, ATRIAL_GROOVE, CORONARY_A, CORONARY_B};

      /** Catmull-Rom interpolation of one coordinate. */
      private static double cr(double p0, double p1, double p2, double p3, double t) {
         // Standard Catmull-Rom form: t=0 returns p1 and t=1 returns p2, with p0 and p3 shaping
         // the tangents.
         return 0.5D * ((2.0D * p1) + (-p0 + p2) * t
               + (2.0D * p0 - 5.0D * p1 + 4.0D * p2 - p3) * t * t
               + (-p0 + 3.0D * p1 - 3.0D * p2 + p3) * t * t * t);
      }

      /**
       * Closed outlines shaded darker over the body; their centroids serve as fan centres.
       */
      private static final double[][] RIGHT_ATRIUM =
            {{-0.55,0.35},{-0.62,0.05},{-0.52,-0.12},{-0.25,-0.02},{-0.05,0.25},{-0.20,0.50},{-0.42,0.50}};
      private static final double[][] LEFT_ATRIUM =
            {{0.12,0.12},{0.45,0.15},{0.76,0.05},{0.72,0.30},{0.55,0.50},{0.30,0.55},{0.08,0.45}};

      // Placement state for the heart currently being drawn, read by put().
      private static Matrix4f sM;
      /**
       * Placement for the heart being drawn, set by onRenderLevel before each drawHeart call and
       * read by put().
       */
      private static double sEx, sEy, sEz;
      private static float sSize;
      private static float sRx, sRy, sRz, sUx, sUy, sUz;

      /**
       * Darkens a colour by scaling each channel.
       */
      private static float[] scale(float[] c, float f) { return new float[]{c[0] * f, c[1] * f, c[2] * f}; }

      /**
       * Blends towards white by t: mixing (1, 0.1, 0.1) by 0.4 gives (1, 0.46, 0.46).
       */
      private static float[] mix(float[] c, float white, float t) {
         return new float[]{c[0] + (white - c[0]) * t, c[1] + (white - c[1]) * t, c[2] + (white - c[2]) * t};
      }

      /** One world-space vertex placed in the heart's camera-facing plane. */
      private static void put(BufferBuilder bb, double x, double y, float[] c, float a) {
         // Local point shifted by the model origin and scaled, then placed along the camera's
         // right and up axes from the heart centre.
         double hx = (x - CX) * sSize, hy = (y - CY) * sSize;
         bb.m_252986_(sM, (float)(sEx + sRx * hx + sUx * hy),
               (float)(sEy + sRy * hx + sUy * hy),
               (float)(sEz + sRz * hx + sUz * hy))
               .m_85950_(c[0], c[1], c[2], a).m_5752_();
      }

      /** Catmull-Rom spline through the points; closed curves wrap around, open ones clamp
       *  the end handles so they never read past the array. */
      private static double[][] curve(double[][] pts, boolean closed) {
         // Open curves have n−1 segments and closed ones n; the output has segs·6+1 points with
         // the endpoint appended.
         int n = pts.length;
         int segs = closed ? n : n - 1;
         // BODY (16 points, closed) gives 97 points; AORTA_OUTER (7 points, open) gives 37.
         double[][] out = new double[segs * SPLINE_STEPS + 1][2];
         int k = 0;
         for (int i = 0; i < segs; i++) {
            // Closed curves wrap neighbour indices; open curves repeat the end points as their own
            // neighbours, so index −1 becomes 0.
            double[] p0 = pts[closed ? Math.floorMod(i - 1, n) : Math.max(i - 1, 0)];
            double[] p1 = pts[i];
            double[] p2 = pts[closed ? (i + 1) % n : i + 1];
            double[] p3 = pts[closed ? (i + 2) % n : Math.min(i + 2, n - 1)];
            for (int s = 0; s < SPLINE_STEPS; s++) {
               double t = s / (double) SPLINE_STEPS;
               out[k][0] = cr(p0[0], p1[0], p2[0], p3[0], t);
               out[k][1] = cr(p0[1], p1[1], p2[1], p3[1], t);
               k++;
            }
         }
         // The appended last point closes a closed curve back to its first point.
         double[] last = closed ? pts[0] : pts[n - 1];
         out[k][0] = last[0];
         out[k][1] = last[1];
         return out;
      }

      /**
       * Mean of the control points; drawHeart passes non-empty arrays.
       */
      private static double[] centroid(double[][] pts) {
         double x = 0.0D, y = 0.0D;
         for (double[] p : pts) { x += p[0]; y += p[1]; }
         return new double[]{x / pts.length, y / pts.length};
      }

      /**
       * n+1 points with the last equal to the first, so a fan over it closes.
       */
      private static double[][] ellipse(double cx, double cy, double rx, double ry, int n) {
         double[][] out = new double[n + 1][2];
         for (int i = 0; i <= n; i++) {
            double a = 2.0D * Math.PI * i / n;
            out[i][0] = cx + Math.cos(a) * rx;
            out[i][1] = cy + Math.sin(a) * ry;
         }
         return out;
      }

      /** Filled polygon fanned from a center point, with a color gradient from center to rim. */
      private static void fillFan(double[][] ring, double cx, double cy,
                                  float[] c0, float a0, float[] c1, float a1) {
         // First vertex is the centre in c0/a0; rim vertices use c1/a1, so the colour grades
         // outward.
         BufferBuilder bb = Tesselator.m_85913_().m_85915_();
         bb.m_166779_(VertexFormat.Mode.TRIANGLE_FAN, DefaultVertexFormat.f_85815_);
         put(bb, cx, cy, c0, a0);
         for (double[] p : ring) put(bb, p[0], p[1], c1, a1);
         BufferUploader.m_231202_(bb.m_231175_());
      }

      private static void fillRibbon(double[][] a, double[][] b,
                                     float[] ca, float aa, float[] cb, float ab) {
         BufferBuilder bb = Tesselator.m_85913_().m_85915_();
         bb.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85815_);
         // Pairs the i-th points of two edges into a triangle strip; an unequal length is cut to
         // the shorter edge.
         int n = Math.min(a.length, b.length);
         for (int i = 0; i < n; i++) {
            put(bb, a[i][0], a[i][1], ca, aa);
            put(bb, b[i][0], b[i][1], cb, ab);
         }
         BufferUploader.m_231202_(bb.m_231175_());
      }

      /**
       * Line strip through the points at the current line width.
       */
      private static void line(double[][] pts, float[] c, float a) {
         BufferBuilder bb = Tesselator.m_85913_().m_85915_();
         bb.m_166779_(VertexFormat.Mode.DEBUG_LINE_STRIP, DefaultVertexFormat.f_85815_);
         for (double[] p : pts) put(bb, p[0], p[1], c, a);
         BufferUploader.m_231202_(bb.m_231175_());
      }

      /** Draws one heart back to front: glow, vessels, body, atria, highlight, outlines, grooves. */
      private static void drawHeart(float[] col) {
         // Four shades of the type colour: dark and mid for fills, light for outlines, glint for
         // the highlight and arteries.
         float[] dark = scale(col, 0.28F);
         float[] mid = scale(col, 0.62F);
         float[] light = mix(col, 1.0F, 0.40F);   // outlines
         float[] glint = mix(col, 1.0F, 0.80F);   // highlight and coronary arteries

         // Soft glow behind the heart.
         fillFan(ellipse(0.05D, 0.05D, 1.3D, 1.5D, 28), 0.05D, 0.05D, col, 0.22F, col, 0.0F);

         double[][] aoO = curve(AORTA_OUTER, false);
         double[][] aoI = curve(AORTA_INNER, false);
         double[][] puO = curve(PULM_OUTER, false);
         double[][] puI = curve(PULM_INNER, false);
         double[][] svO = curve(SVC_OUTER, false);
         double[][] svI = curve(SVC_INNER, false);
         double[][] ivO = curve(IVC_OUTER, false);
         double[][] ivI = curve(IVC_INNER, false);
         float va = 0.92F;

         // Vessels first so the body is drawn over their roots.
         fillRibbon(aoO, aoI, dark, va, mid, va);
         // Vessels are filled before the body so the body covers their roots.
         fillRibbon(puO, puI, dark, va, mid, va);
         fillRibbon(svO, svI, dark, va, mid, va);
         fillRibbon(ivO, ivI, dark, va, mid, va);

         // Body: lighter center fading to dark at the edge.
         double[][] body = curve(BODY, true);
         // Body fan centred off-model-origin at (0.22, −0.12), light near the centre and dark at
         // the rim.
         fillFan(body, 0.22D, -0.12D, mix(col, 1.0F, 0.12F), 0.90F, dark, 0.95F);

         // Atria shaded darker.
         double[][] ra = curve(RIGHT_ATRIUM, true);
         double[][] la = curve(LEFT_ATRIUM, true);
         // Atria fans start from their own centroids.
         double[] rc = centroid(RIGHT_ATRIUM);
         double[] lc = centroid(LEFT_ATRIUM);
         fillFan(ra, rc[0], rc[1], dark, 0.38F, dark, 0.10F);
         fillFan(la, lc[0], lc[1], dark, 0.38F, dark, 0.10F);
         // Highlight.
         fillFan(ellipse(0.38D, -0.20D, 0.20D, 0.38D, 20), 0.38D, -0.20D, glint, 0.40F, glint, 0.0F);

         // Outlines.
         line(body, light, 1.0F);
         // Vessel outlines: outer edges at 0.95 alpha, inner edges at 0.85.
         line(aoO, light, 0.95F);
         line(aoI, light, 0.85F);
         line(puO, light, 0.95F);
         line(puI, light, 0.85F);
         line(svO, light, 0.95F);
         line(svI, light, 0.85F);
         line(ivO, light, 0.95F);
         line(ivI, light, 0.85F);
         // Grooves.
         line(curve(SEPTUM_GROOVE, false), dark, 0.90F);
         line(curve(ATRIAL_GROOVE, false), dark, 0.90F);
         // Coronary arteries.
         line(curve(CORONARY_A, false), glint, 0.90F);
         line(curve(CORONARY_B, false), glint, 0.90F);
      }

      /** Two-pulse heartbeat scale factor: 1.0 at rest, a sharp lub then a weaker dub. */
      private static double beat(int entityId) {
         // Per-entity phase so a crowd doesn't thump in unison.
         double phase = ((System.currentTimeMillis() + entityId * 137L) % 900L) / 900.0D;
         // Lub peaks at phase 0.06 and dub, at 70% strength, at phase 0.26, both with width 0.05
         // in a 900 ms cycle shifted 137 ms per entity id.
         double lub = Math.exp(-Math.pow((phase - 0.06D) / 0.05D, 2.0D));
         double dub = 0.7D * Math.exp(-Math.pow((phase - 0.26D) / 0.05D, 2.0D));
         // Scale rises to about 1.14 at the lub peak and about 1.10 at the dub, and stays 1.0
         // between beats.
         return 1.0D + 0.14D * (lub + dub);
      }

      @SubscribeEvent
      public static void onRenderLevel(RenderLevelStageEvent event) {
         // Drawn once per frame after particles.
         if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
         // Past the expiry the client data is cleared and nothing is drawn.
         if (System.currentTimeMillis() > VampireAbilitySystem.ClientSensesData.expiryMs) {
            VampireAbilitySystem.ClientSensesData.clear();
            return;
         }
         // Local copies so the loop works on one consistent pair even if a packet replaces the
         // arrays meanwhile.
         int[] ids = VampireAbilitySystem.ClientSensesData.ids;
         byte[] types = VampireAbilitySystem.ClientSensesData.types;
         Minecraft mc = Minecraft.m_91087_();
         if (mc.f_91073_ == null || mc.f_91074_ == null) return;
         Camera camera = event.getCamera();
         Vec3 cam = camera.m_90583_();
         float pt = event.getPartialTick();
         // Pose matrix of this stage; all vertices are given camera-relative.
         Matrix4f matrix = event.getPoseStack().m_85850_().m_252922_();

         // Camera axes so the hearts face the camera.
         Vector3f left = camera.m_252775_(); // world direction of screen-left
         Vector3f up = camera.m_253028_(); // world direction of screen-up
         // The right axis is the negated left axis; with up it spans the plane facing the camera.
         float rx = -left.x(), ry = -left.y(), rz = -left.z();
         float ux = up.x(), uy = up.y(), uz = up.z();

         // Position+color shader, drawn through walls with blending.
         RenderSystem.setShader(GameRenderer::m_172811_);
         // Depth testing is off so hearts and rings show through walls; it is turned back on at
         // the end.
         RenderSystem.disableDepthTest();
         RenderSystem.enableBlend();
         RenderSystem.defaultBlendFunc();

         // Two expanding rings around the player, half a cycle apart.
         long nowMs = System.currentTimeMillis();
         // Cycle fraction for the rings, using the same 1200 ms period as the overlay.
         double cycle = (nowMs % PULSE_PERIOD_MS) / (double) PULSE_PERIOD_MS;
         double fadeEnds = Mth.m_14008_((VampireAbilitySystem.ClientSensesData.expiryMs - nowMs) / 800.0D, 0.0D, 1.0D);
         // Player position, camera-relative.
         double px = Mth.m_14139_(pt, mc.f_91074_.f_19854_, mc.f_91074_.m_20185_()) - cam.f_82479_;
         // Lifted 0.08 above the feet so the rings sit just over the ground.
         double py = Mth.m_14139_(pt, mc.f_91074_.f_19855_, mc.f_91074_.m_20186_()) + 0.08D - cam.f_82480_;
         double pz = Mth.m_14139_(pt, mc.f_91074_.f_19856_, mc.f_91074_.m_20189_()) - cam.f_82481_;
         RenderSystem.lineWidth(3.0F);
         for (int ring = 0; ring < 2; ring++) {
            // Ring 1 runs half a cycle behind ring 0; at cycle 0.2 their radii are 4.4 and 15.4.
            double f = (cycle + ring * 0.5D) % 1.0D;
            double radius = f * PULSE_MAX_RADIUS;
            // Fades as it travels and as the effect ends.
            float alpha = (float)(Math.pow(1.0D - f, 1.6D) * (ring == 0 ? 0.90D : 0.50D) * fadeEnds);
            // Rings nearly invisible or still tiny are skipped.
            if (alpha <= 0.02F || radius <= 0.3D) continue;
            drawRing(matrix, px, py, pz, radius, alpha);
         }
         // Line width for heart outlines from here on.
         RenderSystem.lineWidth(SENSES_LINE_WIDTH);

         // Back-face culling is off so fans and strips show whichever way they wind.
         RenderSystem.disableCull();
         // Parallel arrays; a length mismatch just truncates.
         int count = Math.min(ids.length, types.length);
         // Ids the client world no longer knows, the local player, removed entities and spectators
         // are skipped.
         for (int i = 0; i < count; i++) {
            Entity e = mc.f_91073_.m_6815_(ids[i]);
            if (e == null || e == mc.f_91074_ || e.m_213877_() || e.m_5833_()) continue;
            // Unknown type bytes fall back to the living colour.
            float[] col = switch (types[i]) {
               case 1 -> SENSES_COLOR_UNDEAD;
               case 2 -> SENSES_COLOR_VAMPIRE;
               default -> SENSES_COLOR_LIVING;
            };

            double ex = Mth.m_14139_(pt, e.f_19854_, e.m_20185_()) - cam.f_82479_;
            // Roughly chest height.
            double ey = Mth.m_14139_(pt, e.f_19855_, e.m_20186_()) + e.m_20206_() * SENSES_HEART_HEIGHT - cam.f_82480_;
            double ez = Mth.m_14139_(pt, e.f_19856_, e.m_20189_()) - cam.f_82481_;
            // Width 0.6 gives 0.21; widths above about 1.57 hit the 0.55 cap and below about 0.46
            // the 0.16 floor.
            float size = Mth.m_14036_((e.m_20205_() * SENSES_HEART_SCALE), SENSES_HEART_MIN_SIZE,
                                      SENSES_HEART_MAX_SIZE);
            // Vampire hearts don't beat.
            if (types[i] != 2) size *= (float) beat(ids[i]);

            // Placement state for put(), set fresh for each entity before drawHeart.
            sM = matrix;
            sEx = ex;
            sEy = ey;
            sEz = ez;
            sSize = size;
            sRx = rx;
            sRy = ry;
            sRz = rz;
            sUx = ux;
            sUy = uy;
            sUz = uz;
            drawHeart(col);
         }
         // Render state is restored in reverse of the setup above.
         RenderSystem.enableCull();

         RenderSystem.lineWidth(1.0F);
         RenderSystem.disableBlend();
         RenderSystem.enableDepthTest();
      }
   }

   // =====================================================================
   // Compulsion order state
   // =====================================================================

   private static final class ParsedOrder {
      final VampireAbilitySystem.OrderType type;
      final VampireAbilitySystem.GiveKind kind;
      /**
       * kind is set only for GIVE orders and null otherwise.
       */
      final int index; // position in the sentence, so orders run in the order they were said

      ParsedOrder(VampireAbilitySystem.OrderType type, VampireAbilitySystem.GiveKind kind, int index) {
         this.type = type;
         this.kind = kind;
         this.index = index;
      }
   }

   private static final class Compulsion { // awaiting an order from `compeller` until `expiry`
      final UUID compeller;
      final long expiry;

      Compulsion(UUID compeller, long expiry) {
         this.compeller = compeller;
         this.expiry = expiry;
      }
   }

   private static final class ActiveOrder { // a long order currently playing out
      final VampireAbilitySystem.OrderType type;
      final UUID compeller;
      final long endTick;
      /**
       * Earliest tick for the next periodic action; 0 lets the first pass act at once.
       */
      long nextTick = 0L;

      ActiveOrder(VampireAbilitySystem.OrderType type, UUID compeller, long endTick) {
         this.type = type;
         this.compeller = compeller;
         this.endTick = endTick;
      }
   }

   private static final class Calm { // victim won't attack/target the compeller
      final UUID compeller;
      final long endTick;

      Calm(UUID compeller, long endTick) {
         this.compeller = compeller;
         this.endTick = endTick;
      }
   }

   /** Sleeping victims wake the instant anyone but their compeller hurts them. */
   private static final class Sleep {
      final UUID compeller;
      final long endTick;

      Sleep(UUID compeller, long endTick) {
         this.compeller = compeller;
         this.endTick = endTick;
      }
   }

   // =====================================================================
   // Compulsion orders
   //
   // While a vampire holds a compulsion, a sentence they type in chat is read as an ORDER
   // for every victim they have compelled. Several orders can be combined in one sentence.
   // Only the first movement order counts; a self-harm order overrides everything else.
   // =====================================================================

   private static final int RUN_TICKS_NORMAL = 120;
   private static final int RUN_TICKS_STRONG = 200;
   private static final int JUMP_TICKS_NORMAL = 100;
   private static final int JUMP_TICKS_STRONG = 160;
   private static final int STILL_TICKS_NORMAL = 200;
   private static final int STILL_TICKS_STRONG = 400;
   private static final int FOLLOW_TICKS_NORMAL = 160;
   private static final int FOLLOW_TICKS_STRONG = 300;
   /**
    * Sleep lasts 300 ticks (600 for Originals).
    */
   private static final int SLEEP_TICKS_NORMAL = 300;
   private static final int SLEEP_TICKS_STRONG = 600;
   /**
    * Calm lasts 600 ticks (1200 for Originals).
    */
   private static final int CALM_TICKS_NORMAL = 600;
   private static final int CALM_TICKS_STRONG = 1200;
   /**
    * Calm granted by "forget", shorter than an explicit calm order.
    */
   private static final int FORGET_CALM_NORMAL = 200;
   private static final int FORGET_CALM_STRONG = 400;
   /**
    * Normal feeding takes 3 bites, Originals 4.
    */
   private static final int FEED_BITES_NORMAL = 3;
   private static final int FEED_BITES_STRONG = 4;
   /**
    * Ticks between bites.
    */
   private static final int FEED_BITE_SPACING = 20;

   /**
    * The order categories parseOrders can produce; the first four are the movement orders.
    */
   private enum OrderType { RUN_AWAY, JUMP, STAND_STILL, FOLLOW, CALM, FORGET, SLEEP, TRUTH, FEED, GIVE, DROP, KILL_SELF, STAKE_SELF }

   private enum GiveKind {
      /**
       * Each kind pairs a label for the "has no …" message with a test on the item class.
       */
      SWORD("sword", s -> s.m_41720_() instanceof SwordItem),
      PICKAXE("pickaxe", s -> s.m_41720_() instanceof PickaxeItem),
      AXE("axe", s -> s.m_41720_() instanceof AxeItem),
      SHOVEL("shovel", s -> s.m_41720_() instanceof ShovelItem),
      HOE("hoe", s -> s.m_41720_() instanceof HoeItem),
      /**
       * BOW also covers crossbows.
       */
      BOW("bow", s -> (s.m_41720_() instanceof BowItem) || (s.m_41720_() instanceof CrossbowItem)),
      /**
       * WEAPON covers swords, axes, bows, crossbows and tridents but not pickaxes, shovels or
       * hoes.
       */
      WEAPON("weapon", s -> (s.m_41720_() instanceof SwordItem) || (s.m_41720_() instanceof AxeItem)
            || (s.m_41720_() instanceof BowItem) || (s.m_41720_() instanceof CrossbowItem)
            || (s.m_41720_() instanceof TridentItem));
      final String label; // what to call it when there's none to give
      final Predicate<ItemStack> test;

      GiveKind(String label, Predicate<ItemStack> test) {
         this.label = label;
         this.test = test;
      }
   }

   /** Maps the matched item word to an item category. */
   private static VampireAbilitySystem.GiveKind giveKind(String word) {
      // "pick" and "pickaxe" share a category, as do "bow" and "crossbow"; the remaining word,
      // "weapon", falls to the default.
      return switch (word) {
         case "sword" -> VampireAbilitySystem.GiveKind.SWORD;
         case "pickaxe", "pick" -> VampireAbilitySystem.GiveKind.PICKAXE;
         case "axe" -> VampireAbilitySystem.GiveKind.AXE;
         case "shovel" -> VampireAbilitySystem.GiveKind.SHOVEL;
         case "hoe" -> VampireAbilitySystem.GiveKind.HOE;
         case "bow", "crossbow" -> VampireAbilitySystem.GiveKind.BOW;
         default -> VampireAbilitySystem.GiveKind.WEAPON; // "weapon"
      };
   }

   /** Adds the pattern's first match as the given order, at its position in the sentence. */
   private static void addMatch(List<VampireAbilitySystem.ParsedOrder> out, Pattern pat, String msg,
         VampireAbilitySystem.OrderType type) {
      // Only the first match of each pattern is recorded, so a repeated phrase yields one order.
      Matcher m = pat.matcher(msg);
      if (m.find()) out.add(new VampireAbilitySystem.ParsedOrder(type, null, m.start()));
   }

   /** Orders that move the body; only one of them can apply per sentence. */
   private static boolean isMovement(VampireAbilitySystem.OrderType type) {
      // Exactly these four count as movement for the one-per-sentence rule.
      return type == VampireAbilitySystem.OrderType.RUN_AWAY
            || type == VampireAbilitySystem.OrderType.JUMP
            || type == VampireAbilitySystem.OrderType.STAND_STILL
            || type == VampireAbilitySystem.OrderType.FOLLOW;
   }

   private static boolean has(List<VampireAbilitySystem.ParsedOrder> list, VampireAbilitySystem.OrderType type) {
      for (VampireAbilitySystem.ParsedOrder o : list) if (o.type == type) return true;
      return false;
   }

   /**
    * First order of the type in sentence order, or null.
    */
   private static VampireAbilitySystem.ParsedOrder find(List<VampireAbilitySystem.ParsedOrder> list,
         VampireAbilitySystem.OrderType type) {
      for (VampireAbilitySystem.ParsedOrder o : list) if (o.type == type) return o;
      return null;
   }

   /** Scan a chat sentence for any combination of orders, in the order they were spoken. */
   private static List<VampireAbilitySystem.ParsedOrder> parseOrders(String raw) {
      // Patterns run on a lower-cased copy, so "STAY STILL" matches.
      String msg = raw.toLowerCase(Locale.ROOT);
      List<VampireAbilitySystem.ParsedOrder> found = new ArrayList<>();

      // Insertion order is irrelevant because the list is sorted by position below.
      addMatch(found, STAKE_PAT, msg, VampireAbilitySystem.OrderType.STAKE_SELF);
      addMatch(found, KILL_PAT, msg, VampireAbilitySystem.OrderType.KILL_SELF);
      Matcher g = GIVE_PAT.matcher(msg);
      // GIVE also records which item category was named.
      if (g.find()) found.add(new VampireAbilitySystem.ParsedOrder(VampireAbilitySystem.OrderType.GIVE,
            giveKind(g.group(1)), g.start()));
      addMatch(found, DROP_PAT, msg, VampireAbilitySystem.OrderType.DROP);
      addMatch(found, JUMP_PAT, msg, VampireAbilitySystem.OrderType.JUMP);
      addMatch(found, RUN_PAT, msg, VampireAbilitySystem.OrderType.RUN_AWAY);
      addMatch(found, STILL_PAT, msg, VampireAbilitySystem.OrderType.STAND_STILL);
      addMatch(found, FOLLOW_PAT, msg, VampireAbilitySystem.OrderType.FOLLOW);
      addMatch(found, CALM_PAT, msg, VampireAbilitySystem.OrderType.CALM);
      addMatch(found, FORGET_PAT, msg, VampireAbilitySystem.OrderType.FORGET);
      addMatch(found, SLEEP_PAT, msg, VampireAbilitySystem.OrderType.SLEEP);
      addMatch(found, TRUTH_PAT, msg, VampireAbilitySystem.OrderType.TRUTH);
      addMatch(found, FEED_PAT, msg, VampireAbilitySystem.OrderType.FEED);

      // An empty result makes onChat ignore the message.
      if (found.isEmpty()) return found;
      // List.sort is stable, so two orders starting at the same position keep their insertion
      // order.
      found.sort(Comparator.comparingInt(o -> o.index));

      // A self-harm order, if present, is the only order carried out (the first one said wins).
      for (VampireAbilitySystem.ParsedOrder o : found) {
         // Only self-harm orders stop here; the first one spoken is returned alone.
         if (o.type != VampireAbilitySystem.OrderType.KILL_SELF && o.type != VampireAbilitySystem.OrderType.STAKE_SELF) continue;
         List<VampireAbilitySystem.ParsedOrder> only = new ArrayList<>();
         only.add(o);
         return only;
      }

      List<VampireAbilitySystem.ParsedOrder> out = new ArrayList<>();
      boolean moved = false;
      // "stay still, then follow me" keeps STAND_STILL and drops FOLLOW; non-movement orders pass
      // through.
      for (VampireAbilitySystem.ParsedOrder o : found) {
         if (isMovement(o.type)) {
            if (moved) continue; // only the FIRST movement order counts
            moved = true;
         }
         out.add(o);
      }

      // Feeding and sleeping exclude any movement order.
      if (has(out, VampireAbilitySystem.OrderType.FEED) || has(out, VampireAbilitySystem.OrderType.SLEEP)) {
         // "let me drink and stay still" ends as FEED alone.
         out.removeIf(o -> isMovement(o.type));
      }
      return out;
   }

   @SubscribeEvent
   public static void onChat(ServerChatEvent event) {
      // Quick exit when nobody is compelled, since every chat message passes through here.
      if (compulsions.isEmpty()) return;
      ServerPlayer speaker = event.getPlayer();
      if (speaker == null) return;
      MinecraftServer server = speaker.m_20194_();
      if (server == null) return;
      long now = server.m_129921_();

      List<UUID> targets = new ArrayList<>();
      for (Map.Entry<UUID, Compulsion> e : compulsions.entrySet()) {
         Compulsion c = e.getValue();
         // Targets are victims whose pending compulsion belongs to the speaker and has not yet
         // expired.
         if (c.compeller.equals(speaker.m_20148_()) && c.expiry >= now) targets.add(e.getKey());
      }
      if (targets.isEmpty()) return;

      // Parsed from the raw text; the chat event is not cancelled, so the sentence is still
      // broadcast.
      List<VampireAbilitySystem.ParsedOrder> orders = parseOrders(event.getRawText());
      // A sentence with no recognised order leaves the compulsion open.
      if (orders.isEmpty()) return;

      // Carry the orders out on the server thread.
      server.execute(() -> {
         // Each victim is handled separately; giveOrder re-checks its compulsion on the server
         // thread.
         for (UUID id : targets) giveOrder(server, speaker, id, orders);
      });
   }

   private static void giveOrder(MinecraftServer server, ServerPlayer speaker, UUID targetId,
         List<VampireAbilitySystem.ParsedOrder> orders) {
      // Re-validates the compulsion, since it may have expired or been replaced since onChat ran.
      VampireAbilitySystem.Compulsion c = compulsions.get(targetId);
      if (c == null || !c.compeller.equals(speaker.m_20148_())) return;
      long now = server.m_129921_();
      // Expired, no longer a vampire, or target gone: the compulsion is dropped without effect.
      if (c.expiry < now) { compulsions.remove(targetId); return; }
      if (!isVampireSide(speaker)) { compulsions.remove(targetId); return; }
      LivingEntity t = findLiving(server, targetId);
      if (t == null || !t.m_6084_()) { compulsions.remove(targetId); return; }

      // Consumed before acting, so one sentence spends one compulsion.
      compulsions.remove(targetId); // the compulsion is consumed once they obey
      // Removes the slowness and weakness applied while waiting for the order.
      t.m_21195_(MobEffects.f_19597_);
      t.m_21195_(MobEffects.f_19613_);
      // Strength comes from the speaker at order time, not at cast time.
      boolean strong = isOriginalSide(speaker);

      // Death is terminal — nothing else is carried out.
      VampireAbilitySystem.ParsedOrder death = find(orders, VampireAbilitySystem.OrderType.KILL_SELF);
      if (death == null) death = find(orders, VampireAbilitySystem.OrderType.STAKE_SELF);
      // Death orders end processing; parseOrders already stripped everything else from the list.
      if (death != null) { obeyDeathOrder(server, speaker, t, death.type == VampireAbilitySystem.OrderType.STAKE_SELF); return; }

      // Instant orders and states first.
      VampireAbilitySystem.ParsedOrder give = find(orders, VampireAbilitySystem.OrderType.GIVE);
      // Instant orders run first, in a fixed order that does not follow the sentence.
      if (give != null) doGive(speaker, t, give.kind);
      if (has(orders, VampireAbilitySystem.OrderType.DROP)) doDrop(speaker, t);
      if (has(orders, VampireAbilitySystem.OrderType.TRUTH)) doTruth(speaker, t);
      if (has(orders, VampireAbilitySystem.OrderType.CALM)) doCalm(server, speaker, t, strong);
      if (has(orders, VampireAbilitySystem.OrderType.SLEEP)) doSleep(server, speaker, t, strong);
      // With FEED, the forget happens after the last bite instead of right away.
      boolean feeding = has(orders, VampireAbilitySystem.OrderType.FEED);
      boolean forget = has(orders, VampireAbilitySystem.OrderType.FORGET);

      // Feeding goes before movement; parseOrders has already removed movement orders when FEED is
      // present.
      if (feeding) doFeed(server, speaker, t, strong, forget);
      // Movement orders.
      if (has(orders, VampireAbilitySystem.OrderType.STAND_STILL)) doStandStill(server, speaker, t, strong);
      // At most one movement order survives parsing, so only one of these four runs.
      if (has(orders, VampireAbilitySystem.OrderType.FOLLOW)) doFollow(server, speaker, t, strong);
      if (has(orders, VampireAbilitySystem.OrderType.RUN_AWAY)) doRun(server, speaker, t, strong);
      if (has(orders, VampireAbilitySystem.OrderType.JUMP)) doJump(server, speaker, t, strong);
      // Forget last, unless feeding already scheduled it.
      if (forget && !feeding) doForget(server, speaker, t, strong);
   }

   // ---- Active long-term orders (ticked in onServerTick) ---------------------------------

   /** "Run away": move directly away from the vampire. */
   private static void doRun(MinecraftServer server, ServerPlayer speaker, LivingEntity t, boolean strong) {
      // Runs 120 ticks (200 for Originals); tickRun pushes the victim away from the speaker each
      // tick.
      long now = server.m_129921_();
      long end = now + (strong ? RUN_TICKS_STRONG : RUN_TICKS_NORMAL);
      activeOrders.put(t.m_20148_(), new ActiveOrder(OrderType.RUN_AWAY, speaker.m_20148_(), end));
      // Mobs lose their target and stay barred from retargeting until the run ends.
      if (t instanceof Mob m) { m.m_6710_(null); compelled.put(m.m_20148_(), end); }
      // Speed boost so they visibly flee.
      t.m_7292_(new MobEffectInstance(MobEffects.f_19596_, (int)(end - now), 1, false, false, false));
      tell(t, "\u00a75\"Run.\" \u00a77Your legs move before you can think.");
      say(speaker, "\u00a75" + nameOf(t) + " runs from you.");
   }

   /** "Jump": leap in place, over and over, for a while. */
   private static void doJump(MinecraftServer server, ServerPlayer speaker, LivingEntity t, boolean strong) {
      // Runs 100 ticks (160 for Originals); tickJump re-jumps on landing.
      long end = server.m_129921_() + (strong ? JUMP_TICKS_STRONG : JUMP_TICKS_NORMAL);
      activeOrders.put(t.m_20148_(), new ActiveOrder(OrderType.JUMP, speaker.m_20148_(), end));
      if (t instanceof Mob m) { m.m_6710_(null); compelled.put(m.m_20148_(), end); }
      tell(t, "\u00a75\"Jump.\" \u00a77Your body obeys before your mind can object.");
      say(speaker, "\u00a75" + nameOf(t) + " starts jumping.");
   }

   /** "Stand still": root them in place. */
   private static void doStandStill(MinecraftServer server, ServerPlayer speaker, LivingEntity t,
         boolean strong) {
      // Uses effects only, with no activeOrders entry; 200 ticks (400 for Originals).
      long now = server.m_129921_();
      int dur = strong ? STILL_TICKS_STRONG : STILL_TICKS_NORMAL;
      rootInPlace(t, dur);
      if (t instanceof Mob m) { m.m_6710_(null); m.m_21573_().m_26573_(); compelled.put(m.m_20148_(), now + dur); }
      tell(t, "\u00a75\"Don't move.\" \u00a77Your feet won't obey you.");
      say(speaker, "\u00a75" + nameOf(t) + " stands perfectly still.");
   }

   /** "Come here" / "follow me": walk them to the speaker and keep them close. */
   private static void doFollow(MinecraftServer server, ServerPlayer speaker, LivingEntity t, boolean strong) {
      // Runs 160 ticks (300 for Originals); tickFollow steers the victim toward the speaker.
      long end = server.m_129921_() + (strong ? FOLLOW_TICKS_STRONG : FOLLOW_TICKS_NORMAL);
      activeOrders.put(t.m_20148_(), new ActiveOrder(OrderType.FOLLOW, speaker.m_20148_(), end));
      if (t instanceof Mob m) { m.m_6710_(null); compelled.put(m.m_20148_(), end); }
      tell(t, "\u00a75\"Come here.\" \u00a77You walk to them without deciding to.");
      say(speaker, "\u00a75" + nameOf(t) + " walks to you.");
   }

   /**
    * Calm for 600 ticks (1200 for Originals), with particles above the victim.
    */
   private static void doCalm(MinecraftServer server, ServerPlayer speaker, LivingEntity t, boolean strong) {
      applyCalm(server, speaker, t, strong ? CALM_TICKS_STRONG : CALM_TICKS_NORMAL);
      tell(t, "\u00a75\"Don't be afraid.\" \u00a77A strange calm settles over you. You trust them completely.");
      say(speaker, "\u00a75" + nameOf(t) + " is calm. They won't fear you, fight you, or run from you.");
      if (t.m_9236_() instanceof ServerLevel level)
         level.m_8767_(ParticleTypes.f_123748_, t.m_20185_(), t.m_20186_() + t.m_20206_() + 0.2D, t.m_20189_(), 8, 0.3D, 0.2D, 0.3D, 0.0D);
   }

   /** Writes the calm entry (unless a longer one from the same compeller exists) and makes a
    *  mob drop its hostility toward the compeller and stop its current path. */
   private static void applyCalm(MinecraftServer server, ServerPlayer speaker, LivingEntity t, int ticks) {
      // A calm already in place from the same compeller lasting as long or longer is left alone:
      // an entry ending at tick 2000 survives a new one ending at 1800.
      long end = server.m_129921_() + ticks;
      Calm existing = calm.get(t.m_20148_());
      if (existing != null && existing.compeller.equals(speaker.m_20148_()) && existing.endTick >= end) return; // already calmer
      calm.put(t.m_20148_(), new Calm(speaker.m_20148_(), end));
      if (t instanceof Mob m) {
         LivingEntity tgt = m.m_5448_();
         // The mob's target is cleared only if it is the compeller.
         if (tgt != null && tgt.m_20148_().equals(speaker.m_20148_())) m.m_6710_(null);
         m.m_6703_(null);
         m.m_21573_().m_26573_();
      }
   }

   /** "Forget": clears aggro, calms them for a while, and gives players a moment of nausea and blindness. */
   private static void doForget(MinecraftServer server, ServerPlayer speaker, LivingEntity t, boolean strong) {
      // Mobs drop target, path and their hurt-by record; neutral mobs get the same reset tickCalm
      // applies.
      if (t instanceof Mob m) {
         m.m_6710_(null);
         m.m_6703_(null);
         m.m_21573_().m_26573_();
         if (m instanceof net.minecraft.world.entity.NeutralMob nm) nm.m_21662_();
      }
      applyCalm(server, speaker, t, strong ? FORGET_CALM_STRONG : FORGET_CALM_NORMAL);
      if (t instanceof ServerPlayer tp) {
         tp.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 100, 0, false, false));
         tp.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 30, 0, false, false));
         tp.m_213846_(Component.m_237113_("\u00a75\"Forget.\" \u00a77...What were you just doing? The last few moments are a blur."));
      }
      if (t.m_9236_() instanceof ServerLevel level)
         level.m_8767_(ParticleTypes.f_123809_, t.m_20185_(), t.m_20188_(), t.m_20189_(), 20, 0.3D, 0.4D, 0.3D, 0.4D);
      say(speaker, "\u00a75" + nameOf(t) + " forgets.");
   }

   /** "Sleep": put them out cold for a while. Anyone but the compeller hurting them wakes
    *  them ({@link #onVictimHurt}). */
   private static void doSleep(MinecraftServer server, ServerPlayer speaker, LivingEntity t, boolean strong) {
      // Five effects for the full duration, plus calm and, for mobs, a retargeting ban of the same
      // length.
      long now = server.m_129921_();
      int dur = strong ? SLEEP_TICKS_STRONG : SLEEP_TICKS_NORMAL;
      t.m_7292_(new MobEffectInstance(MobEffects.f_19610_, dur, 0, false, false));   // Blindness
      t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, dur, 6, false, false));   // Slowness VII
      t.m_7292_(new MobEffectInstance(MobEffects.f_19603_, dur, 128, false, false)); // Jump Boost overflowed to negative: no jumping
      t.m_7292_(new MobEffectInstance(MobEffects.f_19599_, dur, 4, false, false));   // Mining Fatigue V
      t.m_7292_(new MobEffectInstance(MobEffects.f_19613_, dur, 4, false, false));   // Weakness V
      // Recorded so onVictimHurt can wake the victim early.
      sleeping.put(t.m_20148_(), new Sleep(speaker.m_20148_(), now + dur));
      applyCalm(server, speaker, t, dur);
      if (t instanceof Mob m) { m.m_6710_(null); m.m_21573_().m_26573_(); compelled.put(m.m_20148_(), now + dur); }
      tell(t, "\u00a75\"Sleep.\" \u00a77Your eyelids grow impossibly heavy... everything fades.");
      say(speaker, "\u00a75" + nameOf(t) + " falls asleep.");
      if (t.m_9236_() instanceof ServerLevel level)
         level.m_8767_(ParticleTypes.f_123796_, t.m_20185_(), t.m_20186_() + t.m_20206_() + 0.3D, t.m_20189_(), 6, 0.2D, 0.1D, 0.2D, 0.01D);
   }

   /** Root in place: heavy slowness and a negative Jump Boost so they can't leave the ground. */
   private static void rootInPlace(LivingEntity t, int ticks) {
      // Slowness at amplifier 6 plus Jump Boost at amplifier 128 for the given ticks.
      t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, ticks, 6, false, false));
      t.m_7292_(new MobEffectInstance(MobEffects.f_19603_, ticks, 128, false, false));
   }

   /** Wake a sleeping victim early (called when anyone but the compeller hurts them). */
   private static void wake(LivingEntity v) {
      // Removes the sleep entry and its five effects; calm and compelled entries are left running.
      sleeping.remove(v.m_20148_());
      v.m_21195_(MobEffects.f_19610_); // Blindness
      v.m_21195_(MobEffects.f_19597_); // Slowness
      v.m_21195_(MobEffects.f_19603_); // Jump Boost
      v.m_21195_(MobEffects.f_19599_); // Mining Fatigue
      v.m_21195_(MobEffects.f_19613_); // Weakness
      tell(v, "\u00a77You jolt awake.");
   }

   /** Any hurt on a sleeping victim that isn't from their compeller wakes them. */
   @SubscribeEvent
   public static void onVictimHurt(LivingHurtEvent event) {
      // Quick exit when nobody sleeps.
      if (sleeping.isEmpty()) return;
      LivingEntity v = event.getEntity();
      if (v.m_9236_().f_46443_) return;
      Sleep s = sleeping.get(v.m_20148_());
      if (s == null) return;
      Entity src = event.getSource().m_7639_();
      // Environmental damage has no causing entity and therefore also wakes the victim.
      if (src != null && src.m_20148_().equals(s.compeller)) return; // the compeller's own hits don't wake them
      wake(v);
   }

   /** "Tell me the truth": reports what they are, their health, position and held item. */
   private static void doTruth(ServerPlayer speaker, LivingEntity t) {
      // Reports the victim's kind, health, hunger for players, position with dimension, and
      // main-hand item to the speaker only.
      String name = nameOf(t);
      String what;
      if (t instanceof ServerPlayer tp)
         what = isVampireSide(tp) ? (isOriginalSide(tp) ? "an Original vampire" : "a vampire") : "human";
      else if (isVampireLike(t)) what = "a vampire";
      else what = t.m_6095_().m_20676_().getString();
      // Health and max health with no decimals: 17 of 20 shows as "17/20".
      String hp = String.format(Locale.ROOT, "%.0f", t.m_21223_()) + "/" + String.format(Locale.ROOT, "%.0f", t.m_21233_());
      // Coordinates are cast to int, which truncates toward zero: −3.7 becomes −3.
      String where = (int) t.m_20185_() + ", " + (int) t.m_20186_() + ", " + (int) t.m_20189_()
            + " (" + t.m_9236_().m_46472_().m_135782_() + ")";
      ItemStack held = t.m_21205_();
      // An empty hand reads as "nothing".
      String holding = held.m_41619_() ? "nothing" : held.m_41786_().getString();

      speaker.m_213846_(Component.m_237113_("\u00a75\u00a7lThe truth, from " + name + "\u00a75:"));
      speaker.m_213846_(Component.m_237113_("\u00a77\"I am \u00a7f" + what + "\u00a77.\""));
      speaker.m_213846_(Component.m_237113_("\u00a77Health: \u00a7f" + hp
            + (t instanceof ServerPlayer tp2 ? " \u00a77\u00b7 Hunger: \u00a7f" + tp2.m_36324_().m_38702_() + "/20" : "")));
      speaker.m_213846_(Component.m_237113_("\u00a77\"I'm at \u00a7f" + where + "\u00a77.\""));
      speaker.m_213846_(Component.m_237113_("\u00a77Holding: \u00a7f" + holding));
      tell(t, "\u00a75Your lips move on their own. You tell them everything.");
   }

   /** "Give me your sword": takes the first matching item from the victim and gives it to the speaker. */
   private static void doGive(ServerPlayer speaker, LivingEntity t, GiveKind kind) {
      // Moves one matching stack from the victim to the speaker.
      String name = nameOf(t);
      ItemStack taken = takeFirstMatching(t, kind.test);
      // No match: both sides are told and nothing moves.
      if (taken.m_41619_()) {
         say(speaker, "\u00a76" + name + " has no " + kind.label + " to give.");
         tell(t, "\u00a75You feel the urge to hand something over \u2014 but you have nothing to give.");
         return;
      }
      String itemName = taken.m_41786_().getString();
      // Into the speaker's inventory if there's room, otherwise dropped at their feet.
      if (!speaker.m_36356_(taken)) speaker.m_36176_(taken, false);
      if (t.m_9236_() instanceof ServerLevel level) {
         level.m_8767_(ParticleTypes.f_123809_, t.m_20185_(), t.m_20188_(), t.m_20189_(), 15, 0.3D, 0.4D, 0.3D, 0.3D);
         sound(level, speaker, SoundEvents.f_12019_, 0.8F, 0.8F);
      }
      tell(t, "\u00a75Your hand moves on its own \u2014 you give up your \u00a7f" + itemName + "\u00a75.");
      say(speaker, "\u00a75" + name + " hands you their \u00a7f" + itemName + "\u00a75.");
   }

   /** "Drop your weapon": drops whatever is in the main hand (a player's selected slot). */
   private static void doDrop(ServerPlayer speaker, LivingEntity t) {
      // Empties the main-hand slot and drops its contents at the victim; the speaker receives
      // nothing.
      String name = nameOf(t);
      ItemStack dropped = ItemStack.f_41583_;
      if (t instanceof ServerPlayer tp) {
         Inventory inv = tp.m_150109_();
         // A player's main hand is their selected hotbar slot.
         ItemStack s = inv.m_8020_(inv.f_35977_);
         if (!s.m_41619_()) {
            // The stack is copied before the slot is cleared, so the dropped item keeps its count.
            dropped = s.m_41777_();
            inv.m_6836_(inv.f_35977_, ItemStack.f_41583_);
            tp.m_36176_(dropped, false);
         }
      } else {
         // Mobs drop from their MAINHAND equipment slot.
         ItemStack s = t.m_6844_(EquipmentSlot.MAINHAND);
         if (!s.m_41619_()) {
            dropped = s.m_41777_();
            t.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
            t.m_19983_(dropped);
         }
      }
      if (dropped.m_41619_()) { say(speaker, "\u00a76" + name + " isn't holding anything."); return; }
      tell(t, "\u00a75Your fingers open. \u00a77What you were holding clatters to the ground.");
      say(speaker, "\u00a75" + name + " drops their \u00a7f" + dropped.m_41786_().getString() + "\u00a75.");
   }

   /** "Let me drink": the victim holds still and calm while the speaker bites a few times,
    *  optionally forgetting it all afterwards. */
   private static void doFeed(MinecraftServer server, ServerPlayer speaker, LivingEntity t, boolean strong,
         boolean forgetAfter) {
      // Roots and calms the victim, then schedules timed bites; with forgetAfter the forget runs
      // once the bites are done.
      String name = nameOf(t);
      // Vampires and undead have no blood worth drinking.
      if (isVampireLike(t) || t.m_6336_() == MobType.f_21641_) {
         say(speaker, "\u00a76There is no blood in " + name + " worth drinking.");
         if (forgetAfter) doForget(server, speaker, t, strong);
         return;
      }
      // Bites are timed relative to this tick.
      long now = server.m_129921_();
      int bites = strong ? FEED_BITES_STRONG : FEED_BITES_NORMAL;
      // Normal: 10 + 3·20 + 10 = 80 ticks; Originals: 10 + 4·20 + 10 = 100.
      int total = 10 + bites * FEED_BITE_SPACING + 10;
      // Rooted and calm for the whole feed, with a margin.
      rootInPlace(t, total + 40);
      // Rooted for total + 40 ticks and calm for total + 100, so the victim stays put through the
      // last bite.
      applyCalm(server, speaker, t, total + 100);
      // Mobs are also barred from retargeting for total + 100 ticks.
      if (t instanceof Mob m) { m.m_6710_(null); m.m_21573_().m_26573_(); compelled.put(m.m_20148_(), now + total + 100L); }
      tell(t, "\u00a75\"Hold still.\" \u00a77You feel no fear \u2014 only a sharp, distant pressure at your neck.");
      say(speaker, "\u00a74You sink your fangs into " + name + "...");
      // Each bite re-checks range and health; once stopped, the remaining bites are skipped.
      boolean[] stopped = {false};
      // Bites land 10, 30 and 50 ticks after the order (plus 70 for Originals); they share one
      // stopped flag.
      for (int i = 0; i < bites; i++)
         schedule(server, 10 + i * FEED_BITE_SPACING, () -> feedBite(speaker, t, strong, stopped));
      // Forget after the last bite.
      if (forgetAfter) schedule(server, total, () -> {
         // The forget is skipped if the victim has died by then.
         if (t.m_6084_()) doForget(server, speaker, t, strong);
      });
   }

   /**
    * One bite: damages the victim, heals the speaker and adds food, unless an earlier check has
    * stopped the feed.
    */
   private static void feedBite(ServerPlayer speaker, LivingEntity t, boolean strong, boolean[] stopped) {
      // A stop by an earlier bite skips the remaining ones.
      if (stopped[0]) return;
      // Feeding stops for good if either side dies, changes level, or moves more than 6 blocks
      // apart.
      if (!speaker.m_6084_() || !t.m_6084_() || speaker.m_9236_() != t.m_9236_()
            || speaker.m_20280_(t) > 6.0D * 6.0D) { stopped[0] = true; return; }
      // Originals take less blood per bite (1.5 against 2).
      float bite = strong ? 1.5F : 2.0F;
      // Stops before the bite would leave the victim at 1 health or less: a normal feed stops at 3
      // health, since 3 ≤ 2 + 1.
      if (t.m_21223_() <= bite + 1.0F) {
         stopped[0] = true;
         say(speaker, "\u00a76You pull away before it kills them.");
         return;
      }
      t.m_6469_(dmg(speaker), bite);
      // The speaker heals 2 (2.5 for Originals) per bite.
      speaker.m_5634_(strong ? 2.5F : 2.0F);
      // Adds 2 and 0.4 to the speaker's food data per bite.
      speaker.m_36324_().m_38707_(2, 0.4F);
      if (speaker.m_9236_() instanceof ServerLevel level) {
         level.m_8767_(ParticleTypes.f_123784_, t.m_20185_(), t.m_20188_() - 0.2D, t.m_20189_(), 8, 0.15D, 0.1D, 0.15D, 0.02D);
         level.m_8767_(ParticleTypes.f_123798_, t.m_20185_(), t.m_20188_() - 0.2D, t.m_20189_(), 2, 0.1D, 0.05D, 0.1D, 0.0D);
         sound(level, speaker, SoundEvents.f_11911_, 0.8F, 0.9F);
      }
   }

   // ---- Calm: stop calmed victims from fighting their compeller ----------------

   /** True if {@code mob} is calmed and {@code newTarget} is its compeller. */
   private static boolean calmedAgainst(LivingEntity mob, LivingEntity newTarget) {
      // False when no calm exists or the new target is null.
      if (calm.isEmpty() || newTarget == null) return false;
      Calm c = calm.get(mob.m_20148_());
      return c != null && c.compeller.equals(newTarget.m_20148_());
   }

   /** A calmed victim can't attack its compeller: cancel the hit. */
   @SubscribeEvent
   public static void onAttack(LivingAttackEvent event) {
      // Quick exit when nobody is calmed.
      if (calm.isEmpty()) return;
      LivingEntity victim = event.getEntity();
      if (victim.m_9236_().f_46443_) return;
      Entity attacker = event.getSource().m_7639_();
      if (attacker == null) return;
      // Keyed by the attacker: a calmed victim trying to hit its compeller is cancelled.
      Calm c = calm.get(attacker.m_20148_());
      if (c != null && victim.m_20148_().equals(c.compeller)) {
         event.setCanceled(true);
         if (attacker instanceof ServerPlayer sp)
            sp.m_5661_(Component.m_237113_("\u00a75You can't bring yourself to hurt them."), true);
      }
   }

   /** Every tick: calmed mobs drop any hostility toward their compeller; expired entries are removed. */
   private static void tickCalm(MinecraftServer server, long now) {
      // Iterates a copy because entries are removed during the loop.
      for (Map.Entry<UUID, Calm> e : new ArrayList<>(calm.entrySet())) {
         UUID id = e.getKey();
         Calm c = e.getValue();
         LivingEntity t = findLiving(server, id);
         // Gone, dead or expired entries are removed.
         if (t == null || !t.m_6084_() || now >= c.endTick) { calm.remove(id); continue; }
         if (t instanceof Mob m) {
            // A mob hurt by its compeller has its hurt-by record and path cleared.
            LivingEntity hurtBy = m.m_21188_();
            if (hurtBy != null && c.compeller.equals(hurtBy.m_20148_())) { // hurt by compeller → no retaliation
               m.m_6703_(null);
               m.m_21573_().m_26573_();
            }
            LivingEntity tgt = m.m_5448_();
            if (tgt != null && tgt.m_20148_().equals(c.compeller)) m.m_6710_(null);
            // A neutral mob angry at the compeller is reset.
            if (m instanceof NeutralMob nm && c.compeller.equals(nm.m_6120_())) nm.m_21662_();
         }
      }
   }

   /**
    * "Stake/kill yourself". A vampire player stakes themselves only if they carry a fitting
    * stake; vampire mobs and bosses refuse; anyone else dies.
    */
   private static void obeyDeathOrder(MinecraftServer server, ServerPlayer speaker, LivingEntity t, boolean staking) {
      // Vampire players run through VampirePassiveSystem's stake logic; vampire mobs and bosses
      // refuse; any other target takes lethal damage.
      String name = t.m_5446_().getString();
      if (t instanceof ServerPlayer tp && isVampireSide(tp)) {
         // The result decides the speaker's message; the handling for the result values is inside
         // VampirePassiveSystem.
         VampirePassiveSystem.ForcedStakeResult result = VampirePassiveSystem.forceSelfStake(tp);
         switch (result) {
            case STAKED -> speaker.m_5661_(Component.m_237113_("\u00a74" + name + " drives a stake through their own heart."), true);
            case WRONG_STAKE -> speaker.m_5661_(Component.m_237113_("\u00a76" + name + " tries \u2014 but the wood they carry can't end them."), true);
            case NO_STAKE -> {
               speaker.m_5661_(Component.m_237113_("\u00a76" + name + " has no stake to turn on themselves \u2014 your order fails."), true);
               tp.m_213846_(Component.m_237113_("\u00a75A vampire's voice tells you to end it \u2014 \u00a77but you have nothing to end it with. The urge fades."));
            }
            default -> { }
         }
         return;
      }
      // Vampire mobs refuse both kill and stake orders.
      if (t instanceof VampireEntityEntity) {
         speaker.m_5661_(Component.m_237113_("\u00a76A vampire won't end itself without a stake in hand."), true);
         return;
      }
      // Bosses refuse as well.
      if (t.m_6095_().m_204039_(Tags.EntityTypes.BOSSES)) {
         speaker.m_5661_(Component.m_237113_("\u00a76" + name + " is too powerful to be made to do that."), true);
         return;
      }
      tell(t, staking ? "\u00a74Your hands find a stake. \u00a78You cannot stop them." : "\u00a74Something inside you simply... stops. \u00a78You cannot stop it.");
      if (t.m_9236_() instanceof ServerLevel level)
         level.m_8767_(ParticleTypes.f_123746_, t.m_20185_(), t.m_20186_() + 1.0D, t.m_20189_(), 15, 0.3D, 0.5D, 0.3D, 0.03D);
      // Float.MAX_VALUE damage, credited to the speaker.
      t.m_6469_(dmg(speaker), Float.MAX_VALUE);
      speaker.m_5661_(Component.m_237113_("\u00a74" + name + (staking ? " stakes themselves." : " ends their own life.")), true);
   }

   /**
    * Pull one matching item out of the victim: a player's selected slot first, then the rest
    * of the main inventory, then the offhand; a mob's main hand, then offhand.
    * Returns the removed stack, or EMPTY when there's nothing to give.
    */
   private static ItemStack takeFirstMatching(LivingEntity t, Predicate<ItemStack> test) {
      // Players are searched selected slot, then main inventory, then offhand.
      if (t instanceof ServerPlayer tp) {
         Inventory inv = tp.m_150109_();
         ItemStack held = inv.m_8020_(inv.f_35977_);
         if (!held.m_41619_() && test.test(held)) {
            ItemStack copy = held.m_41777_();
            inv.m_6836_(inv.f_35977_, ItemStack.f_41583_);
            return copy;
         }
         // The main list also holds the selected slot, but that stack already failed the test
         // above.
         for (int i = 0; i < inv.f_35974_.size(); i++) {
            ItemStack s = inv.f_35974_.get(i);
            if (!s.m_41619_() && test.test(s)) {
               ItemStack copy = s.m_41777_();
               inv.f_35974_.set(i, ItemStack.f_41583_);
               return copy;
            }
         }
         // The offhand list is read at index 0.
         ItemStack off = inv.f_35976_.get(0);
         if (!off.m_41619_() && test.test(off)) {
            ItemStack copy = off.m_41777_();
            inv.f_35976_.set(0, ItemStack.f_41583_);
            return copy;
         }
         return ItemStack.f_41583_;
      }
      // Mobs are searched main hand, then offhand.
      for (EquipmentSlot slot : new EquipmentSlot[] { EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND }) {
         ItemStack s = t.m_6844_(slot);
         if (!s.m_41619_() && test.test(s)) {
            ItemStack copy = s.m_41777_();
            t.m_8061_(slot, ItemStack.f_41583_);
            return copy;
         }
      }
      return ItemStack.f_41583_;
   }

   /** Advances every timed order each tick (called from onServerTick). */
   private static void tickActiveOrders(MinecraftServer server, long now) {
      // Iterates a copy because entries are removed during the loop.
      for (Map.Entry<UUID, ActiveOrder> entry : new ArrayList<>(activeOrders.entrySet())) {
         UUID id = entry.getKey();
         ActiveOrder o = entry.getValue();
         LivingEntity t = findLiving(server, id);
         // Expired or dead victims lose both the order and the targeting ban.
         if (t == null || !t.m_6084_() || now >= o.endTick) {
            activeOrders.remove(id);
            compelled.remove(id);
            continue;
         }
         switch (o.type) {
            case RUN_AWAY -> tickRun(server, t, o, now);
            case JUMP -> tickJump(t, o, now);
            case FOLLOW -> tickFollow(server, t, o, now);
            // Types other than run, jump and follow do not tick and are removed if present.
            default -> activeOrders.remove(id); // other order types don't tick
         }
      }
   }

   /** Per-tick horizontal speed for players running away / following. */
   private static final double RUN_SPEED_NORMAL = 0.32D;
   /**
    * Per-tick horizontal speed for followers; runners use 0.32.
    */
   private static final double FOLLOW_SPEED_NORMAL = 0.28D;
   /** FOLLOW stops pulling once within 2.5 blocks of the speaker. */
   private static final double FOLLOW_CLOSE_ENOUGH_SQ = 6.25D; // 2.5 blocks squared

   /**
    * Players are pushed by velocity each tick; mobs get a new path every 10 ticks.
    */
   private static void tickRun(MinecraftServer server, LivingEntity t, ActiveOrder o, long now) {
      ServerPlayer from = server.m_6846_().m_11259_(o.compeller);
      // Ends the order if the compeller is offline or in another level.
      if (from == null || from.m_9236_() != t.m_9236_()) { activeOrders.remove(t.m_20148_()); compelled.remove(t.m_20148_()); return; }
      Vec3 away = new Vec3(t.m_20185_() - from.m_20185_(), 0.0D, t.m_20189_() - from.m_20189_());
      // Two entities on the same spot get a random direction, with +X as the last fallback.
      if (away.m_82556_() < 0.0001D) { // co-located: pick a random direction
         away = new Vec3(t.m_217043_().m_188500_() - 0.5D, 0.0D, t.m_217043_().m_188500_() - 0.5D);
         if (away.m_82556_() < 0.0001D) away = new Vec3(1.0D, 0.0D, 0.0D);
      }
      away = away.m_82541_();
      if (t instanceof ServerPlayer tp) {
         Vec3 dm = tp.m_20184_();
         // Keeps the vertical velocity so gravity and jumps still work.
         tp.m_20334_(away.f_82479_ * RUN_SPEED_NORMAL, dm.f_82480_, away.f_82481_ * RUN_SPEED_NORMAL);
         tp.f_19864_ = true; // push the velocity to the client
      } else if (t instanceof Mob m && now >= o.nextTick) {
         // Mobs path to a point 14 blocks away at speed 1.5, recalculated every 10 ticks.
         Vec3 dest = t.m_20182_().m_82549_(away.m_82490_(14.0D)); // pathfind to a point far away
         m.m_21573_().m_26519_(dest.f_82479_, dest.f_82480_, dest.f_82481_, 1.5D);
         o.nextTick = now + 10L;
      }
   }

   /** Upward velocity for each jump. */
   private static final double JUMP_VY = 0.5D;

   /**
    * A jump needs at least 12 ticks since the last one and the victim on the ground.
    */
   private static void tickJump(LivingEntity t, ActiveOrder o, long now) {
      if (now < o.nextTick) return;
      if (!t.m_20096_()) return; // only re-jump once grounded
      Vec3 dm = t.m_20184_();
      t.m_20334_(dm.f_82479_, JUMP_VY, dm.f_82481_);
      t.f_19864_ = true;
      // Next jump no sooner than 12 ticks later.
      o.nextTick = now + 12L;
   }

   /** Moves the victim toward the speaker's current position: players by velocity, mobs by pathfinding. */
   private static void tickFollow(MinecraftServer server, LivingEntity t, ActiveOrder o, long now) {
      // Ends the order if the compeller is offline or in another level.
      ServerPlayer to = server.m_6846_().m_11259_(o.compeller);
      if (to == null || to.m_9236_() != t.m_9236_()) { activeOrders.remove(t.m_20148_()); compelled.remove(t.m_20148_()); return; }
      double dx = to.m_20185_() - t.m_20185_();
      double dz = to.m_20189_() - t.m_20189_();
      double distSqr = dx * dx + dz * dz;
      // Within 2.5 blocks horizontally (6.25 squared) the victim stops: mobs halt their path,
      // players lose horizontal speed.
      if (distSqr < FOLLOW_CLOSE_ENOUGH_SQ) { // close enough — stand still
         if (t instanceof Mob m) m.m_21573_().m_26573_();
         else {
            Vec3 dm = t.m_20184_();
            t.m_20334_(0.0D, dm.f_82480_, 0.0D);
            t.f_19864_ = true;
         }
         return;
      }
      if (t instanceof ServerPlayer tp) {
         Vec3 toward = new Vec3(dx, 0.0D, dz).m_82541_();
         Vec3 dm = tp.m_20184_();
         tp.m_20334_(toward.f_82479_ * FOLLOW_SPEED_NORMAL, dm.f_82480_, toward.f_82481_ * FOLLOW_SPEED_NORMAL);
         tp.f_19864_ = true;
      } else if (t instanceof Mob m && now >= o.nextTick) {
         m.m_21573_().m_26519_(to.m_20185_(), to.m_20186_(), to.m_20189_(), 1.2D);
         o.nextTick = now + 10L;
      }
   }
   /**
    * tell() only reaches players; say() always reaches the speaker.
    */
   private static void tell(LivingEntity t, String msg) { if (t instanceof ServerPlayer sp) sp.m_213846_(Component.m_237113_(msg)); }
   private static void say(ServerPlayer speaker, String msg) { speaker.m_213846_(Component.m_237113_(msg)); }
   private static String nameOf(LivingEntity t) { return t.m_5446_().getString(); }

   /** Finds any online player or loaded living entity by UUID. */
   private static LivingEntity findLiving(MinecraftServer server, UUID id) {
      // Online players are checked first, then each level by UUID.
      ServerPlayer sp = server.m_6846_().m_11259_(id);
      if (sp != null) return sp;
      for (ServerLevel lvl : server.m_129785_()) {
         Entity e = lvl.m_8791_(id);
         if (e instanceof LivingEntity le) return le;
      }
      return null;
   }

   // =====================================================================
   // Shared checks / helpers
   // =====================================================================

   private static boolean hasAdv(ServerPlayer p, String id) {
      // A player with no server has no advancements.
      if (p.f_8924_ == null) return false;
      // The id string is parsed into a ResourceLocation on each call.
      Advancement adv = p.f_8924_.m_129889_().m_136041_(new ResourceLocation(id));
      if (adv == null) {
         // Warn once per id so a wrong advancement id is visible in the log.
         if (VampireAbilitySystem.warnedMissingAdv.add(id))
            LOGGER.warn("[VampireAbility] Advancement '{}' was not found on the server. Check data/vampire/advancements/ for the exact file name.", id);
         return false;
      }
      // True only when the advancement is completed.
      return p.m_8960_().m_135996_(adv).m_8193_();
   }
   /**
    * Either advancement makes a vampire, so an Original also passes this check.
    */
   public static boolean isVampireSide(ServerPlayer p) { return hasAdv(p, ADV_VAMPIRE_BASE) || hasAdv(p, ADV_ORIGINAL); }
   /**
    * Checks only the Original advancement.
    */
   public static boolean isOriginalSide(ServerPlayer p) { return hasAdv(p, ADV_ORIGINAL); }

   /**
    * Damage source credited to the player as both attacker and direct source.
    */
   private static DamageSource dmg(ServerPlayer p) {
      return p.m_269291_().m_269104_(p, p);
   }

   /** Valid target: not self, alive, not a spectator or armor stand, not one of your own tamed animals. */
   private static boolean valid(ServerPlayer p, LivingEntity e) {
      // Excludes self, dead entities, spectators and armor stands.
      if (e == p || !e.m_6084_() || e.m_5833_() || e instanceof ArmorStand) return false;
      // The caster's own tamed animals are excluded; others' tamed animals remain valid.
      if (e instanceof TamableAnimal t && t.m_21830_(p)) return false;
      return true;
   }

   /**
    * Vampire mobs, or server players on the vampire side.
    */
   private static boolean isVampireLike(LivingEntity e) {
      if (e instanceof VampireEntityEntity) return true;
      return e instanceof ServerPlayer sp && isVampireSide(sp);
   }

   // ---- Vervain --------------------

   /** Item ids that count as carried vervain. */
   private static final String[] VERVAIN_ITEMS = {
         "vampire:vervain"
   };

   /** True if the target has vervain in their system, or is a player carrying a vervain item. */
   public static boolean hasVervain(LivingEntity e) {
      // Vervain in the bloodstream counts for any entity; carried vervain only for players.
      if (BloodSystem.hasVervainInSystem(e)) return true;
      if (!(e instanceof Player player)) return false;
      for (String id : VERVAIN_ITEMS) {
         ResourceLocation rl = ResourceLocation.m_135820_(id);
         Item item = rl == null ? null : ForgeRegistries.ITEMS.getValue(rl);
         // Ids that don't resolve to a registered item are skipped.
         if (item == null || item == Items.f_41852_) continue;
         // Searched in three inventory lists: main, armour and offhand.
         for (ItemStack s : player.m_150109_().f_35974_) if (s.m_150930_(item)) return true;
         for (ItemStack s : player.m_150109_().f_35975_) if (s.m_150930_(item)) return true;
         for (ItemStack s : player.m_150109_().f_35976_) if (s.m_150930_(item)) return true;
      }
      return false;
   }

   /** Eight-way compass direction of a horizontal offset (+x east, +z south). */
   private static String compass(double dx, double dz) {
      // Eight directions in 45° steps, starting east and turning toward +z.
      String[] names = {"east", "south-east", "south", "south-west", "west", "north-west", "north", "north-east"};
      // dx=0, dz=10 gives 90°, index 2, "south"; dx=−5, dz=−5 gives −135°, index −3 wrapped to 5,
      // "north-west".
      int idx = Math.floorMod((int) Math.round(Math.toDegrees(Math.atan2(dz, dx)) / 45.0D), 8);
      return names[idx];
   }

   /**
    * Uses valid() as the filter.
    */
   private static LivingEntity targetInSight(ServerPlayer p, double range) {
      return targetInSight(p, range, x -> valid(p, x));
   }

   /** The nearest matching entity along the player's line of sight within range. */
   private static LivingEntity targetInSight(ServerPlayer p, double range, Predicate<LivingEntity> filter) {
      // Nearest entity whose inflated box the look ray crosses and which is visible per m_142582_.
      Vec3 start = p.m_146892_();
      Vec3 look = p.m_20154_();
      Vec3 end = start.m_82549_(look.m_82490_(range));
      // Search box: the player's box stretched along the look by range, then grown by 1.
      AABB search = p.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(1.0D);
      LivingEntity best = null;
      double bestD = Double.MAX_VALUE;
      for (Entity e : p.m_9236_().m_6249_(p, search, x -> x instanceof LivingEntity le && filter.test(le))) {
         // Each box is grown by the entity's pick radius plus 0.2, making thin targets easier to
         // hit.
         AABB box = e.m_20191_().m_82400_(e.m_6143_() + 0.2D);
         Optional<Vec3> hit = box.m_82371_(start, end);
         double d;
         if (hit.isPresent()) {
            d = start.m_82557_(hit.get());
         } else {
            // An eye inside the grown box counts as distance 0; otherwise the entity is not on the
            // ray.
            if (!box.m_82390_(start)) continue;
            d = 0.0D;
         }
         // Compares squared distance to the hit point.
         if (d < bestD && p.m_142582_(e)) {
            bestD = d;
            best = (LivingEntity) e;
         }
      }
      return best;
   }

   /** Plays an animation on the player for them and everyone tracking them; null keys are skipped. */
   private static void playAnimation(ServerPlayer p, String animationKey) {
      // A null player or key is skipped quietly.
      if (p == null || animationKey == null) return;
      if (SpellWheelNetwork.CHANNEL == null) {
         LOGGER.warn("[VampireAbility] SpellWheelNetwork channel not registered yet - no animation sent");
         return;
      }
      SpellWheelNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> p),
            new SpellWheelNetwork.PlayAnimationPacket(p.m_19879_(), animationKey));
   }

   /**
    * Played at the player's block position, in the player sound category.
    */
   private static void sound(ServerLevel level, ServerPlayer p, SoundEvent ev, float vol, float pitch) {
      level.m_5594_(null, p.m_20183_(), ev, SoundSource.PLAYERS, vol, pitch);
   }

   /**
    * Red status message for refusals.
    */
   private static void fail(ServerPlayer p, String why) {
      p.m_5661_(Component.m_237113_("\u00a7c" + why), true);
   }

   /** A task to run once the server reaches the given tick. */
   private static final class Scheduled {
      /**
       * runAt is an absolute server tick.
       */
      final long runAt;
      final Runnable task;

      Scheduled(long runAt, Runnable task) {
         this.runAt = runAt;
         this.task = task;
      }
   }

   /**
    * Unordered list scanned in onServerTick; tasks added while others run are seen on the next
    * tick.
    */
   private static final List<Scheduled> scheduled = new ArrayList<>();

   private static void schedule(MinecraftServer server, int delayTicks, Runnable task) {
      // A delay of 1 runs the task on the next server tick.
      scheduled.add(new Scheduled(server.m_129921_() + (long) delayTicks, task));
   }

   // =====================================================================
   // Server lifecycle and tick
   // =====================================================================

   @SubscribeEvent
   public static void onServerStarting(ServerStartingEvent event) {
      // Clears state left from a previous server in the same process.
      clearServerState();
   }

   @SubscribeEvent
   public static void onServerStopped(ServerStoppedEvent event) {
      // Clears state so nothing survives into the next world.
      clearServerState();
   }

   @SubscribeEvent
   public static void onServerTick(TickEvent.ServerTickEvent event) {
      // Runs in both phases: the crouch reset applies in START and END, the rest only at END.
      MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
      if (server == null) return;
      // Held players can't hold crouch.
      if (!heldBy.isEmpty()) {
         // Held players are forced out of sneaking.
         for (UUID heldId : heldBy.keySet()) {
            ServerPlayer hp = server.m_6846_().m_11259_(heldId);
            if (hp != null) hp.m_20260_(false);
         }
      }
      // Everything below runs once per tick, at END.
      if (event.phase != TickEvent.Phase.END) return;
      long now = server.m_129921_();
      // Every 10 seconds, purge expired entries.
      if (now % 200L == 0L) {
         // Every 200 ticks, five maps drop expired entries; onChangeTarget, onFall and giveOrder
         // also remove stale ones when they meet them.
         compelled.values().removeIf(until -> until < now);
         leapGrace.values().removeIf(until -> until < now);
         compulsions.values().removeIf(c -> c.expiry < now);
         calm.values().removeIf(c -> c.endTick < now);
         sleeping.values().removeIf(s -> s.endTick < now);
      }
      // Each sub-tick runs only when its map has entries.
      if (!activeOrders.isEmpty()) tickActiveOrders(server, now);
      if (!calm.isEmpty()) tickCalm(server, now);
      if (!holding.isEmpty()) tickHolding(server, now);
      if (!sensesActive.isEmpty()) tickSenses(server, now);
      // The scheduler follows the state ticks.
      if (scheduled.isEmpty()) return;
      List<Scheduled> due = new ArrayList<>();
      for (Scheduled s : scheduled) {
         if (s.runAt <= now) due.add(s);
      }
      if (due.isEmpty()) return;
      // Due tasks are removed before running, so a task that schedules another with delay 0 runs
      // on the next tick.
      scheduled.removeAll(due);
      for (Scheduled s : due) {
         try {
            // A failing task is logged and the rest still run.
            s.task.run();
         } catch (Exception e) {
            LOGGER.warn("[VampireAbility] scheduled task failed", e);
         }
      }
   }
}
