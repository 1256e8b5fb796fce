/*
 * Drives the vampire race end to end through a Host that runs a server player and a client
 * together. Each test sets the state it needs itself, such as advancements, skills, XP and the
 * open screen, and then issues commands, ticks the world, presses keys or clicks on screens. It
 * then checks the player variables, the persistent NBT, the chat lines the player received, and
 * what screens or renderers drew. Screen controls are found by rendering the screen into a
 * recording GuiGraphics and locating the drawn label text.
 */
package net.mcreator.vampire;

import static net.mcreator.vampire.Game.vars;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.mcreator.vampire.client.BloodHudOverlay;
import net.mcreator.vampire.client.FeedKeybind;
import net.mcreator.vampire.client.screen.WerewolfCustomizationScreen;
import net.mcreator.vampire.eventhandlers.RaceScreen;
import net.mcreator.vampire.eventhandlers.SpellWheelKeybind;
import net.mcreator.vampire.eventhandlers.VampireAbilitySystem;
import net.mcreator.vampire.eventhandlers.VampireSkillData;
import net.mcreator.vampire.eventhandlers.VampireSkillSystem;
import net.mcreator.vampire.init.VampireModItems;
import net.mcreator.vampire.network.VampireModVariables;
import net.mcreator.vampire.procedures.BloodSystem;
import net.mcreator.vampire.procedures.NaturesRejectSystem;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.Host;

class VampireTest {
	/**
	 * Grants the base vampire advancement and makes the original-vampire advancement match the
	 * flag. Passing false therefore also revokes an original status left by an earlier test.
	 */
	private static void becomeVampire(Host host, boolean original) {
		NaturesRejectSystem.grantAdv(host.player, "vampire:vampire_base");
		if (original)
			NaturesRejectSystem.grantAdv(host.player, "vampire:original_vampire");
		else
			NaturesRejectSystem.revokeAdv(host.player, "vampire:original_vampire");
		host.player.m_21153_(host.player.m_21233_());
	}

	/**
	 * Spawns a villager in the player's level at the player's x and y, 2 blocks further along z.
	 * The tests that use it pass it to m_146870_ when they finish.
	 */
	private static Villager villagerAhead(Host host) {
		Villager v = EntityType.f_20492_.m_20615_(host.player.m_9236_());
		v.m_6034_(host.player.m_20185_(), host.player.m_20186_(), host.player.m_20189_() + 2);
		host.player.m_9236_().m_7967_(v);
		return v;
	}

	/**
	 * Passes a fresh GuiGraphics to m_88315_ and returns the text entries recorded on it. Nothing
	 * is cached, so each call reflects the screen's current state.
	 */
	private static List<GuiGraphics.DrawnText> render(Screen s) {
		GuiGraphics g = new GuiGraphics();
		s.m_88315_(g, 0, 0, 0f);
		return g.drawn;
	}

	/**
	 * Matches by substring and takes the first hit, so a label that also occurs inside a longer
	 * string drawn earlier resolves to that string. Fails the test with "<label> not drawn" when
	 * nothing matches.
	 */
	private static GuiGraphics.DrawnText drawn(Screen s, String label) {
		return render(s).stream().filter(t -> t.text().contains(label)).findFirst().orElseThrow(() -> new AssertionError(label + " not drawn"));
	}

	/**
	 * The position is found anew by rendering, so the click follows the current layout; it lands
	 * one unit right of and below the label's recorded x and y.
	 */
	private static void click(Screen s, String label) {
		GuiGraphics.DrawnText d = drawn(s, label);
		s.m_6375_(d.x() + 1, d.y() + 1, 0);
	}

	/**
	 * Compares against getString of each line, so any colour codes inside the expected text must
	 * be written out verbatim.
	 */
	private static boolean said(List<Component> lines, String text) {
		return lines.stream().anyMatch(c -> c.getString().contains(text));
	}

	@Test
	void bloodDrainsWithTicksReachesTheHudAndDesiccatesWhenLongBloodless() throws Exception {
		Host host = Game.host();
		ServerPlayer p = host.player;
		becomeVampire(host, false);
		host.command("/vskills reset");
		host.tick(201); // past the window of recent hits, which drain faster
		// The expected reply includes the colour codes the command sends; 1000 XP reads as level
		// 5.
		assertEquals("§4Vampire XP set to 1000 §8(level 5)", host.command("/vampirexp set 1000").get(0).getString());
		VampireModVariables.PlayerVariables v = vars(p);
		v.blood = 100;
		host.tick(20);
		// After 20 ticks blood went from 100 to 99.95, a drain of 0.05 over that second. max_blood
		// is 300 at this XP, and the HUD must already show both server values.
		assertEquals(300, v.max_blood);
		assertEquals(99.95, v.blood, 1e-9);
		assertEquals(v.blood, BloodHudOverlay.hudBlood(), 1e-9);
		assertEquals(300, BloodHudOverlay.hudMaxBlood(), 1e-9);
		// The add reply is the second line, and its total is 1000 + 100 = 1100, still level 5.
		assertEquals("§4Vampire XP is now 1100 §8(level 5)", host.command("/vampirexp add 100").get(1).getString());

		v.blood = 0;
		// Starting the bloodless counter at 5999 means a single tick at zero blood is enough to
		// set NBT_DESICCATED.
		p.getPersistentData().m_128405_(BloodSystem.NBT_BLOODLESS_TICKS, 5999);
		// Marks where this test's chat begins, so the check below ignores lines sent earlier.
		int from = p.received.size();
		host.tick(1);
		assertTrue(p.getPersistentData().m_128471_(BloodSystem.NBT_DESICCATED));
		// Adding any blood clears the flag on the next tick, and the chat since from must hold
		// both the warning and the fade message.
		BloodSystem.addBlood(p, 10);
		host.tick(1);
		assertFalse(p.getPersistentData().m_128471_(BloodSystem.NBT_DESICCATED));
		List<Component> said = p.received.subList(from, p.received.size());
		assertTrue(said(said, "You are desiccating") && said(said, "The desiccation fades."), said.toString());
	}

	@Test
	void aMortalWhoDiesWithVampireBloodWakesInLimboAndTurnsOnFeeding() throws Exception {
		Host host = Game.host();
		ServerPlayer p = host.player;
		// Starts from a mortal by revoking both vampire advancements, then drinks vampire blood
		// and waits 40 ticks until blood_consumed_time is set.
		NaturesRejectSystem.revokeAdv(p, "vampire:vampire_base");
		NaturesRejectSystem.revokeAdv(p, "vampire:original_vampire");
		p.m_21153_(p.m_21233_());
		p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(VampireModItems.VAMPIRE_BLOOD.get()));
		host.useItem(InteractionHand.MAIN_HAND);
		host.tick(40);
		assertTrue(vars(p).blood_consumed_time >= 0);

		// This 100-point hit is the death the test name refers to. Afterwards m_6084_ still
		// reports true and in_limbo is set.
		p.m_6469_(p.m_269291_().m_269264_(), 100f);
		assertTrue(p.m_6084_());
		assertTrue(vars(p).in_limbo);

		Villager prey = villagerAhead(host);
		int from = p.received.size();
		// The feed key is held for 11 ticks and then released. Feeding on the villager completes
		// the turning: vampire status, limbo cleared, blood at exactly 50, and the completion
		// message.
		FeedKeybind.FEED_KEY.m_7249_(true);
		host.tick(11);
		FeedKeybind.FEED_KEY.m_7249_(false);
		host.tick(1);
		assertTrue(BloodSystem.isVampire(p));
		assertFalse(vars(p).in_limbo);
		assertEquals(50, vars(p).blood);
		assertEquals(18.5f, prey.m_21223_());
		assertTrue(said(p.received.subList(from, p.received.size()), "THE TRANSFORMATION IS COMPLETE"));
		prey.m_146870_();
	}

	@Test
	void theSpellWheelCastsSuperPunchAndHeartVisionHearsTheVillager() throws Exception {
		Host host = Game.host();
		ServerPlayer p = host.player;
		becomeVampire(host, false);
		host.command("/vskills reset");
		// Because becomeVampire got false, the status must show abilities usable and original
		// strength false.
		assertTrue(said(host.command("/vability status"), "Can use vampire abilities: §aYES §7| Original strength: §ffalse"));
		Villager v = villagerAhead(host);

		// Calling m_91152_ with null first means that f_91080_, read after the key press, is the
		// screen the press opened.
		host.client.m_91152_(null);
		host.press(SpellWheelKeybind.OPEN_WHEEL);
		Screen wheel = host.client.f_91080_;
		// Pages right at most 12 times until the exact text "[1] Super Punch" is drawn. If it
		// never appears, the loop still ends, and pressing 1 then fails the "Super Punch ready"
		// check.
		for (int i = 0; i < 12 && render(wheel).stream().noneMatch(t -> t.text().equals("[1] Super Punch")); i++)
			wheel.m_7933_(GLFW.GLFW_KEY_RIGHT, 0, 0);
		int from = p.received.size();
		// Key 1 casts the slot-1 spell, closes the wheel and readies Super Punch, which the next
		// attack spends.
		wheel.m_7933_(GLFW.GLFW_KEY_1, 0, 0);
		assertNull(host.client.f_91080_);
		assertTrue(said(p.received.subList(from, p.received.size()), "Super Punch ready"));
		host.attack(v);
		assertEquals(11f, v.m_21223_()); // 1 for the fist and 8 for the punch

		// The sense command counts the one villager, and one tick later the client's id array
		// holds exactly that villager's m_19879_ value.
		assertTrue(said(host.command("/vability senses"), "You hear §f1 §5heartbeat nearby."));
		host.tick(1);
		assertEquals(List.of(v.m_19879_()), java.util.Arrays.stream(VampireAbilitySystem.ClientSensesData.ids).boxed().toList());
		v.m_146870_();
	}

	@Test
	void aCompelledVampireStakesHimselfOnlyWithHisOwnWood() throws Exception {
		Host host = Game.host();
		ServerPlayer p = host.player;
		becomeVampire(host, true);
		host.command("/vskills unlockall");
		// Adds a second player 3 blocks along z, put both in the server's player list and in the
		// level, and made an original vampire carrying a plain stake.
		ServerPlayer victim = new ServerPlayer(host.server, p.m_284548_(), new GameProfile(UUID.nameUUIDFromBytes("Victim".getBytes()), "Victim"));
		host.server.m_6846_().m_11314_().add(victim);
		p.m_284548_().m_7967_(victim);
		victim.m_6034_(p.m_20185_(), p.m_20186_(), p.m_20189_() + 3);
		NaturesRejectSystem.grantAdv(victim, "vampire:vampire_base");
		NaturesRejectSystem.grantAdv(victim, "vampire:original_vampire");
		victim.m_150109_().m_36054_(new ItemStack(VampireModItems.STAKE.get()));

		assertTrue(said(host.command("/vability compulsion"), "Victim is compelled"));
		// With only the plain stake, the compelled original refuses the order and stays alive.
		assertTrue(said(host.chat("stake yourself"), "the wood they carry can't end them"));
		assertTrue(victim.m_6084_());

		// Once a white oak stake is added, the same order succeeds after compulsion is cast again.
		victim.m_150109_().m_36054_(new ItemStack(VampireModItems.WHITE_OAK_STAKE.get()));
		host.tick(200); // compulsion cooldown
		host.command("/vability compulsion");
		assertTrue(said(host.chat("stake yourself"), "Victim drives a stake through their own heart."));
		assertFalse(victim.m_6084_());
		// Undoes the additions to the server list and the level made above.
		host.server.m_6846_().m_11314_().remove(victim);
		victim.m_146870_();
	}

	@Test
	void theSkillPanelUnlocksANodeAndTheAdminCommandsSetTheTree() throws Exception {
		Host host = Game.host();
		ServerPlayer p = host.player;
		becomeVampire(host, false);
		host.command("/vskills reset");
		// At 100 XP, unlocking Eye Gouge costs 2 and leaves 3, so 5 points are available.
		host.command("/vampirexp set 100");
		host.tick(20);

		host.command("/vskills");
		Screen tree = host.client.f_91080_;
		assertInstanceOf(RaceScreen.class, tree);
		// Selecting the node first is what brings up the UNLOCK button with its cost. The unlock
		// message is the first line received after from.
		click(tree, "Gouge");
		int from = p.received.size();
		click(tree, "UNLOCK (2 pts)");
		assertEquals("§4✦ Vampire skill unlocked: §cEye Gouge §8(-2 pts, 3 left) ✧", p.received.get(from).getString());
		assertEquals(Set.of("m_gouge"), VampireSkillSystem.getUnlocked(p));

		// Only known counter keys are accepted: blood_drunk takes 50, while "blood" is answered
		// with "Unknown counter."
		host.command("/vskills counter blood_drunk 50");
		assertEquals(50, VampireSkillSystem.getCounters(p).get("blood_drunk"));
		assertTrue(said(host.command("/vskills counter blood 5"), "Unknown counter."));
		host.command("/vskills unlockall");
		// unlockall yields exactly the key set of NODES, and reset empties it again.
		assertEquals(VampireSkillData.NODES.keySet(), VampireSkillSystem.getUnlocked(p));
		host.command("/vskills reset");
		assertTrue(VampireSkillSystem.getUnlocked(p).isEmpty());
	}

	@Test
	void eyeSettingsSavedFromTheCustomisationPlaceAndSizeTheEyesDrawnOnTheVampire() throws Exception {
		Host host = Game.host();
		ServerPlayer p = host.player;
		NaturesRejectSystem.revokeAdv(p, "vampire:vampire_base");
		becomeVampire(host, false);

		host.client.m_91152_(null);
		host.press(RaceScreen.OPEN_KEY);
		Screen race = host.client.f_91080_;
		// Four right presses move the race screen to the page that draws OPEN CUSTOMISATION;
		// otherwise the click below fails.
		for (int i = 0; i < 4; i++)
			race.m_7933_(GLFW.GLFW_KEY_RIGHT, 0, 0);
		host.tick(1);
		click(race, "OPEN CUSTOMISATION");
		Screen custom = host.client.f_91080_;
		assertInstanceOf(WerewolfCustomizationScreen.class, custom);
		// Eye Size and Eye Offset are each clicked once before saving. After m_7379_ the stored
		// eye size reads large.
		click(custom, "Eye Size");
		click(custom, "Eye Offset");
		click(custom, "SAVE CHANGES");
		custom.m_7379_();
		assertEquals("large", p.getPersistentData().m_128461_(VampireEyeServer.NBT_EYE_SIZE));

		// Large is a face of 10 px, up 1 px from the face's centre 4 px above the head's pivot, in front of the face.
		LocalPlayer local = host.client.f_91074_;
		MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
		host.client.m_91290_().m_114382_(local).m_7392_(local, 0f, 0f, new PoseStack(), buffers, 0xF000F0);
		// Keeps only the vertices whose render type names the vampire eye texture, and there must
		// be exactly 4 of them.
		List<Vector3f> eyes = buffers.drawn.stream().filter(v -> v.type().toString().contains("vampire:textures/entity/vampire_eyes.png")).map(MultiBufferSource.BufferSource.Vertex::pos).toList();
		assertEquals(4, eyes.size());
		// Vertices 0 and 2 are opposite corners. x runs from -0.3125 to 0.3125 and y from 0 to
		// -0.625, both spans 0.625, which is 10 px at 1/16 each. A z of -0.250625 lies 0.000625
		// past -0.25.
		assertTrue(eyes.get(0).equals(new Vector3f(-0.3125f, 0, -0.250625f), 1e-6f), eyes.get(0).toString());
		assertTrue(eyes.get(2).equals(new Vector3f(0.3125f, -0.625f, -0.250625f), 1e-6f), eyes.get(2).toString());
	}
}
