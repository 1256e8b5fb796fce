/*
 * Exercises the werewolf race through a Host: lycanthropy is granted and the werewolf tree reset
 * at the start of every test. World time is set to force nights or dawns, abilities are used by
 * command or wheel key, and pack menus and a duel are played through clicks and keys. Checks read
 * chat lines, client-side flags such as wolf form, unlocked skills and counters, and saved NBT.
 * Most tests that change the form, hybrid status or pack undo it in a finally block, so a failed
 * assertion still leaves the player human and packless.
 */
package net.mcreator.vampire;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.UUID;
import net.mcreator.vampire.client.screen.PackDuelScreen;
import net.mcreator.vampire.client.screen.WerewolfCustomizationScreen;
import net.mcreator.vampire.client.screen.WerewolfPackScreen;
import net.mcreator.vampire.client.WolfShiftKeybind;
import net.mcreator.vampire.eventhandlers.RaceInfoSystem;
import net.mcreator.vampire.eventhandlers.RaceScreen;
import net.mcreator.vampire.eventhandlers.WerewolfAbilitySystem;
import net.mcreator.vampire.eventhandlers.WerewolfSkillSystem;
import net.mcreator.vampire.procedures.NaturesRejectSystem;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.Host;

class WerewolfTest {
	/**
	 * Every test starts here, so each begins with lycanthropy granted and no werewolf skills
	 * unlocked. It waits 20 ticks before returning.
	 */
	private static Host werewolf() throws Exception {
		Host host = Game.host();
		NaturesRejectSystem.grantAdv(host.player, "vampire:lycanthropy");
		host.command("/wwskills reset");
		host.tick(20);
		return host;
	}

	// A full-moon night begins (or the next day dawns) and the bones take their three seconds.
	private static void moon(Host host, boolean full) {
		// 13000 is used for the full-moon night and 24000 for the dawn. The 70 ticks are 3.5 s,
		// more than the 60 ticks of the three seconds.
		host.server.m_129783_().m_8615_(full ? 13000 : 24000);
		host.tick(70);
	}

	/**
	 * Grants or revokes vampire_base and hybrid together, then ticks 5 times.
	 */
	private static void hybrid(Host host, boolean grant) {
		for (String adv : new String[] { "vampire:vampire_base", "vampire:hybrid" })
			if (grant)
				NaturesRejectSystem.grantAdv(host.player, adv);
			else
				NaturesRejectSystem.revokeAdv(host.player, adv);
		host.tick(5);
	}

	/**
	 * Returns the text of the newest line; an empty list throws an index error.
	 */
	private static String last(List<Component> sent) {
		return sent.get(sent.size() - 1).getString();
	}

	/**
	 * Unlike the vampire helpers, this matches the whole text exactly and always renders the
	 * screen that is currently open.
	 */
	private static GuiGraphics.DrawnText drawn(Host host, String text) {
		GuiGraphics g = new GuiGraphics();
		host.client.f_91080_.m_88315_(g, 0, 0, 0f);
		return g.drawn.stream().filter(d -> d.text().equals(text)).findFirst().orElseThrow(() -> new AssertionError(text));
	}

	/**
	 * Clicks at the label's exact recorded x and y, with no offset.
	 */
	private static void click(Host host, String text) {
		GuiGraphics.DrawnText d = drawn(host, text);
		host.client.f_91080_.m_6375_(d.x(), d.y(), 0);
	}

	@Test
	void theFullMoonTurnsAWerewolfWhoHamstringsFromTheWheelAndDawnTurnsHimBack() throws Exception {
		Host host = werewolf();
		ServerLevel level = host.server.m_129783_();
		Zombie zombie = new Zombie(EntityType.f_20501_, level);
		zombie.m_6034_(host.player.m_20185_(), host.player.m_20186_(), host.player.m_20189_() + 2);
		level.m_7967_(zombie);
		try {
			assertEquals("§6§lUPPERCUT!", last(host.command("/wability uppercut")));
			// Expected value worked through: 0.4 / 25 = 0.016, 1 - 0.016 = 0.984, 9 × 0.984 =
			// 8.856, and 20 - 8.856 = 11.144, within 1e-3.
			assertEquals(20f - 9f * (1f - 0.4f / 25f), zombie.m_21223_(), 1e-3);
			// A second use straight away reports the 10 seconds still to wait.
			assertEquals("§7Uppercut recharging... §f10s", last(host.command("/wability uppercut")));
			assertEquals("§cYou must be in wolf form to use Hamstring.", last(host.command("/wability hamstring")));
			// After the time is set to 205000, 10 ticks are too few: hamstring reports the bones
			// still shifting. 60 more ticks make both client flags report wolf form.
			level.m_8615_(205000);
			host.tick(10);
			assertEquals("§cYour bones are still shifting...", last(host.command("/wability hamstring")));
			host.tick(60);
			assertTrue(WerewolfAbilitySystem.ClientWerewolfFlag.inWolfForm);
			assertTrue(RaceInfoSystem.Client.wolfForm);
			Screen wheel = Game.wheel(host, "WEREWOLF: WOLF FORM");
			Game.click(wheel, "\u270e");
			Game.click(wheel, "Hamstring");
			host.tick(1);
			wheel.m_7933_(GLFW.GLFW_KEY_1, 0, 0);
			host.tick(1);
			assertEquals("§6You tear at " + zombie.m_5446_().getString() + "'s legs.", last(host.player.received));
			assertTrue(zombie.m_21023_(MobEffects.f_19597_));
		} finally {
			zombie.m_146870_();
			moon(host, false);
		}
		assertFalse(WerewolfAbilitySystem.ClientWerewolfFlag.inWolfForm);
		assertFalse(RaceInfoSystem.Client.wolfForm);
	}

	@Test
	void aWerewolfWhoLeftInWolfFormWakesHumanWhenTheMoonSetWhileAway() throws Exception {
		Host host = werewolf();
		moon(host, true);
		assertTrue(RaceInfoSystem.Client.wolfForm);
		// Logs out in wolf form, moves the time to 24000 while away, and logs back in. 70 ticks
		// later wolf form must be off.
		MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(host.player));
		host.server.m_129783_().m_8615_(24000);
		MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(host.player));
		host.tick(70);
		assertFalse(RaceInfoSystem.Client.wolfForm);
	}

	@Test
	void theShiftKeyTurnsAHybridAtNoonAndRefusesAPlainWerewolf() throws Exception {
		Host host = werewolf();
		// At time 30000 a plain werewolf's shift key is refused. Once hybrid, the same key shifts
		// into wolf form and back, with 65 ticks allowed for each change.
		host.server.m_129783_().m_8615_(30000);
		host.press(WolfShiftKeybind.SHIFT_KEY);
		assertEquals("§cOnly the full moon can change you.", last(host.player.received));
		hybrid(host, true);
		try {
			host.press(WolfShiftKeybind.SHIFT_KEY);
			host.tick(65);
			assertTrue(WerewolfAbilitySystem.ClientWerewolfFlag.inWolfForm);
			host.press(WolfShiftKeybind.SHIFT_KEY);
			host.tick(65);
			assertFalse(WerewolfAbilitySystem.ClientWerewolfFlag.inWolfForm);
		} finally {
			hybrid(host, false);
		}
	}

	@Test
	void aHybridAlphasPackShareSlotOpensTheShareMenuAndTheOtherHybridKeysDoNothing() throws Exception {
		Host host = werewolf();
		hybrid(host, true);
		// Creating the pack makes this hybrid its alpha, which the share slot on key 3 relies on.
		host.command("/wpack create Moon Howlers");
		try {
			int from = host.player.received.size();
			Game.wheel(host, "WEREWOLF: HYBRID").m_7933_(GLFW.GLFW_KEY_1, 0, 0);
			host.tick(1);
			// Key 1 on the hybrid wheel must send no chat at all, so the count of received lines
			// stays at from.
			assertEquals(from, host.player.received.size());
			Game.wheel(host, "WEREWOLF: HYBRID").m_7933_(GLFW.GLFW_KEY_3, 0, 0);
			host.tick(1);
			assertInstanceOf(WerewolfPackScreen.class, host.client.f_91080_);
			drawn(host, "\u00A7d\u00A7l\u2726 PACK SHARE \u2726");
		} finally {
			host.client.m_91152_(null);
			host.command("/wpack leave");
			hybrid(host, false);
		}
	}

	@Test
	void skillTreeNodeUnlockedFromThePanelGrantsItsAbility() throws Exception {
		Host host = werewolf();
		// 50 XP leaves Endure locked. At 400 XP the tree shows level 4 of 25 with 12 points, and
		// unlocking Endure for 4 leaves 12 - 4 = 8.
		host.command("/wwskills setxp 50");
		assertTrue(last(host.command("/wability endure")).startsWith("§8You have not mastered this. §7Unlock §6Endure"));
		host.command("/wwskills setxp 400");
		host.command("/wwskills");
		assertInstanceOf(RaceScreen.class, host.client.f_91080_);
		drawn(host, "Lv. 4/25   Points: §a12§7/12");
		click(host, "Endure");
		click(host, "UNLOCK (4 pts)");
		host.tick(1);
		assertTrue(WerewolfSkillSystem.has(host.player, "c_endure"));
		drawn(host, "Lv. 4/25   Points: §a8§7/12");
		assertEquals("§6You grit your teeth. The pain is just pain.", last(host.command("/wability endure")));
		host.command("/wwskills counter hostile_kills 150");
		// The counter set by command already shows in the client's map, and unlockall then shows
		// all 30 nodes client-side.
		assertEquals(150, WerewolfSkillSystem.Client.counters.get("hostile_kills"));
		host.command("/wwskills unlockall");
		assertEquals(30, WerewolfSkillSystem.Client.unlocked.size());
		host.command("/wwskills reset");
		assertTrue(WerewolfSkillSystem.Client.unlocked.isEmpty());
		host.client.m_91152_(null);
	}

	@Test
	void skillPerksReachTheAbilitiesAndOthersAreRefused() throws Exception {
		Host host = werewolf();
		host.command("/wwskills unlockall");
		moon(host, true);
		try {
			host.command("/wability pack_call");
			// Counts wolves within the player's box grown by 4 for which m_21830_ holds for the
			// player. pack_call must have produced 4, and they are removed straight away.
			List<Wolf> pack = host.player.m_9236_().m_6443_(Wolf.class, host.player.m_20191_().m_82400_(4), w -> w.m_21830_(host.player));
			assertEquals(4, pack.size());
			pack.forEach(Wolf::m_146870_);
			host.command("/wability wolf_sprint");
			// Wolf Sprint was just used, so the second use reports 14 s left.
			assertEquals("§7Wolf Sprint recharging... §f14s", last(host.command("/wability wolf_sprint")));
			NaturesRejectSystem.grantAdv(host.player, "vampire:vampire_base");
			// With vampire_base added on top of lycanthropy, werewolf abilities are refused.
			assertEquals("§cOnly werewolves can use these abilities.", last(host.command("/wability maul")));
		} finally {
			NaturesRejectSystem.revokeAdv(host.player, "vampire:vampire_base");
			moon(host, false);
			host.command("/wwskills reset");
		}
	}

	@Test
	void packFoundedJoinedFromTheMenuAndTakenInTheDuel() throws Exception {
		Host host = werewolf();
		ServerLevel level = host.server.m_129783_();
		// The second player is put in the server's player list and the level, logged in by posting
		// the event, and given lycanthropy.
		ServerPlayer alpha = new ServerPlayer(host.server, level, new GameProfile(UUID.nameUUIDFromBytes("Second".getBytes()), "Second"));
		host.server.m_6846_().m_11314_().add(alpha);
		level.m_7967_(alpha);
		MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(alpha));
		NaturesRejectSystem.grantAdv(alpha, "vampire:lycanthropy");
		try {
			// Commands run through the dispatcher with the second player's own source, so it
			// founds the pack and invites the host, named Player.
			host.server.m_129892_().m_230957_(alpha.m_20203_(), "/wpack create Moon Howlers");
			host.server.m_129892_().m_230957_(alpha.m_20203_(), "/wpack invite Player");
			host.command("/wpack");
			assertInstanceOf(WerewolfPackScreen.class, host.client.f_91080_);
			drawn(host, "§eSecond §7invites you to §eMoon Howlers");
			click(host, "Accept");
			host.tick(1);
			drawn(host, "§eMoon Howlers §8• §7alpha §6Second");
			click(host, "Challenge Alpha");
			host.tick(1);
			assertInstanceOf(PackDuelScreen.class, host.client.f_91080_);
			host.tick(61);
			// Alternates A and D, one every 2 ticks, for up to 40 presses, stopping as soon as the
			// duel screen has closed.
			for (int i = 0; i < 40 && host.client.f_91080_ instanceof PackDuelScreen; i++) {
				host.client.f_91080_.m_7933_(i % 2 == 0 ? GLFW.GLFW_KEY_A : GLFW.GLFW_KEY_D, 0, 0);
				host.tick(2);
			}
			drawn(host, "§6YOU WIN");
			assertEquals("§6[Pack] §7§6♛ Player", host.command("/wpack status").get(1).getString());
			// Reads the stored "vampire_werewolf_packs" data and writes it into a fresh tag. The
			// first compound (tag type 10) in "Packs" must keep the pack's name and now record the
			// host as Alpha.
			CompoundTag saved = level.m_8895_().m_164861_(t -> null, () -> null, "vampire_werewolf_packs").m_7176_(new CompoundTag());
			CompoundTag pack = saved.m_128437_("Packs", 10).m_128728_(0);
			assertEquals("Moon Howlers", pack.m_128461_("Name"));
			assertEquals(host.player.m_20148_(), pack.m_128342_("Alpha"));
			host.tick(60);
			// 60 ticks after the result, no screen is open any more.
			assertEquals(null, host.client.f_91080_);
		} finally {
			// Both players leave the pack, and the second one is logged out and removed even if
			// the test failed.
			host.command("/wpack leave");
			host.server.m_129892_().m_230957_(alpha.m_20203_(), "/wpack leave");
			MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(alpha));
			host.server.m_6846_().m_11314_().remove(alpha);
			alpha.m_146870_();
		}
	}

	@Test
	void wolfFormLookChosenOnTheScreenIsKeptAndSynced() throws Exception {
		Host host = werewolf();
		// open(4) goes straight to the page that OPEN CUSTOMISATION is clicked on.
		RaceScreen.open(4);
		click(host, "OPEN CUSTOMISATION");
		assertInstanceOf(WerewolfCustomizationScreen.class, host.client.f_91080_);
		// One click each on Variant and Size gives brownwolf and large. These are saved on the
		// server data and, after a tick, copied to the client player's data, and a new
		// customisation screen reads them back.
		click(host, "Variant");
		click(host, "Size");
		click(host, "SAVE CHANGES");
		host.tick(1);
		assertEquals("brownwolf", host.player.getPersistentData().m_128461_("vampire:wolfVariant"));
		assertEquals("large", host.player.getPersistentData().m_128461_("vampire:wolfSize"));
		assertEquals("brownwolf", host.client.f_91074_.getPersistentData().m_128461_("vampire:wolfVariant"));
		host.client.m_91152_(new WerewolfCustomizationScreen());
		drawn(host, "Brown | Default eyes | Large");
		host.client.m_91152_(null);
	}
}
