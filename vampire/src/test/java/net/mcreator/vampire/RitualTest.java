/*
 * Checks witch rituals on a live level: each test builds the blocks a ritual needs, sets the
 * player's magic through the shared player variables, speaks, eats or uses items, then reads
 * messages, magic values, inventory and block states. Helpers build a lit candle circle, turn the
 * player into a witch with every skill, register an empty structure with one bounding box, and eat
 * an item followed by 40 ticks. Ritual sites sit at widely separated coordinates.
 */
package net.mcreator.vampire;

import static net.mcreator.vampire.Game.vars;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.UUID;
import net.mcreator.vampire.block.WitchRemanantsBlock;
import net.mcreator.vampire.client.SiphonerKeybind;
import net.mcreator.vampire.init.VampireModBlocks;
import net.mcreator.vampire.init.VampireModItems;
import net.mcreator.vampire.procedures.NaturesRejectSystem;
import net.mcreator.vampire.procedures.SpiritSystem;
import net.minecraft.core.BlockPos;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ServerChatEvent;
import org.junit.jupiter.api.Test;
import standin.Host;

class RitualTest {
	/**
	 * Candle state with the property set to true; later checks read that same property back to see
	 * whether a ritual put the flame out.
	 */
	private static final BlockState LIT = Blocks.f_152482_.m_49966_().m_61124_(CandleBlock.f_152791_, true);

	/**
	 * Plain strings of the messages received after index from.
	 */
	private static List<String> since(ServerPlayer p, int from) {
		return p.received.subList(from, p.received.size()).stream().map(Component::getString).toList();
	}

	// The player stands on a ritual circle block at (x, 64, z) with a lit candle on each side.
	private static BlockPos circle(Host host, int x, int z) {
		ServerLevel level = host.player.m_284548_();
		// The returned position is the block the player stands in, one above the circle at y 64,
		// so callers step down one block to reach the circle itself; the player is placed at x +
		// 0.5, z + 0.5.
		BlockPos c = new BlockPos(x, 65, z);
		level.m_46597_(c.m_7495_(), VampireModBlocks.RITUAL_CIRCLE.get().m_49966_());
		for (BlockPos p : new BlockPos[]{c.m_7918_(0, 0, 1), c.m_7918_(0, 0, -1), c.m_7918_(1, 0, 0), c.m_7918_(-1, 0, 0)})
			level.m_46597_(p, LIT);
		host.player.m_6034_(x + 0.5, 65, z + 0.5);
		return c;
	}

	/**
	 * Grants witch knowledge, unlocks all skills and lets 20 ticks pass before level and magic are
	 * written; the maximum is never below 10000, so magic 20000 gives a maximum of 20000 and 5000
	 * would give 10000.
	 */
	private static void witch(Host host, int level, double magic) {
		NaturesRejectSystem.grantAdv(host.player, "vampire:bloodline_knowledge");
		host.command("/witchskills unlockall");
		host.tick(20);
		vars(host.player).witch_level = level;
		vars(host.player).magic_bar_max = Math.max(magic, 10000);
		vars(host.player).magic_bar = magic;
	}

	private static void structure(ServerLevel level, String id, BoundingBox box) {
		// Registers an empty structure under id in the level's structure registry, through a
		// MappedRegistry cast, and adds a start with one piece covering box, so lookups by that id
		// find it at those coordinates.
		Structure s = new Structure() {
		};
		((MappedRegistry<Structure>) level.m_9598_().m_175515_(Registries.f_256944_)).register(new ResourceLocation(id), s);
		level.m_215010_().addStart(new StructureStart(s, List.of(new StructurePiece(box) {
		})));
	}

	private static void eat(Host host, ItemStack food) {
		host.player.m_21008_(InteractionHand.MAIN_HAND, food);
		host.useItem(InteractionHand.MAIN_HAND);
		host.tick(40);
	}

	@Test
	void pactAtNightAndAGoldenAppleMakeAWitchAndCursedApplesRaiseHer() throws Exception {
		Host host = Game.host();
		ServerPlayer p = host.player;
		NaturesRejectSystem.revokeAdv(p, "vampire:bloodline_knowledge");
		NaturesRejectSystem.revokeAdv(p, "vampire:siphoner");
		// Day time is set to 14000 before the pact is spoken.
		p.m_284548_().m_8615_(14000);
		BlockPos c = circle(host, 100, 100);
		assertEquals("§8The candles flicker. §7The earth stirs beneath you.", host.chat("pact").get(0).getString());
		int from = p.received.size();
		// The golden apple eaten after the pact completes it: witch knowledge is granted, the
		// message is sent, and the candle one step along x is no longer lit.
		eat(host, new ItemStack(Items.f_42436_));
		assertTrue(since(p, from).contains("§5§l✦ Nature hears you. ✦"));
		assertTrue(NaturesRejectSystem.hasAdv(p, "vampire:bloodline_knowledge"));
		assertFalse(p.m_284548_().m_8055_(c.m_7918_(1, 0, 0)).m_61143_(CandleBlock.f_152791_));
		int level = (int) vars(p).witch_level;
		double max = vars(p).magic_bar_max;
		// A cursed apple raises witch level by 1 and the bar maximum by exactly 3000.
		eat(host, new ItemStack(VampireModItems.CURSED_APPLE.get()));
		assertEquals(level + 1, (int) vars(p).witch_level);
		assertEquals(max + 3000, vars(p).magic_bar_max);
	}

	@Test
	void voxAdemptaMutesTheBloodsOwnerUntilAWitchUndoesIt() throws Exception {
		Host host = Game.host();
		ServerPlayer p = host.player;
		ServerLevel level = p.m_284548_();
		// A second player joins the server's player list and the level so blood can be taken from
		// it and its chat tested.
		ServerPlayer victim = new ServerPlayer(host.server, level, new GameProfile(UUID.randomUUID(), "Victim"));
		host.server.m_6846_().m_11314_().add(victim);
		level.m_7967_(victim);
		witch(host, 10, 20000);
		level.m_8606_(0, 6000, true, true);
		p.m_21008_(InteractionHand.OFF_HAND, new ItemStack(VampireModItems.BLOOD_BOWL.get(), 2));
		// The off-hand blood bowls are used on the victim, whose voice the ritual then takes.
		host.interact(victim, InteractionHand.OFF_HAND);
		p.m_150109_().m_36054_(new ItemStack(Items.f_42584_));
		p.m_150109_().m_36054_(new ItemStack(Items.f_151041_));
		circle(host, 500, 500);
		assertEquals("§8§l✦ VOX ADEMPTA ✦", host.chat("vox adempta").get(0).getString());
		// Vox Adempta costs 8000 magic, taking the bar from 20000 to 12000.
		assertEquals(12000, vars(p).magic_bar);
		// Posting a cancelable Forge event returns true when a listener cancels it, so true means
		// the victim's chat is blocked and false after the undo means it goes through again.
		assertTrue(MinecraftForge.EVENT_BUS.post(new ServerChatEvent(victim, "hello", Component.m_237113_("hello"))));
		// The circle is built again before the undo is spoken.
		circle(host, 500, 500);
		assertEquals("§d§l✦ UNDO ✦", host.chat("undo vox adempta victim").get(0).getString());
		assertFalse(MinecraftForge.EVENT_BUS.post(new ServerChatEvent(victim, "hello", Component.m_237113_("hello"))));
		// Removes the victim and empties the off hand.
		host.server.m_6846_().m_11314_().remove(victim);
		victim.m_146870_();
		p.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
	}

	@Test
	void lapisAtALitCauldronCircleForgesTheDaylightRing() throws Exception {
		Host host = Game.host();
		ServerPlayer p = host.player;
		ServerLevel level = p.m_284548_();
		// The cauldron stands one block toward negative z from the circle in the fourth candle's
		// place; the player stands beyond it at z 198.5.
		BlockPos centre = new BlockPos(200, 64, 200);
		BlockPos cauldron = centre.m_7918_(0, 0, -1);
		level.m_46597_(centre, VampireModBlocks.RITUAL_CIRCLE.get().m_49966_());
		level.m_46597_(cauldron, Blocks.f_50256_.m_49966_());
		for (BlockPos q : new BlockPos[]{centre.m_7918_(0, 0, 1), centre.m_7918_(1, 0, 0), centre.m_7918_(-1, 0, 0)})
			level.m_46597_(q, LIT);
		p.m_6034_(200.5, 64, 198.5);
		vars(p).magic_bar_max = 10000;
		vars(p).magic_bar = 5000;
		// Two of the held item with the other ingredients in the inventory; the forge takes 2000
		// magic (5000 to 3000), makes one ring and uses up the second inventory ingredient.
		p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42534_, 2));
		p.m_150109_().m_36054_(new ItemStack(Items.f_42416_));
		p.m_150109_().m_36054_(new ItemStack(Items.f_42593_));
		int from = p.received.size();
		host.useItemOn(cauldron, InteractionHand.MAIN_HAND);
		assertEquals("§e✦ Bound by Light ✦", since(p, from).get(0));
		assertEquals(1, p.m_150109_().m_18947_(VampireModItems.DAYLIGHT_RING.get()));
		assertEquals(3000, vars(p).magic_bar);
		assertEquals(0, p.m_150109_().m_18947_(Items.f_42593_));
		from = p.received.size();
		host.useItemOn(cauldron, InteractionHand.MAIN_HAND);
		// A second use on the same cauldron is refused as cold even though one held item remains.
		assertTrue(since(p, from).get(0).startsWith("§8The cauldron is cold."));
	}

	@Test
	void ancestralVerseNeedsTheCycleAndSpiritsAndResolvesThroughASpirit() throws Exception {
		Host host = Game.host();
		ServerPlayer p = host.player;
		ServerLevel level = p.m_284548_();
		witch(host, 5, 20000);
		// circle returns the block above the circle, so stepping down gives the circle block the
		// pillars are placed around.
		BlockPos centre = circle(host, 300, 300).m_7495_();
		assertTrue(host.chat("channel spirits").get(0).getString().startsWith("§d✦ "));
		int spirits = SpiritSystem.getSpiritCount(p);
		// A ritual pillar topped by a lit candle goes at each diagonal corner two blocks from the
		// circle.
		for (BlockPos off : new BlockPos[]{new BlockPos(2, 0, 2), new BlockPos(2, 0, -2), new BlockPos(-2, 0, 2), new BlockPos(-2, 0, -2)}) {
			level.m_46597_(centre.m_121955_(off), VampireModBlocks.RITUAL_PILLAR_BLOCK.get().m_49966_());
			level.m_46597_(centre.m_121955_(off).m_7494_(), LIT);
		}
		// The verse is refused until the Ancestral cycle is chosen; once cast it uses one spirit
		// and 1500 magic (20000 to 18500) and leaves the candle at +2, +1, +2 unlit.
		assertTrue(host.chat("reditus animae").get(0).getString().startsWith("§8You must be on the §dAncestral §8cycle"));
		host.chat("cycle ancestral");
		assertTrue(host.chat("reditus animae").get(0).getString().startsWith("§d✦ Reditus Animae"));
		assertEquals(spirits - 1, SpiritSystem.getSpiritCount(p));
		assertEquals(18500, vars(p).magic_bar);
		assertFalse(level.m_8055_(centre.m_7918_(2, 1, 2)).m_61143_(CandleBlock.f_152791_));
		// After 60 ticks the player is expected at x 0.5, z 0.5.
		host.tick(60);
		assertEquals(0.5, p.m_20185_());
		assertEquals(0.5, p.m_20189_());
	}

	@Test
	void heldSiphonKeyDrawsMagicFromAnUndeadInSight() throws Exception {
		Host host = Game.host();
		ServerPlayer p = host.player;
		ServerLevel level = p.m_284548_();
		NaturesRejectSystem.grantAdv(p, "vampire:siphoner");
		// Yaw and pitch 0 face positive z in Minecraft, so the zombie 3 blocks along z is in view.
		p.m_7678_(400.5, 64, 400.5, 0, 0);
		Zombie zombie = EntityType.f_20501_.m_20615_(level);
		zombie.m_6034_(400.5, 64, 403.5);
		level.m_7967_(zombie);
		// The bar starts empty with a maximum of 1000; 20 ticks with the key held must draw
		// exactly 20 and list the player as an active siphoner.
		vars(p).magic_bar_max = 1000;
		vars(p).magic_bar = 0;
		host.client.m_91152_(null);
		SiphonerKeybind.SIPHON_KEY.m_7249_(true);
		host.tick(20);
		assertTrue(SiphonerKeybind.activeSiphoners.contains(p.m_20148_()));
		assertEquals(20, vars(p).magic_bar);
		// Releasing the key removes the player from the set within 2 ticks.
		SiphonerKeybind.SIPHON_KEY.m_7249_(false);
		host.tick(2);
		assertFalse(SiphonerKeybind.activeSiphoners.contains(p.m_20148_()));
		zombie.m_146870_();
	}

	@Test
	void remnantsSettleUnderAnAncientCityAndTheCureTombCannotBeBroken() throws Exception {
		Host host = Game.host();
		ServerPlayer p = host.player;
		ServerLevel level = p.m_284548_();
		// An ancient city box 144 blocks square (4928 to 5071 inclusive) from y -60 to -30, with
		// stone floors at y -50 and -30 over its whole area.
		structure(level, "minecraft:ancient_city", new BoundingBox(4928, -60, 4928, 5071, -30, 5071));
		for (int x = 4928; x <= 5071; x++)
			for (int z = 4928; z <= 5071; z++) {
				level.m_46597_(new BlockPos(x, -50, z), Blocks.f_50069_.m_49966_());
				level.m_46597_(new BlockPos(x, -30, z), Blocks.f_50069_.m_49966_());
			}
		p.m_6034_(5000, 64, 5000);
		// After 100 ticks with the player above the city, remnants are counted on y -49, just
		// above the lower floor; at least one must have appeared.
		host.tick(100);
		int remains = 0;
		for (int x = 4928; x <= 5071; x++)
			for (int z = 4928; z <= 5071; z++)
				if (level.m_8055_(new BlockPos(x, -49, z)).m_60734_() instanceof WitchRemanantsBlock)
					remains++;
		assertTrue(remains > 0);

		// A cure tomb box spanning 8000 to 8010; the stone at z 8005 lies inside it and the one at
		// z 8015 outside.
		structure(level, "vampire:cure_tomb", new BoundingBox(8000, 60, 8000, 8010, 70, 8010));
		BlockPos inside = new BlockPos(8005, 64, 8005);
		BlockPos outside = new BlockPos(8005, 64, 8015);
		level.m_46597_(inside, Blocks.f_50069_.m_49966_());
		level.m_46597_(outside, Blocks.f_50069_.m_49966_());
		p.m_6034_(8005, 64, 8020);
		int from = p.received.size();
		host.tick(20);
		host.breakBlock(inside);
		host.breakBlock(outside);
		// These two messages, in this order, are the only ones after the tick; the block inside
		// stays stone while the one outside is gone.
		assertEquals(List.of("§5§oAncient magic disables your ability to break blocks.", "§5Ancient magic protects this place."), since(p, from));
		assertEquals(Blocks.f_50069_, level.m_8055_(inside).m_60734_());
		assertTrue(level.m_8055_(outside).m_60795_());
	}
}
