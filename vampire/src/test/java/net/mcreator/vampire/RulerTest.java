/*
 * Tests Ruler of Hell behaviour for a psychic player: earning the title through hostile kills,
 * entering hell, conjuring servants, protection and knock-out, and hellfire arms. ruler grants
 * both advancements, brings the player out of hell if needed and waits 20 ticks; tests that enter
 * hell or set kills undo those steps before they end.
 */
package net.mcreator.vampire;

import static net.mcreator.vampire.Game.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;
import net.mcreator.vampire.eventhandlers.HellDimension;
import net.mcreator.vampire.eventhandlers.HellfireArmsSystem;
import net.mcreator.vampire.eventhandlers.RulerOfHellPassiveSystem;
import net.mcreator.vampire.procedures.NaturesRejectSystem;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Spider;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import standin.Host;

class RulerTest {
	private static ServerPlayer ruler(Host host) {
		ServerPlayer p = host.player;
		NaturesRejectSystem.grantAdv(p, "vampire:psychic");
		NaturesRejectSystem.grantAdv(p, "vampire:ruler_of_hell");
		if (HellDimension.isInHell(p))
			HellDimension.leave(p);
		host.tick(20);
		return p;
	}

	/**
	 * Spawns a spider in the player's level, offset 2 on the first coordinate from the player.
	 */
	private static Spider spiderNear(ServerPlayer p) {
		Spider s = EntityType.f_20479_.m_20615_(p.m_9236_());
		s.m_6034_(p.m_20185_() + 2, p.m_20186_(), p.m_20189_());
		p.m_9236_().m_7967_(s);
		return s;
	}

	@Test
	void aPsychicPastTheKillThresholdCheatsDeathAndRulesHell() throws Exception {
		Host host = Game.host();
		ServerPlayer p = ruler(host);
		// The ruler advancement is removed and the claim reset, so the death below, with kills at
		// 20001, must earn it again.
		NaturesRejectSystem.revokeAdv(p, "vampire:ruler_of_hell");
		host.command("/rulerofhell resetclaim");
		assertEquals("Hostile kills set to 20001", host.command("/rulerofhell setkills 20001").get(0).getString());
		// The 1000-point hit does not kill: the player is still alive, and one tick later stands
		// in HELL holding the ruler advancement.
		p.m_6469_(p.m_269291_().m_269264_(), 1000f);
		assertTrue(p.m_6084_());
		host.tick(1);
		assertEquals(HellDimension.HELL, p.m_9236_().m_46472_());
		assertTrue(NaturesRejectSystem.hasAdv(p, "vampire:ruler_of_hell"));
		assertEquals("Your hostile kills: 20001 / 20001 | Ruler of Hell: Player", host.command("/rulerofhell status").get(0).getString());
		HellDimension.leave(p);
		host.command("/rulerofhell setkills 0");
	}

	@Test
	void theRulerImaginesAndConjuresServantsInHellAndCallsThemOut() throws Exception {
		Host host = Game.host();
		ServerPlayer p = ruler(host);
		Spider fang = spiderNear(p);
		fang.m_6593_(Component.m_237113_("Fang"));
		// Fang, killed by the player, is the one spirit conjure later drags into hell.
		fang.m_6469_(p.m_269291_().m_269333_(p), 1000f);
		HellDimension.enter(p);
		host.command("/pability imagination");
		// In hell with imagination toggled on, "imagine 10 blackstone" hands over exactly 10
		// blackstone items.
		assertEquals("§4Hell shapes itself to your thought: §f10× block.minecraft.blackstone", host.chat("imagine 10 blackstone").get(0).getString());
		assertEquals(10, p.m_150109_().m_18947_(ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", "blackstone"))));
		assertEquals(List.of("§4§lCONJURE §7— dragged §f1 §7spirit §7into Hell.", "§7Your servants: §fFang§8 (conjure outside Hell and say a name to call them)"),
				text(host.command("/pability conjure")));
		HellDimension.leave(p);
		// 1200 ticks pass outside hell before conjuring again, and the lowercase "fang" still
		// releases the servant named Fang.
		host.tick(1200);
		host.command("/pability conjure");
		assertEquals("§4Hell releases: §fFang", host.chat("fang").get(0).getString());
		Spider servant = null;
		// Finds a living spider named Fang among the level's entities; if none matches, servant
		// stays null and the next line throws.
		for (Entity e : p.m_284548_().m_8583_())
			if (e instanceof Spider s && s.m_6084_() && "Fang".equals(s.m_7755_().getString()))
				servant = s;
		// The servant's maximum health must be 16 × 1.3 = 20.8, within 1e-4.
		assertEquals(16f * 1.3f, servant.m_21233_(), 1e-4);
	}

	@Test
	void theRulerIsUnhurtInHellAndOnlyKnockedOutOutside() throws Exception {
		Host host = Game.host();
		ServerPlayer p = ruler(host);
		HellDimension.enter(p);
		// In hell the 1000-point hit leaves health at its maximum; outside, the same hit leaves
		// the player alive at 1 and knocked out.
		p.m_6469_(p.m_269291_().m_269264_(), 1000f);
		assertEquals(p.m_21233_(), p.m_21223_());
		HellDimension.leave(p);
		int from = p.received.size();
		p.m_6469_(p.m_269291_().m_269264_(), 1000f);
		assertTrue(p.m_6084_());
		assertEquals(1f, p.m_21223_());
		assertTrue(RulerOfHellPassiveSystem.isKnockedOut(p));
		// 300 ticks later the player is no longer knocked out, has 5 health and has received the
		// rise message.
		host.tick(300);
		assertFalse(RulerOfHellPassiveSystem.isKnockedOut(p));
		assertEquals(5f, p.m_21223_());
		assertTrue(text(p.received.subList(from, p.received.size())).contains("§4✦ You rise. §8Hell is not done with you. ✧"));
	}

	@Test
	void hellfireArmsBurnWhatTheRulerHitsAndAreDrawnOnHisArms() throws Exception {
		Host host = Game.host();
		ServerPlayer p = ruler(host);
		host.command("/pability hellfire_arms");
		assertTrue(HellfireArmsSystem.ClientHellfire.isBurning(p.m_20148_()));
		LocalPlayer me = host.client.f_91074_;
		List<String> drawn = new ArrayList<>();
		// Renders the local player with a buffer source that records each render type's name and
		// returns an empty VertexConsumer; the hellfire texture must be among them.
		host.client.m_91290_().m_114382_(me).m_7392_(me, 0f, 0f, new PoseStack(), type -> {
			drawn.add(type.toString());
			return new VertexConsumer() {
			};
		}, 0);
		assertTrue(drawn.contains("entity_translucent[vampire:textures/entity/hellfire_arms.png]"), drawn.toString());
		Spider target = spiderNear(p);
		host.attack(target);
		// The hit must leave the spider at 12 (16 − 1 − 3) and set it alight; the second command
		// turns the arms off again.
		assertEquals(16f - 1f - 3f, target.m_21223_());
		assertTrue(target.m_6060_());
		host.command("/pability hellfire_arms");
		assertFalse(HellfireArmsSystem.ClientHellfire.isBurning(p.m_20148_()));
		target.m_146870_();
	}
}
