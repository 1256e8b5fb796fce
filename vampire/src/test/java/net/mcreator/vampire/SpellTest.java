/*
 * Tests witch spellcasting through the spell wheel, spoken phrases and grimoires, on a host made a
 * siphoner with every witch skill and a magic bar of 1000. Wheels are driven by clicks on drawn
 * labels, scrolling and key presses. Results are checked in drawn text, received messages, the
 * held item and entity state.
 */
package net.mcreator.vampire;

import static net.mcreator.vampire.Game.click;
import static net.mcreator.vampire.Game.drawn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.mcreator.vampire.client.AncestralGrimoireScreen;
import net.mcreator.vampire.client.DarkGrimoireScreen;
import net.mcreator.vampire.client.GrimoireScreen;
import net.mcreator.vampire.eventhandlers.SpellWheelKeybind;
import net.mcreator.vampire.eventhandlers.SpellWheelScreen;
import net.mcreator.vampire.init.VampireModItems;
import net.mcreator.vampire.network.VampireModVariables;
import net.mcreator.vampire.procedures.NaturesRejectSystem;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.Host;

class SpellTest {
	// A witch with every skill and a full magic bar.
	static Host witch() throws Exception {
		Host host = Game.host();
		NaturesRejectSystem.grantAdv(host.player, "vampire:siphoner");
		host.command("/witchskills unlockall");
		// The variables are read straight from the capability, and both bar fields get 1000 in one
		// assignment.
		VampireModVariables.PlayerVariables vars = host.player.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		vars.magic_bar = vars.magic_bar_max = 1000;
		host.client.m_91152_(null);
		return host;
	}

	/**
	 * Spawns a zombie in the player's level, offset 4 on the third coordinate from the player.
	 */
	static LivingEntity zombieAhead(Host host) {
		LivingEntity zombie = EntityType.f_20501_.m_20615_(host.player.m_9236_());
		zombie.m_6034_(host.player.m_20185_(), host.player.m_20186_(), host.player.m_20189_() + 4);
		host.player.m_9236_().m_7967_(zombie);
		return zombie;
	}

	/**
	 * Plain strings of the messages received after index from.
	 */
	static List<String> sent(Host host, int from) {
		return host.player.received.subList(from, host.player.received.size()).stream().map(Component::getString).toList();
	}

	@Test
	void theCommaKeyOpensTheWheelWhereABoundSpellIsCastAndPagesAreAdded() throws Exception {
		Host host = witch();
		host.tick(200);
		LivingEntity zombie = zombieAhead(host);
		host.press(SpellWheelKeybind.OPEN_WHEEL);
		SpellWheelScreen wheel = assertInstanceOf(SpellWheelScreen.class, host.client.f_91080_);
		// The pencil entry switches the wheel to binding, and choosing Incendia binds it to slot
		// 1; one tick later the wheel draws "[1] Incendia".
		click(wheel, "\u270e");
		click(wheel, "Incendia");
		host.tick(1);
		assertTrue(drawn(wheel).contains("[1] Incendia"));
		int from = host.player.received.size();
		// Key 1 casts the bound spell and closes the wheel; the spell line is the second message
		// sent, and the zombie must burn and fall below 20 health.
		wheel.m_7933_(GLFW.GLFW_KEY_1, 0, 0);
		assertNull(host.client.f_91080_);
		assertEquals("§c\uD83D\uDD25 Incendia – the flames find their mark! ✧", sent(host, from).get(1));
		assertTrue(zombie.m_6060_() && zombie.m_21223_() < 20);

		host.press(SpellWheelKeybind.OPEN_WHEEL);
		wheel = assertInstanceOf(SpellWheelScreen.class, host.client.f_91080_);
		// The gear entry opens settings; three scroll steps down reach "+ New custom page", and
		// after escape up to 8 left presses look for the page named CUSTOM 1.
		click(wheel, "\u2699");
		for (int i = 0; i < 3; i++)
			wheel.m_6050_(0, 0, -1);
		click(wheel, "+ New custom page");
		wheel.m_7933_(GLFW.GLFW_KEY_ESCAPE, 0, 0);
		for (int i = 0; i < 8 && !drawn(wheel).contains("CUSTOM 1"); i++)
			wheel.m_7933_(GLFW.GLFW_KEY_LEFT, 0, 0);
		assertTrue(drawn(wheel).contains("CUSTOM 1"));
	}

	@Test
	void spokenSpellsReachTheirCasters() throws Exception {
		Host host = witch();
		host.tick(400);
		zombieAhead(host);
		// Each pair is a spoken phrase and the line expected as its second reply.
		String[][] spells = { { "incendia", "§c\uD83D\uDD25 Incendia – the flames find their mark! ✧" },
				{ "incendia movere", "§6\uD83D\uDD25 Incendia Movere – steer the flames with your gaze; run to leave a trail of fire! ✧" },
				{ "celeritas", "§b\uD83D\uDCA8 Celeritas – the wind carries you! ✧" },
				{ "percussio", "§6⚔ Percussio – your next §e3 §6melee hits release kinetic shockwaves! ✧" },
				{ "aegis", "§a\uD83D\uDEE1 Aegis – 4 warding orbs circle you! ✧" },
				{ "umbra", "§8\uD83C\uDF11 Umbra – shadows wrap you and a false self stands where you were. §7(Crouch to shrink detection; sprinting widens it.) ✧" },
				{ "telekinesis", "§d\uD83E\uDDE0 Telekinesis – your mind closes around entity.minecraft.zombie§d. §7(Left-click: hurl · Recast: release · Crouch/Sprint: pull/push) ✧" } };
		for (String[] spell : spells)
			assertEquals(spell[1], host.chat(spell[0]).get(1).getString(), spell[0]);
		// Telekinesis is spoken again before the three-spell phrase, which is refused at the limit
		// of 2; plain chat passes through as "<Player> hello there".
		host.chat("telekinesis");
		assertEquals("§7You can weave only 2 spells at once. ✧", host.chat("aegis umbra celeritas").get(0).getString());
		assertEquals("<Player> hello there", host.chat("hello there").get(0).getString());
	}

	@Test
	void theTribridCastsTheBloodSwordFromTheWheel() throws Exception {
		Host host = witch();
		for (String adv : new String[] { "vampire_base", "lycanthropy", "bloodline_knowledge", "natures_reject" })
			NaturesRejectSystem.grantAdv(host.player, "vampire:" + adv);
		// The main hand is emptied, and the four traits make the wheel offer TRIBRID MAGIC;
		// casting the bound Blood Sword puts the sword in hand and the Tribrid advancement on the
		// player.
		host.player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
		Screen wheel = Game.wheel(host, "TRIBRID MAGIC");
		click(wheel, "\u270e");
		click(wheel, "Blood Sword");
		host.tick(1);
		wheel.m_7933_(GLFW.GLFW_KEY_1, 0, 0);
		host.tick(1);
		assertEquals(VampireModItems.BLOOD_SWORD.get(), host.player.m_21205_().m_41720_());
		assertTrue(NaturesRejectSystem.hasAdv(host.player, "vampire:tribrid"));
		// Binding one slot of the first-run vampire loadout keeps the other slots' abilities.
		wheel = Game.wheel(host, "VAMPIRE ABILITIES");
		List<String> shown = drawn(wheel);
		click(wheel, "\u270e");
		click(wheel, "Super Punch");
		host.tick(1);
		assertEquals(shown, drawn(wheel));
	}

	@Test
	void theWheelsCycleEntrySwitchesTheMagicTypeAsTypingItDoes() throws Exception {
		Host host = witch();
		Screen wheel = Game.wheel(host, "DARK MAGIC");
		click(wheel, "\u270e");
		// Casting the bound cycle entry sends exactly one message, in the same form "cycle
		// traditional" produces when typed.
		click(wheel, "Cycle: Dark Magic");
		host.tick(1);
		int from = host.player.received.size();
		wheel.m_7933_(GLFW.GLFW_KEY_1, 0, 0);
		host.tick(1);
		assertEquals(List.of("§d✦ Cycle: §5dark ✧"), sent(host, from));
		assertEquals("§d✦ Cycle: §5traditional ✧", host.chat("cycle traditional").get(0).getString());
	}

	@Test
	void grimoiresOpenTheirScreensAndAFoundSpellIsCastByClickingIt() throws Exception {
		Host host = witch();
		// books and screens are parallel arrays: using each book from the main hand must open its
		// matching screen class.
		Item[] books = { VampireModItems.GRIMOIRE.get(), VampireModItems.DARK_GRIMOIRE.get(), VampireModItems.ANSCESTRAL_GRIMOIRE.get() };
		Class<?>[] screens = { GrimoireScreen.class, DarkGrimoireScreen.class, AncestralGrimoireScreen.class };
		for (int i = 0; i < books.length; i++) {
			host.client.m_91152_(null);
			host.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(books[i]));
			host.useItem(InteractionHand.MAIN_HAND);
			assertInstanceOf(screens[i], host.client.f_91080_);
		}
		host.client.m_91152_(null);
		host.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(books[0]));
		host.useItem(InteractionHand.MAIN_HAND);
		Screen grimoire = host.client.f_91080_;
		// Typing "silen" one character at a time into the search field must bring "silence" into
		// view; clicking it casts, closes the screen, leaves no container open and sends one
		// message.
		click(grimoire, "Search spells");
		for (char c : "silen".toCharArray())
			grimoire.m_5534_(c, 0);
		assertTrue(drawn(grimoire).contains("silence"));
		int from = host.player.received.size();
		click(grimoire, "silence");
		assertNull(host.client.f_91080_);
		assertNull(host.player.f_36096_);
		assertEquals(List.of("§5\uD83D\uDD07 Silence – 0 silenced. ✧"), sent(host, from));
	}
}
