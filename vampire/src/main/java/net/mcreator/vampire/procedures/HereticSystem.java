package net.mcreator.vampire.procedures;

import net.mcreator.vampire.eventhandlers.RaceInfoSystem;
import net.minecraft.server.level.ServerPlayer;

public class HereticSystem {

	// (vampire_base or original_vampire) + lycanthropy + bloodline_knowledge + natures_reject.
	public static boolean hasTribridAdvancements(ServerPlayer p) {
		return (NaturesRejectSystem.hasAdv(p, "vampire:vampire_base") || NaturesRejectSystem.hasAdv(p, "vampire:original_vampire"))
				&& NaturesRejectSystem.hasAdv(p, "vampire:lycanthropy") && NaturesRejectSystem.hasAdv(p, "vampire:bloodline_knowledge")
				&& NaturesRejectSystem.hasAdv(p, "vampire:natures_reject");
	}

	// The spirits do not answer the undead, save a Tribrid or an Unusual Heretic, whose witch blood survived the turning.
	public static boolean canUseAncestral(ServerPlayer p) {
		RaceInfoSystem.Race r = RaceInfoSystem.classify(p);
		return !r.isVampire() || r == RaceInfoSystem.Race.TRIBRID || r == RaceInfoSystem.Race.UNUSUAL_HERETIC;
	}
}
