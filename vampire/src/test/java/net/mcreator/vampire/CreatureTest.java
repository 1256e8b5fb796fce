/*
 * Checks the vampire mob and the drinkable items, each run on the shared Host and player from
 * Game. The mob checks spawn a vampire 40 blocks along x from the player, then look at its stats,
 * renderer and self-heal, and at the rule that only a stake can finish it. The syrum and vervain
 * checks drink through drink, read the chat lines it collects, and reset advancements, health and
 * variables at the end so later tests start from the same player.
 */
package net.mcreator.vampire;

import static net.mcreator.vampire.Game.vars;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import net.mcreator.vampire.client.renderer.VampireEntityRenderer;
import net.mcreator.vampire.entity.VampireEntityEntity;
import net.mcreator.vampire.init.VampireModEntities;
import net.mcreator.vampire.init.VampireModItems;
import net.mcreator.vampire.item.ImmortalSyrumItem;
import net.mcreator.vampire.network.VampireModVariables;
import net.mcreator.vampire.procedures.NaturesRejectSystem;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import standin.Host;

class CreatureTest {
	/**
	 * Records how many messages the player had, uses the item and waits 33 ticks so the use can
	 * finish. It then returns only the messages that arrived since, as plain strings.
	 */
	private static List<String> drink(Host host, Item item) {
		int from = host.player.received.size();
		host.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item));
		host.useItem(InteractionHand.MAIN_HAND);
		host.tick(33);
		return host.player.received.subList(from, host.player.received.size()).stream().map(Component::getString).toList();
	}

	private static VampireEntityEntity spawnVampire(Host host) {
		ServerLevel level = host.player.m_284548_();
		VampireEntityEntity v = VampireModEntities.VAMPIRE_ENTITY.get().m_20615_(level);
		v.m_6034_(host.player.m_20185_() + 40, host.player.m_20186_(), host.player.m_20189_());
		level.m_7967_(v);
		return v;
	}

	@Test
	void aVampireSpawnsWithItsAttributesRendererAndSelfHeal() throws Exception {
		Host host = Game.host();
		VampireEntityEntity v = spawnVampire(host);
		assertEquals(40f, v.m_21223_());
		assertEquals(8, v.m_21230_());
		assertEquals(6.0, v.m_21133_(Attributes.f_22281_));
		assertInstanceOf(VampireEntityRenderer.class, host.client.m_91290_().m_114382_(v));
		// Health is dropped to 10 and must be back at 20 five ticks later.
		v.m_21153_(10f);
		host.tick(5);
		assertEquals(20f, v.m_21223_());
		v.m_146870_();
	}

	@Test
	void onlyAStakeTakesAVampireBelowOneHealth() throws Exception {
		Host host = Game.host();
		VampireEntityEntity v = spawnVampire(host);
		v.m_21557_(true);
		// Three hits of 100, eleven ticks apart, must leave health at least 1 and below 2, since
		// without a stake the mob cannot fall under one.
		for (int i = 0; i < 3; i++) {
			v.m_6469_(host.player.m_269291_().m_269075_(host.player), 100f);
			host.tick(11);
		}
		assertTrue(v.m_21223_() >= 1f && v.m_21223_() < 2f, "" + v.m_21223_());
		host.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(VampireModItems.STAKE.get()));
		// The same 100 damage with a stake in the main hand now kills it. The hand is emptied
		// afterwards so later tests do not hold the stake.
		assertTrue(v.m_6469_(host.player.m_269291_().m_269075_(host.player), 100f));
		assertTrue(v.m_21224_());
		host.player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
	}

	@Test
	void theSyrumMakesThePlayerImmortalAndDeathBecomesAKnockOut() throws Exception {
		Host host = Game.host();
		ServerPlayer p = host.player;
		// The advancement is removed first so this drink grants immortality afresh and prints the
		// ETERNAL line.
		NaturesRejectSystem.revokeAdv(p, "vampire:immortal");
		p.m_21153_(20f);
		assertTrue(drink(host, VampireModItems.IMMORTAL_SYRUM.get()).contains("§5§l✦ ETERNAL ✦"));
		assertTrue(NaturesRejectSystem.hasAdv(p, "vampire:immortal"));
		int from = p.received.size();
		// A 50-damage hit that would kill leaves the player alive at exactly 1 health, and the
		// next message received is the Knocked Out line.
		p.m_6469_(p.m_269291_().m_269264_(), 50f);
		assertFalse(p.m_21224_());
		assertEquals(1f, p.m_21223_());
		assertEquals("§5§l✦ Knocked Out ✦", p.received.get(from).getString());
		// After 300 ticks the last message is the wake line and health is back to at least 12.
		host.tick(300);
		assertEquals("§5✦ You wake. §8Death does not want you. ✧", p.received.get(p.received.size() - 1).getString());
		assertTrue(p.m_21223_() >= 12f);
		NaturesRejectSystem.revokeAdv(p, "vampire:immortal");
		p.m_21153_(20f);
	}

	@Test
	void theSyrumStoresAWitchsMagicAsideUnlessSheIsWorthyOfThePsychicMind() throws Exception {
		Host host = Game.host();
		ServerPlayer p = host.player;
		VampireModVariables.PlayerVariables v = vars(p);
		NaturesRejectSystem.revokeAdv(p, "vampire:immortal");
		NaturesRejectSystem.revokeAdv(p, "vampire:psychic");
		NaturesRejectSystem.grantAdv(p, "vampire:bloodline_knowledge");
		// Level 5 with 800 magic does not earn the psychic mind. The 800 is stored in persistent
		// data, bloodline knowledge is taken away and flagged as lost, and psychic is not granted.
		v.witch_level = 5;
		v.magic_bar = 800;
		drink(host, VampireModItems.IMMORTAL_SYRUM.get());
		assertEquals(800.0, p.getPersistentData().m_128459_(ImmortalSyrumItem.NBT_STORED_MAGIC));
		assertFalse(NaturesRejectSystem.hasAdv(p, "vampire:bloodline_knowledge"));
		assertTrue(p.getPersistentData().m_128471_(ImmortalSyrumItem.NBT_LOST_BLOODLINE));
		assertFalse(NaturesRejectSystem.hasAdv(p, "vampire:psychic"));

		NaturesRejectSystem.revokeAdv(p, "vampire:immortal");
		// Level 10 with 20000 magic earns it: the mind awakens, psychic is granted, and the
		// stored-magic and lost-bloodline keys left by the first drink are gone.
		v.witch_level = 10;
		v.magic_bar = 20000;
		assertTrue(drink(host, VampireModItems.IMMORTAL_SYRUM.get()).contains("§d§l✦ THE MIND AWAKENS ✦"));
		assertTrue(NaturesRejectSystem.hasAdv(p, "vampire:psychic"));
		assertFalse(p.getPersistentData().m_128441_(ImmortalSyrumItem.NBT_STORED_MAGIC));
		assertFalse(p.getPersistentData().m_128441_(ImmortalSyrumItem.NBT_LOST_BLOODLINE));
		NaturesRejectSystem.revokeAdv(p, "vampire:immortal");
		NaturesRejectSystem.revokeAdv(p, "vampire:psychic");
		NaturesRejectSystem.revokeAdv(p, "vampire:immortal_psychic");
		v.witch_level = 0;
		v.magic_bar = 0;
	}

	@Test
	void vervainWardsAHumanAndBurnsAVampire() throws Exception {
		Host host = Game.host();
		ServerPlayer p = host.player;
		MobEffect ward = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("vampire", "compulsion_protection"));
		// The first drink is as a human: survival mode, no ward effect and no vampire_base
		// advancement.
		p.m_143403_(GameType.SURVIVAL);
		p.m_21195_(ward);
		NaturesRejectSystem.revokeAdv(p, "vampire:vampire_base");
		assertTrue(drink(host, VampireModItems.VERVAIN_WATER_BOTTLE.get()).contains("§2The vervain settles in your blood. A vampire's compulsion can't touch you."));
		// The human's ward lasts over 11900 ticks, and the hand is left holding Items.f_42590_.
		assertTrue(p.m_21124_(ward).m_19557_() > 11900);
		assertSame(Items.f_42590_, p.m_21205_().m_41720_());

		p.m_21195_(ward);
		NaturesRejectSystem.grantAdv(p, "vampire:vampire_base");
		host.tick(1);
		VampireModVariables.PlayerVariables v = vars(p);
		// Full blood and 20 health give a known start. Afterwards blood must be at most 65% of max
		// plus 0.5 (for a max of 100, at most 65.5), health must be 16, and the ward must last
		// 6000 ticks or less.
		v.blood = v.max_blood;
		p.m_21153_(20f);
		assertTrue(drink(host, VampireModItems.VERVAIN_WATER_BOTTLE.get()).contains("§2🌿 The vervain scorches your throat — your blood burns away. §8You choke it down."));
		assertTrue(v.blood <= v.max_blood * 0.65 + 0.5, "blood " + v.blood);
		assertEquals(16f, p.m_21223_());
		assertTrue(p.m_21124_(ward).m_19557_() <= 6000);
		// Removes the vampire state, the ward and the damage so later tests see a plain human.
		NaturesRejectSystem.revokeAdv(p, "vampire:vampire_base");
		p.m_21195_(ward);
		p.m_21153_(20f);
	}
}
