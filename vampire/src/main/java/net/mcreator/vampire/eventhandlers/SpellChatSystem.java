package net.mcreator.vampire.eventhandlers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.mcreator.vampire.init.VampireModBlocks;
import net.mcreator.vampire.network.VampireModVariables;
import net.mcreator.vampire.procedures.MagicCycleSystem;
import net.mcreator.vampire.procedures.NaturesRejectSystem;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

// Witch spells cast by speaking them in chat or from the spell wheel: the witch, level, silence and
// Moroccan Totem checks that every spell shares, and the hand-off of a spell key to the system that
// casts it.
@Mod.EventBusSubscriber(modid = "vampire")
public class SpellChatSystem {

	private static final int TOTEM_RADIUS = 8;
	private static final String LAST_SPELL = "vampire_last_spell";

	// Spoken names (as the grimoires list them) of the spells that have a caster.
	private static final Map<String, String> ALIASES = Map.ofEntries(
			Map.entry("ignite", "ignite"), Map.entry("incendia", "ignite"),
			Map.entry("incendia movere", "ignite_movere"), Map.entry("fire stream", "ignite_movere"),
			Map.entry("celeritas", "dash"), Map.entry("dash", "dash"),
			Map.entry("percussio", "kinetic"), Map.entry("kinetic", "kinetic"),
			Map.entry("aegis", "aegis"), Map.entry("shield", "aegis"), Map.entry("manet", "aegis"), Map.entry("orbit ward", "aegis"),
			Map.entry("phasmatos aegis", "phasmatos_aegis"), Map.entry("phasmatos manet", "phasmatos_aegis"),
			Map.entry("umbra", "umbra"), Map.entry("shadow cloak", "umbra"),
			Map.entry("telekinesis", "telekinesis"),
			Map.entry("silence", "silence"), Map.entry("phasmatos silence", "phasmatos_silence"));

	// Keys whose spell goes by another name; the rest are named after the key.
	private static final Map<String, String> NAMES = Map.ofEntries(
			Map.entry("freeze", "Glacies"), Map.entry("pain", "Tribum"), Map.entry("ignite", "Incendia"), Map.entry("sleep", "Somnum"),
			Map.entry("push", "Motus"), Map.entry("pull", "Pullum"), Map.entry("shockwave", "Aeris"), Map.entry("shield", "Manet"),
			Map.entry("bind", "Exspiravit"), Map.entry("corrupt", "Ad Tenebris"), Map.entry("drain", "Ad Sanguinem"),
			Map.entry("blast", "Ad Mortem"), Map.entry("blink", "Transire"), Map.entry("ignite_movere", "Incendia Movere"),
			Map.entry("dash", "Celeritas"), Map.entry("kinetic", "Percussio"));

	private static final Map<UUID, Long> SILENCED_UNTIL = new HashMap<>();
	private static final Map<UUID, Map<String, Long>> COOLDOWNS = new HashMap<>();

	public static boolean isWitch(ServerPlayer p) {
		return NaturesRejectSystem.hasAdv(p, "vampire:bloodline_knowledge") || NaturesRejectSystem.hasAdv(p, "vampire:siphoner");
	}

	public static int getWitchLevel(ServerPlayer p) {
		VampireModVariables.PlayerVariables v = vars(p);
		return v == null ? 0 : (int) v.witch_level;
	}

	public static boolean isSilenced(ServerPlayer p) {
		Long until = SILENCED_UNTIL.get(p.m_20148_());
		return until != null && p.m_284548_().m_46467_() < until;
	}

	//  A placed Moroccan Totem within 8 blocks on every axis.
	public static boolean isInsideAnyTotem(ServerPlayer p) {
		Block totem = VampireModBlocks.MORROCANTOTEMPLACED.get();
		ServerLevel lv = p.m_284548_();
		BlockPos c = p.m_20183_();
		for (int dx = -TOTEM_RADIUS; dx <= TOTEM_RADIUS; dx++)
			for (int dy = -TOTEM_RADIUS; dy <= TOTEM_RADIUS; dy++)
				for (int dz = -TOTEM_RADIUS; dz <= TOTEM_RADIUS; dz++)
					if (lv.m_8055_(c.m_7918_(dx, dy, dz)).m_60713_(totem))
						return true;
		return false;
	}

	//  The last spell cast, kept with the player for the grimoire.
	public static void setLastCastPublic(ServerPlayer p, String key) {
		p.getPersistentData().m_128359_(LAST_SPELL, key);
	}

	//  "phasmatos_freeze" is "Phasmatos Glacies", "misc_calor_vitae" is "Calor Vitae".
	public static String spellDisplayName(String key) {
		if (key.startsWith("phasmatos_"))
			return "Phasmatos " + spellDisplayName(key.substring(10));
		String name = NAMES.get(key);
		if (name != null)
			return name;
		StringBuilder sb = new StringBuilder();
		for (String w : key.replaceFirst("^misc_", "").split("_"))
			if (!w.isEmpty())
				sb.append(sb.length() > 0 ? " " : "").append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
		return sb.toString();
	}

	//  A witch's spell key, from the wheel or spoken: the skill tree's gate, then the spell's caster.
	public static void dispatchSpell(ServerPlayer p, String key) {
		if (!WitchSkillSystem.gate(p, key) || SpellOverhaulSystem.dispatch(p, key))
			return;
		switch (key) {
			case "silence" -> castSilence(p, key, 8, 400, 35, 600);
			case "phasmatos_silence" -> castSilence(p, key, 20, 800, 60, 800);
			case "cycle_traditional", "cycle_ancestral", "cycle_dark" -> MagicCycleSystem.cycle(p, key.substring(6));
			default -> p.m_213846_(Component.m_237113_("\u00A78" + spellDisplayName(key) + " \u00A77finds no answer. \u2727"));
		}
	}

	//  A message made only of spell names casts them: two at once, three from witch level 3.
	@SubscribeEvent
	public static void onChat(ServerChatEvent event) {
		ServerPlayer p = event.getPlayer();
		if (p == null || !isWitch(p))
			return;
		String[] words = event.getRawText().toLowerCase().trim().split("\\s+");
		List<String> keys = new ArrayList<>();
		for (int i = 0; i < words.length;) {
			String two = i + 1 < words.length ? ALIASES.get(words[i] + " " + words[i + 1]) : null;
			String one = ALIASES.get(words[i]);
			if (two == null && one == null)
				return;
			keys.add(two != null ? two : one);
			i += two != null ? 2 : 1;
		}
		event.setCanceled(true);
		int max = getWitchLevel(p) >= 3 ? 3 : 2;
		if (keys.size() > max)
			p.m_213846_(Component.m_237113_("\u00A77You can weave only " + max + " spells at once. \u2727"));
		for (String key : keys.subList(0, Math.min(max, keys.size())))
			dispatchSpell(p, key);
	}

	// Every other player within the radius loses the cost in magic and cannot cast for the duration.
	private static void castSilence(ServerPlayer p, String key, double radius, int ticks, double cost, int cooldown) {
		if (!pay(p, key, cost, cooldown))
			return;
		ServerLevel lv = p.m_284548_();
		long until = lv.m_46467_() + ticks;
		int silenced = 0;
		for (ServerPlayer t : lv.m_45976_(ServerPlayer.class, p.m_20191_().m_82400_(radius))) {
			if (t == p)
				continue;
			SILENCED_UNTIL.put(t.m_20148_(), until);
			VampireModVariables.PlayerVariables v = vars(t);
			if (v != null) {
				v.magic_bar = Math.max(0, v.magic_bar - cost);
				v.syncPlayerVariables(t);
			}
			t.m_213846_(Component.m_237113_("\u00A7c\uD83D\uDD07 " + p.m_36316_().getName() + " silences you for " + ticks / 20 + "s. \u2727"));
			silenced++;
		}
		lv.m_8767_(ParticleTypes.f_123771_, p.m_20185_(), p.m_20186_() + 1, p.m_20189_(), 40, radius / 2, 1, radius / 2, 0.02);
		p.m_213846_(Component.m_237113_("\u00A75\uD83D\uDD07 " + spellDisplayName(key) + " \u2013 " + silenced + " silenced. \u2727"));
	}

	// The silence and totem checks, the cooldown and the magic cost; nothing is taken when one fails.
	private static boolean pay(ServerPlayer p, String key, double cost, int cooldown) {
		if (isSilenced(p)) {
			p.m_213846_(Component.m_237113_("\u00A7c\uD83D\uDD07 You are silenced \u2014 you cannot cast spells! \u2727"));
			return false;
		}
		if (isInsideAnyTotem(p)) {
			p.m_213846_(Component.m_237113_("\u00A78\u2726 The Moroccan Totem smothers your magic. You cannot cast here. \u2727"));
			return false;
		}
		long now = p.m_284548_().m_46467_();
		Map<String, Long> cds = COOLDOWNS.computeIfAbsent(p.m_20148_(), k -> new HashMap<>());
		long until = cds.getOrDefault(key, 0L);
		if (now < until) {
			p.m_5661_(Component.m_237113_("\u00A77Recharging... \u00A7e" + (int) Math.ceil((until - now) / 20.0) + "s"), true);
			return false;
		}
		VampireModVariables.PlayerVariables v = vars(p);
		if (v == null || v.magic_bar < cost) {
			p.m_213846_(Component.m_237113_("\u00A7cNot enough magic. \u2727"));
			return false;
		}
		v.magic_bar -= cost;
		v.syncPlayerVariables(p);
		cds.put(key, now + cooldown);
		setLastCastPublic(p, key);
		return true;
	}

	private static VampireModVariables.PlayerVariables vars(ServerPlayer p) {
		return p.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
	}
}
