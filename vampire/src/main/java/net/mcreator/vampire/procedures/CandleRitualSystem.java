/*
 * Runs a chat-driven ritual system on the server. A player stands at a ritual circle block ringed
 * by four lit candles and types a phrase; onChatMessage finds the circle, passes the
 * WitchSkillSystem gate and hands off to one ritual method. Each ritual checks its conditions,
 * items and magic, then either plays failFx or pays, mirrors the cost to any channel partner
 * through shareMagicCost and snuffs the candles, which the handler uses to count a performed
 * ritual. Short-lived state sits in static UUID-keyed maps, while hexes, channel pointers and
 * timers sit in player or item NBT. The end-of-tick handler advances Silentium, Fatum drains,
 * channel checks and hexes.
 */
package net.mcreator.vampire.procedures;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.vampire.block.RitualCircleBlock;
import net.mcreator.vampire.eventhandlers.RitualAnimation;
import net.mcreator.vampire.eventhandlers.WitchSkillData;
import net.mcreator.vampire.eventhandlers.WitchSkillSystem;
import net.mcreator.vampire.item.CursedAppleItem;
import net.mcreator.vampire.network.VampireModVariables;
import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "vampire")
public class CandleRitualSystem {
   /**
    * The four horizontal neighbours of the circle centre, one block along each axis at the same
    * height. isCircleValid requires a lit candle at every one of them, extinguish puts each one
    * out, and the effect helpers place particles there. Editing this array changes where players
    * must build their candles.
    */
   private static final BlockPos[] CANDLE_OFFSETS = new BlockPos[]{
      new BlockPos(0, 0, 1), new BlockPos(0, 0, -1), new BlockPos(1, 0, 0), new BlockPos(-1, 0, 0)
   };
   /**
    * Holds the same four positions as CANDLE_OFFSETS and is read only to place lightning in
    * strikeLightning, corSistitFx and fireSilentium. If the candle layout changes, this array has
    * to change with it or the bolts stop landing on the candles.
    */
   private static final BlockPos[] CARDINAL_OFFSETS = new BlockPos[]{
      new BlockPos(0, 0, 1), new BlockPos(0, 0, -1), new BlockPos(1, 0, 0), new BlockPos(-1, 0, 0)
   };

   /**
    * Each phrase is compared with the whole chat message after lowercasing and trimming, so extra
    * words or doubled inner spaces prevent a match. Every entry also needs a case in the switch of
    * onChatMessage and a "ritual:" + phrase key that WitchSkillSystem.gate understands. An entry
    * without a case would still cancel the message and play the gathering effects and animation,
    * with no ritual behind them.
    */
   private static final String[] RITUAL_WORDS = new String[]{
      "vitalis", "calesco", "sensum", "verto", "purgatio", "praesidium",
      "silentium ibi resonat", "luna me capit", "luna eos capit",
      "sanguis voca", "veni ad me", "cor sistit", "memoria loci", "umbra me tegit",
      "fatum scripsi",
      "insania maleficium", "vox adempta", "siccitas", "somnus aeternus"
   };

   // NOTE: "channeling <name>" is a compound command handled separately in onChatMessage(); its phrase is not part of the cast-word array
   // "undo" is a compound too: "undo <thing> <name>" - the thing may be two words (e.g. "somnus aeternus"); the longest match wins (see parseUndo)
   private static final String[] UNDO_NAMES = new String[]{
      "channel", "channeling",
      "insania maleficium", "vox adempta", "siccitas", "somnus aeternus"
   };

   // ── Leveling constants ────────────────────────────────────────────────────
   private static final int MAX_STAR_LEVEL = 25;
   // Flat magic restored per cursed apple eaten
   private static final double MAGIC_PER_CURSED_APPLE = 750.0;
   // Stars 1–10 grant this amount of magic capacity; stars 11–25 grant the reduced amount
   private static double magicForLevel(int newLevel) { return newLevel <= 10 ? 3000.0 : 1500.0; }

   // ── Silentium Ibi Resonat ─────────────────────────────────────────────────
   private static final int SILENTIUM_MIN_WITCH_LEVEL = 5;
   /**
    * Silentium's cost is a fraction of capacity rather than a fixed amount. With magic_bar_max at
    * 12000 the cost is 7200, and the current bar must hold at least that much when the phrase is
    * spoken.
    */
   private static final double SILENTIUM_MAGIC_COST_FRAC = 0.6;
   /**
    * Pearls and skulls are counted together in startSilentium before either is taken. Both are
    * removed only after the level and magic checks have also passed.
    */
   private static final int SILENTIUM_ENDER_PEARLS = 4;
   private static final int SILENTIUM_WITHER_SKULLS = 2;
   // 3 minutes
   private static final long SILENTIUM_SUPPRESS_TICKS = 3600L;
   // 5 seconds
   private static final int SILENTIUM_CHANNEL_TICKS = 100;
   /**
    * Used to inflate the caster's bounding box in fireSilentium, so the search area is a box
    * reaching 20 blocks along each axis rather than a sphere, and players in its corners count
    * too.
    */
   private static final double SILENTIUM_RADIUS = 20.0;
   /**
    * Key written into the daylight ring's own stack tag, holding the absolute game tick at which
    * suppression ends, so the silence stays with the ring if it changes hands. isRingSuppressed
    * reads the key and deletes it once that tick has passed.
    */
   public static final String NBT_RING_SUPPRESSED = "vampire:ring_suppressed";

   // ── Luna Me Capit ─────────────────────────────────────────────────────────
   private static final ResourceLocation DAYLIGHT_RING_ID = new ResourceLocation("vampire", "daylight_ring");
   private static final double LUNA_SELF_MAGIC_COST = 10000.0;   // Luna Me Capit cost
   private static final double LUNA_SPREAD_MAGIC_COST = 15000.0;   // Luna Eos Capit cost
   /**
    * Also sizes the ring drawn by the spread version of moonCurseFx, at 70% of this value (8.4
    * blocks). The target search inflates the caster's bounding box, so it is a box and not a
    * sphere.
    */
   private static final double LUNA_SPREAD_RADIUS = 12.0;     // radius for Luna Eos Capit affected players
   /**
    * Compared with the level's moon phase value in both Luna rituals. Those rituals also demand
    * the night window, so the phase check alone does not let them run.
    */
   private static final int FULL_MOON_PHASE = 0;      // phase 0 = full moon in Minecraft
   /**
    * Resolved through the Forge item registry on every count. If no item is registered under this
    * id the count is 0, and both Luna rituals then always report the ritual as incomplete.
    */
   private static final ResourceLocation MOON_STONE_ID = new ResourceLocation("vampire", "moon_stone");

   // ── Sanguis Voca ───────────────────────────────────────────────────────────
   private static final double SANGUIS_VOCA_MAGIC_COST = 2000.0;
   /**
    * Summoning a player costs 5000, against 2000 for travelling to them with Sanguis Voca. Veni Ad
    * Me also requires a witch lineage, which Sanguis Voca does not check.
    */
   private static final double VENI_AD_ME_MAGIC_COST = 5000.0;

   // ── Cor Sistit ─────────────────────────────────────────────────────────────
   private static final double COR_SISTIT_MAGIC_COST = 10000.0;
   /**
    * Anchoring a place costs 3000 here. Each later recall charges a fixed 1000 that is written
    * directly in ritualRecallLoci rather than kept in a constant.
    */
   private static final double MEMORIA_LOCI_MAGIC_COST = 3000.0;
   private static final double UMBRA_ME_TEGIT_MAGIC_COST = 4000.0;
   /**
    * Paid once at casting. The caster then regains 30 magic on each drain pass for the curse's
    * 3600 ticks, about 90 passes or 2700 magic, as traced in onServerTick.
    */
   private static final double FATUM_SCRIPSI_MAGIC_COST = 8000.0;
   // Regen suppression: 10 seconds (200 ticks) on vampire targets
   public static final String NBT_REGEN_SUPPRESSED = "vampire:regen_suppressed";
   /**
    * Added to the target's current game tick to form the expiry stored under NBT_REGEN_SUPPRESSED;
    * only vampire targets of Cor Sistit receive it. Siccitas writes the same key and pushes it 100
    * ticks ahead every second, and removing Siccitas deletes the key outright, which also ends any
    * Cor Sistit suppression early.
    */
   private static final long COR_SISTIT_REGEN_SUPPRESS_TICKS = 200L;  // 10 seconds

   /**
    * Registry id of the item that undoChannel consumes, one per undo. The string must match the
    * item's registered path exactly, because lookups go through the Forge item registry and an
    * unknown id counts as zero.
    */
   private static final ResourceLocation SANGUINUM_KNOT_ID = new ResourceLocation("vampire", "sangunuim_knot");
   /**
    * Stored inside the PlayerPersisted sub-compound returned by persisted(), never at the root of
    * the persistent data. onPlayerLogin reads it back to rebuild channelPartner, and breakChannel
    * deletes it.
    */
   private static final String NBT_CHANNEL_PARTNER = "vampire_channel_partner";                 // persisted UUID of your live channel partner (restored on login)
   /**
    * Also lives inside PlayerPersisted. Each child key is a hex id with spaces turned into
    * underscores, the same form undoHex produces, so 'somnus aeternus' is stored as
    * somnus_aeternus.
    */
   private static final String NBT_HEXES = "vampire_hexes"; // compound of hex-id -> {caster:UUID, elapsed:long, stage:int}
   /**
    * The moon phase value Insania Maleficium demands, in addition to the time-of-day night check.
    */
   private static final int NEW_MOON_PHASE = 4;
   // ── Witch Curses ──────────────────────────────────────────────────────────
   private static final long INSANIA_TOTAL_TICKS = 5L * 24000;  // five in-game days
   /**
    * Charged only when the named hex is really present on the target. A wrong guess charges
    * UNDO_WRONG_GUESS_COST instead and leaves the offhand blood in place.
    */
   private static final double UNDO_HEX_MAGIC_COST = 6000.0;
   // Failed undo attempt: half the undo cost
   private static final double UNDO_WRONG_GUESS_COST = 3000.0;
   /**
    * Fixed modifier ids let setHealthModifier remove and replace the same modifier every second
    * instead of stacking new ones. The two ids differ so Insania and Siccitas can shrink max
    * health independently, and lifting one hex leaves the other's modifier in place.
    */
   private static final UUID HEALTH_MOD_INSANIA = UUID.fromString("b6f1a3de-5c1e-4f0a-9d3e-1a2b3c4d5e01");
   private static final UUID HEALTH_MOD_SICCITAS = UUID.fromString("b6f1a3de-5c1e-4f0a-9d3e-1a2b3c4d5e02");
   // Mob types Insania makes its victim "see"
   private static final EntityType<?>[] HALLUCINATIONS = {
      EntityType.f_20501_, EntityType.f_20524_, EntityType.f_20558_, EntityType.f_20479_,
      EntityType.f_20566_, EntityType.f_20495_, EntityType.f_20562_
   };

   // ── Advancement IDs ───────────────────────────────────────────────────────
   private static final ResourceLocation VAMPIRE_ADVANCEMENT = new ResourceLocation("vampire", "vampire_base");
   /**
    * Originals count as vampires for Cor Sistit's survivable branch. They are excluded from
    * Siccitas, which demands the base vampire advancement without this one.
    */
   private static final ResourceLocation ORIGINAL_ADVANCEMENT = new ResourceLocation("vampire", "original_vampire");
   /**
    * Marks a witch. It is granted by the pact and tested, together with vampire:siphoner, wherever
    * a witch lineage is needed. Combined with VAMPIRE_ADVANCEMENT it makes a player a Heretic for
    * Silentium.
    */
   private static final ResourceLocation WITCH_ADVANCEMENT = new ResourceLocation("vampire", "bloodline_knowledge");
   /**
    * Granted by both Luna rituals. Luna Me Capit refuses a player who already has it, Luna Eos
    * Capit filters such players out of its targets, and Verto requires it.
    */
   private static final ResourceLocation LYCANTHROPY_ADVANCEMENT = new ResourceLocation("vampire", "lycanthropy");

   // ── State tracking ────────────────────────────────────────────────────────
   private static final Map<UUID, Long> silentiumChannelStart = new ConcurrentHashMap<>(); // player UUID → channel start tick
   /**
    * Always written and removed together with silentiumChannelStart, so a caster present in one
    * map is present in the other. The tick loop reads the circle position from here both to
    * validate the channel and to fire it.
    */
   private static final Map<UUID, BlockPos> silentiumCirclePos = new ConcurrentHashMap<>(); // player UUID → circle position

   // Players who said "pact" at night, waiting to eat a golden apple (consumed on use)
   private static final Set<UUID> spokeIncantation = Collections.newSetFromMap(new ConcurrentHashMap<>());

   // Memoria Loci — caster UUID → anchor saved as "dim|x|y|z" string (also persisted in the player's persistent data)
   private static final Map<UUID, String> memoriaAnchors = new ConcurrentHashMap<>();

   // Fatum Scripsi — target UUID → tick when the curse expires (original caster tracked separately)
   private static final Map<UUID, Long> fatumCursed = new ConcurrentHashMap<>();   // target → expiry game tick
   /**
    * Kept in step with fatumCursed. Both entries are added in ritualFatumScripsi and removed
    * together on expiry, or when the target is offline at a drain pass, so the caster receives
    * siphoned magic only while the curse entry exists.
    */
   private static final Map<UUID, UUID> fatumCasterMap = new ConcurrentHashMap<>(); // target → caster UUID (magic goes to them)

   // Hallucination client feed: viewer UUID -> (fake entity id -> expiry tick). Fake mobs are sent as pure client packets so they never touch the world.
   private static final Map<UUID, Map<Integer, Long>> fakeMobs = new ConcurrentHashMap<>();

   // ── Channeling: two witches linked ────────────────────────────────────────────
   // Each channeled witch's NBT stores the persisted UUID of their partner (see PlayerPersisted); this map is the live index.
   private static final Map<UUID, UUID> channelPartner = new ConcurrentHashMap<>();

   // ─────────────────────────────────────────────────────────────────────────
   //  Tick: channel countdowns
   // ─────────────────────────────────────────────────────────────────────────

   @SubscribeEvent
   public static void onServerTick(TickEvent.ServerTickEvent event) {
      // Only the END phase is handled, so each server tick runs this body once.
      if (event.phase != TickEvent.Phase.END)
         return;

      // ── Silentium channel progress ────────────────────────────────────────
      for (UUID casterId : new ArrayList<>(silentiumChannelStart.keySet())) {
         // Looked up inside the loop. When no server is available the whole Silentium pass is
         // abandoned for this tick and the entries wait for the next one.
         MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
         if (server == null)
            break;
         // An offline caster's channel is dropped without a message. The pearls, skulls and magic
         // taken in startSilentium are not returned.
         ServerPlayer caster = server.m_6846_().m_11259_(casterId);
         if (caster == null) {
            silentiumChannelStart.remove(casterId);
            silentiumCirclePos.remove(casterId);
            continue;
         }

         BlockPos circleCenter = silentiumCirclePos.get(casterId);
         ServerLevel level = caster.m_284548_();
         long startTick = silentiumChannelStart.get(casterId);
         long currentTick = level.m_46467_();
         int elapsed = (int) (currentTick - startTick);

         // Checked every tick. The channel breaks if the circle block is gone, if any of the four
         // candles is no longer lit, or if the caster's position is more than 3 from the centre by
         // this distance measure. startSilentium leaves the candles burning, so snuffing one ends
         // the channel.
         if (!isCircleValid(level, circleCenter) || caster.m_20183_().m_123333_(circleCenter) > 3) {
            silentiumChannelStart.remove(casterId);
            silentiumCirclePos.remove(casterId);
            caster.m_213846_(Component.m_237113_("\u00a78The channel breaks. \u00a77You must remain inside the circle. \u2727"));
            continue;
         }

         // Show progress bar every second
         if (elapsed % 20 == 0 && elapsed > 0) {
            // Runs once per 20 elapsed ticks. At elapsed 40, secondsLeft = (100 - 40) / 20 = 3 and
            // filled = 0.4 * 20 = 8, giving 8 solid and 12 hollow cells. At elapsed 100,
            // secondsLeft is 0, so the countdown suffix is dropped, and the spell fires on that
            // same tick.
            int secondsLeft = (SILENTIUM_CHANNEL_TICKS - elapsed) / 20;
            int filled = (int) ((elapsed / (double) SILENTIUM_CHANNEL_TICKS) * 20);
            String bar = "\u00a75" + "\u2588".repeat(filled) + "\u00a78" + "\u2591".repeat(20 - filled);
            caster.m_5661_(
                  Component.m_237113_("\u00a78Channelling Silentium... " + bar + (secondsLeft > 0 ? " \u00a78(" + secondsLeft + "s)" : "")),
                  true);
            // Particles while channelling
            Vec3 c = Vec3.m_82512_(circleCenter);
            level.m_8767_(ParticleTypes.f_123789_, c.f_82479_, c.f_82480_ + 1, c.f_82481_, 8, 1.0, 0.3, 1.0, 0.04);
            level.m_8767_(ParticleTypes.f_123771_, c.f_82479_, c.f_82480_ + 0.5, c.f_82481_, 5, 0.5, 0.3, 0.5, 0.02);
         }

         // Both maps are cleared before fireSilentium runs. The next tick therefore cannot fire it
         // a second time, even when fireSilentium fails for lack of targets.
         if (elapsed >= SILENTIUM_CHANNEL_TICKS) {
            silentiumChannelStart.remove(casterId);
            silentiumCirclePos.remove(casterId);
            fireSilentium(caster, level, circleCenter);
         }
      }

      // ── Fatum shared-magic drain: caster siphons from cursed target ────────
      // Runs once per 40 ticks (~2s) to reduce overhead
      MinecraftServer fatumServer = ServerLifecycleHooks.getCurrentServer();
      // Gated on the server tick counter, so the drain runs on ticks divisible by 40. A curse
      // lasting 3600 ticks sees about 90 passes: up to 90 * 150 = 13500 magic drained from the
      // target and 90 * 30 = 2700 given to the caster.
      if (fatumServer != null && fatumServer.m_129921_() % 40 == 0) {
         // The key set is copied so entries can be removed during iteration. A target who is
         // offline at a pass loses the curse outright rather than having it paused.
         for (UUID cursedId : new ArrayList<>(fatumCursed.keySet())) {
            ServerPlayer cursed = fatumServer.m_6846_().m_11259_(cursedId);
            if (cursed == null) {
               fatumCursed.remove(cursedId);
               fatumCasterMap.remove(cursedId);
               continue;
            }
            ServerLevel cl = cursed.m_284548_();
            long expiry = fatumCursed.get(cursedId);
            // Expiry is an absolute game tick, compared with the target's current level time. Once
            // it is reached both map entries go, the target is told, and no further drain happens.
            if (cl.m_46467_() >= expiry) {
               fatumCursed.remove(cursedId);
               fatumCasterMap.remove(cursedId);
               cursed.m_213846_(Component.m_237113_("\u00a78The blood curse fades. \u00a77Your magic returns to you. \u2727"));
               continue;
            }
            // Drain 150 magic per drain tick from cursed player
            VampireModVariables.PlayerVariables cv = cursed.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
            // The drain is floored at 0 and skipped entirely when the bar is already empty, so a
            // target holding 100 loses only 100 on that pass. The reminder needs a tick divisible
            // by both 40 and 200, so it appears every 200 ticks.
            if (cv != null && cv.magic_bar > 0) {
               cv.magic_bar = Math.max(0, cv.magic_bar - 150.0);
               cv.syncPlayerVariables(cursed);
               // Occasional reminder
               if (fatumServer.m_129921_() % 200 == 0)
                  cursed.m_5661_(Component.m_237113_("\u00a74\ud83e\ude78 \u00a7cA blood curse drains your magic..."), true);
            }
            // Siphon 30 magic to the caster
            UUID casterId = fatumCasterMap.get(cursedId);
            // The caster gains 30 on every pass while the curse entry exists, whether or not the
            // target had magic left to lose. The gain is capped at the caster's own magic_bar_max
            // and happens only while the caster is online.
            if (casterId != null) {
               ServerPlayer siphonCaster = fatumServer.m_6846_().m_11259_(casterId);
               if (siphonCaster != null) {
                  VampireModVariables.PlayerVariables cv2 = siphonCaster.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                        .orElse(null);
                  if (cv2 != null) {
                     cv2.magic_bar = Math.min(cv2.magic_bar_max, cv2.magic_bar + 30.0);
                     cv2.syncPlayerVariables(siphonCaster);
                  }
               }
            }
         }
      }

      // Both helpers run after the Fatum pass. Each one gates itself to ticks divisible by 20, so
      // together they run once a second.
      tickChannelLinks();
      tickHexes();
   }

   // Vox Adempta: mutes chat. Runs before other chat listeners can see the message.
   @SubscribeEvent(priority = EventPriority.HIGHEST)
   public static void onMutedChat(ServerChatEvent event) {
      // Cancelling at HIGHEST priority means listeners that do not opt in to cancelled events
      // never see the message, and onChatMessage does not opt in. A muted witch therefore cannot
      // speak ritual words, pact, channeling or undo either.
      ServerPlayer p = event.getPlayer();
      if (p != null && hasHex(p, "vox_adempta")) {
         event.setCanceled(true);
         p.m_5661_(Component.m_237113_("\u00a78Your voice is gone. \u00a77The words die in your throat. \u2727"), true);
      }
   }

   // ─────────────────────────────────────────────────────────────────────────
   //  Event: Golden Apple eaten at night on a circle after "pact" → Witch Transformation
   // ─────────────────────────────────────────────────────────────────────────

   @SubscribeEvent
   public static void onItemFinishedUsing(LivingEntityUseItemEvent.Finish event) {
      // Both Finish listeners in this class receive every finished item use. Each filters by item
      // type, and this one also ignores users that are not server players.
      if (!(event.getEntity() instanceof ServerPlayer player))
         return;
      if (player.m_9236_().m_5776_())
         return;
      if (!event.getItem().m_150930_(Items.f_42436_))
         return;

      ServerLevel level = player.m_284548_();
      BlockPos playerPos = player.m_20183_();

      // Time of day is reduced modulo 24000, and night is the inclusive window 13000 to 23000; a
      // day time of 37500 gives 13500, which is night. The same window is repeated in
      // onChatMessage, isNightTime, both Luna rituals and Umbra Me Tegit.
      long time = level.m_46468_() % 24000L;
      boolean isNight = time >= 13000L && time <= 23000L;
      if (!isNight)
         return;

      // The apple must be finished while standing at a valid circle. findValidCircleCenter also
      // accepts a centre that is adjacent, one block above or one block below.
      BlockPos center = findValidCircleCenter(level, playerPos);
      if (center == null)
         return;

      // Player must have said "pact" before eating the apple
      if (!spokeIncantation.contains(player.m_20148_()))
         return;

      // Already a witch? No transform
      if (hasAdv(player, WITCH_ADVANCEMENT.toString())) {
         // Checked after the pact lookup but before the set entry is removed. An existing witch
         // therefore keeps the pending pact and receives this message again on every qualifying
         // apple.
         player.m_213846_(Component.m_237113_("\u00a78The circle already knows you. \u2727"));
         return;
      }

      // Siphoners gave up their lineage — they cannot become witches
      if (hasAdv(player, "vampire:siphoner")) {
         // Siphoners are turned away here as well, again without consuming the spoken pact.
         player.m_213846_(Component.m_237113_("\u00a78You traded your lineage. It cannot be reclaimed. \u2727"));
         return;
      }

      // Consume the incantation — one apple per spoken word
      spokeIncantation.remove(player.m_20148_());

      // Four visual-only bolts strike the candle positions first, then the gathering and
      // completion effects play. The candles are put out only after all of these.
      strikeLightning(level, center);
      preRitualFx(level, center);
      ritualFx(level, center, true);
      extinguish(level, center);

      // The advancement plus level 1 make the player a witch. setWitchLevel leaves magic_bar_max
      // and magic_bar unchanged, so capacity is not raised here.
      grantAdv(player, WITCH_ADVANCEMENT.toString());
      setWitchLevel(player, 1);  // become witch at level 1

      player.m_213846_(Component.m_237113_("\u00a75\u00a7l\u2726 Nature hears you. \u2726"));
      player.m_213846_(Component.m_237113_("\u00a77Four bolts seal the pact \u2014 \u00a7dyou are a witch."));
      player.m_213846_(Component.m_237113_("\u00a78Witch level \u00a7d1\u00a78. Open your grimoire. Speak spells into the world."));
   }

   // ─────────────────────────────────────────────────────────────────────────
   //  Event: Cursed Apple eaten → Witch level climbs
   // ─────────────────────────────────────────────────────────────────────────

   @SubscribeEvent
   public static void onCursedAppleEaten(LivingEntityUseItemEvent.Finish event) {
      // Runs for every finished use, just like onItemFinishedUsing; only items of the
      // CursedAppleItem class get past this check.
      if (!(event.getEntity() instanceof ServerPlayer player))
         return;
      if (player.m_9236_().m_5776_())
         return;
      if (!(event.getItem().m_41720_() instanceof CursedAppleItem))
         return;

      // Cursed apples are only worth eating if you already carry lineage magic;
      // WITHOUT lineage they have no magic to restore and the curse has no anchor

      boolean hasWitchMagic = hasAdv(player, WITCH_ADVANCEMENT.toString());
      // A siphoner may eat cursed apples to level up, even though the pact refuses siphoners.
      boolean isSiphoner = hasAdv(player, "vampire:siphoner");

      // With neither lineage, nothing is changed beyond this message.
      if (!hasWitchMagic && !isSiphoner) {
         player.m_213846_(Component.m_237113_(
               "\u00a78You have no lineage. \u00a77The apple's curse finds nothing to take root in. \u2727"));
         return;
      }

      // Without the player-variables capability no level or magic can be read, so the apple grants
      // nothing.
      VampireModVariables.PlayerVariables vars = getVars(player);
      if (vars == null) {
         player.m_213846_(Component.m_237113_("\u00a78Something is wrong. \u00a77Your magic could not be read. \u2727"));
         return;
      }

      // witch_level is stored in a non-int field and cast down here; every comparison below uses
      // this integer.
      int currentLevel = (int) vars.witch_level;

      // Already maxed out — no level up possible, only flat magic restoration
      if (currentLevel >= MAX_STAR_LEVEL) {
         // At MAX_STAR_LEVEL the apple only restores magic. The reported gain is measured rather
         // than assumed: with 9700 of 10000 the bar becomes 10000 and the message shows +300.
         double before2 = vars.magic_bar;
         vars.magic_bar = Math.min(vars.magic_bar_max, vars.magic_bar + MAGIC_PER_CURSED_APPLE);
         vars.syncPlayerVariables(player);
         int gained2 = (int) (vars.magic_bar - before2);
         player.m_213846_(
               Component.m_237113_("\u00a78You are already Ascendant. \u00a77The apple restores \u00a7d+" + gained2 + " \u00a77magic. \u2727"));
         return;
      }

      // One level per apple. Capacity is raised before the flat restore, so the 750 can fill the
      // new headroom. At level 10 with 20000/20000, eating takes the player to level 11 with
      // capacity 21500 and bar 20750, reported as +1500 capacity and +750 restored.
      int newLevel = currentLevel + 1;
      vars.witch_level = newLevel;

      // Increase magic bar max (slowing down as level rises)
      vars.magic_bar_max += magicForLevel(newLevel);

      // Restore a flat amount of magic
      double before = vars.magic_bar;
      vars.magic_bar = Math.min(vars.magic_bar_max, vars.magic_bar + MAGIC_PER_CURSED_APPLE);
      vars.syncPlayerVariables(player);
      int gained = (int) (vars.magic_bar - before);

      player.m_213846_(Component.m_237113_("\u00a76\u00a7l\u2726 THE CURSE DEEPENS \u2726"));
      player.m_213846_(Component.m_237113_("\u00a77Witch level: \u00a76" + currentLevel + " \u00a77\u2192 \u00a7e\u00a7l" + newLevel));
      // magicForLevel is called again with the same level, so the capacity shown matches what was
      // just added.
      player.m_213846_(Component.m_237113_("\u00a78Magic capacity \u00a7d+" + (int) magicForLevel(newLevel)
            + "\u00a78. \u00a77Magic restored \u00a7d+" + gained + "\u00a78. \u2727"));
      // The number shown is WitchSkillData.POINTS_PER_LEVEL. This method adds no points itself.
      player.m_213846_(Component.m_237113_("\u00a76\u2726 \u00a7e+" + WitchSkillData.POINTS_PER_LEVEL + " skill points\u00a77. Press \u00a7dK \u00a77\u2192 Skill Tree. \u2727"));

      // Milestone messages
      if (newLevel == 5) {
         // Milestone messages fire only on the exact level reached, so each appears once on the
         // way up: at 5, at 10 and at 25.
         player.m_213846_(Component.m_237113_("\u00a7d\u2726 \u00a75You have reached the early milestone. \u00a7dThe cosmos begin to reshape around you. \u2727"));
      } else if (newLevel == 10) {
         player.m_213846_(Component.m_237113_("\u00a76\u2726 \u00a7eTen stars burn within you. \u00a76But the curse is far from finished. \u2727"));
      } else if (newLevel == MAX_STAR_LEVEL) {
         player.m_213846_(Component.m_237113_("\u00a76\u00a7l\u2726 ASCENDANT \u2726"));
         player.m_213846_(Component.m_237113_("\u00a7eYou have reached the highest tier of witch power. \u00a76The stars are yours. \u2727"));
      }
   }

   /** Star-ascension particles, growing with the new level. */
   private static void starAscensionFx(ServerLevel level, BlockPos center, int newLevel) {
      Vec3 c = Vec3.m_82512_(center);
      // Particle counts scale with the level: level 4 gives 32 and 64 particles, and level 25
      // gives 200 and 400.
      int intensity = newLevel * 8;
      level.m_8767_(ParticleTypes.f_123810_, c.f_82479_, c.f_82480_ + 1.5, c.f_82481_, intensity, 1.8, 0.8, 1.8, 0.12);
      level.m_8767_(ParticleTypes.f_123809_, c.f_82479_, c.f_82480_ + 1.0, c.f_82481_, intensity * 2, 1.5, 0.5, 1.5, 0.15);
      level.m_8767_(ParticleTypes.f_123771_, c.f_82479_, c.f_82480_ + 0.5, c.f_82481_, 30, 0.8, 0.5, 0.8, 0.06);

      // Rising spiral of light
      for (int i = 0; i < 24; i++) {
         // 24 steps of 15 degrees around a 1.5-block circle. Each point sits higher than the last,
         // climbing from 0.3 to about 2.7 blocks above the centre.
         double angle = (i / 24.0) * 2 * Math.PI;
         level.m_8767_(ParticleTypes.f_123810_,
               c.f_82479_ + 1.5 * Math.cos(angle), c.f_82480_ + 0.3 + (i / 24.0) * 2.5, c.f_82481_ + 1.5 * Math.sin(angle),
               1, 0, 0, 0, 0.02);
      }

      // Higher levels: more dramatic effects
      if (newLevel >= 5) {
         level.m_8767_(ParticleTypes.f_123745_, c.f_82479_, c.f_82480_ + 2.0, c.f_82481_, 30, 0.4, 0.8, 0.4, 0.06);
         level.m_8767_(ParticleTypes.f_123799_, c.f_82479_, c.f_82480_ + 1.5, c.f_82481_, 20, 0.5, 0.4, 0.5, 0.04);
      }
      // Levels 10 and 25 add a burst on top of the level-5 extras, and level 25 also plays one
      // more sound.
      if (newLevel == 10 || newLevel == MAX_STAR_LEVEL) {
         // Milestone burst
         level.m_8767_(ParticleTypes.f_123813_, c.f_82479_, c.f_82480_ + 1.0, c.f_82481_, 3, 0.4, 0.2, 0.4, 0.05);
         level.m_8767_(ParticleTypes.f_123746_, c.f_82479_, c.f_82480_ + 2.0, c.f_82481_, 40, 0.8, 1.0, 0.8, 0.06);
      }

      // Around each candle, magic sparks
      for (BlockPos off : CANDLE_OFFSETS) {
         BlockPos cp = center.m_121955_(off);
         level.m_8767_(ParticleTypes.f_123810_, cp.m_123341_() + 0.5, cp.m_123342_() + 1.0, cp.m_123343_() + 0.5, 6, 0.1, 0.4, 0.1, 0.03);
      }

      level.m_5594_(null, center, SoundEvents.f_12090_, SoundSource.WEATHER, 0.6f, 1.2f);
      level.m_5594_(null, center, SoundEvents.f_11887_, SoundSource.BLOCKS, 1.5f, 0.5f);
      level.m_5594_(null, center, SoundEvents.f_11736_, SoundSource.BLOCKS, 1.0f, 1.0f);

      if (newLevel == MAX_STAR_LEVEL) {
         level.m_5594_(null, center, SoundEvents.f_12563_, SoundSource.BLOCKS, 0.5f, 1.4f);
      }
   }

   // ─────────────────────────────────────────────────────────────────────────
   //  Event: Player logout → cleanup tracking
   // ─────────────────────────────────────────────────────────────────────────

   @SubscribeEvent
   public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
      // A pending pact does not survive logout, so the word must be spoken again after rejoining.
      // channelPartner and memoriaAnchors are left alone: the channel stays in the live index
      // while its member is offline, and shareMagicCost skips an offline partner.
      spokeIncantation.remove(event.getEntity().m_20148_());
      // A Silentium channel in progress is abandoned. Its items and magic were already taken when
      // it started, so nothing is refunded.
      silentiumChannelStart.remove(event.getEntity().m_20148_());
      silentiumCirclePos.remove(event.getEntity().m_20148_());
      fakeMobs.remove(event.getEntity().m_20148_()); // fake packet entities die with the client
   }

   // A channel is just two NBT pointers. Persisted pointers never expire. A pointer is pruned only when the *other* side's pointer explicitly names a different partner (i.e. that witch genuinely moved on).
   @SubscribeEvent
   public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
      if (!(event.getEntity() instanceof ServerPlayer player))
         return;
      CompoundTag saved = persisted(player);
      // Nothing to restore when no partner pointer was saved.
      if (!saved.m_128403_(NBT_CHANNEL_PARTNER))
         return;
      UUID partnerId = saved.m_128342_(NBT_CHANNEL_PARTNER);
      ServerPlayer partner = player.f_8924_.m_6846_().m_11259_(partnerId);
      // The partner is ONLINE: their pointer either still names us (a live channel) or names someone else (a real reassignment). Only in the latter case is our stale pointer pruned.
      if (partner != null && !player.m_20148_().equals(channelPartner.get(partnerId))) {
         saved.m_128473_(NBT_CHANNEL_PARTNER);
         player.m_213846_(
               Component.m_237113_("\u00a78While you were gone, your channel was undone. \u00a77Your magic is your own. \u2727"));
         return;
      }
      // Otherwise the channel persists. Restore the active link and notify.
      channelPartner.put(player.m_20148_(), partnerId);
      player.m_213846_(Component.m_237113_(
            "\u00a78Your channel with \u00a7d" + (partner != null ? partner.m_7755_().getString() : "your partner")
                  + " \u00a78still binds you. \u2727"));
   }

   // ─────────────────────────────────────────────────────────────────────────
   //  Event: Chat — ritual words & Silentium trigger
   // ─────────────────────────────────────────────────────────────────────────

   @SubscribeEvent
   public static void onChatMessage(ServerChatEvent event) {
      ServerPlayer player = event.getPlayer();
      if (player == null)
         return;

      // Every phrase is compared against this lowercased, trimmed raw text. Matching therefore
      // ignores case and surrounding whitespace, but not the spacing between words.
      String msg = event.getRawText().toLowerCase().trim();

      // "recall loci" — costs 1000 magic, no ritual circle required
      if (msg.equals("recall loci")) {
         // The message is cancelled before the gate, so the phrase never reaches chat even when
         // WitchSkillSystem refuses it.
         event.setCanceled(true);
         if (!WitchSkillSystem.gate(player, "ritual:recall loci"))
            return;
         // Recall needs no circle, so it is handled before any circle search. ritualRecallLoci
         // does its own anchor and magic checks.
         RitualAnimation.play(player);
         ritualRecallLoci(player);
         return;
      }

      // "channeling <playername>" — binds two witches' magic in a shared pool
      if (msg.equals("channeling") || msg.startsWith("channeling ")) {
         // 'channeling' on its own passes an empty name, which ritualChanneling answers with usage
         // text. The name keeps the lowercasing applied above, and name lookups compare
         // case-insensitively.
         event.setCanceled(true);
         if (!WitchSkillSystem.gate(player, "ritual:channeling"))
            return;
         ritualChanneling(player, msg.substring("channeling".length()).trim());
         return;
      }

      // "undo <hex> <playername>" — or "undo channel <playername>" — the manual way out, given who or what went in.
      // The matched thing is removed from the text; whatever's left is the player name.
      String[] undo = parseUndo(msg);
      // parseUndo returns null when no known thing follows 'undo', so a message such as 'undo
      // insania bob' is not cancelled and reaches chat as ordinary text.
      if (undo != null) {
         event.setCanceled(true);
         if (!WitchSkillSystem.gate(player, "ritual:undo"))
            return;
         ServerLevel undoLevel = player.m_284548_();
         // Unlike channeling, both undo forms need the speaker at a valid circle; the refusal
         // paths inside play failFx at this centre.
         BlockPos undoCenter = findValidCircleCenter(undoLevel, player.m_20183_());
         if (undoCenter == null) {
            player.m_213846_(Component.m_237113_("\u00a78You feel nothing. \u00a77Stand on a ritual circle block with a lit candle on each side. \u2727"));
            return;
         }
         preRitualFx(undoLevel, undoCenter); // gathering effects, same as any other ritual
         RitualAnimation.play(player);
         // undo[0] is the matched thing and undo[1] is the leftover player name, which may be
         // empty.
         ritualUndo(player, undoLevel, undoCenter, undo[0], undo[1]);
         // Completed undos end in undoFx, which snuffs the candles, while every refusal only plays
         // failFx. This check therefore credits only completed undos.
         if (!isCircleValid(undoLevel, undoCenter)) WitchSkillSystem.recordRitual(player);
         return;
      }

      // ── Witch pact: spoken at night on a lit circle, sealed by eating a golden apple ──
      if (msg.equals("pact")) {
         // 'pact' is always hidden from chat. Only a night cast at a valid circle records the
         // player; the other two replies leave the set unchanged.
         event.setCanceled(true);
         ServerLevel level = player.m_284548_();
         long time = level.m_46468_() % 24000L;
         boolean isNight = time >= 13000L && time <= 23000L;
         BlockPos center = findValidCircleCenter(level, player.m_20183_());
         if (center != null && isNight) {
            // The entry has no expiry. It stays until an apple completes the pact or the player
            // logs out, and the apple must still be eaten at night at a circle.
            spokeIncantation.add(player.m_20148_());
            RitualAnimation.play(player);
            player.m_213846_(Component.m_237113_("\u00a78The candles flicker. \u00a77The earth stirs beneath you."));
            player.m_213846_(Component.m_237113_("\u00a78Eat a \u00a76Golden Apple \u00a78to seal the pact. \u2727"));
         } else if (center != null) {
            player.m_213846_(Component.m_237113_("\u00a78The circle hears you... \u00a77but nature sleeps in daylight. Return at night. \u2727"));
         } else {
            player.m_213846_(Component.m_237113_("\u00a78You feel nothing. \u00a77Stand on a ritual circle block with a lit candle on each side. \u2727"));
         }
         return;
      }

      // A ritual phrase must equal one entry of RITUAL_WORDS. Anything else, including a phrase
      // with extra words, returns below without cancelling, so ordinary chat is untouched.
      boolean isRitual = false;
      for (String word : RITUAL_WORDS) {
         if (msg.equals(word)) {
            isRitual = true;
            break;
         }
      }
      if (!isRitual)
         return;

      ServerLevel level = player.m_284548_();
      BlockPos center = findValidCircleCenter(level, player.m_20183_());
      // An off-circle ritual phrase is still cancelled, so spell words never show up in chat.
      if (center == null) {
         event.setCanceled(true);
         player.m_213846_(Component.m_237113_("\u00a78You feel nothing. \u00a77Stand on a ritual circle block with a lit candle on each side. \u2727"));
         return;
      }
      // Cancelled before the gate, so a refused witch's phrase also stays out of chat. The gate
      // and the effects below run only once a circle has been found.
      event.setCanceled(true);

      // Gate: skill-system check for this ritual
      if (!WitchSkillSystem.gate(player, "ritual:" + msg))
         return;

      // Pre-ritual gathering effect
      preRitualFx(level, center);
      // Play the casting animation
      RitualAnimation.play(player);

      // Each case runs its own checks. Completed rituals call extinguish while refusals only play
      // failFx, so the unlit-circle test after the switch credits a ritual only when it went
      // through. Two cases behave differently: ritualVerto also snuffs the candles on its
      // refusals, and startSilentium leaves them lit, with completion recorded in fireSilentium
      // instead.
      switch (msg) {
         case "vitalis" -> ritualVitalis(player, level, center);
         case "calesco" -> ritualCalesco(player, level, center);
         case "sensum" -> ritualSensum(player, level, center);
         case "verto" -> ritualVerto(player, level, center);
         case "purgatio" -> ritualPurgatio(player, level, center);
         case "praesidium" -> ritualPraesidium(player, level, center);
         case "silentium ibi resonat" -> startSilentium(player, level, center);
         case "luna me capit" -> ritualLunaMeCapit(player, level, center);
         case "luna eos capit" -> ritualLunaEosCapit(player, level, center);
         case "sanguis voca" -> ritualSanguisVoca(player, level, center);
         case "veni ad me" -> ritualVeniAdMe(player, level, center);
         // (channeling has no cast word; "channeling <name>" is intercepted above)
         case "cor sistit" -> ritualCorSistit(player, level, center);
         // Memoria Loci — magic anchor placement (uses a vessel in offhand)
         case "memoria loci" -> ritualMemoriaLoci(player, level, center);
         // Umbra Me Tegit — shadow cloak (night or underground only)
         case "umbra me tegit" -> ritualUmbraMeTegit(player, level, center);
         // Fatum Scripsi — blood-curse siphon
         case "fatum scripsi" -> ritualFatumScripsi(player, level, center);
         // Witch curses / hexes
         case "insania maleficium" -> ritualInsaniaMaleficium(player, level, center);
         case "vox adempta" -> ritualVoxAdempta(player, level, center);
         case "siccitas" -> ritualSiccitas(player, level, center);
         case "somnus aeternus" -> ritualSomnusAeternus(player, level, center);
      }

      // A ritual that put out the circle's candles counts as a performed ritual
      if (!isCircleValid(level, center))
         WitchSkillSystem.recordRitual(player);
   }

   // ── Channeling binds two witches into one shared pool: on forging, both hold an even share of their pooled magic, and from then on ───
   // magic either spends is spent by both (see shareMagicCost). Both must carry a witch lineage (Bloodline Knowledge or Siphoner).
   // Ritual word: "channeling <playername>"

   private static boolean isWitchLineage(ServerPlayer p) {
      // A witch lineage means the bloodline_knowledge advancement or the siphoner one. Channeling,
      // undo, Veni Ad Me and tickChannelLinks all rely on this same test.
      return hasAdv(p, WITCH_ADVANCEMENT.toString()) || hasAdv(p, "vampire:siphoner");
   }

   /** channeling — bind your magic to another online witch's. Both must stand on a lit ritual circle. */
   private static void ritualChanneling(ServerPlayer caster, String partnerName) {
      ServerLevel casterLevel = caster.m_284548_();
      // ritualChanneling is reached straight from chat without any circle search, so the caster's
      // circle is located here.
      BlockPos casterCenter = findValidCircleCenter(casterLevel, caster.m_20183_());
      if (casterCenter == null) {
         caster.m_213846_(Component.m_237113_("\u00a78You feel nothing. \u00a77Stand on a ritual circle block with a lit candle on each side. \u2727"));
         return;
      }
      // An empty name fails only after the circle is found, so the failure effect has a place to
      // play.
      if (partnerName.isEmpty()) {
         failFx(casterLevel, casterCenter);
         caster.m_213846_(Component.m_237113_("\u00a78Channel with whom? \u00a77Say \u00a75channeling <playername>\u00a77. \u2727"));
         return;
      }
      MinecraftServer server = caster.m_20194_();
      if (server == null) return;
      ServerPlayer partner = null;
      // Compares profile names case-insensitively against every online player and takes the first
      // match, so lowercased chat input still finds mixed-case names.
      for (ServerPlayer online : server.m_6846_().m_11314_())
         if (online.m_36316_().getName().equalsIgnoreCase(partnerName)) { partner = online; break; }
      if (partner == null) {
         failFx(casterLevel, casterCenter);
         caster.m_213846_(Component.m_237113_("\u00a78The channel finds no one. \u00a77No player named \u00a7f" + partnerName + " \u00a77is online. \u2727"));
         return;
      }
      if (partner == caster) {
         failFx(casterLevel, casterCenter);
         caster.m_213846_(Component.m_237113_("\u00a78You cannot channel with yourself. \u00a77Name another witch. \u2727"));
         return;
      }
      // Both sides need a lineage. A partner who later loses theirs is disconnected by
      // tickChannelLinks.
      if (!isWitchLineage(caster) || !isWitchLineage(partner)) {
         failFx(casterLevel, casterCenter);
         caster.m_213846_(Component.m_237113_("\u00a78The channel needs two witches. \u00a77Both of you must carry a witch lineage. \u2727"));
         return;
      }
      // hasActiveChannel may break a one-sided stale link before answering. A witch whose partner
      // has moved on can therefore open a new channel.
      if (hasActiveChannel(caster) || hasActiveChannel(partner)) {
         failFx(casterLevel, casterCenter);
         caster.m_213846_(Component.m_237113_("\u00a78A channel is already open. \u00a77One of you is still linked. \u2727"));
         return;
      }
      ServerLevel partnerLevel = partner.m_284548_();
      // The partner's circle may be in any dimension and is checked with the same
      // findValidCircleCenter search, from the partner's own position.
      BlockPos partnerCenter = findValidCircleCenter(partnerLevel, partner.m_20183_());
      if (partnerCenter == null) {
         failFx(casterLevel, casterCenter);
         caster.m_213846_(Component.m_237113_("\u00a78The channel cannot close. \u00a7c" + partner.m_7755_().getString() + " \u00a77is not standing on a lit ritual circle. \u2727"));
         return;
      }
      VampireModVariables.PlayerVariables cv = getVars(caster);
      VampireModVariables.PlayerVariables pv = getVars(partner);
      if (cv == null || pv == null) { failFx(casterLevel, casterCenter); return; }
      double total = cv.magic_bar + pv.magic_bar;
      // Pooling example: caster 8000 of 10000 and partner 2000 of 5000 give a total of 10000 and a
      // half of 5000; the cap is min(10000, 5000) = 5000, so both hold 5000. With 9000 and 5000
      // against capacities 10000 and 4000, the half is 7000 but the cap is 4000, so both hold 4000
      // and the remaining 6000 is lost.
      double share = Math.min(total / 2.0, Math.min(cv.magic_bar_max, pv.magic_bar_max)); // half the pooled magic, capped at the smaller capacity
      cv.magic_bar = share;
      pv.magic_bar = share;
      cv.syncPlayerVariables(caster);
      pv.syncPlayerVariables(partner);
      // The link is written in both directions, in the live map and in persisted NBT. Either side
      // can undo it, and either side's spending is mirrored to the other through shareMagicCost.
      channelPartner.put(caster.m_20148_(), partner.m_20148_());
      channelPartner.put(partner.m_20148_(), caster.m_20148_());
      persisted(caster).m_128362_(NBT_CHANNEL_PARTNER, partner.m_20148_());
      persisted(partner).m_128362_(NBT_CHANNEL_PARTNER, caster.m_20148_());
      preRitualFx(casterLevel, casterCenter);
      ritualFx(casterLevel, casterCenter, true);
      ritualFx(partnerLevel, partnerCenter, true);
      Vec3 cc = Vec3.m_82512_(casterCenter);
      Vec3 pc = Vec3.m_82512_(partnerCenter);
      // Two matching spirals, one at each circle: 24 points 15 degrees apart on a 1.6-block
      // radius, rising 2 blocks.
      for (int i = 0; i < 24; i++) {
         double a = (i / 24.0) * 2 * Math.PI;
         casterLevel.m_8767_(ParticleTypes.f_123810_, cc.f_82479_ + 1.6 * Math.cos(a), cc.f_82480_ + 0.3 + (i / 24.0) * 2, cc.f_82481_ + 1.6 * Math.sin(a), 1, 0, 0, 0, 0.02);
         partnerLevel.m_8767_(ParticleTypes.f_123810_, pc.f_82479_ + 1.6 * Math.cos(a), pc.f_82480_ + 0.3 + (i / 24.0) * 2, pc.f_82481_ + 1.6 * Math.sin(a), 1, 0, 0, 0, 0.02);
      }
      casterLevel.m_5594_(null, casterCenter, SoundEvents.f_11736_, SoundSource.BLOCKS, 1.2f, 0.8f);
      partnerLevel.m_5594_(null, partnerCenter, SoundEvents.f_11736_, SoundSource.BLOCKS, 1.2f, 0.8f);
      // Both circles are snuffed, so both witches must relight their candles before their next
      // ritual.
      extinguish(casterLevel, casterCenter);
      extinguish(partnerLevel, partnerCenter);
      RitualAnimation.play(caster);
      RitualAnimation.play(partner);
      int shown = (int) share;
      caster.m_213846_(Component.m_237113_("\u00a7d\u00a7l\u2726 CHANNELING \u2726"));
      caster.m_213846_(Component.m_237113_("\u00a77Your magic flows into \u00a7d" + partner.m_7755_().getString() + "\u00a77's and back. \u00a78You each hold \u00a7d" + shown + " \u00a78magic."));
      caster.m_213846_(Component.m_237113_("\u00a78Any magic either of you spends is spent by both \u2014 \u00a77until the channel is undone with \u00a75undo channel <name>\u00a78. \u2727"));
      partner.m_213846_(Component.m_237113_("\u00a7d\u00a7l\u2726 CHANNELING \u2726"));
      partner.m_213846_(Component.m_237113_("\u00a7d" + caster.m_7755_().getString() + " \u00a77has opened a channel between your circles. \u00a78You each hold \u00a7d" + shown + " \u00a78magic."));
      partner.m_213846_(Component.m_237113_("\u00a78Any magic either of you spends is spent by both \u2014 \u00a77until the channel is undone with \u00a75undo channel <name>\u00a78. \u2727"));
      // Recorded directly because onChatMessage returns straight after ritualChanneling without
      // its own circle check. Only the caster is credited.
      WitchSkillSystem.recordRitual(caster);
   }

   /**
    * Splits "undo <thing> <name>" into {thing, name}. The longest matching entry of UNDO_NAMES wins, so a multi-word thing is never cut short.
    * Returns null when this isn't an undo.
    */
   private static String[] parseUndo(String msg) {
      // The prefix requires a space, so a bare 'undo' is not treated as an undo and passes through
      // chat unchanged.
      if (!msg.startsWith("undo ")) return null;
      String rest = msg.substring("undo ".length()).trim();
      String best = null;
      for (String name : UNDO_NAMES) {
         // A candidate matches when it is the whole remainder or is followed by a space, so
         // 'channel' does not match 'channeling bob'. The longest candidate wins. Example: 'undo
         // somnus aeternus steve' gives {'somnus aeternus', 'steve'}, and 'undo channel' gives
         // {'channel', ''}.
         if ((rest.equals(name) || rest.startsWith(name + " ")) && (best == null || name.length() > best.length())) best = name;
      }
      if (best == null) return null;
      // The name is whatever is left, already lowercased by the caller. It may be empty, and each
      // undo path handles that case itself.
      return new String[]{best, rest.substring(best.length()).trim()};
   }

   /** channel → sever the channeling; anything else → lift that hex from the named player. */
   private static void ritualUndo(ServerPlayer caster, ServerLevel level, BlockPos center, String what, String nameArg) {
      // Both spellings sever a channel; every other match is treated as a hex name.
      if (what.equals("channel") || what.equals("channeling")) undoChannel(caster, level, center, nameArg);
      else undoHex(caster, level, center, what, nameArg);
   }

   private static ServerPlayer findOnlinePlayer(MinecraftServer server, String name) {
      // Returns the first online player whose profile name matches case-insensitively, or null
      // when there is none.
      for (ServerPlayer p : server.m_6846_().m_11314_())
         if (p.m_36316_().getName().equalsIgnoreCase(name)) return p;
      return null;
   }

   /** Effect burst for a successful undo; also puts out the candles. */
   private static void undoFx(ServerLevel level, BlockPos center) {
      Vec3 c = Vec3.m_82512_(center);
      level.m_8767_(ParticleTypes.f_123746_, c.f_82479_, c.f_82480_ + 1.5, c.f_82481_, 40, 0.8, 0.6, 0.8, 0.06);
      level.m_8767_(ParticleTypes.f_123789_, c.f_82479_, c.f_82480_ + 1.0, c.f_82481_, 30, 0.6, 0.5, 0.6, 0.08);
      level.m_8767_(ParticleTypes.f_123762_, c.f_82479_, c.f_82480_ + 0.5, c.f_82481_, 20, 0.5, 0.3, 0.5, 0.03);
      level.m_5594_(null, center, SoundEvents.f_144242_, SoundSource.BLOCKS, 1.4f, 0.6f);
      level.m_5594_(null, center, SoundEvents.f_11862_, SoundSource.BLOCKS, 1.0f, 0.5f);
      // Snuffing the candles at the end is what lets onChatMessage credit the undo as a performed
      // ritual.
      extinguish(level, center);
   }

   private static void undoHex(ServerPlayer caster, ServerLevel level, BlockPos center, String hex, String nameArg) {
      // Hex ids in NBT use underscores, so 'vox adempta' is looked up as vox_adempta.
      String id = hex.replace(' ', '_');
      // Every check in this method runs before anything is spent. The only path that charges
      // without lifting a hex is the wrong-guess branch.
      if (nameArg.isEmpty()) { failFx(level, center); caster.m_213846_(Component.m_237113_("\u00a78Undo it on whom? \u00a77Say \u00a75undo " + hex + " <playername>\u00a77. \u2727")); return; }
      MinecraftServer server = caster.m_20194_();
      if (server == null) return;
      ServerPlayer target = findOnlinePlayer(server, nameArg);
      if (target == null) { failFx(level, center); caster.m_213846_(Component.m_237113_("\u00a78The blood finds no one. \u00a77No player named \u00a7f" + nameArg + " \u00a77is online. \u2727")); return; }
      // The victim cannot lift their own hex; another witch has to do it.
      if (target == caster) { failFx(level, center); caster.m_213846_(Component.m_237113_("\u00a78A curse cannot be lifted by the one it clings to. \u00a77Another witch must do it. \u2727")); return; }
      if (!isWitchLineage(caster)) { failFx(level, center); caster.m_213846_(Component.m_237113_("\u00a78You have no lineage. \u00a77Only a witch may unpick a curse. \u2727")); return; }
      ItemStack blood = getBloodFromOffhand(caster);
      if (blood == null) { failFx(level, center); caster.m_213846_(Component.m_237113_("\u00a78The blood is absent. \u00a77Hold \u00a7c" + target.m_7755_().getString() + "\u00a77's blood in your offhand. \u2727")); return; }
      // The offhand blood must resolve to the named player. resolveBloodTarget tries the stored
      // victim UUID first and, when that owner is offline or the UUID is absent, falls back to
      // matching trait signatures. The resolved player can therefore differ from the blood's
      // original owner.
      if (resolveBloodTarget(caster, blood) != target) { failFx(level, center); caster.m_213846_(Component.m_237113_("\u00a78Wrong blood. \u00a77This does not belong to \u00a7c" + target.m_7755_().getString() + "\u00a77. \u2727")); return; }
      VampireModVariables.PlayerVariables vars = getVars(caster);
      // The magic check uses the full undo cost, even though a wrong guess charges only half.
      if (vars == null || vars.magic_bar < UNDO_HEX_MAGIC_COST) { failFx(level, center); caster.m_213846_(Component.m_237113_("\u00a78Not enough magic. \u00a77Lifting a hex requires \u00a7d" + (int) UNDO_HEX_MAGIC_COST + " \u00a77magic. \u00a78You have \u00a7d" + (vars != null ? (int) vars.magic_bar : 0) + "\u00a78. \u2727")); return; }
      // Naming a hex the target doesn't carry still costs half the magic
      if (!hasHex(target, id)) { vars.magic_bar = Math.max(0, vars.magic_bar - UNDO_WRONG_GUESS_COST); vars.syncPlayerVariables(caster); shareMagicCost(caster, UNDO_WRONG_GUESS_COST); failFx(level, center); caster.m_213846_(Component.m_237113_("\u00a78The blood finds nothing by that name. \u00a77Perhaps you named the wrong curse. \u00a78(-\u00a7d" + (int) UNDO_WRONG_GUESS_COST + "\u00a78 magic) \u2727")); return; }
      // Reached only when the target carries the hex, and one blood item is used up here. The
      // wrong-guess branch above keeps the blood and takes 3000 magic, floored at zero, and the
      // partner pays the same.
      blood.m_41774_(1);
      // The earlier check guarantees at least 6000, so plain subtraction cannot go negative. The
      // channel partner then pays the same 6000, floored at zero.
      vars.magic_bar -= UNDO_HEX_MAGIC_COST; vars.syncPlayerVariables(caster); shareMagicCost(caster, UNDO_HEX_MAGIC_COST);
      removeHex(target, id); // strips the hex and every side effect it placed
      undoFx(level, center);
      caster.m_213846_(Component.m_237113_("\u00a7d\u00a7l\u2726 UNDO \u2726"));
      caster.m_213846_(Component.m_237113_("\u00a77The hex unravels from \u00a7d" + target.m_7755_().getString() + "\u00a77's blood. \u00a78It is gone. \u2727"));
      target.m_213846_(Component.m_237113_("\u00a7d\u00a7l\u2726 A CURSE LIFTS \u2726"));
      target.m_213846_(Component.m_237113_("\u00a77A witch has unpicked the dark thing that clung to you. \u00a78You are free of it. \u2727"));
   }

   private static void undoChannel(ServerPlayer caster, ServerLevel level, BlockPos center, String nameArg) {
      // Only the live index is consulted. A pointer saved in NBT but not yet restored by
      // onPlayerLogin does not count.
      UUID partnerId = channelPartner.get(caster.m_20148_());
      if (partnerId == null) { failFx(level, center); caster.m_213846_(Component.m_237113_("\u00a78There is nothing to undo. \u00a77You are not bound in a channel. \u2727")); return; }

      // Name guard — you can only undo the channel you're in
      MinecraftServer srv = caster.m_20194_();
      // Resolves the partner's current name, from the online player first and otherwise from the
      // server's GameProfile lookup, so the guard also works when the partner is offline.
      String knownName = null;
      if (srv != null) {
         ServerPlayer onlinePartner = srv.m_6846_().m_11259_(partnerId);
         if (onlinePartner != null) knownName = onlinePartner.m_7755_().getString();
         else if (srv.m_129927_() != null) {
            Optional<GameProfile> prof = srv.m_129927_().m_11002_(partnerId);
            if (prof.isPresent()) knownName = prof.get().getName();
         }
      }
      // The name guard applies only when a name was given and the partner's name could be
      // resolved. 'undo channel' with no name undoes whatever channel the caster is in.
      if (!nameArg.isEmpty() && knownName != null && !knownName.equalsIgnoreCase(nameArg)) {
         failFx(level, center);
         caster.m_213846_(Component.m_237113_("\u00a78You are not channeling with \u00a7f" + nameArg + "\u00a78. \u2727"));
         return;
      }

      // Your own blood in the offhand is the only key to the bond
      ItemStack blood = getBloodFromOffhand(caster);
      // The bond is keyed to the caster's own blood: the item's BloodData.VictimUUID string must
      // equal the caster's own id string. This blood is checked but not consumed; only the knot
      // is.
      boolean ownBlood = blood != null && blood.m_41782_()
            && caster.m_20149_().equals(blood.m_41784_().m_128469_("BloodData").m_128461_("VictimUUID"));
      if (!ownBlood) {
         failFx(level, center);
         caster.m_213846_(Component.m_237113_("\u00a78The bond answers only to your own blood. \u00a77Hold a bowl or bottle of \u00a7cyour own blood \u00a77in your offhand. \u2727"));
         return;
      }

      // A knot is consumed to loosen the bond
      if (countModItemInInventory(caster, SANGUINUM_KNOT_ID) < 1) {
         failFx(level, center);
         caster.m_213846_(Component.m_237113_("\u00a78The bond needs a knot to loosen it. \u00a77You need \u00a7f1 Sangunuim Knot\u00a78. \u2727"));
         return;
      }
      // The knot is taken before the channel is broken, and nothing after this point can fail.
      removeModItemFromInventory(caster, SANGUINUM_KNOT_ID, 1);

      ServerPlayer partner = caster.m_20194_() != null ? caster.m_20194_().m_6846_().m_11259_(partnerId) : null;
      String partnerName = partner != null ? partner.m_7755_().getString() : "your partner";
      // breakChannel removes both live entries, clears the saved pointer of each side that is
      // online, and messages only the partner. An offline partner keeps their saved pointer until
      // their next login, where onPlayerLogin finds this caster online with no link back and
      // prunes it.
      breakChannel(caster.m_20148_(), "\u00a7d\u00a7l\u2726 CHANNEL UNDONE \u2726 \u00a7r\u00a77" + caster.m_7755_().getString() + " has undone your channel. \u00a78Your magic is your own again. \u2727");
      undoFx(level, center);
      caster.m_213846_(Component.m_237113_("\u00a7d\u00a7l\u2726 UNDO \u2726"));
      caster.m_213846_(Component.m_237113_("\u00a77The knot unravels and the channel with \u00a7d" + partnerName + " \u00a77is undone. \u00a78Your magic is your own again. \u2727"));
   }

   // ── Hex lifecycle ─────────────────────────────────────────────────────────
   // Hexes live in the NBT compound NBT_HEXES : id -> {caster:UUID, elapsed:long (ticks active), stage:int}. stage is a monotonic step index owned by the ticker so
   // each escalation fires its warning exactly once. removeHex() reverts every attribute/effect/NBT side-effect the hex could have placed.

   private static CompoundTag hexes(ServerPlayer p) {
      // Creates the compound on first access, so even a hasHex query writes an empty NBT_HEXES
      // entry into the player's persisted data.
      CompoundTag s = persisted(p);
      if (!s.m_128441_(NBT_HEXES)) s.m_128365_(NBT_HEXES, new CompoundTag());
      return s.m_128469_(NBT_HEXES);
   }

   private static boolean hasHex(ServerPlayer p, String id) {
      return hexes(p).m_128441_(id);
   }

   /**
    * Starts every hex at elapsed 0 and stage 0 and replaces any existing record under the same id.
    * hexTarget refuses a target that already carries the hex, so the rituals here never overwrite
    * one.
    */
   private static void addHex(ServerPlayer p, String id, UUID caster) {
      CompoundTag h = new CompoundTag();
      h.m_128362_("caster", caster);
      h.m_128356_("elapsed", 0L);
      h.m_128405_("stage", 0);
      hexes(p).m_128365_(id, h);
   }

   private static void removeHex(ServerPlayer p, String id) {
      // The record is deleted first, so the ticker no longer feeds the hex. The switch then strips
      // the modifiers, effects and tags its ticker applies, removing those effects whatever source
      // gave them.
      hexes(p).m_128473_(id);
      // strip every side-effect this hex could have placed
      switch (id) {
         // Insania clears the fake mobs from the victim's client, resets its health modifier to
         // nothing and removes the three effects that tickInsania applies.
         case "insania_maleficium" -> {
            clearFakeMobs(p);
            setHealthModifier(p, HEALTH_MOD_INSANIA, 0);
            p.m_21195_(MobEffects.f_19613_);
            p.m_21195_(MobEffects.f_19597_);
            p.m_21195_(MobEffects.f_19599_);
         }
         // Deleting the regen tag also cancels any suppression Cor Sistit placed on the same
         // player.
         case "siccitas" -> {
            setHealthModifier(p, HEALTH_MOD_SICCITAS, 0);
            p.getPersistentData().m_128473_(NBT_REGEN_SUPPRESSED);
            p.m_21195_(MobEffects.f_19613_);
            p.m_21195_(MobEffects.f_19597_);
         }
         // Strips the paralysis effects that tickSomnus keeps renewing, along with one further
         // effect.
         case "somnus_aeternus" -> {
            p.m_21195_(MobEffects.f_19597_);
            p.m_21195_(MobEffects.f_19610_);
            p.m_21195_(MobEffects.f_19604_);
            p.m_21195_(MobEffects.f_216964_);
            p.m_21195_(MobEffects.f_19613_);
         }
         case "vox_adempta" -> { /* mute is checked per-message against hasHex — nothing else to undo */ }
      }
   }

   /** (Re)applies a single health-shrinking attribute modifier; removes any prior one carrying this UUID first. */
   private static void setHealthModifier(ServerPlayer p, UUID modId, double amount) {
      // Looks up the player's health attribute instance; when there is none, nothing is adjusted.
      AttributeInstance inst = p.m_21051_(Attributes.f_22276_);
      if (inst == null)
         return;
      // Removing by id first means each call replaces the modifier rather than stacking a new one,
      // so calling this every second with a new amount is fine.
      inst.m_22120_(modId);
      // Only negative amounts are added, so passing 0 is how removeHex clears the modifier.
      if (amount < 0)
         inst.m_22118_(new AttributeModifier(modId, "vampire_hex", amount, AttributeModifier.Operation.ADDITION));
      // Current health is clamped to the new maximum: with max 20 cut by 8 to 12, a player at 18
      // drops to 12.
      if (p.m_21223_() > p.m_21233_())
         p.m_21153_(p.m_21233_());
   }

   // ── Shared hex casting ────────────────────────────────────────────────────
   // Every hex checks: witch_level ≥ N, blood in offhand, magic ≥ cost. Target = online player the offhand blood belongs to (by stored UUID, else by
   // trait signature). Nothing is spent here; applyHex pays and records the hex.

   private static ServerPlayer hexTarget(ServerPlayer caster, ServerLevel level, BlockPos center, String id, int minLevel, double cost) {
      // Checks run in a fixed order: level, offhand blood, magic, a resolvable target, not self,
      // hex not already present. The first failure reports and returns null, and nothing is
      // consumed here. Ritual-specific conditions such as moon phase or weather are checked by the
      // caller afterwards, and applyHex does the paying.
      int wl = getWitchLevel(caster);
      if (wl < minLevel) {
         failFx(level, center);
         caster.m_213846_(Component.m_237113_("\u00a78The hex refuses you. \u00a77Witch level \u00a7c" + minLevel + "\u00a77 required. \u00a78You are level \u00a7c" + wl + "\u00a78. \u2727"));
         return null;
      }
      ItemStack blood = getBloodFromOffhand(caster);
      if (blood == null) {
         failFx(level, center);
         caster.m_213846_(Component.m_237113_("\u00a78No blood to hex. \u00a77Hold your victim's blood bowl or bottle in your offhand. \u2727"));
         return null;
      }
      VampireModVariables.PlayerVariables vars = getVars(caster);
      if (vars == null || vars.magic_bar < cost) {
         failFx(level, center);
         caster.m_213846_(Component.m_237113_("\u00a78Not enough magic. \u00a77This hex requires \u00a7d" + (int) cost + " \u00a77magic. \u00a78You have \u00a7d" + (vars != null ? (int) vars.magic_bar : 0) + "\u00a78. \u2727"));
         return null;
      }
      // The target is resolved only after the magic check, so a caster short on magic learns that
      // before learning whether the blood's owner is online.
      ServerPlayer target = resolveBloodTarget(caster, blood);
      if (target == null) {
         failFx(level, center);
         caster.m_213846_(Component.m_237113_("\u00a78The blood calls to no one. \u00a77The owner of this blood is not online. \u2727"));
         return null;
      }
      if (target == caster) {
         failFx(level, center);
         caster.m_213846_(Component.m_237113_("\u00a78You cannot hex yourself. \u00a77Use another's blood. \u2727"));
         return null;
      }
      // One instance per hex id per target, but different hexes can stack on the same player.
      if (hasHex(target, id)) {
         failFx(level, center);
         caster.m_213846_(Component.m_237113_("\u00a78" + target.m_7755_().getString() + " \u00a77already carries this hex. \u2727"));
         return null;
      }
      return target;
   }

   /** Checks the player carries at least n of the item; otherwise plays the fail effect and says what is missing. */
   private static boolean requireItem(ServerPlayer p, ServerLevel level, BlockPos c, Item item, int n, String label) {
      // Sums every slot of the inventory container. The failure message shows both the required
      // and the held count, e.g. 'need 2 ... (have 1)'.
      int have = countItemInInventory(p, item);
      if (have >= n) return true;
      failFx(level, c);
      p.m_213846_(Component.m_237113_("\u00a78The ritual demands more. \u00a77You need \u00a7f" + n + " " + label + " \u00a78(have \u00a7f" + have + "\u00a78). \u2727"));
      return false;
   }

   /**
    * Same inclusive 13000 to 23000 window used inline elsewhere; a day time of 47000 reduces to
    * 23000 and is still night.
    */
   private static boolean isNightTime(ServerLevel level) {
      long t = level.m_46468_() % 24000L;
      return t >= 13000L && t <= 23000L;
   }

   /** Consumes the offhand blood, pays the hex magic and records the hex on the target, then plays the effects.
    *  The hex's own ingredients are consumed by the caller before this runs. */
   private static void applyHex(ServerPlayer caster, ServerPlayer target, ServerLevel level, BlockPos center, String id, double cost) {
      // Re-reads the offhand rather than taking the stack from hexTarget. The hex is recorded
      // whether or not a blood item is found there at this point.
      ItemStack blood = getBloodFromOffhand(caster);
      if (blood != null) blood.m_41774_(1);
      VampireModVariables.PlayerVariables vars = getVars(caster);
      // Floored at zero; hexTarget has already confirmed the bar holds the cost.
      if (vars != null) { vars.magic_bar = Math.max(0, vars.magic_bar - cost); vars.syncPlayerVariables(caster); }
      shareMagicCost(caster, cost);
      // Recording the hex is all it takes to start it: tickHexes picks it up on its next
      // once-a-second pass.
      addHex(target, id, caster.m_20148_());
      fatumFx(level, center, target.m_284548_(), target.m_20183_());
      // Snuffing the candles marks the cast as performed for the check at the end of
      // onChatMessage.
      extinguish(level, center);
   }

   // ── Insania Maleficium — five-day slow madness; the ritual must be cast ON A NEW MOON ──
   private static void ritualInsaniaMaleficium(ServerPlayer caster, ServerLevel level, BlockPos center) {
      // The steepest hex to cast after Somnus: witch level 10, 15000 magic, and, beyond
      // hexTarget's checks, a new-moon night plus three ingredients.
      final double COST = 15000;
      ServerPlayer target = hexTarget(caster, level, center, "insania_maleficium", 10, COST);
      if (target == null) return;
      // Phase and night are tested after hexTarget, so level, blood, magic and target problems are
      // reported first.
      if (!isNightTime(level) || level.m_46941_() != NEW_MOON_PHASE) { failFx(level, center); caster.m_213846_(Component.m_237113_("\u00a78The dark is not deep enough. \u00a77Insania Maleficium can only be woven on a \u00a7fnew moon\u00a77 night. \u2727")); return; }
      // all ingredients are verified before any is consumed
      if (!requireItem(caster, level, center, Items.f_42592_, 2, "Fermented Spider Eyes")) return;
      if (!requireItem(caster, level, center, Items.f_42679_, 1, "Wither Skeleton Skull")) return;
      if (!requireItem(caster, level, center, Items.f_42545_, 1, "Eye of Ender")) return;
      // All three requirements were verified above before this first removal, so a missing item
      // never leaves the caster with a partial payment.
      removeItemsFromInventory(caster, Items.f_42592_, 2);
      removeItemsFromInventory(caster, Items.f_42679_, 1);
      removeItemsFromInventory(caster, Items.f_42545_, 1);
      applyHex(caster, target, level, center, "insania_maleficium", COST);
      caster.m_213846_(Component.m_237113_("\u00a75\u00a7l\u2726 INSANIA MALEFICIUM \u2726"));
      caster.m_213846_(Component.m_237113_("\u00a77The madness takes root in \u00a7c" + target.m_7755_().getString() + "\u00a77's blood."));
      caster.m_213846_(Component.m_237113_("\u00a78Over \u00a7c5 days \u00a78of their time they will waste away and die \u2014 \u00a77unless a witch undoes it. \u2727"));
      target.m_213846_(Component.m_237113_("\u00a78Something is wrong. \u00a77A cold weight settles behind your eyes. \u2727"));
   }

   /** Symptoms and hallucinations rise steadily across the 5 days; at the end the victim dies. */
   private static void tickInsania(ServerPlayer p, CompoundTag hex) {
      // tickHexes calls this once every 20 server ticks, so 20 is added per call. elapsed only
      // advances while the victim is online and alive.
      long elapsed = hex.m_128454_("elapsed") + 20;
      hex.m_128356_("elapsed", elapsed);
      // Progress toward death is linear: elapsed 60000 of 120000 gives 0.5, the halfway point of
      // the five days.
      double progress = Math.min(1.0, elapsed / (double) INSANIA_TOTAL_TICKS);
      // The hex record and its side effects are removed before the killing damage, so the victim
      // dies with normal max health and no fake mobs left. tickHexes then sees the player dead and
      // skips their other hexes for this pass.
      if (progress >= 1.0) {
         removeHex(p, "insania_maleficium");
         p.m_213846_(Component.m_237113_("\u00a74The madness takes the last of you. \u2727"));
         // 10000 damage, far beyond a player's normal health pool.
         p.m_6469_(p.m_269291_().m_269425_(), 10000f);
         return;
      }
      // steadily shrink health cap: 0 → -(base-2) hp over the course
      double base = p.m_21172_(Attributes.f_22276_);
      // Max health is cut in proportion to progress, down toward 2. With a base of 20 and progress
      // 0.5 the modifier is -9, leaving 11; near the end it approaches -18, leaving about 2.
      setHealthModifier(p, HEALTH_MOD_INSANIA, -(base - 2.0) * progress);
      // escalating cruelty
      if (progress >= 0.2) p.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, progress >= 0.6 ? 1 : 0, false, false));
      if (progress >= 0.4) p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, progress >= 0.8 ? 1 : 0, false, false));
      if (progress >= 0.8) p.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 100, 0, false, false));
      // one fate-line per fifth of the journey, so the warnings map to days
      int stage = (int) (progress * 5);
      // stage = floor(progress * 5), so each fifth of the course, one in-game day, raises it by
      // one. The stored stage makes each warning go out once even though this runs every second.
      if (stage > hex.m_128451_("stage")) {
         hex.m_128405_("stage", stage);
         String[] msgs = {
            "\u00a78Something moves at the edge of your sight... \u00a77probably nothing. \u2727",
            "\u00a78Shapes watch you from the dark. \u00a77You feel your strength thinning. \u2727",
            "\u00a78You can no longer trust your eyes. \u00a77Your body is failing. \u2727",
            "\u00a74Your blood runs cold. \u00a77Whatever this is, it is killing you. \u2727"
         };
         // stage is 1 to 4 here, since stage 5 needs progress 1.0, which returned above. The first
         // line goes out after the first fifth and the fourth after the fourth fifth; Math.min
         // keeps the index in range.
         p.m_213846_(Component.m_237113_(msgs[Math.min(msgs.length, stage) - 1]));
      }
      // Runs every second whatever the stage, so hallucinations begin on the first day with a
      // limit of two.
      hallucinate(p, stage);
   }

   /** Feeds fake hallucination mobs to THIS player only — pure client-side packet fakes, so nothing enters the real world.
    *  Spawns 6..16 blocks away on solid ground, up to a stage-scaled limit, facing the player; each fake despawns after a while. */
   private static void hallucinate(ServerPlayer p, int stage) {
      ServerLevel level = p.m_284548_();
      long now = level.m_46467_();
      // Each viewer keeps a map from fake entity id to expiry tick. These entities never exist on
      // the server, so this map is the only record of what must later be removed from the client.
      Map<Integer, Long> mine = fakeMobs.computeIfAbsent(p.m_20148_(), k -> new ConcurrentHashMap<>());
      // despawn expired fakes
      List<Integer> gone = new ArrayList<>();
      for (var e : mine.entrySet()) if (now >= e.getValue()) gone.add(e.getKey());
      // Expired fakes are removed from that one client with a single packet, then dropped from the
      // map.
      if (!gone.isEmpty()) { p.f_8906_.m_9829_(new ClientboundRemoveEntitiesPacket(gone.stream().mapToInt(Integer::intValue).toArray())); gone.forEach(mine::remove); }
      // Visible fakes are capped at 2 + stage: two in the first day, up to six at stage 4.
      if (mine.size() >= (2 + stage)) return;            // throttle visible count to keep the server light
      RandomSource r = p.m_217043_();
      // Only one roll in three spawns anything. With one pass per second, that averages one spawn
      // attempt every three seconds until the cap is reached.
      if (r.m_188503_(3) != 0) return;                   // only one roll in three spawns anything
      // The entity object only serves to build the spawn packet and is never added to the level,
      // so it has no server-side behaviour at all.
      Entity fake = HALLUCINATIONS[r.m_188503_(HALLUCINATIONS.length)].m_20615_(level);
      if (fake == null) return;
      // pick a spot 6..16 blocks out with solid ground and a clear column above for the body, then stand the fake on it
      double ang = r.m_188500_() * Math.PI * 2;
      // A random angle and a distance of 6 to 16 blocks; angle 0 with distance 10 puts the column
      // 10 blocks along +X from the player.
      double dist = 6 + r.m_188500_() * 10;
      int gx = (int) Math.floor(p.m_20185_() + Math.cos(ang) * dist);
      int gz = (int) Math.floor(p.m_20189_() + Math.sin(ang) * dist);
      // Searched from the player's block height. A null result means no spot within 3 blocks up or
      // down, and the attempt is dropped for this second.
      BlockPos stand = findStandPos(level, gx, p.m_146904_(), gz);
      if (stand == null) return;                         // no solid ground here — never float a fake
      // face the player
      double dx = p.m_20185_() - (stand.m_123341_() + 0.5), dz = p.m_20189_() - (stand.m_123343_() + 0.5);
      // Turns the offset toward the player into a yaw using atan2 with a 90-degree shift, so the
      // fake faces its viewer.
      float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
      fake.m_7678_(stand.m_123341_() + 0.5, stand.m_123342_(), stand.m_123343_() + 0.5, yaw, 0f);
      p.f_8906_.m_9829_(new ClientboundAddEntityPacket(fake));
      // The entity id is the map key, and the fake lasts 200 to 499 ticks.
      mine.put(fake.m_19879_(), now + 200 + r.m_188503_(300)); // visible ~10-25s then gone
      // One spawn in five also plays a sound at the player.
      if (r.m_188503_(5) == 0) p.m_6330_(SoundEvents.f_12598_, SoundSource.HOSTILE, 0.5f, 0.7f);
   }

   /** Removes all of this player's fake mobs (called on undo). */
   private static void clearFakeMobs(ServerPlayer p) {
      // The whole map is removed at once, and one packet then removes every remaining fake from
      // the client.
      Map<Integer, Long> m = fakeMobs.remove(p.m_20148_());
      if (m != null && !m.isEmpty()) p.f_8906_.m_9829_(new ClientboundRemoveEntitiesPacket(m.keySet().stream().mapToInt(Integer::intValue).toArray()));
   }

   // Find a standing spot near (x,y,z): scan down from a few blocks above for two clear blocks over a solid floor so the fake is planted.
   private static BlockPos findStandPos(ServerLevel level, int x, int y, int z) {
      // Scans from 3 above down to 3 below and returns the first fit, so the highest suitable spot
      // wins; with spots at both +2 and -1, the +2 spot is used.
      for (int dy = 3; dy >= -3; dy--) {
         BlockPos pos = new BlockPos(x, y + dy, z);
         // Stops at the first unloaded position instead of skipping past it, so no hallucination
         // is placed in or beyond an unloaded chunk.
         if (!level.m_46749_(pos)) return null;           // unloaded chunk — give up
         // A spot needs a non-empty collision shape beneath it and empty shapes at feet and head
         // height, checked in that order: floor, feet, head.
         var floor = level.m_8055_(pos.m_7495_()).m_60812_(level, pos.m_7495_());
         if (floor.m_83281_()) continue;                  // no solid floor under it
         if (!level.m_8055_(pos).m_60812_(level, pos).m_83281_()) continue; // feet height not clear
         if (!level.m_8055_(pos.m_7494_()).m_60812_(level, pos.m_7494_()).m_83281_()) continue; // not enough headroom
         return pos;
      }
      return null;
   }

   // ── Vox Adempta — mute chat; cast in a THUNDERSTORM ──
   private static void ritualVoxAdempta(ServerPlayer caster, ServerLevel level, BlockPos center) {
      // Witch level 8 and 8000 magic. The storm and open-sky test follows hexTarget, and both
      // items are verified before either is removed.
      final double COST = 8000;
      ServerPlayer target = hexTarget(caster, level, center, "vox_adempta", 8, COST);
      if (target == null) return;
      // Needs the stormy weather the message names and sky access from the block above the circle
      // centre.
      if (!level.m_46470_() || !level.m_45527_(center.m_7494_())) { failFx(level, center); caster.m_213846_(Component.m_237113_("\u00a78The sky is silent. \u00a77Vox Adempta needs a \u00a7fthunderstorm\u00a77 and a circle open to the sky. \u2727")); return; }
      if (!requireItem(caster, level, center, Items.f_42584_, 1, "Ender Pearl")) return;
      if (!requireItem(caster, level, center, Items.f_151041_, 1, "Lightning Rod")) return;
      removeItemsFromInventory(caster, Items.f_42584_, 1);
      removeItemsFromInventory(caster, Items.f_151041_, 1);
      applyHex(caster, target, level, center, "vox_adempta", COST);
      // The visual-only bolt is spawned at the circle centre after the hex is recorded.
      strikeLightningVisual(level, center); // a visual bolt seals the curse
      caster.m_213846_(Component.m_237113_("\u00a78\u00a7l\u2726 VOX ADEMPTA \u2726"));
      caster.m_213846_(Component.m_237113_("\u00a77The thunder swallows \u00a7c" + target.m_7755_().getString() + "\u00a77's voice. \u00a78They can no longer speak a word. \u2727"));
      target.m_213846_(Component.m_237113_("\u00a78You try to speak... \u00a77and nothing comes. \u2727"));
   }

   // ── Siccitas — stops regeneration; cast at NOON with the circle open to the sky ──
   private static void ritualSiccitas(ServerPlayer caster, ServerLevel level, BlockPos center) {
      // Witch level 12 and 12000 magic. After hexTarget, the target must be a vampire who is not
      // an Original, the time must be noon with open sky, and the caster needs four of each
      // ingredient.
      final double COST = 12000;
      ServerPlayer target = hexTarget(caster, level, center, "siccitas", 12, COST);
      if (target == null) return;
      if (!hasAdv(target, VAMPIRE_ADVANCEMENT.toString()) || hasAdv(target, ORIGINAL_ADVANCEMENT.toString())) {
         failFx(level, center); caster.m_213846_(Component.m_237113_("\u00a78The blood does not wither. \u00a77Siccitas only works on a \u00a7flesser vampire\u00a77 (not an Original). \u2727")); return;
      }
      long t = level.m_46468_() % 24000L;
      // Noon is the inclusive day-time window 5000 to 7000 after reducing modulo 24000; a day time
      // of 30000 gives 6000, which qualifies.
      boolean noon = t >= 5000L && t <= 7000L;
      if (!noon || !level.m_45527_(center.m_7494_())) { failFx(level, center); caster.m_213846_(Component.m_237113_("\u00a78The sun is not high enough. \u00a77Siccitas must be cast at \u00a7fhigh noon\u00a77 with the circle open to the sky. \u2727")); return; }
      // Dead Bush + Sand — parched things, consumed in the drying ritual
      if (!requireItem(caster, level, center, Items.f_41866_, 4, "Dead Bush")) return;
      // Both ingredient counts are verified before either removal.
      if (!requireItem(caster, level, center, Items.f_41830_, 4, "Sand")) return;
      removeItemsFromInventory(caster, Items.f_41866_, 4);
      removeItemsFromInventory(caster, Items.f_41830_, 4);
      applyHex(caster, target, level, center, "siccitas", COST);
      caster.m_213846_(Component.m_237113_("\u00a76\u00a7l\u2726 SICCITAS \u2726"));
      caster.m_213846_(Component.m_237113_("\u00a7c" + target.m_7755_().getString() + "\u00a77's body begins to dry and wither. \u00a78Their regeneration is gone. \u2727"));
      target.m_213846_(Component.m_237113_("\u00a78Your skin tightens and cracks. \u00a77Your wounds no longer close... \u2727"));
   }

   /** Keeps a Siccitas victim withered: regen suppressed, max health cut, weakened and slowed. */
   private static void tickSiccitas(ServerPlayer p) {
      // refreshed every second, so regeneration stays suppressed while the hex runs; removeHex clears it
      p.getPersistentData().m_128356_(NBT_REGEN_SUPPRESSED, p.m_284548_().m_46467_() + 100);
      // The regen tag written just above is pushed to now + 100 each second, so it never expires
      // while the hex lasts. Max health takes a fixed -8 through the same modifier id, so 20
      // becomes 12 and stays there until removeHex resets it to 0.
      setHealthModifier(p, HEALTH_MOD_SICCITAS, -8.0);
      // Both effects last 100 ticks and are renewed every 20; removeHex strips them.
      p.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, 1, false, false));
      p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 0, false, false));
   }

   // ── Somnus Aeternus — cast on a sleeping target; paralyses them at night ──
   private static void ritualSomnusAeternus(ServerPlayer caster, ServerLevel level, BlockPos center) {
      // The most expensive hex: witch level 15 and 20000 magic. The target must be asleep when it
      // is cast, but once recorded, tickSomnus acts every night whether or not they sleep.
      final double COST = 20000;
      ServerPlayer target = hexTarget(caster, level, center, "somnus_aeternus", 15, COST);
      if (target == null) return;
      if (!target.m_5803_()) { failFx(level, center); caster.m_213846_(Component.m_237113_("\u00a78The curse cannot find a dreaming mind. \u00a77Somnus Aeternus can only be cast while the target is \u00a7fasleep in a bed\u00a77. \u2727")); return; }
      if (!requireItem(caster, level, center, Items.f_42714_, 3, "Phantom Membrane")) return;
      if (!requireItem(caster, level, center, Items.f_42586_, 1, "Ghast Tear")) return;
      removeItemsFromInventory(caster, Items.f_42714_, 3);
      removeItemsFromInventory(caster, Items.f_42586_, 1);
      applyHex(caster, target, level, center, "somnus_aeternus", COST);
      caster.m_213846_(Component.m_237113_("\u00a79\u00a7l\u2726 SOMNUS AETERNUS \u2726"));
      caster.m_213846_(Component.m_237113_("\u00a77The sleeping curse settles on \u00a7c" + target.m_7755_().getString() + "\u00a77. \u00a78Every night, sleep will claim them. \u2727"));
      target.m_213846_(Component.m_237113_("\u00a78You sleep... and something follows you out of the dream. \u2727"));
   }

   /** Paralysis for the first 20 s of every 2 min cycle: Slowness 6, Blindness, Nausea, Weakness II.
    *  Only during night hours (13000–23000). */
   private static void tickSomnus(ServerPlayer p, CompoundTag hex) {
      // Advances by 20 per call like Insania, but has no end of its own; only an undo removes it.
      long elapsed = hex.m_128454_("elapsed") + 20;
      hex.m_128356_("elapsed", elapsed);
      // The 2400-tick cycle is measured from when the hex was cast, not from nightfall. elapsed is
      // always a multiple of 20, so the window phase < 400 covers phases 0, 20, ... 380: twenty
      // passes, about 20 seconds.
      long phase = elapsed % 2400L;                                    // 2 min cycle
      // Night is judged from the level the server returns here, not from the victim's own level.
      boolean nightNow = isNightTime(p.m_20194_().m_129783_());        // only paralyse at night
      // Outside night or outside the window nothing is applied, and effects left over from the
      // window wear off within 80 ticks.
      if (!nightNow || phase >= 400) return;                           // daytime or outside window → no paralysis
      // Within the active window (first 20 s of each cycle while night): apply paralysis.
      if (phase == 20) p.m_213846_(Component.m_237113_("\u00a79Sleep drags at you... \u00a78your legs will not move. \u2727"));
      // The warning goes out only at phase 20. Effects are renewed every pass with 60 to 80 tick
      // durations, long enough to cover the 20-tick gap between passes.
      p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 5, false, false));   // Slowness 6
      p.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 60, 0, false, false));   // Blindness
      p.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 80, 0, false, false));   // Nausea
      p.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 60, 1, false, false));
   }

   /** Once a second, ticks every active hex (Insania/Siccitas/Somnus) on every online player. */
   // server-only ticker
   private static void tickHexes() {
      // Gated to server ticks divisible by 20; every hex advances only through this method.
      MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
      if (server == null || server.m_129921_() % 20 != 0)
         return; // once/sec is plenty for the day-scale effects
      // Iterates over a copy of the player list, so removals from the live list during the loop do
      // not affect it.
      for (ServerPlayer p : new ArrayList<>(server.m_6846_().m_11314_())) {
         // Dead players are skipped, so each of their hexes pauses and resumes on respawn, when
         // the persisted data has carried over.
         if (!p.m_6084_())
            continue;
         CompoundTag root = persisted(p);
         if (!root.m_128441_(NBT_HEXES))
            continue;
         CompoundTag all = root.m_128469_(NBT_HEXES);
         // An empty compound, such as the one hasHex creates, is skipped early.
         if (all.m_128456_())
            continue;
         // Fixed order: Insania, then Siccitas, then Somnus. vox_adempta has no ticker; its whole
         // effect is the check in onMutedChat.
         if (all.m_128441_("insania_maleficium"))
            tickInsania(p, all.m_128469_("insania_maleficium"));
         if (!p.m_6084_())
            continue; // Insania may have killed them this very tick
         if (all.m_128441_("siccitas"))
            tickSiccitas(p);
         if (all.m_128441_("somnus_aeternus"))
            tickSomnus(p, all.m_128469_("somnus_aeternus"));
      }
   }

   // ── Channel sharing: magic spent is spent by both ───────────────────────────────────────────────────────
   // Called after a witch spends magic. Looks the partner up and drains the same amount from them, floored at 0.
   // No partner online → no-op.
   public static void shareMagicCost(ServerPlayer spender, double amount) {
      // Callers subtract the cost from the spender first and then call this, so the mirror never
      // touches the spender's own bar.
      UUID partnerId = channelPartner.get(spender.m_20148_());
      if (partnerId == null || spender.m_20194_() == null) return;
      ServerPlayer partner = spender.m_20194_().m_6846_().m_11259_(partnerId);
      if (partner == null) return;              // partner offline — leave theirs untouched
      // Re-verify the pact against the live table: if the partner has since forged a new channel, this stale entry is dropped without touching them
      if (!spender.m_20148_().equals(channelPartner.get(partnerId))) { breakChannel(spender.m_20148_(), null); return; }
      VampireModVariables.PlayerVariables pv = getVars(partner);
      if (pv == null) return;
      // Floored at zero with no minimum required. A partner with 1500 left when the spender pays
      // 2000 ends at 0, and the spender's ritual still goes through.
      pv.magic_bar = Math.max(0, pv.magic_bar - amount);
      pv.syncPlayerVariables(partner);
      // The notice shows the amount spent and what the partner has left, both truncated to whole
      // numbers.
      partner.m_5661_(Component.m_237113_("\u00a7d\uD83D\uDD17 Channel: \u00a77" + spender.m_7755_().getString() + " spent \u00a7d" + (int) amount + " \u00a77magic \u2014 it cost you too. \u00a78(" + (int) pv.magic_bar + " left)"), true);
   }

   // ── Shared channel helpers ────────────────────────────────────────────────
   private static CompoundTag persisted(ServerPlayer p) {
      // Everything is kept under the PlayerPersisted sub-compound of Forge's persistent data,
      // which Forge copies to the new player entity on respawn. Channel pointers and hexes stored
      // here therefore survive death.
      CompoundTag root = p.getPersistentData();
      if (!root.m_128441_("PlayerPersisted"))
         root.m_128365_("PlayerPersisted", new CompoundTag());
      return root.m_128469_("PlayerPersisted");
   }

   // True while this player has a channel; a pointer the online partner no longer returns is broken and doesn't count.
   private static boolean hasActiveChannel(ServerPlayer p) {
      // An offline partner still counts as an active channel. Only an online partner whose live
      // entry names someone else, or no one, ends it here.
      UUID other = channelPartner.get(p.m_20148_());
      if (other == null)
         return false;
      ServerPlayer o = p.f_8924_.m_6846_().m_11259_(other);
      if (o != null && !p.m_20148_().equals(channelPartner.get(other))) {
         breakChannel(p.m_20148_(), null);
         return false;
      }
      return true;
   }

   // Drops a channel pointer from the live index AND its persisted counterpart, optionally telling the other side.
   private static void breakChannel(UUID who, String reason) {
      // Removes the given player's live entry and clears their saved pointer if they are online,
      // then does the same for whoever that entry named. A reason, when given, is sent only to
      // that other player.
      UUID other = channelPartner.remove(who);
      MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
      if (server != null) {
         ServerPlayer w = server.m_6846_().m_11259_(who);
         if (w != null) persisted(w).m_128473_(NBT_CHANNEL_PARTNER);
      }
      // Without a live entry there is no other side to clear; only the caller's own saved pointer
      // was removed, and only if the caller is online.
      if (other == null) return;
      channelPartner.remove(other);
      if (server == null) return;
      ServerPlayer o = server.m_6846_().m_11259_(other);
      if (o != null) {
         persisted(o).m_128473_(NBT_CHANNEL_PARTNER);
         if (reason != null) o.m_213846_(Component.m_237113_(reason));
      }
   }

   // Trait signature of a player right now — how blood judges identity.
   public static List<String> getTraits(ServerPlayer player) {
      // The order comes from the checks array, not from when the advancements were earned.
      // resolveBloodTarget compares the comma-joined list, so a player holding vampire_base and
      // siphoner yields 'vampire,siphoner'.
      List<String> traits = new ArrayList<>();
      String[][] checks = {
         {"vampire_base", "vampire"}, {"doppleganger", "doppleganger"},
         {"hybrid", "hybrid"}, {"twin", "twin"}, {"siphoner", "siphoner"},
         {"bloodline_knowledge", "bloodline_knowledge"}, {"lycanthropy", "lycanthropy"}
      };
      for (String[] check : checks)
         if (hasAdv(player, "vampire:" + check[0]))
            traits.add(check[1]);
      return traits;
   }

   // Severs any link whose online player has lost their witch lineage.
   // Runs on the 1-second ticker
   private static void tickChannelLinks() {
      // Cheap exit before the tick gate when no channels exist.
      if (channelPartner.isEmpty())
         return;
      MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
      // Runs only on ticks divisible by 20, once a second.
      if (server == null || server.m_129921_() % 20 != 0)
         return;
      for (UUID id : new ArrayList<>(channelPartner.keySet())) {
         // An earlier breakChannel in this same loop may already have removed this id as someone's
         // partner, so ids from the snapshot that are no longer in the map are skipped.
         if (!channelPartner.containsKey(id))
            continue;
         ServerPlayer p = server.m_6846_().m_11259_(id);
         // offline players are checked on login, not here
         if (p == null || isWitchLineage(p))
            continue; // still a witch → keep
         // The player who lost the lineage gets this message, breakChannel tells the partner, and
         // both live entries go.
         p.m_213846_(Component.m_237113_("\u00a78The channel snaps. \u00a77You are no longer a witch. \u2727"));
         breakChannel(id, "\u00a78The channel snaps. \u00a77Your partner is no longer a witch. \u2727");
      }
   }

   // Luna Me Capit — curse yourself with lycanthropy (full moon, 10000 mana, moon stone + bone)
   // ─────────────────────────────────────────────────────────────────────────

   private static void ritualLunaMeCapit(ServerPlayer player, ServerLevel level, BlockPos center) {
      // Checks run in this order: already cursed, night, full moon, capability, magic, then one
      // moon stone and one bone. Everything is consumed only after all of them pass.
      if (hasAdv(player, LYCANTHROPY_ADVANCEMENT.toString())) {
         failFx(level, center);
         player.m_213846_(Component.m_237113_("\u00a78The moon already owns you. \u00a77You cannot be cursed twice. \u2727"));
         return;
      }
      long time = level.m_46468_() % 24000L;
      boolean isNight = time >= 13000L && time <= 23000L;
      if (!isNight) {
         failFx(level, center);
         player.m_213846_(Component.m_237113_("\u00a78The moon will not hear you in daylight. \u00a77Return when the sun has set. \u2727"));
         return;
      }
      if (level.m_46941_() != FULL_MOON_PHASE) {
         failFx(level, center);
         player.m_213846_(Component.m_237113_("\u00a78The moon is not full. \u00a77Wait for the full moon to perform this ritual. \u2727"));
         return;
      }
      // Read directly through the capability, just as getVars does. A missing capability fails
      // with only the effect and no message.
      VampireModVariables.PlayerVariables vars = player.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
      if (vars == null) {
         failFx(level, center);
         return;
      }
      if (vars.magic_bar < LUNA_SELF_MAGIC_COST) {
         failFx(level, center);
         player.m_213846_(Component.m_237113_(
               "\u00a78Not enough magic. \u00a77Luna Me Capit requires \u00a7d" + (int) LUNA_SELF_MAGIC_COST +
               " \u00a77magic. \u00a78You have \u00a7d" + (int) vars.magic_bar + "\u00a78. \u2727"));
         return;
      }
      // The moon stone is counted through its registry id and the bone through its item. Both
      // counts appear in the failure text.
      int moonStones = countModItemInInventory(player, MOON_STONE_ID);
      int bones = countItemInInventory(player, Items.f_42500_);
      if (moonStones < 1 || bones < 1) {
         failFx(level, center);
         player.m_213846_(Component.m_237113_(
               "\u00a78The ritual is incomplete. \u00a77You need: \u00a7f1 Moon Stone \u00a78(have \u00a7f" + moonStones +
               "\u00a78) and \u00a7f1 Bone \u00a78(have \u00a7f" + bones + "\u00a78). \u2727"));
         return;
      }
      // Items first, then 10000 magic floored at zero, then the same 10000 from any channel
      // partner.
      removeModItemFromInventory(player, MOON_STONE_ID, 1);
      removeItemsFromInventory(player, Items.f_42500_, 1);
      vars.magic_bar = Math.max(0, vars.magic_bar - LUNA_SELF_MAGIC_COST);
      vars.syncPlayerVariables(player);
      // The partner is charged the same 10000 even though only the caster is cursed.
      shareMagicCost(player, LUNA_SELF_MAGIC_COST);
      grantAdv(player, LYCANTHROPY_ADVANCEMENT.toString());
      moonCurseFx(level, center, false);
      extinguish(level, center);
      // A visual-only bolt at the player's own position, separate from the effects at the circle.
      strikeLightningVisual(level, player.m_20183_());
      // Short effects of 200, 100 and 60 ticks follow the curse.
      player.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 200, 1, false, false));
      player.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 100, 1, false, false, false));
      player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 2, false, false));
      player.m_213846_(Component.m_237113_("\u00a72\u00a7l\u2726 LUNA ME CAPIT \u2726"));
      player.m_213846_(Component.m_237113_("\u00a77The moon hears your offering. \u00a72The curse takes root in your blood."));
      player.m_213846_(Component.m_237113_("\u00a78You are \u00a72a werewolf\u00a78. The beast stirs beneath your skin. \u2727"));
   }

   // ─────────────────────────────────────────────────────────────────────────
   // Luna Eos Capit — Curse everyone within 12 blocks (full moon, 15000 mana, moon stone + bone)
   // ─────────────────────────────────────────────────────────────────────────

   private static void ritualLunaEosCapit(ServerPlayer caster, ServerLevel level, BlockPos center) {
      // Same night, full-moon, magic and ingredient checks as Luna Me Capit, but without its
      // already-cursed check on the caster; the caster is simply one of the possible targets.
      long time = level.m_46468_() % 24000L;
      boolean isNight = time >= 13000L && time <= 23000L;
      if (!isNight) {
         failFx(level, center);
         caster.m_213846_(Component.m_237113_("\u00a78The moon will not hear you in daylight. \u00a77Return when the sun has set. \u2727"));
         return;
      }
      if (level.m_46941_() != FULL_MOON_PHASE) {
         failFx(level, center);
         caster.m_213846_(Component.m_237113_("\u00a78The moon is not full. \u00a77Wait for the full moon to perform this ritual. \u2727"));
         return;
      }
      VampireModVariables.PlayerVariables vars = caster.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
      if (vars == null) {
         failFx(level, center);
         return;
      }
      if (vars.magic_bar < LUNA_SPREAD_MAGIC_COST) {
         failFx(level, center);
         caster.m_213846_(Component.m_237113_(
               "\u00a78Not enough magic. \u00a77Luna Eos Capit requires \u00a7d" + (int) LUNA_SPREAD_MAGIC_COST +
               " \u00a77magic. \u00a78You have \u00a7d" + (int) vars.magic_bar + "\u00a78. \u2727"));
         return;
      }
      int moonStones = countModItemInInventory(caster, MOON_STONE_ID);
      int bones = countItemInInventory(caster, Items.f_42500_);
      if (moonStones < 1 || bones < 1) {
         failFx(level, center);
         caster.m_213846_(Component.m_237113_(
               "\u00a78The ritual is incomplete. \u00a77You need: \u00a7f1 Moon Stone \u00a78(have \u00a7f" + moonStones +
               "\u00a78) and \u00a7f1 Bone \u00a78(have \u00a7f" + bones + "\u00a78). \u2727"));
         return;
      }
      // Targets are every player in a box reaching 12 blocks around the caster who lacks the
      // lycanthropy advancement, including the caster.
      List<ServerPlayer> targets = level.m_6443_(ServerPlayer.class,
            caster.m_20191_().m_82400_(LUNA_SPREAD_RADIUS),
            p -> !hasAdv(p, LYCANTHROPY_ADVANCEMENT.toString()));
      // An empty list fails before anything is consumed, so a caster surrounded only by werewolves
      // keeps their items and magic.
      if (targets.isEmpty()) {
         failFx(level, center);
         caster.m_213846_(Component.m_237113_("\u00a78The curse finds no new hosts. \u00a77Everyone within range is already cursed. \u2727"));
         return;
      }
      removeModItemFromInventory(caster, MOON_STONE_ID, 1);
      removeItemsFromInventory(caster, Items.f_42500_, 1);
      vars.magic_bar = Math.max(0, vars.magic_bar - LUNA_SPREAD_MAGIC_COST);
      vars.syncPlayerVariables(caster);
      shareMagicCost(caster, LUNA_SPREAD_MAGIC_COST);
      int cursedCount = 0;
      // Every target gets the advancement, a visual bolt at their feet and the same effects as the
      // self-cast; only the messages differ for the caster.
      for (ServerPlayer target : targets) {
         grantAdv(target, LYCANTHROPY_ADVANCEMENT.toString());
         strikeLightningVisual(level, target.m_20183_());
         target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 200, 1, false, false));
         target.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 100, 1, false, false, false));
         target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 2, false, false));
         // The caster is recognised by UUID and gets the self-curse wording instead of the
         // warning.
         if (target.m_20148_().equals(caster.m_20148_())) {
            target.m_213846_(Component.m_237113_("\u00a72\u00a7l\u2726 LUNA EOS CAPIT \u2726"));
            target.m_213846_(Component.m_237113_("\u00a77Your own ritual turns on you \u2014 \u00a72the curse claims you too."));
            target.m_213846_(Component.m_237113_("\u00a78You are \u00a72a werewolf\u00a78. The beast stirs beneath your skin. \u2727"));
         } else {
            target.m_213846_(Component.m_237113_("\u00a74\u00a7l\u26a0 THE MOON CLAIMS YOU \u26a0"));
            target.m_213846_(Component.m_237113_("\u00a77A nearby ritual has spread its curse \u2014 \u00a72you are now a werewolf."));
            target.m_213846_(Component.m_237113_("\u00a78The beast stirs beneath your skin. \u2727"));
         }
         cursedCount++;
      }
      // The spread version of moonCurseFx doubles particle counts and adds an outer ring.
      moonCurseFx(level, center, true);
      extinguish(level, center);
      // Caster summary
      caster.m_213846_(Component.m_237113_("\u00a72\u00a7l\u2726 LUNA EOS CAPIT \u2726"));
      caster.m_213846_(Component.m_237113_("\u00a77The full moon answers. \u00a72The curse spreads like smoke."));
      caster.m_213846_(Component.m_237113_("\u00a78\u00a72" + cursedCount + " \u00a78player" + (cursedCount == 1 ? "" : "s") + " cursed. \u2727"));
   }

   // ─────────────────────────────────────────────────────────────────────────
   // Sanguis Voca — Teleport to a blood owner (2000 mana)
   // ─────────────────────────────────────────────────────────────────────────

   private static void ritualSanguisVoca(ServerPlayer caster, ServerLevel level, BlockPos center) {
      // Read the blood from the offhand — this is the target source
      ItemStack bloodItem = getBloodFromOffhand(caster);
      // Checks run: offhand blood, an online owner who is not the caster, then magic. Unlike Veni
      // Ad Me, no lineage is required.
      if (bloodItem == null) {
         failFx(level, center);
         caster.m_213846_(Component.m_237113_(
               "\u00a78The blood is absent. \u00a77Hold a filled blood bowl or bottle in your offhand. \u2727"));
         return;
      }
      ServerPlayer target = resolveBloodTarget(caster, bloodItem);
      if (target == null) {
         failFx(level, center);
         caster.m_213846_(Component.m_237113_(
               "\u00a78The blood calls to no one. \u00a77The owner of this blood is not online. \u2727"));
         return;
      }
      if (target == caster) {
         failFx(level, center);
         caster.m_213846_(Component.m_237113_("\u00a78You cannot walk through yourself. \u00a77Use someone else's blood. \u2727"));
         return;
      }
      // Check magic
      VampireModVariables.PlayerVariables vars = getVars(caster);
      if (vars == null || vars.magic_bar < SANGUIS_VOCA_MAGIC_COST) {
         failFx(level, center);
         caster.m_213846_(Component.m_237113_(
               "\u00a78Not enough magic. \u00a77Sanguis Voca requires \u00a7d" + (int) SANGUIS_VOCA_MAGIC_COST +
               " \u00a77magic. \u00a78You have \u00a7d" + (vars != null ? (int) vars.magic_bar : 0) + "\u00a78. \u2727"));
         return;
      }
      // Consume blood + magic
      bloodItem.m_41774_(1);
      // One blood item goes only after all checks, then 2000 magic floored at zero, then the same
      // amount from any channel partner.
      vars.magic_bar = Math.max(0, vars.magic_bar - SANGUIS_VOCA_MAGIC_COST);
      vars.syncPlayerVariables(caster);
      shareMagicCost(caster, SANGUIS_VOCA_MAGIC_COST);
      ServerLevel targetLevel = target.m_284548_();
      // The destination is the target's position at this moment; the caster arrives exactly where
      // the target stands.
      Vec3 dest = target.m_20182_();
      // Effects and candle snuffing happen at the circle before the caster leaves it.
      sanguisVocaFx(level, center);
      extinguish(level, center);
      // Crossing to another level uses the call that also takes the target's rotation. Within one
      // level only the position is passed, so the caster keeps their own facing.
      if (caster.m_9236_() != targetLevel) {
         caster.m_8999_(targetLevel, dest.f_82479_, dest.f_82480_, dest.f_82481_, target.m_146908_(), target.m_146909_());
      } else {
         caster.m_6021_(dest.f_82479_, dest.f_82480_, dest.f_82481_);
      }
      caster.m_213846_(Component.m_237113_("\u00a74\u00a7l\u2726 SANGUIS VOCA \u2726"));
      caster.m_213846_(Component.m_237113_("\u00a77The blood pulls you through the dark. \u00a74You arrive beside \u00a7c" + target.m_7755_().getString() + "\u00a74. \u2727"));
      target.m_213846_(Component.m_237113_("\u00a74\u00a7l\u26a0 \u00a7cA shadow arrives beside you \u2014 \u00a74" + caster.m_7755_().getString() + " \u00a7ctravelled by your blood. \u2727"));
   }

   private static void sanguisVocaFx(ServerLevel level, BlockPos center) {
      Vec3 c = Vec3.m_82512_(center);
      level.m_8767_(ParticleTypes.f_123760_, c.f_82479_, c.f_82480_ + 1.0, c.f_82481_, 60, 0.8, 0.6, 0.8, 0.15);
      level.m_8767_(ParticleTypes.f_123789_, c.f_82479_, c.f_82480_ + 1.5, c.f_82481_, 30, 0.4, 0.4, 0.4, 0.08);
      level.m_8767_(ParticleTypes.f_123762_, c.f_82479_, c.f_82480_ + 0.5, c.f_82481_, 20, 0.5, 0.3, 0.5, 0.04);
      level.m_5594_(null, center, SoundEvents.f_11852_, SoundSource.BLOCKS, 1.2f, 0.5f);
      level.m_5594_(null, center, SoundEvents.f_11868_, SoundSource.BLOCKS, 0.9f, 0.7f);
   }

   // ─────────────────────────────────────────────────────────────────────────
   // Veni Ad Me — Summon a blood owner to you (5000 mana)
   // ─────────────────────────────────────────────────────────────────────────

   private static void ritualVeniAdMe(ServerPlayer caster, ServerLevel level, BlockPos center) {
      ItemStack bloodItem = getBloodFromOffhand(caster);
      if (bloodItem == null) {
         failFx(level, center);
         caster.m_213846_(Component.m_237113_(
               "\u00a78The blood is absent. \u00a77Hold a filled blood bowl or bottle in your offhand. \u2727"));
         return;
      }
      // Requires at least one witch-lineage advancement
      if (!hasAdv(caster, WITCH_ADVANCEMENT.toString()) && !hasAdv(caster, "vampire:siphoner")) {
         failFx(level, center);
         caster.m_213846_(Component.m_237113_(
               "\u00a78You have no lineage. \u00a77Only a witch may compel blood to return. \u2727"));
         return;
      }
      ServerPlayer target = resolveBloodTarget(caster, bloodItem);
      if (target == null) {
         failFx(level, center);
         caster.m_213846_(Component.m_237113_(
               "\u00a78The blood calls to no one. \u00a77The owner of this blood is not online. \u2727"));
         return;
      }
      if (target == caster) {
         failFx(level, center);
         caster.m_213846_(Component.m_237113_("\u00a78You cannot summon yourself. \u00a77Use someone else's blood. \u2727"));
         return;
      }
      VampireModVariables.PlayerVariables vars = getVars(caster);
      if (vars == null || vars.magic_bar < VENI_AD_ME_MAGIC_COST) {
         failFx(level, center);
         caster.m_213846_(Component.m_237113_(
               "\u00a78Not enough magic. \u00a77Veni Ad Me requires \u00a7d" + (int) VENI_AD_ME_MAGIC_COST +
               " \u00a77magic. \u00a78You have \u00a7d" + (vars != null ? (int) vars.magic_bar : 0) + "\u00a78. \u2727"));
         return;
      }
      bloodItem.m_41774_(1);
      vars.magic_bar = Math.max(0, vars.magic_bar - VENI_AD_ME_MAGIC_COST);
      vars.syncPlayerVariables(caster);
      shareMagicCost(caster, VENI_AD_ME_MAGIC_COST);

      // The destination is the caster's current position and level. A target crossing levels
      // arrives with the caster's facing; within one level only the position changes.
      Vec3 dest = caster.m_20182_();
      ServerLevel casterLevel = caster.m_284548_();
      veniAdMeFx(level, center);
      extinguish(level, center);

      if (target.m_9236_() != casterLevel) {
         target.m_8999_(casterLevel, dest.f_82479_, dest.f_82480_, dest.f_82481_, caster.m_146908_(), caster.m_146909_());
      } else {
         target.m_6021_(dest.f_82479_, dest.f_82480_, dest.f_82481_);
      }
      // Thematic: the summoned player is briefly disoriented (nausea + slowness) but not harmed
      target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 100, 1, false, false));
      target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 1, false, false));
      caster.m_213846_(Component.m_237113_("\u00a74\u00a7l\u2726 VENI AD ME \u2726"));
      caster.m_213846_(Component.m_237113_("\u00a77The blood obeys. \u00a7c" + target.m_7755_().getString() + " \u00a77is torn from their place. \u2727"));
      target.m_213846_(Component.m_237113_("\u00a74\u00a7l\u26a0 \u00a7cThe blood betrays you!"));
      target.m_213846_(Component.m_237113_("\u00a77A dark ritual has pulled you to \u00a74" + caster.m_7755_().getString() + "\u00a77. \u2727"));
   }

   private static void veniAdMeFx(ServerLevel level, BlockPos center) {
      Vec3 c = Vec3.m_82512_(center);
      level.m_8767_(ParticleTypes.f_123789_, c.f_82479_, c.f_82480_ + 1.5, c.f_82481_, 80, 1.0, 0.6, 1.0, 0.12);
      level.m_8767_(ParticleTypes.f_123746_, c.f_82479_, c.f_82480_ + 0.5, c.f_82481_, 40, 0.6, 0.4, 0.6, 0.08);
      level.m_8767_(ParticleTypes.f_123799_, c.f_82479_, c.f_82480_ + 1.0, c.f_82481_, 30, 0.8, 0.4, 0.8, 0.06);
      level.m_5594_(null, center, SoundEvents.f_11852_, SoundSource.BLOCKS, 1.5f, 0.4f);
      level.m_5594_(null, center, SoundEvents.f_12554_, SoundSource.BLOCKS, 1.0f, 0.6f);
      level.m_5594_(null, center, SoundEvents.f_11862_, SoundSource.BLOCKS, 1.2f, 0.5f);
   }

   // ─────────────────────────────────────────────────────────────────────────
   // Cor Sistit — Stop the target's heart (10000 mana, wither skeleton skull + blood); vampires survive with regen suppressed
   // ─────────────────────────────────────────────────────────────────────────

   private static void ritualCorSistit(ServerPlayer caster, ServerLevel level, BlockPos center) {
      // Checks run: blood, skull, magic, then target. A caster with everything needed but an
      // offline target loses nothing.
      ItemStack bloodItem = getBloodFromOffhand(caster);
      if (bloodItem == null) {
         failFx(level, center);
         caster.m_213846_(Component.m_237113_("\u00a78No blood to curse. \u00a77Hold a blood bowl or bottle in your offhand. \u2727"));
         return;
      }
      int skulls = countItemInInventory(caster, Items.f_42679_);
      if (skulls < 1) {
         failFx(level, center);
         caster.m_213846_(Component.m_237113_(
               "\u00a78The death ritual demands a vessel. \u00a77You need \u00a7f1 Wither Skeleton Skull\u00a78. \u2727"));
         return;
      }
      VampireModVariables.PlayerVariables vars = getVars(caster);
      if (vars == null || vars.magic_bar < COR_SISTIT_MAGIC_COST) {
         failFx(level, center);
         caster.m_213846_(Component.m_237113_(
               "\u00a78Not enough magic. \u00a77Cor Sistit requires \u00a7d" + (int) COR_SISTIT_MAGIC_COST +
               " \u00a77magic. \u00a78You have \u00a7d" + (vars != null ? (int) vars.magic_bar : 0) + "\u00a78. \u2727"));
         return;
      }
      ServerPlayer target = resolveBloodTarget(caster, bloodItem);
      if (target == null) {
         failFx(level, center);
         caster.m_213846_(Component.m_237113_(
               "\u00a78The blood calls to no one. \u00a77The owner of this blood is not online. \u2727"));
         return;
      }
      if (target == caster) {
         failFx(level, center);
         caster.m_213846_(Component.m_237113_("\u00a78You cannot curse your own heart. \u00a77Use another's blood. \u2727"));
         return;
      }
      // Consume items
      bloodItem.m_41774_(1);
      // Blood, skull and magic are all taken only after every check has passed.
      removeItemsFromInventory(caster, Items.f_42679_, 1);
      vars.magic_bar = Math.max(0, vars.magic_bar - COR_SISTIT_MAGIC_COST);
      vars.syncPlayerVariables(caster);
      shareMagicCost(caster, COR_SISTIT_MAGIC_COST);

      corSistitFx(level, center, target.m_284548_(), target.m_20183_());
      extinguish(level, center);

      // Base vampires and Originals take the survivable branch; everyone else takes the lethal
      // one.
      boolean isVampire = hasAdv(target, VAMPIRE_ADVANCEMENT.toString())
            || hasAdv(target, ORIGINAL_ADVANCEMENT.toString());

      if (isVampire) {
         // Vampires survive — the ritual silences their regen instead
         // 30 damage
         target.m_6469_(target.m_269291_().m_269425_(), 30.0f);
         // Suppress regeneration for 10 seconds (200 ticks)
         long regenExpiry = target.m_284548_().m_46467_() + COR_SISTIT_REGEN_SUPPRESS_TICKS;
         // Stored as the target's current tick + 200. Removing Siccitas deletes this same key.
         target.getPersistentData().m_128356_(NBT_REGEN_SUPPRESSED, regenExpiry);
         // Thematic effects: severe debuffs to reflect the heart crisis
         target.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 200, 1, false, true));
         target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 200, 2, false, true));
         target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 120, 1, false, false));
         target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 1, false, false));
         target.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 100, 0, false, false, false));
         target.m_213846_(Component.m_237113_("\u00a74\u00a7l\u2726 COR SISTIT \u2726"));
         target.m_213846_(Component.m_237113_("\u00a77A dark ritual seizes your heart. \u00a74Your immortal blood fights back..."));
         target.m_213846_(Component.m_237113_("\u00a78Your regeneration is \u00a74suppressed\u00a78 for \u00a7c10 seconds\u00a78. \u2727"));
         caster.m_213846_(Component.m_237113_("\u00a74\u00a7l\u2726 COR SISTIT \u2726"));
         caster.m_213846_(Component.m_237113_(
               "\u00a77The curse lands \u2014 \u00a7c" + target.m_7755_().getString() + "\u00a77's immortal blood resists the killing blow."));
         caster.m_213846_(Component.m_237113_("\u00a78They live. \u00a74But their regen is silenced. \u00a78Their heart stutters. \u2727"));
      } else {
         // Non-vampire: full heart stop (instant death)
         // Brief thematic pre-death: wither to build tension, then kill
         target.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 40, 4, false, true));
         target.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 40, 2, false, false, false));
         target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 40, 3, false, false));
         target.m_6469_(target.m_269291_().m_269425_(), 1000.0f);
         target.m_213846_(Component.m_237113_("\u00a74\u00a7l\u2726 COR SISTIT \u2726"));
         target.m_213846_(Component.m_237113_("\u00a77Your heart stops. \u00a74The ritual claims you."));
         caster.m_213846_(Component.m_237113_("\u00a74\u00a7l\u2726 COR SISTIT \u2726"));
         caster.m_213846_(Component.m_237113_("\u00a77The curse is absolute. \u00a7c" + target.m_7755_().getString() + "\u00a77's heart has stopped. \u2727"));
         // Notify nearby players of the death (horror effect)
         for (ServerPlayer nearby : target.m_284548_().m_6443_(ServerPlayer.class,
               target.m_20191_().m_82400_(30.0),
               p -> p != caster && p != target)) {
            // Every other player within a 30-block box of the target, excluding caster and target,
            // is told a heartbeat ended nearby.
            nearby.m_213846_(Component.m_237113_(
                  "\u00a78You feel a sudden stillness in the air... \u00a74a heartbeat ends nearby. \u2727"));
         }
      }
   }

   /**
    * Split across two levels: particles, four visual bolts on the candle positions and sounds at
    * the circle, then a bolt, particles and sounds at the target, who may be in another dimension.
    */
   private static void corSistitFx(ServerLevel casterLevel, BlockPos center, ServerLevel targetLevel, BlockPos targetPos) {
      // Casting FX at the ritual circle
      Vec3 c = Vec3.m_82512_(center);
      casterLevel.m_8767_(ParticleTypes.f_123746_, c.f_82479_, c.f_82480_ + 1.5, c.f_82481_, 80, 1.0, 0.8, 1.0, 0.12);
      casterLevel.m_8767_(ParticleTypes.f_123799_, c.f_82479_, c.f_82480_ + 1.0, c.f_82481_, 50, 0.6, 0.4, 0.6, 0.08);
      casterLevel.m_8767_(ParticleTypes.f_123762_, c.f_82479_, c.f_82480_ + 0.5, c.f_82481_, 40, 0.8, 0.3, 0.8, 0.04);
      casterLevel.m_8767_(ParticleTypes.f_123789_, c.f_82479_, c.f_82480_ + 2.0, c.f_82481_, 60, 1.2, 0.6, 1.2, 0.1);
      // Visual lightning at the four candle cardinals
      for (BlockPos off : CARDINAL_OFFSETS) {
         LightningBolt bolt = EntityType.f_20465_.m_20615_(casterLevel);
         if (bolt != null) {
            bolt.m_20219_(Vec3.m_82539_(center.m_121955_(off)));
            bolt.m_20874_(true); // visual only: no damage or fire
            casterLevel.m_7967_(bolt);
         }
      }
      // Effects at the target's location
      Vec3 t = Vec3.m_82512_(targetPos);
      targetLevel.m_8767_(ParticleTypes.f_123746_, t.f_82479_, t.f_82480_ + 1.0, t.f_82481_, 60, 0.5, 0.8, 0.5, 0.10);
      targetLevel.m_8767_(ParticleTypes.f_123799_, t.f_82479_, t.f_82480_ + 0.5, t.f_82481_, 30, 0.3, 0.5, 0.3, 0.06);
      // Visual lightning at the target
      LightningBolt tBolt = EntityType.f_20465_.m_20615_(targetLevel);
      if (tBolt != null) {
         tBolt.m_20219_(Vec3.m_82539_(targetPos));
         tBolt.m_20874_(true);
         targetLevel.m_7967_(tBolt);
      }
      // Sounds: very dramatic
      casterLevel.m_5594_(null, center, SoundEvents.f_12554_, SoundSource.BLOCKS, 2.0f, 0.4f);
      casterLevel.m_5594_(null, center, SoundEvents.f_12090_, SoundSource.WEATHER, 1.5f, 0.6f);
      casterLevel.m_5594_(null, center, SoundEvents.f_12558_, SoundSource.HOSTILE, 1.5f, 0.5f);
      targetLevel.m_5594_(null, targetPos, SoundEvents.f_12557_, SoundSource.HOSTILE, 2.0f, 0.3f);
      targetLevel.m_5594_(null, targetPos, SoundEvents.f_12090_, SoundSource.WEATHER, 1.0f, 0.7f);
   }

   // ─────────────────────────────────────────────────────────────────────────
   // Memoria Loci — bind an anchor location to your magic (3000 mana; recalling costs 1000, no circle)
   // Requires: a vessel in offhand + magic
   // ─────────────────────────────────────────────────────────────────────────

   private static void ritualMemoriaLoci(ServerPlayer caster, ServerLevel level, BlockPos center) {
      // Verify a vessel is present in offhand (consumed on success)
      ItemStack offhand = caster.m_21206_();
      // Any item from the vampire namespace counts as the vessel, as does the one vanilla item
      // tested below. Unlike the blood rituals, no BloodData is needed.
      boolean hasBowlVessel = false;
      if (!offhand.m_41619_()) {
         ResourceLocation offKey = ForgeRegistries.ITEMS.getKey(offhand.m_41720_());
         hasBowlVessel = (offKey != null && "vampire".equals(offKey.m_135827_()))
            || offhand.m_41720_() == Items.f_42399_;
      }
      if (!hasBowlVessel) {
         failFx(level, center);
         caster.m_213846_(Component.m_237113_(
               "\u00a78The anchor needs a vessel. \u00a77Hold a blood bowl in your offhand to bind a location. \u2727"));
         return;
      }
      VampireModVariables.PlayerVariables vars = getVars(caster);
      if (vars == null || vars.magic_bar < MEMORIA_LOCI_MAGIC_COST) {
         failFx(level, center);
         caster.m_213846_(Component.m_237113_(
               "\u00a78Not enough magic. \u00a77Memoria Loci requires \u00a7d" + (int) MEMORIA_LOCI_MAGIC_COST +
               " \u00a77magic. \u00a78You have \u00a7d" + (vars != null ? (int) vars.magic_bar : 0) + "\u00a78. \u2727"));
         return;
      }
      // Consume vessel + magic
      offhand.m_41774_(1);
      // One vessel and 3000 magic are taken only after both checks pass; the partner then pays
      // 3000 too.
      vars.magic_bar = Math.max(0, vars.magic_bar - MEMORIA_LOCI_MAGIC_COST);
      vars.syncPlayerVariables(caster);
      shareMagicCost(caster, MEMORIA_LOCI_MAGIC_COST);

      // Record the circle's dimension + position as the anchor
      String dimKey = level.m_46472_().m_135782_().toString();
      // The anchor is the dimension id, then the circle's block x, y and z, joined by '|', e.g.
      // 'minecraft:overworld|12|64|-30'. ritualRecallLoci splits on '|' and adds 0.5 to x and z.
      String anchor = dimKey + "|" + center.m_123341_() + "|" + center.m_123342_() + "|" + center.m_123343_();
      // Kept both in memory and in persistent data. Recasting overwrites both, so each witch has
      // one anchor at a time.
      memoriaAnchors.put(caster.m_20148_(), anchor);
      // Also persist across logout
      caster.getPersistentData().m_128359_("vampire:memoria_anchor", anchor);

      memoriaLociFx(level, center);
      extinguish(level, center);
      caster.m_213846_(Component.m_237113_("\u00a75\u00a7l\u2726 MEMORIA LOCI \u2726"));
      caster.m_213846_(Component.m_237113_("\u00a77The circle drinks the bowl and \u00a75remembers this place."));
      caster.m_213846_(Component.m_237113_("\u00a78Type \u00a75recall loci \u00a78from anywhere to return here. \u00a78(Costs \u00a7d1,000 \u00a78magic. No circle needed.) \u2727"));
   }

   private static void memoriaLociFx(ServerLevel level, BlockPos center) {
      Vec3 c = Vec3.m_82512_(center);
      // Ring around the circle — memory being drawn
      for (int i = 0; i < 36; i++) {
         double angle = (i / 36.0) * 2 * Math.PI;
         level.m_8767_(ParticleTypes.f_123809_,
               c.f_82479_ + 2.2 * Math.cos(angle), c.f_82480_ + 0.5, c.f_82481_ + 2.2 * Math.sin(angle),
               1, 0, 0.5, 0, 0.04);
      }
      level.m_8767_(ParticleTypes.f_123810_, c.f_82479_, c.f_82480_ + 1.5, c.f_82481_, 30, 0.3, 0.6, 0.3, 0.06);
      level.m_8767_(ParticleTypes.f_123771_, c.f_82479_, c.f_82480_ + 0.5, c.f_82481_, 20, 0.6, 0.4, 0.6, 0.04);
      level.m_8767_(ParticleTypes.f_123745_, c.f_82479_, c.f_82480_ + 1.0, c.f_82481_, 15, 0.4, 0.3, 0.4, 0.03);
      level.m_5594_(null, center, SoundEvents.f_11887_, SoundSource.BLOCKS, 1.5f, 0.7f);
      level.m_5594_(null, center, SoundEvents.f_11739_, SoundSource.BLOCKS, 1.0f, 1.3f);
   }

   // ─────────────────────────────────────────────────────────────────────────
   // Recall Loci — teleport to the anchor location (1000 mana, no circle needed)
   // ─────────────────────────────────────────────────────────────────────────

   private static void ritualRecallLoci(ServerPlayer caster) {
      MinecraftServer server = caster.m_20194_();
      if (server == null) return;

      // Read anchor from in-memory map first, fall back to persistent NBT
      String anchor = memoriaAnchors.get(caster.m_20148_());
      // The in-memory map is tried first. After a restart it is empty, and the string saved in
      // persistent data is used instead.
      if (anchor == null || anchor.isEmpty()) {
         anchor = caster.getPersistentData().m_128461_("vampire:memoria_anchor");
      }
      if (anchor == null || anchor.isEmpty()) {
         caster.m_213846_(Component.m_237113_(
               "\u00a78No anchor. \u00a77You have not bound a location with \u00a75Memoria Loci\u00a78 yet. \u2727"));
         return;
      }

      VampireModVariables.PlayerVariables vars = getVars(caster);
      // Fixed 1000 cost, checked here but charged only after a successful teleport.
      if (vars == null || vars.magic_bar < 1000.0) {
         caster.m_213846_(Component.m_237113_(
               "\u00a78Not enough magic. \u00a77Recall Loci requires \u00a7d1,000 \u00a77magic. \u00a78You have \u00a7d"
               + (vars != null ? (int) vars.magic_bar : 0) + "\u00a78. \u2727"));
         return;
      }

      // Parse anchor: "dim|x|y|z"
      String[] parts = anchor.split("\\|");
      // Fewer than four parts means the string cannot be an anchor.
      if (parts.length < 4) {
         caster.m_213846_(Component.m_237113_("\u00a78The anchor is corrupted. \u00a77Re-cast Memoria Loci. \u2727"));
         return;
      }
      String dimStr = parts[0];
      // x and z move to the middle of the block; y is used as stored, which is the circle centre's
      // block y.
      double x = Double.parseDouble(parts[1]) + 0.5;
      double y = Double.parseDouble(parts[2]);
      double z = Double.parseDouble(parts[3]) + 0.5;

      ResourceKey<Level> dimKey = ResourceKey.m_135785_(Registries.f_256858_,
            new ResourceLocation(dimStr));
      // Null when the server has no level for that key.
      ServerLevel dest = server.m_129880_(dimKey);

      // Portal effect at origin
      ServerLevel casterLevel = caster.m_284548_();
      Vec3 cPos = caster.m_20182_();
      casterLevel.m_8767_(ParticleTypes.f_123760_, cPos.f_82479_, cPos.f_82480_ + 1.0, cPos.f_82481_, 40, 0.5, 0.5, 0.5, 0.15);
      casterLevel.m_5594_(null, caster.m_20183_(), SoundEvents.f_11852_, SoundSource.BLOCKS, 1.0f, 0.7f);

      // An unreachable dimension fails without charging anything. The same level uses a plain
      // position change; another level uses the cross-level teleport, passing the caster's own
      // rotation.
      if (dest == null || dest == casterLevel) {
         // Same dimension or unknown — teleport directly
         if (dest == null) {
            caster.m_213846_(Component.m_237113_("\u00a78The anchor dimension is unreachable. \u00a77The ritual fails. \u2727"));
            return;
         }
         caster.m_6021_(x, y, z);
      } else {
         caster.m_8999_(dest, x, y, z, caster.m_146908_(), caster.m_146909_());
      }

      // Charged after moving, floored at zero, and mirrored to the partner.
      vars.magic_bar = Math.max(0, vars.magic_bar - 1000.0);
      vars.syncPlayerVariables(caster);
      shareMagicCost(caster, 1000.0);

      caster.m_213846_(Component.m_237113_("\u00a75\u00a7l\u2726 RECALL LOCI \u2726"));
      caster.m_213846_(Component.m_237113_("\u00a77The memory calls you home. \u00a75The circle remembers. \u2727"));
   }

   // ─────────────────────────────────────────────────────────────────────────
   // Umbra Me Tegit — Shadow cloak: night / underground only (4000 mana, fermented spider eye)
   // ─────────────────────────────────────────────────────────────────────────

   private static void ritualUmbraMeTegit(ServerPlayer caster, ServerLevel level, BlockPos center) {
      // Only usable at night or underground (Y < 60)
      long time = level.m_46468_() % 24000L;
      // Allowed at night by the usual window, or at any time when the caster's block height is
      // below 60. Both are judged only at cast time.
      boolean isNight = time >= 13000L && time <= 23000L;
      boolean isUnderground = caster.m_146904_() < 60;
      if (!isNight && !isUnderground) {
         failFx(level, center);
         caster.m_213846_(Component.m_237113_(
               "\u00a78The shadow refuses you in daylight. \u00a77Return at night or descend underground. \u2727"));
         return;
      }
      int eyes = countItemInInventory(caster, Items.f_42592_);
      if (eyes < 1) {
         failFx(level, center);
         caster.m_213846_(Component.m_237113_("\u00a78The veil needs a lens. \u00a77You need \u00a7f1 Fermented Spider Eye\u00a78. \u2727"));
         return;
      }
      VampireModVariables.PlayerVariables vars = getVars(caster);
      if (vars == null || vars.magic_bar < UMBRA_ME_TEGIT_MAGIC_COST) {
         failFx(level, center);
         caster.m_213846_(Component.m_237113_(
               "\u00a78Not enough magic. \u00a77Umbra Me Tegit requires \u00a7d" + (int) UMBRA_ME_TEGIT_MAGIC_COST +
               " \u00a77magic. \u00a78You have \u00a7d" + (vars != null ? (int) vars.magic_bar : 0) + "\u00a78. \u2727"));
         return;
      }
      // The eye, the magic and the partner's share are taken only after all checks pass.
      removeItemsFromInventory(caster, Items.f_42592_, 1);
      vars.magic_bar = Math.max(0, vars.magic_bar - UMBRA_ME_TEGIT_MAGIC_COST);
      vars.syncPlayerVariables(caster);
      shareMagicCost(caster, UMBRA_ME_TEGIT_MAGIC_COST);

      // Grant invisibility + speed + night vision for 2 minutes (2400 ticks)
      caster.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 2400, 0, false, false));
      // All three effects last 2400 ticks, two minutes; this one uses amplifier 1.
      caster.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 2400, 1, false, false));
      caster.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 2400, 0, false, false));
      // Remove glowing so the cloak is not given away
      caster.m_21195_(MobEffects.f_19619_);
      // Mark with shadow cloak tag
      long expiry = level.m_46467_() + 2400L;
      // An absolute expiry tick is saved under 'vampire:shadow_cloak' in the caster's persistent
      // data, matching the effects' length.
      caster.getPersistentData().m_128356_("vampire:shadow_cloak", expiry);

      umbraMeTegitFx(level, center);
      extinguish(level, center);
      caster.m_213846_(Component.m_237113_("\u00a78\u00a7l\u2726 UMBRA ME TEGIT \u2726"));
      caster.m_213846_(Component.m_237113_("\u00a77The darkness folds around you. \u00a78You are the shadow. \u2727"));
      caster.m_213846_(Component.m_237113_("\u00a78Invisibility + Speed active for \u00a772 minutes\u00a78. \u2727"));
   }

   private static void umbraMeTegitFx(ServerLevel level, BlockPos center) {
      Vec3 c = Vec3.m_82512_(center);
      level.m_8767_(ParticleTypes.f_123762_, c.f_82479_, c.f_82480_ + 1.0, c.f_82481_, 60, 0.8, 0.6, 0.8, 0.05);
      level.m_8767_(ParticleTypes.f_123746_, c.f_82479_, c.f_82480_ + 1.5, c.f_82481_, 30, 0.5, 0.5, 0.5, 0.06);
      level.m_8767_(ParticleTypes.f_123789_, c.f_82479_, c.f_82480_ + 0.5, c.f_82481_, 20, 0.4, 0.3, 0.4, 0.04);
      for (BlockPos off : CANDLE_OFFSETS) {
         level.m_8767_(ParticleTypes.f_123762_,
               center.m_123341_() + off.m_123341_() + 0.5, center.m_123342_() + 1.0, center.m_123343_() + off.m_123343_() + 0.5,
               4, 0.1, 0.2, 0.1, 0.02);
      }
      level.m_5594_(null, center, SoundEvents.f_11899_, SoundSource.BLOCKS, 1.0f, 0.5f);
      level.m_5594_(null, center, SoundEvents.f_11868_, SoundSource.BLOCKS, 0.8f, 0.4f);
   }

   // ─────────────────────────────────────────────────────────────────────────
   // Fatum Scripsi — Blood curse: siphon magic from cursed player for 3 minutes (8000 mana, rotten flesh)
   // ─────────────────────────────────────────────────────────────────────────

   private static void ritualFatumScripsi(ServerPlayer caster, ServerLevel level, BlockPos center) {
      // Checks run: blood, rotten flesh, magic, resolvable target, not self, and no curse already
      // running. Everything is consumed only after all of them pass.
      ItemStack bloodItem = getBloodFromOffhand(caster);
      if (bloodItem == null) {
         failFx(level, center);
         caster.m_213846_(Component.m_237113_("\u00a78No blood to inscribe. \u00a77Hold a blood bowl or bottle in your offhand. \u2727"));
         return;
      }
      int flesh = countItemInInventory(caster, Items.f_42583_);
      if (flesh < 1) {
         failFx(level, center);
         caster.m_213846_(Component.m_237113_("\u00a78The curse needs rot to carry it. \u00a77You need \u00a7f1 Rotten Flesh\u00a78. \u2727"));
         return;
      }
      VampireModVariables.PlayerVariables vars = getVars(caster);
      if (vars == null || vars.magic_bar < FATUM_SCRIPSI_MAGIC_COST) {
         failFx(level, center);
         caster.m_213846_(Component.m_237113_(
               "\u00a78Not enough magic. \u00a77Fatum Scripsi requires \u00a7d" + (int) FATUM_SCRIPSI_MAGIC_COST +
               " \u00a77magic. \u00a78You have \u00a7d" + (vars != null ? (int) vars.magic_bar : 0) + "\u00a78. \u2727"));
         return;
      }
      ServerPlayer target = resolveBloodTarget(caster, bloodItem);
      if (target == null) {
         failFx(level, center);
         caster.m_213846_(Component.m_237113_("\u00a78The blood calls to no one. \u00a77The owner of this blood is not online. \u2727"));
         return;
      }
      if (target == caster) {
         failFx(level, center);
         caster.m_213846_(Component.m_237113_("\u00a78You cannot inscribe your own fate. \u00a77Use another's blood. \u2727"));
         return;
      }
      // Only one Fatum curse per target at a time; a second caster must wait until the first entry
      // is gone.
      if (fatumCursed.containsKey(target.m_20148_())) {
         failFx(level, center);
         caster.m_213846_(Component.m_237113_(
               "\u00a78" + target.m_7755_().getString() + " \u00a77is already blood-cursed. \u00a78Wait for it to expire. \u2727"));
         return;
      }
      bloodItem.m_41774_(1);
      removeItemsFromInventory(caster, Items.f_42583_, 1);
      vars.magic_bar = Math.max(0, vars.magic_bar - FATUM_SCRIPSI_MAGIC_COST);
      vars.syncPlayerVariables(caster);
      shareMagicCost(caster, FATUM_SCRIPSI_MAGIC_COST);

      // 3600 ticks from the casting level's current tick; onServerTick compares this expiry with
      // the target's level time.
      long expiry = level.m_46467_() + 3600L; // 3 minutes
      fatumCursed.put(target.m_20148_(), expiry);
      // The caster becomes the siphon recipient. The check above blocks a second curse, so an
      // active entry is never overwritten here.
      fatumCasterMap.put(target.m_20148_(), caster.m_20148_());

      // Target feels it: hunger + slowness + mining fatigue
      target.m_7292_(new MobEffectInstance(MobEffects.f_19612_, 3600, 1, false, true));
      target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 3600, 0, false, true));
      target.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 3600, 0, false, true));

      fatumFx(level, center, target.m_284548_(), target.m_20183_());
      extinguish(level, center);

      caster.m_213846_(Component.m_237113_("\u00a74\u00a7l\u2726 FATUM SCRIPSI \u2726"));
      caster.m_213846_(Component.m_237113_(
            "\u00a77The fate is written. \u00a7c" + target.m_7755_().getString() + "\u00a77's magic drains for \u00a7c3 minutes\u00a77."));
      caster.m_213846_(Component.m_237113_("\u00a78Their blood feeds you. \u00a74You siphon 30 magic per drain tick. \u2727"));
      target.m_213846_(Component.m_237113_("\u00a74\u00a7l\u2726 FATUM SCRIPSI \u2726"));
      target.m_213846_(Component.m_237113_("\u00a77A blood curse has been written on you. \u00a74Your magic bleeds away."));
      target.m_213846_(Component.m_237113_("\u00a78The curse lasts \u00a7c3 minutes\u00a78. You cannot outrun what is already written. \u2727"));
   }

   private static void fatumFx(ServerLevel casterLevel, BlockPos center, ServerLevel targetLevel, BlockPos targetPos) {
      Vec3 c = Vec3.m_82512_(center);
      casterLevel.m_8767_(ParticleTypes.f_123746_, c.f_82479_, c.f_82480_ + 1.5, c.f_82481_, 50, 0.8, 0.6, 0.8, 0.08);
      casterLevel.m_8767_(ParticleTypes.f_123799_, c.f_82479_, c.f_82480_ + 1.0, c.f_82481_, 30, 0.6, 0.4, 0.6, 0.06);
      casterLevel.m_8767_(ParticleTypes.f_123762_, c.f_82479_, c.f_82480_ + 0.5, c.f_82481_, 40, 0.7, 0.3, 0.7, 0.04);
      casterLevel.m_5594_(null, center, SoundEvents.f_11862_, SoundSource.BLOCKS, 1.5f, 0.4f);
      casterLevel.m_5594_(null, center, SoundEvents.f_12554_, SoundSource.BLOCKS, 1.0f, 0.6f);
      Vec3 t = Vec3.m_82512_(targetPos);
      targetLevel.m_8767_(ParticleTypes.f_123746_, t.f_82479_, t.f_82480_ + 1.0, t.f_82481_, 30, 0.4, 0.6, 0.4, 0.06);
      targetLevel.m_8767_(ParticleTypes.f_123762_, t.f_82479_, t.f_82480_ + 0.5, t.f_82481_, 20, 0.3, 0.4, 0.3, 0.04);
      targetLevel.m_5594_(null, targetPos, SoundEvents.f_12557_, SoundSource.HOSTILE, 1.0f, 0.5f);
   }

   // ─────────────────────────────────────────────────────────────────────────
   // Moon curse FX — full-moon ritual particles and sounds
   // ─────────────────────────────────────────────────────────────────────────

   private static void moonCurseFx(ServerLevel level, BlockPos center, boolean spread) {
      Vec3 c = Vec3.m_82512_(center);
      // spread doubles every scaled particle count; the first burst is 40 for the self-cast and 80
      // for the spread.
      int intensity = spread ? 2 : 1;
      // Particles rising upward
      level.m_8767_(ParticleTypes.f_123762_, c.f_82479_, c.f_82480_ + 1.0, c.f_82481_, 40 * intensity, 1.0, 0.8, 1.0, 0.05);
      level.m_8767_(ParticleTypes.f_123746_, c.f_82479_, c.f_82480_ + 0.5, c.f_82481_, 30 * intensity, 0.8, 0.5, 0.8, 0.06);
      level.m_8767_(ParticleTypes.f_123789_, c.f_82479_, c.f_82480_ + 1.5, c.f_82481_, 50 * intensity, 1.2, 0.6, 1.2, 0.08);
      // Candle flames as lunar candles
      for (BlockPos off : CANDLE_OFFSETS) {
         BlockPos cp = center.m_121955_(off);
         level.m_8767_(ParticleTypes.f_123745_, cp.m_123341_() + 0.5, cp.m_123342_() + 1.2, cp.m_123343_() + 0.5,
               6 * intensity, 0.1, 0.3, 0.1, 0.03);
      }
      level.m_8767_(ParticleTypes.f_123799_, c.f_82479_, c.f_82480_ + 1.0, c.f_82481_, 25 * intensity, 0.8, 0.4, 0.8, 0.06);
      if (spread) {
         // Outward spread: a ring of particles out toward the radius
         for (int i = 0; i < 32; i++) {
            double angle = (i / 32.0) * 2 * Math.PI;
            // Ring radius 0.7 × 12 = 8.4 blocks, drawn as 32 points.
            double r = LUNA_SPREAD_RADIUS * 0.7;
            level.m_8767_(ParticleTypes.f_123746_,
                  c.f_82479_ + r * Math.cos(angle), c.f_82480_ + 0.5, c.f_82481_ + r * Math.sin(angle),
                  1, 0, 0.5, 0, 0.03);
         }
      }
      level.m_5594_(null, center, SoundEvents.f_12620_, SoundSource.BLOCKS, 2.0f, 0.6f);
      level.m_5594_(null, center, SoundEvents.f_12554_, SoundSource.BLOCKS, 1.2f, 0.5f);
      level.m_5594_(null, center, SoundEvents.f_12090_, SoundSource.WEATHER, 1.0f, 0.7f);
      if (spread) {
         level.m_5594_(null, center, SoundEvents.f_11862_, SoundSource.BLOCKS, 1.5f, 0.4f);
         level.m_5594_(null, center, SoundEvents.f_12620_, SoundSource.BLOCKS, 1.5f, 0.4f);
      }
   }

   // ─────────────────────────────────────────────────────────────────────────
   // Strike a lightning bolt (purely cosmetic)
   // ─────────────────────────────────────────────────────────────────────────

   private static void strikeLightningVisual(ServerLevel level, BlockPos pos) {
      // Creation can return null, in which case nothing is spawned.
      LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
      if (bolt != null) {
         bolt.m_20219_(Vec3.m_82539_(pos));
         bolt.m_20874_(true); // visual only: no damage or fire
         level.m_7967_(bolt);
      }
   }

   // ─────────────────────────────────────────────────────────────────────────
   // Helper: count specific item by ResourceLocation (mod item)
   // ─────────────────────────────────────────────────────────────────────────

   private static int countModItemInInventory(ServerPlayer player, ResourceLocation itemId) {
      // An unregistered id counts as zero, so any ritual that needs it fails its item check.
      Item item = ForgeRegistries.ITEMS.getValue(itemId);
      if (item == null) return 0;
      int total = 0;
      for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
         ItemStack stack = player.m_150109_().m_8020_(i);
         if (!stack.m_41619_() && stack.m_150930_(item))
            total += stack.m_41613_();
      }
      return total;
   }

   private static void removeModItemFromInventory(ServerPlayer player, ResourceLocation itemId, int count) {
      Item item = ForgeRegistries.ITEMS.getValue(itemId);
      if (item == null) return;
      int remaining = count;
      // Walks the slots in order, shrinking stacks until count is met. It reports nothing when
      // fewer exist, so callers count first.
      for (int i = 0; i < player.m_150109_().m_6643_() && remaining > 0; i++) {
         ItemStack stack = player.m_150109_().m_8020_(i);
         if (!stack.m_41619_() && stack.m_150930_(item)) {
            int take = Math.min(stack.m_41613_(), remaining);
            stack.m_41774_(take);
            remaining -= take;
         }
      }
   }

   // ─────────────────────────────────────────────────────────────────────────
   //  SILENTIUM IBI RESONAT
   // ─────────────────────────────────────────────────────────────────────────

   private static void startSilentium(ServerPlayer player, ServerLevel level, BlockPos center) {
      // Prerequisite 1: already channelling?
      if (silentiumChannelStart.containsKey(player.m_20148_())) {
         // Only one Silentium channel per caster; repeating the phrase mid-channel costs nothing.
         player.m_213846_(Component.m_237113_("\u00a78Already channelling. \u2727"));
         return;
      }
      // Prerequisite 2: witch level
      int witchLevel = getWitchLevel(player);
      if (witchLevel < SILENTIUM_MIN_WITCH_LEVEL) {
         failFx(level, center);
         player.m_213846_(Component.m_237113_(
               "\u00a78The silence refuses you. \u00a77Witch level \u00a7c" + SILENTIUM_MIN_WITCH_LEVEL +
               "\u00a77 required. \u00a78You are level \u00a7c" + witchLevel + "\u00a78. \u2727"));
         return;
      }
      // Prerequisite 3: magic bar at 60%
      VampireModVariables.PlayerVariables vars = getVars(player);
      if (vars == null) {
         failFx(level, center);
         return;
      }
      // The cost is recomputed from current capacity on each cast; the failure text shows it
      // truncated.
      double magicCost = vars.magic_bar_max * SILENTIUM_MAGIC_COST_FRAC;
      if (vars.magic_bar < magicCost) {
         failFx(level, center);
         player.m_213846_(Component.m_237113_(
               "\u00a78Not enough magic. \u00a77Silentium requires \u00a7d60% \u00a77of your magic capacity (\u00a7d" +
               (int) magicCost + "\u00a77). \u00a78You have \u00a7d" + (int) vars.magic_bar + "\u00a78. \u2727"));
         return;
      }
      // Check + consume 4 Ender Pearls and 2 Wither Skeleton Skulls from inventory
      int pearls = countItemInInventory(player, Items.f_42584_);
      int skulls = countItemInInventory(player, Items.f_42679_);
      // Both counts are checked together, and both held counts appear in the message.
      if (pearls < SILENTIUM_ENDER_PEARLS || skulls < SILENTIUM_WITHER_SKULLS) {
         failFx(level, center);
         player.m_213846_(Component.m_237113_(
               "\u00a78The ritual demands more. \u00a77You need: \u00a7f" + SILENTIUM_ENDER_PEARLS +
               " Ender Pearls \u00a78(have \u00a7f" + pearls + "\u00a78) and \u00a7f" +
               SILENTIUM_WITHER_SKULLS + " Wither Skeleton Skulls \u00a78(have \u00a7f" + skulls + "\u00a78). \u2727"));
         return;
      }
      // Heretics: warn that their own ring will be silenced too
      boolean selfTarget = isHeretic(player);
      // The warning comes before anything is consumed; a Heretic is still allowed to go ahead.
      if (selfTarget) {
         player.m_213846_(Component.m_237113_(
               "\u00a75\u00a7l\u26a0 \u00a77As a Heretic, \u00a75your own ring \u00a77will also be silenced by this ritual. \u2727"));
      }
      // Consume everything
      removeItemsFromInventory(player, Items.f_42584_, SILENTIUM_ENDER_PEARLS);
      removeItemsFromInventory(player, Items.f_42679_, SILENTIUM_WITHER_SKULLS);
      // Magic is taken at the start, so a broken or abandoned channel loses it along with the
      // items.
      vars.magic_bar = Math.max(0, vars.magic_bar - magicCost);
      vars.syncPlayerVariables(player);
      shareMagicCost(player, magicCost);
      // Start the 5-second channel
      silentiumChannelStart.put(player.m_20148_(), level.m_46467_());
      // The candles stay lit: the tick loop re-checks the circle every tick and breaks the channel
      // when one is out. onChatMessage therefore does not count the start as a ritual, and
      // fireSilentium records it on completion.
      silentiumCirclePos.put(player.m_20148_(), center);
      player.m_213846_(Component.m_237113_(
            "\u00a75\u00a7l\u2726 Silentium Ibi Resonat \u2726"));
      player.m_213846_(Component.m_237113_(
            "\u00a77Items consumed. \u00a78Channelling for \u00a755 seconds\u00a78..."));
      player.m_213846_(Component.m_237113_(
            "\u00a78Do not leave the circle or the ritual will fail. \u2727"));
      // Darkness during the channel
      player.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 120, 0, false, false, false));
      Vec3 c = Vec3.m_82512_(center);
      level.m_8767_(ParticleTypes.f_123762_, c.f_82479_, c.f_82480_ + 1.0, c.f_82481_, 20, 1.0, 0.5, 1.0, 0.03);
      level.m_5594_(null, center, SoundEvents.f_11868_, SoundSource.BLOCKS, 1.2f, 0.5f);
   }

   private static void fireSilentium(ServerPlayer caster, ServerLevel level, BlockPos center) {
      // Every ring silenced by this cast shares one expiry, 3600 ticks after completion.
      long expiry = level.m_46467_() + SILENTIUM_SUPPRESS_TICKS;
      boolean selfTarget = isHeretic(caster); // Heretic self-suppression

      // Collect all ServerPlayers within radius who have a daylight ring item in their offhand
      List<ServerPlayer> targets = level.m_6443_(ServerPlayer.class,
            caster.m_20191_().m_82400_(SILENTIUM_RADIUS),
            p -> (p != caster) && hasDaylightRingItem(p));

      // Heretic: also suppress their own ring
      boolean casterHasRing = selfTarget && hasDaylightRingItem(caster);

      // With nobody to silence, the cast still snuffs the candles but is not recorded as a ritual,
      // and the consumed items and magic are gone.
      if (targets.isEmpty() && !casterHasRing) {
         failFx(level, center);
         extinguish(level, center);
         caster.m_213846_(Component.m_237113_("\u00a78The silence dissipates. \u00a77No daylight rings found within range. \u2727"));
         return;
      }

      int suppressedCount = 0;
      for (ServerPlayer target : targets) {
         ItemStack ring = getDaylightRingStack(target);
         if (ring != null && !ring.m_41619_()) {
            // Writing into the stack's tag ties the silence to the ring item itself.
            // suppressedCount counts only rings actually tagged.
            ring.m_41784_().m_128356_(NBT_RING_SUPPRESSED, expiry);
            target.m_213846_(Component.m_237113_(
                  "\u00a74\u00a7l\u26a0 Your Daylight Ring has been silenced!"));
            target.m_213846_(Component.m_237113_(
                  "\u00a77It will not protect you for \u00a7c3 minutes\u00a77. Find shelter or face the sun. \u2727"));
            target.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 60, 1, false, false, false));
            suppressedCount++;
         }
      }

      // A Heretic caster's own ring is tagged only when they hold it in the offhand.
      if (casterHasRing) {
         ItemStack ownRing = getDaylightRingStack(caster);
         if (ownRing != null && !ownRing.m_41619_()) {
            ownRing.m_41784_().m_128356_(NBT_RING_SUPPRESSED, expiry);
            caster.m_213846_(Component.m_237113_(
                  "\u00a75\u00a7l\u26a0 \u00a77The silence answers \u2014 \u00a75your own ring is now cursed. \u2727"));
            suppressedCount++;
         }
      }

      // Massive effects at the ritual circle
      Vec3 c = Vec3.m_82512_(center);
      level.m_8767_(ParticleTypes.f_123746_, c.f_82479_, c.f_82480_ + 2.0, c.f_82481_, 60, 1.5, 0.8, 1.5, 0.08);
      level.m_8767_(ParticleTypes.f_123799_, c.f_82479_, c.f_82480_ + 1.0, c.f_82481_, 40, 1.0, 0.5, 1.0, 0.06);
      level.m_8767_(ParticleTypes.f_123762_, c.f_82479_, c.f_82480_ + 0.5, c.f_82481_, 30, 0.8, 0.3, 0.8, 0.04);
      level.m_8767_(ParticleTypes.f_123789_, c.f_82479_, c.f_82480_ + 1.5, c.f_82481_, 50, 1.2, 0.6, 1.2, 0.08);

      // Visual lightning at all 4 candles
      for (BlockPos off : CARDINAL_OFFSETS) {
         LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
         if (bolt != null) {
            bolt.m_20219_(Vec3.m_82539_(center.m_121955_(off)));
            bolt.m_20874_(true); // visual only: no damage or fire
            level.m_7967_(bolt);
         }
      }

      level.m_5594_(null, center, SoundEvents.f_12554_, SoundSource.BLOCKS, 1.5f, 0.5f);
      level.m_5594_(null, center, SoundEvents.f_11862_, SoundSource.BLOCKS, 1.5f, 0.4f);
      level.m_5594_(null, center, SoundEvents.f_12090_, SoundSource.WEATHER, 1.2f, 0.8f);

      // Completion snuffs the candles and records the ritual here, since onChatMessage's check ran
      // while the candles were still lit.
      extinguish(level, center);
      WitchSkillSystem.recordRitual(caster);

      caster.m_213846_(Component.m_237113_("\u00a75\u00a7l\u2726 SILENTIUM IBI RESONAT COMPLETE \u2726"));
      caster.m_213846_(Component.m_237113_(
            "\u00a77\u00a7c" + suppressedCount + " \u00a77daylight ring" +
            (suppressedCount == 1 ? "" : "s") + " \u00a75silenced \u00a77for 3 minutes. \u2727"));
      caster.m_213846_(Component.m_237113_(
            "\u00a78Where the silence resonates, no light may protect. \u2727"));
   }

   // Returns true if the caster has both vampire and witch advancements.
   private static boolean isHeretic(ServerPlayer player) {
      // A Heretic holds both the vampire and the witch advancements; startSilentium warns them and
      // fireSilentium also silences their own ring.
      return hasAdv(player, VAMPIRE_ADVANCEMENT.toString())
            && hasAdv(player, WITCH_ADVANCEMENT.toString());
   }

   // Returns true if the player has the daylight ring ITEM in their offhand slot (regardless of suppression state).
   private static boolean hasDaylightRingItem(ServerPlayer player) {
      return getDaylightRingStack(player) != null;
   }

   // Returns the daylight ring ItemStack in the player's offhand, or null if not present.
   private static ItemStack getDaylightRingStack(ServerPlayer player) {
      // Only the offhand is inspected, so a ring anywhere else is neither found nor silenced.
      ItemStack offhand = player.m_6844_(EquipmentSlot.OFFHAND);
      if (offhand.m_41619_()) return null;
      if (!DAYLIGHT_RING_ID.equals(ForgeRegistries.ITEMS.getKey(offhand.m_41720_()))) return null;
      return offhand;
   }

   // Returns true if the given ring ItemStack is currently suppressed by Silentium.
   public static boolean isRingSuppressed(ItemStack ringStack, ServerLevel level) {
      // A missing stack, an empty stack or a stack without a tag is never suppressed.
      if (ringStack == null || ringStack.m_41619_()) return false;
      if (!ringStack.m_41782_()) return false;
      long expiry = ringStack.m_41784_().m_128454_(NBT_RING_SUPPRESSED);
      // Zero is treated as no suppression.
      if (expiry == 0) return false;
      // Expired tags are deleted lazily on the first check after expiry, returning the ring to an
      // untagged state.
      if (level.m_46467_() >= expiry) {
         // Expired — remove the tag
         ringStack.m_41784_().m_128473_(NBT_RING_SUPPRESSED);
         return false;
      }
      return true;
   }

   // ─────────────────────────────────────────────────────────────────────────
   //  INVENTORY + BLOOD TARGET RESOLUTION
   //  Uses OFFHAND item (blood bowl / bottle) as the target source.
   //  Primary: UUID stored in ItemStack NBT (tag.BloodData.VictimUUID); fallback: the victim's trait signature.
   // ─────────────────────────────────────────────────────────────────────────

   private static int countItemInInventory(ServerPlayer player, Item item) {
      // Sums the stack sizes of every matching slot in the inventory container.
      int total = 0;
      for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
         ItemStack stack = player.m_150109_().m_8020_(i);
         if (!stack.m_41619_() && stack.m_150930_(item))
            total += stack.m_41613_();
      }
      return total;
   }

   /**
    * Takes from the first matching slots onward until count is met. It removes whatever exists
    * when there is less, so every caller counts first.
    */
   private static void removeItemsFromInventory(ServerPlayer player, Item item, int count) {
      int remaining = count;
      for (int i = 0; i < player.m_150109_().m_6643_() && remaining > 0; i++) {
         ItemStack stack = player.m_150109_().m_8020_(i);
         if (!stack.m_41619_() && stack.m_150930_(item)) {
            int take = Math.min(stack.m_41613_(), remaining);
            stack.m_41774_(take);
            remaining -= take;
         }
      }
   }

   /**
    * Any offhand item tagged with BloodData counts. Failing that, any vampire-namespace item
    * counts even without a tag, the daylight ring included, and such an item then resolves to no
    * one in resolveBloodTarget.
    */
   private static ItemStack getBloodFromOffhand(ServerPlayer player) {
      ItemStack offhand = player.m_21206_();
      if (offhand.m_41619_())
         return null;
      // Any item carrying BloodData counts
      if (offhand.m_41782_() && offhand.m_41784_().m_128441_("BloodData"))
         return offhand;
      // Fallback: any vampire-namespace item
      ResourceLocation key = ForgeRegistries.ITEMS.getKey(offhand.m_41720_());
      if (key != null && "vampire".equals(key.m_135827_()))
         return offhand;
      return null;
   }

   private static ServerPlayer resolveBloodTarget(ServerPlayer caster, ItemStack blood) {
      MinecraftServer server = caster.m_20194_();
      // No tag means no identity to read, so untagged vampire items resolve to nobody.
      if (server == null || !blood.m_41782_())
         return null;
      CompoundTag bloodData = blood.m_41784_().m_128469_("BloodData");
      // Primary: look up by stored victim UUID string
      String uuidStr = bloodData.m_128461_("VictimUUID");
      // An empty or malformed VictimUUID skips to the trait fallback, and so does a valid UUID
      // whose owner is offline.
      if (!uuidStr.isEmpty()) {
         try {
            UUID victimId = UUID.fromString(uuidStr);
            ServerPlayer found = server.m_6846_().m_11259_(victimId);
            if (found != null)
               return found;
         } catch (IllegalArgumentException ignored) {}
      }
      // Fallback: match by trait signature
      String victimTraits = bloodData.m_128461_("VictimTraits");
      // Traits are the fallback: the stored string must equal an online player's comma-joined
      // traits exactly, e.g. 'vampire,lycanthropy'.
      if (victimTraits.isEmpty())
         return null;
      for (ServerPlayer online : server.m_6846_().m_11314_()) {
         // The caster is skipped here, but the UUID path above can still return the caster, which
         // the rituals then refuse on their own.
         if (online == caster) continue;
         List<String> traits = getTraits(online);
         // When several players share a signature, the first in player-list order wins.
         if (String.join(",", traits).equals(victimTraits))
            return online;
      }
      return null;
   }

   // ─────────────────────────────────────────────────────────────────────────
   //  BASIC RITUALS
   // ─────────────────────────────────────────────────────────────────────────

   // vitalis — full heal + regen/absorption/fire resistance
   private static void ritualVitalis(ServerPlayer player, ServerLevel level, BlockPos center) {
      // Heals by the full max health, then applies three 600-tick effects; there is no cost or
      // requirement beyond the circle and the gate.
      player.m_5634_(player.m_21233_());
      player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 600, 2));
      player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 600, 2));
      player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 600, 0));
      ritualFx(level, center, true);
      level.m_8767_(ParticleTypes.f_123750_, center.m_123341_() + 0.5, center.m_123342_() + 1.5, center.m_123343_() + 0.5, 20, 1.0, 0.5, 1.0, 0.04);
      level.m_5594_(null, center, SoundEvents.f_11736_, SoundSource.BLOCKS, 1.2f, 1.3f);
      extinguish(level, center);
      player.m_213846_(Component.m_237113_("\u00a7a\u2726 Vitalis \u2726"));
      player.m_213846_(Component.m_237113_("\u00a77Life magic floods through you \u2014 \u00a7afully restored. \u2727"));
   }

   // calesco — restore all magic
   private static void ritualCalesco(ServerPlayer player, ServerLevel level, BlockPos center) {
      VampireModVariables.PlayerVariables vars = getVars(player);
      if (vars != null) {
         // Fills the bar to capacity; a capacity of zero or less falls back to 100.
         double cap = (vars.magic_bar_max > 0) ? vars.magic_bar_max : 100.0;
         vars.magic_bar = cap;
         vars.syncPlayerVariables(player);
      }
      ritualFx(level, center, false);
      level.m_8767_(ParticleTypes.f_123809_, center.m_123341_() + 0.5, center.m_123342_() + 1.5, center.m_123343_() + 0.5, 60, 1.2, 0.5, 1.2, 0.12);
      level.m_5594_(null, center, SoundEvents.f_11887_, SoundSource.BLOCKS, 1.5f, 0.8f);
      extinguish(level, center);
      player.m_213846_(Component.m_237113_("\u00a7d\u2726 Calesco \u2726"));
      player.m_213846_(Component.m_237113_("\u00a77The circle feeds your magic \u2014 \u00a7dfully restored. \u2727"));
   }

   // sensum — reveal nearby entities for 5 minutes
   private static void ritualSensum(ServerPlayer player, ServerLevel level, BlockPos center) {
      player.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 6000, 0));
      // Every living entity within a 24-block box except the caster gets a 6000-tick effect, and
      // the count in the message is the number of such entities.
      List<LivingEntity> nearby = level.m_6443_(LivingEntity.class, player.m_20191_().m_82400_(24), living -> living != player);
      for (LivingEntity e : nearby) {
         e.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 6000, 0));
      }
      ritualFx(level, center, false);
      level.m_8767_(ParticleTypes.f_123810_, center.m_123341_() + 0.5, center.m_123342_() + 2, center.m_123343_() + 0.5, 40, 1.5, 0.5, 1.5, 0.06);
      level.m_5594_(null, center, SoundEvents.f_11739_, SoundSource.BLOCKS, 1.0f, 1.2f);
      extinguish(level, center);
      player.m_213846_(Component.m_237113_("\u00a7e\u2726 Sensum \u2726"));
      player.m_213846_(Component.m_237113_("\u00a77The veil thins \u2014 \u00a7eyour sight pierces darkness. \u00a78" + nearby.size() + " entities revealed. \u2727"));
   }

   // verto — begin the hybrid transition (requires Lycanthropy and Nature's Rejection)
   private static void ritualVerto(ServerPlayer player, ServerLevel level, BlockPos center) {
      // Needs lycanthropy and natures_reject, and refuses a player already transitioning; every
      // refusal also snuffs the candles.
      if (hasAdv(player, LYCANTHROPY_ADVANCEMENT.toString()) && hasAdv(player, "vampire:natures_reject")) {
         if (hasAdv(player, "vampire:transitioning_hybrid")) {
            failFx(level, center); extinguish(level, center);
            player.m_213846_(Component.m_237113_("\u00a78The transformation is already underway. \u2727"));
            return;
         }
         grantAdv(player, "vampire:sunwho");
         grantAdv(player, "vampire:transitioning_hybrid");
         ritualFx(level, center, true);
         level.m_5594_(null, center, SoundEvents.f_12090_, SoundSource.BLOCKS, 1.5f, 0.6f);
         level.m_8767_(ParticleTypes.f_123799_, center.m_123341_() + 0.5, center.m_123342_() + 1, center.m_123343_() + 0.5, 60, 1.0, 0.5, 1.0, 0.08);
         extinguish(level, center);
         player.m_213846_(Component.m_237113_("\u00a75\u2726 Verto \u2726"));
         player.m_213846_(Component.m_237113_("\u00a77The wolf and the darkness merge \u2014 \u00a75the transition has begun. \u2727"));
         player.m_213846_(Component.m_237113_("\u00a78You have \u00a7e1 minute \u00a78to drink Dopple Ganger blood or you will die."));
         return;
      }
      failFx(level, center); extinguish(level, center);
      player.m_213846_(Component.m_237113_("\u00a78The circle trembles... \u00a77you are not ready. Lycanthropy and Nature's Rejection required. \u2727"));
   }

   // purgatio — remove harmful effects
   private static void ritualPurgatio(ServerPlayer player, ServerLevel level, BlockPos center) {
      // Ten listed effects are removed outright, whatever applied them.
      player.m_21195_(MobEffects.f_19614_);
      player.m_21195_(MobEffects.f_19615_);
      player.m_21195_(MobEffects.f_19610_);
      player.m_21195_(MobEffects.f_19604_);
      player.m_21195_(MobEffects.f_19613_);
      player.m_21195_(MobEffects.f_19597_);
      player.m_21195_(MobEffects.f_19599_);
      player.m_21195_(MobEffects.f_216964_);
      player.m_21195_(MobEffects.f_19612_);
      player.m_21195_(MobEffects.f_19620_);
      // The mod's magic_sickness effect is looked up by id and removed only if it is registered.
      MobEffect sickness = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("vampire", "magic_sickness"));
      if (sickness != null) player.m_21195_(sickness);
      ritualFx(level, center, false);
      level.m_8767_(ParticleTypes.f_123748_, center.m_123341_() + 0.5, center.m_123342_() + 1.5, center.m_123343_() + 0.5, 30, 1.0, 0.5, 1.0, 0.04);
      level.m_5594_(null, center, SoundEvents.f_12436_, SoundSource.BLOCKS, 1.2f, 1.4f);
      extinguish(level, center);
      player.m_213846_(Component.m_237113_("\u00a7b\u2726 Purgatio \u2726"));
      player.m_213846_(Component.m_237113_("\u00a77The circle burns away all corruption. \u00a7bYou are cleansed. \u2727"));
   }

   // praesidium — buff player + nearby players (16 blocks)
   private static void ritualPraesidium(ServerPlayer player, ServerLevel level, BlockPos center) {
      int buffed = 0;
      // The caster and every other player in a 16-block box get the same three 600-tick effects;
      // buffed counts the caster plus allies.
      player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 600, 1));
      player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 600, 1));
      player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 600, 0));
      buffed++;
      for (ServerPlayer ally : level.m_6443_(ServerPlayer.class, player.m_20191_().m_82400_(16), p -> p != player)) {
         ally.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 600, 1));
         ally.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 600, 1));
         ally.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 600, 0));
         ally.m_213846_(Component.m_237113_("\u00a7a\uD83D\uDEE1 The ritual circle shields you! \u2727"));
         buffed++;
      }
      ritualFx(level, center, true);
      level.m_8767_(ParticleTypes.f_123810_, center.m_123341_() + 0.5, center.m_123342_() + 1, center.m_123343_() + 0.5, 50, 1.5, 0.8, 1.5, 0.06);
      level.m_5594_(null, center, SoundEvents.f_12346_, SoundSource.BLOCKS, 1.5f, 0.7f);
      level.m_5594_(null, center, SoundEvents.f_11736_, SoundSource.BLOCKS, 1.0f, 1.1f);
      extinguish(level, center);
      player.m_213846_(Component.m_237113_("\u00a7a\u2726 Praesidium \u2726"));
      player.m_213846_(Component.m_237113_("\u00a77The circle raises a ward \u2014 \u00a7a" + buffed + " player" + (buffed == 1 ? "" : "s") + " shielded (30s). \u2727"));
   }

   // ─────────────────────────────────────────────────────────────────────────
   //  VFX HELPERS
   // ─────────────────────────────────────────────────────────────────────────

   // pre-ritual gather effect
   private static void preRitualFx(ServerLevel level, BlockPos center) {
      // Effects only: the candles are left lit, so it can precede any ritual, failures included.
      Vec3 c = Vec3.m_82512_(center);
      for (BlockPos off : CANDLE_OFFSETS) {
         BlockPos cp = center.m_121955_(off);
         level.m_8767_(ParticleTypes.f_123771_, cp.m_123341_() + 0.5, cp.m_123342_() + 1.2, cp.m_123343_() + 0.5, 3, 0.1, 0.1, 0.1, 0.02);
      }
      level.m_8767_(ParticleTypes.f_123789_, c.f_82479_, c.f_82480_ + 0.5, c.f_82481_, 15, 0.8, 0.3, 0.8, 0.05);
      level.m_5594_(null, center, SoundEvents.f_11868_, SoundSource.BLOCKS, 0.8f, 1.2f);
   }

   // ritual completion VFX
   private static void ritualFx(ServerLevel level, BlockPos center, boolean intense) {
      Vec3 c = Vec3.m_82512_(center);
      // intense doubles the counts: 80 and 40/40 against 40 and 20/20.
      int n = intense ? 80 : 40;
      level.m_8767_(ParticleTypes.f_123809_, c.f_82479_, c.f_82480_ + 1.5, c.f_82481_, n, 1.5, 0.5, 1.5, 0.15);
      level.m_8767_(ParticleTypes.f_123771_, c.f_82479_, c.f_82480_ + 0.5, c.f_82481_, n / 2, 0.8, 0.5, 0.8, 0.06);
      level.m_8767_(ParticleTypes.f_123799_, c.f_82479_, c.f_82480_ + 1.0, c.f_82481_, n / 2, 0.6, 0.4, 0.6, 0.05);
      for (BlockPos off : CANDLE_OFFSETS) {
         BlockPos cp = center.m_121955_(off);
         level.m_8767_(ParticleTypes.f_123744_, cp.m_123341_() + 0.5, cp.m_123342_() + 1.0, cp.m_123343_() + 0.5, 6, 0.1, 0.3, 0.1, 0.02);
      }
      level.m_5594_(null, center, SoundEvents.f_11887_, SoundSource.BLOCKS, 1.5f, 0.6f);
      level.m_5594_(null, center, SoundEvents.f_11862_, SoundSource.BLOCKS, 1.2f, 0.5f);
   }

   // ritual FAILURE effect
   private static void failFx(ServerLevel level, BlockPos center) {
      // Never touches the candles, which keeps failed rituals from being counted as performed.
      Vec3 c = Vec3.m_82512_(center);
      level.m_8767_(ParticleTypes.f_123762_, c.f_82479_, c.f_82480_ + 1.0, c.f_82481_, 40, 0.8, 0.5, 0.8, 0.04);
      level.m_5594_(null, center, SoundEvents.f_11937_, SoundSource.BLOCKS, 1.0f, 0.8f);
   }

   // extinguish all candle flames
   private static void extinguish(ServerLevel level, BlockPos center) {
      // Only lit candles are changed, keeping their other block state; the new state is set with
      // flags 3.
      for (BlockPos off : CANDLE_OFFSETS) {
         BlockPos cp = center.m_121955_(off);
         BlockState cs = level.m_8055_(cp);
         if (isLitCandle(cs))
            level.m_7731_(cp, cs.m_61124_(CandleBlock.f_152791_, false), 3);
      }
   }

   // ─────────────────────────────────────────────────────────────────────────
   //  CIRCLE DETECTION
   // ─────────────────────────────────────────────────────────────────────────

   private static BlockPos findValidCircleCenter(ServerLevel level, BlockPos pos) {
      // Search order: the given position, then its eight horizontal neighbours from (-1,-1) to
      // (1,1), then one block above and one block below. The first valid position becomes the
      // centre, so standing diagonally next to it still works.
      if (isCircleValid(level, pos))
         return pos;
      for (int dx = -1; dx <= 1; dx++)
         for (int dz = -1; dz <= 1; dz++)
            if (dx != 0 || dz != 0) {
               BlockPos t = pos.m_7918_(dx, 0, dz);
               if (isCircleValid(level, t))
                  return t;
            }
      if (isCircleValid(level, pos.m_7494_()))
         return pos.m_7494_();
      if (isCircleValid(level, pos.m_7495_()))
         return pos.m_7495_();
      return null;
   }

   private static boolean isCircleValid(ServerLevel level, BlockPos center) {
      // The circle block may be under the centre or at it, so both a player standing on the circle
      // block and one standing in it are accepted. Candles are then measured from that centre.
      if (!isRitualCircleBlock(level.m_8055_(center.m_7495_())) && !isRitualCircleBlock(level.m_8055_(center)))
         return false;
      // One unlit or missing candle invalidates the whole circle.
      for (BlockPos off : CANDLE_OFFSETS)
         if (!isLitCandle(level.m_8055_(center.m_121955_(off))))
            return false;
      return true;
   }

   private static boolean isRitualCircleBlock(BlockState state) {
      return state.m_60734_() instanceof RitualCircleBlock;
   }

   private static boolean isLitCandle(BlockState state) {
      if (!(state.m_60734_() instanceof CandleBlock))
         return false;
      // A block without the lit property counts as unlit.
      return state.m_61138_(CandleBlock.f_152791_) && state.m_61143_(CandleBlock.f_152791_);
   }

   private static void strikeLightning(ServerLevel level, BlockPos center) {
      // Four visual-only bolts on the candle positions, then one sound at the centre.
      for (BlockPos offset : CARDINAL_OFFSETS) {
         BlockPos strike = center.m_121955_(offset);
         LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
         if (bolt != null) {
            bolt.m_20219_(Vec3.m_82539_(strike));
            bolt.m_20874_(true); // visual only: no damage or fire
            level.m_7967_(bolt);
         }
      }
      level.m_5594_(null, center, SoundEvents.f_12090_, SoundSource.WEATHER, 1.5f, 0.7f);
   }

   // ─────────────────────────────────────────────────────────────────────────
   //  ADVANCEMENT HELPERS
   // ─────────────────────────────────────────────────────────────────────────

   private static boolean hasAdv(ServerPlayer player, String id) {
      // An id with no loaded advancement reads as not done.
      Advancement adv = player.f_8924_.m_129889_().m_136041_(new ResourceLocation(id));
      if (adv == null)
         return false;
      return player.m_8960_().m_135996_(adv).m_8193_();
   }

   private static void grantAdv(ServerPlayer player, String id) {
      Advancement adv = player.f_8924_.m_129889_().m_136041_(new ResourceLocation(id));
      if (adv == null)
         return;
      // Awards every remaining criterion, completing the advancement; an unknown id is ignored.
      player.m_8960_().m_135996_(adv).m_8219_().forEach(c -> player.m_8960_().m_135988_(adv, c));
   }

   // ─────────────────────────────────────────────────────────────────────────
   //  WITCH LEVEL HELPERS
   // ─────────────────────────────────────────────────────────────────────────

   private static int getWitchLevel(ServerPlayer player) {
      VampireModVariables.PlayerVariables v = getVars(player);
      // 0 when the capability is absent; otherwise witch_level cast to an int.
      return (v == null) ? 0 : (int) v.witch_level;
   }

   private static void setWitchLevel(ServerPlayer player, int lvl) {
      VampireModVariables.PlayerVariables v = getVars(player);
      if (v == null)
         return;
      // Sets and syncs only the level; magic values stay as they are.
      v.witch_level = lvl;
      v.syncPlayerVariables(player);
   }

   private static void increaseMagicBarMax(ServerPlayer player, double amount) {
      VampireModVariables.PlayerVariables v = getVars(player);
      if (v == null)
         return;
      // Adds to capacity without touching the current bar, then syncs.
      v.magic_bar_max += amount;
      v.syncPlayerVariables(player);
   }

   private static VampireModVariables.PlayerVariables getVars(ServerPlayer player) {
      // Null when the player lacks the capability; callers treat that as a failure or skip the
      // work.
      return player.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
   }
}
