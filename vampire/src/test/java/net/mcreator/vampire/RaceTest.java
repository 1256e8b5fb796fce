/*
 * Exercises the race screen, race XP, the birth-trait roll and the single-Tribrid rule on a host
 * player whose traits born resets at the start of every test. Input goes in as a player would give
 * it: key presses, clicks at screen coordinates, chat commands and item use. Results are read back
 * from drawn text, received messages and advancements. The Tribrid tests work on a claim kept in
 * the level's saved data, so they run /tribrid clear before their steps.
 */
package net.mcreator.vampire;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;
import net.mcreator.vampire.client.TraitRollScreen;
import net.mcreator.vampire.eventhandlers.RaceInfoSystem;
import net.mcreator.vampire.eventhandlers.RaceScreen;
import net.mcreator.vampire.init.VampireModItems;
import net.mcreator.vampire.network.TraitRollResultPacket;
import net.mcreator.vampire.procedures.NaturesRejectSystem;
import net.mcreator.vampire.procedures.TribridLimit;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.Test;
import standin.Host;

class RaceTest {
	/**
	 * Every trait advancement id without the "vampire:" prefix; born revokes all of them, so a
	 * test starts from a mortal and then holds only the traits it names.
	 */
	private static final String[] TRAITS = {"vampire_base", "original_vampire", "lycanthropy", "hybrid", "bloodline_knowledge", "natures_reject", "siphoner",
			"psychic", "immortal", "immortal_psychic", "tribrid", "doppleganger", "twin", "traveler"};

	private static Host born(String... advancements) throws Exception {
		Host host = Game.host();
		host.client.m_91152_(null);
		for (String t : TRAITS)
			NaturesRejectSystem.revokeAdv(host.player, "vampire:" + t);
		for (String t : advancements)
			NaturesRejectSystem.grantAdv(host.player, "vampire:" + t);
		return host;
	}

	/**
	 * Renders the screen once into a fresh GuiGraphics with mouse position and partial tick at
	 * zero, and returns every recorded text string in draw order.
	 */
	private static List<String> draw(Screen screen) {
		GuiGraphics g = new GuiGraphics();
		screen.m_88315_(g, 0, 0, 0f);
		return g.drawn.stream().map(GuiGraphics.DrawnText::text).toList();
	}

	/**
	 * Joins the lines' plain strings with newlines, so one contains, startsWith or endsWith check
	 * can cover a whole multi-line reply.
	 */
	private static String text(List<Component> lines) {
		return String.join("\n", lines.stream().map(Component::getString).toList());
	}

	@Test
	void raceCommandsAndTheKKeyShowTheServersRaceOnItsTabs() throws Exception {
		Host host = born();
		host.press(RaceScreen.OPEN_KEY);
		Screen screen = host.client.f_91080_;
		assertInstanceOf(RaceScreen.class, screen);
		// With no trait granted, the overview names the race as mortal.
		assertTrue(draw(screen).contains("\u00A7lMORTAL"));
		NaturesRejectSystem.grantAdv(host.player, "vampire:vampire_base");
		// The screen stays open while 41 ticks pass and must redraw the vampire race the server
		// now reports without being reopened.
		host.tick(41);
		List<String> overview = draw(screen);
		assertTrue(overview.contains("\u00A7lVAMPIRE"), "the open screen follows the server: " + overview);
		assertTrue(overview.contains("Vampire") && overview.contains(RaceInfoSystem.getRaceXp(host.player) + " XP"), overview.toString());
		// The click at x 353 (63 + 5 × 58) on row 46 must select the tab that draws the vampire
		// tree, and the next at x 411 (63 + 6 × 58) the HUD settings tab.
		screen.m_6375_(63 + 5 * 58, 46, 0);
		assertTrue(draw(screen).contains("VAMPIRE"), "skill tree tab shows the vampire tree");
		screen.m_6375_(63 + 6 * 58, 46, 0);
		assertTrue(draw(screen).contains("HUD SETTINGS"));
		host.client.m_91152_(null);
		int xp = RaceInfoSystem.getRaceXp(host.player);
		// The reply is clamped at 3200: 3180 XP plus 50 would read 3200, not 3230.
		assertEquals("\u00A76Race XP: \u00A7f" + Math.min(3200, xp + 50), text(host.command("/race addxp 50")));
		// The bare /race command opens the same screen, with the client's race cache already at
		// VAMPIRE.
		host.command("/race");
		assertInstanceOf(RaceScreen.class, host.client.f_91080_);
		assertEquals(RaceInfoSystem.Race.VAMPIRE, RaceInfoSystem.Client.race);
	}

	@Test
	void raceXpGrowsOnlyForARaceAndStaysInItsBounds() throws Exception {
		Host host = born();
		// The stored race XP key is removed, so 200 ticks as a mortal must leave the value at 0.
		host.player.getPersistentData().m_128473_("vampire:race_xp");
		host.tick(200);
		assertEquals(0, RaceInfoSystem.getRaceXp(host.player));
		// With a race, 200 ticks add exactly 1 XP; a request for 0 fails argument parsing at the
		// lower bound of 1, and 5000 is capped at 3200.
		born("bloodline_knowledge").tick(200);
		assertEquals(1, RaceInfoSystem.getRaceXp(host.player));
		assertTrue(text(host.command("/race addxp 0")).contains("Integer must not be less than 1"));
		host.command("/race addxp 5000");
		assertEquals(3200, RaceInfoSystem.getRaceXp(host.player));
	}

	@Test
	void theBookOfFatesRollsAtLoginAndGrantsWhatItTells() throws Exception {
		Host host = born();
		// Removing the rolled flag lets the login event open the roll screen again after one tick.
		host.player.getPersistentData().m_128473_("vampire:birthTraitRolled");
		MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(host.player));
		host.tick(1);
		Screen book = host.client.f_91080_;
		assertInstanceOf(TraitRollScreen.class, book);
		draw(book);
		int from = host.player.received.size();
		// The click at (240, 250) must hit the "Roll Your Fate" button and be reported as handled.
		assertTrue(book.m_6375_(240, 250, 0), "Roll Your Fate");
		// Drawing is what moves the screen on; the result messages are only expected after these
		// 330 frames.
		for (int frame = 0; frame < 330; frame++)
			draw(book);
		String told = text(host.player.received.subList(from, host.player.received.size()));
		assertTrue(told.startsWith("\u00A76\u2726 The Book of Fates \u2726"), told);
		// ids and names are parallel arrays: for each trait, holding its advancement must match
		// whether the roll named it, and "born with nothing" must appear exactly when none is
		// held.
		String[] ids = {"natures_reject", "doppleganger", "lycanthropy", "twin", "siphoner", "bloodline_knowledge", "traveler", "psychic"};
		String[] names = {"Nature's Reject", "Doppleganger", "Lycanthropy", "Twin", "Siphoner", "Bloodline Knowledge", "Traveler", "Psychic"};
		boolean any = false;
		for (int i = 0; i < ids.length; i++) {
			boolean has = NaturesRejectSystem.hasAdv(host.player, "vampire:" + ids[i]);
			assertEquals(told.contains("Your birth trait: \u00A7f" + names[i]), has, ids[i]);
			any |= has;
		}
		assertEquals(!any, told.contains("You were born with nothing"));
		assertTrue(draw(book).contains("The fates have spoken."));
		// A second click on the same spot closes the finished book.
		book.m_6375_(240, 250, 0);
		assertNull(host.client.f_91080_);
		from = host.player.received.size();
		// Sending another result after the roll has been made must add no messages at all.
		TraitRollResultPacket.sendToServer();
		assertEquals(from, host.player.received.size(), "a second result does not roll again");
	}

	@Test
	void theRerollItemRollsAgainAndIsUsedUp() throws Exception {
		Host host = born("natures_reject");
		// Two reroll items are held; one use must roll, name the result, and leave a stack of 1.
		host.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(VampireModItems.REROLL_ITEM.get(), 2));
		int from = host.player.received.size();
		host.useItem(InteractionHand.MAIN_HAND);
		String told = text(host.player.received.subList(from, host.player.received.size()));
		assertTrue(told.startsWith("\u00A76\u2726 The Book of Fates \u2726"), told);
		assertEquals(told.contains("Nature's Reject"), NaturesRejectSystem.hasAdv(host.player, "vampire:natures_reject"));
		assertEquals(1, host.player.m_21205_().m_41613_());
	}

	@Test
	void tribridCommandsAndTheTickRuleKeepOneHolder() throws Exception {
		Host host = born();
		host.command("/tribrid clear");
		assertEquals("onlyOneTribrid: ON | Tribrid: nobody", text(host.command("/tribrid status")));
		// A mortal cannot be named Tribrid; after the four traits and 20 ticks the player is
		// listed as holder without the set command.
		assertTrue(text(host.command("/tribrid set Player")).startsWith("Player doesn't qualify."));
		born("vampire_base", "lycanthropy", "bloodline_knowledge", "natures_reject").tick(20);
		assertEquals("onlyOneTribrid: ON | Tribrid: Player (online)", text(host.command("/tribrid status")));
		assertTrue(text(host.command("/tribrid set Player")).endsWith("Player is now the Tribrid."));
		assertTrue(NaturesRejectSystem.hasAdv(host.player, "vampire:tribrid"));
		// Losing lycanthropy does not drop the mantle at once: it survives 80 ticks, and the next
		// 20 remove it with a message and free the claim.
		NaturesRejectSystem.revokeAdv(host.player, "vampire:lycanthropy");
		host.tick(80);
		assertTrue(NaturesRejectSystem.hasAdv(host.player, "vampire:tribrid"), "kept through four failed checks");
		int from = host.player.received.size();
		host.tick(20);
		assertFalse(NaturesRejectSystem.hasAdv(host.player, "vampire:tribrid"));
		assertTrue(text(host.player.received.subList(from, host.player.received.size())).contains("The Tribrid mantle has been lost."));
		assertEquals("onlyOneTribrid: ON | Tribrid: nobody", text(host.command("/tribrid status")));
	}

	@Test
	void anotherHoldersMantleSlipsFromThePlayer() throws Exception {
		Host host = born("vampire_base", "lycanthropy", "bloodline_knowledge", "natures_reject", "tribrid");
		host.command("/tribrid clear");
		// Loads the claim kept in the level's saved data under "vampire_tribrid_claim" and gives
		// it to a random other id named Hope, so the qualifying player has a rival holder.
		TribridLimit.ClaimData claim = host.server.m_129783_().m_8895_().m_164861_(TribridLimit.ClaimData::load, TribridLimit.ClaimData::new, "vampire_tribrid_claim");
		claim.claim(UUID.randomUUID(), "Hope");
		int from = host.player.received.size();
		// Within 20 ticks the player's Tribrid advancement is removed and the message names Hope
		// as the one Tribrid.
		host.tick(20);
		assertFalse(NaturesRejectSystem.hasAdv(host.player, "vampire:tribrid"));
		assertTrue(text(host.player.received.subList(from, host.player.received.size())).contains("Only one Tribrid can exist, and it is \u00A75Hope"));
		// Clears the foreign claim so it does not stay in the level's saved data.
		host.command("/tribrid clear");
	}
}
