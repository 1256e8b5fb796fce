/*
 * Checks the witch race: how witch mobs treat a player with or without the siphoner advancement,
 * the witch shop and quest screen, and the witch skill tree. Its counters are fed by kills,
 * brewing, anvil and enchanting events. Setup grants or revokes advancements, resets the tree and
 * zeroes every counter. Play then runs through interactions, posted Forge events and ticks.
 */
package net.mcreator.vampire;

import static net.mcreator.vampire.Game.click;
import static net.mcreator.vampire.Game.drawn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import net.mcreator.vampire.client.WitchScreen;
import net.mcreator.vampire.eventhandlers.RaceScreen;
import net.mcreator.vampire.eventhandlers.WitchSkillData;
import net.mcreator.vampire.eventhandlers.WitchSkillSystem;
import net.mcreator.vampire.procedures.NaturesRejectSystem;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.brewing.PlayerBrewedPotionEvent;
import net.minecraftforge.event.entity.player.AnvilRepairEvent;
import org.junit.jupiter.api.Test;
import standin.Host;

class WitchTest {
	/**
	 * Spawns a mob of the given type in the player's level and calls m_21153_ with 0.5 on it
	 * before a single attack. The quest and kill-counter checks expect that one attack to count as
	 * a kill.
	 */
	static void kill(Host host, EntityType<? extends LivingEntity> type) {
		LivingEntity mob = type.m_20615_(host.player.m_9236_());
		host.player.m_9236_().m_7967_(mob);
		mob.m_21153_(0.5f);
		host.attack(mob);
	}

	@Test
	void witchesSpareKinAndOpenTheirShopAndQuestsToThem() throws Exception {
		Host host = Game.host();
		// Revokes all five race advancements so the player starts as none of the races.
		for (String adv : new String[] { "siphoner", "bloodline_knowledge", "vampire_base", "lycanthropy", "hybrid" })
			NaturesRejectSystem.revokeAdv(host.player, "vampire:" + adv);
		Witch witch = EntityType.f_20495_.m_20615_(host.player.m_9236_());
		witch.m_6034_(2, 0, 0);
		host.player.m_9236_().m_7967_(witch);
		host.player.m_20260_(true);
		// Without siphoner, the witch keeps the player as m_5448_, and interacting gets only the
		// cold reply.
		witch.m_6710_(host.player);
		assertEquals(host.player, witch.m_5448_());
		int from = host.player.received.size();
		host.interact(witch, InteractionHand.MAIN_HAND);
		assertEquals("§8The witch eyes you coldly and says nothing.", host.player.received.get(from).getString());

		NaturesRejectSystem.grantAdv(host.player, "vampire:siphoner");
		witch.m_6710_(null);
		witch.m_6710_(host.player);
		// Once siphoner is granted, targeting the player again leaves m_5448_ null, and the same
		// interaction opens the witch screen.
		assertNull(witch.m_5448_());
		host.interact(witch, InteractionHand.MAIN_HAND);
		host.player.m_20260_(false);
		WitchScreen screen = assertInstanceOf(WitchScreen.class, host.client.f_91080_);
		host.player.m_150109_().m_36054_(new ItemStack(Items.f_42616_, 5));
		host.tick(1);
		// The 5 items given above show as "Your emeralds: §f5" after a tick, next to the
		// grimoire's quest entry.
		assertTrue(drawn(screen).containsAll(List.of("     §fitem.vampire.anscestral_grimoire §e32E §6[Quest]", "§aYour emeralds: §f5")), drawn(screen).toString());

		click(screen, "Quests");
		click(screen, "Accept quest");
		host.tick(1);
		assertTrue(drawn(screen).contains("§b> §fThe Grimoire Trial §e[Active]"));
		from = host.player.received.size();
		kill(host, EntityType.f_20479_);
		// Killing one mob of type f_20479_ advances the accepted trial to 1/1.
		assertEquals("§5The Grimoire Trial §8— §fSpider §e1/1", host.player.received.get(from).getString());
	}

	@Test
	void witchSkillCommandsAndCountersFollowTheWitchsWork() throws Exception {
		Host host = Game.host();
		NaturesRejectSystem.grantAdv(host.player, "vampire:siphoner");
		host.command("/witchskills reset");
		// Zeroing every listed counter after the reset makes the expected counts below start from
		// 0.
		for (String key : WitchSkillData.counterKeys())
			host.command("/witchskills counter " + key + " 0");
		host.tick(20);
		host.client.m_91152_(null);
		host.command("/witchskills");
		RaceScreen screen = assertInstanceOf(RaceScreen.class, host.client.f_91080_);
		// Level 2 gives 10 points, and Glacies at 2 points leaves 8.
		assertTrue(drawn(screen).contains("Lv. 2/25   Points: §a10§7/10"), drawn(screen).toString());
		click(screen, "Glacies");
		click(screen, "UNLOCK (2 pts)");
		assertTrue(host.player.received.get(host.player.received.size() - 1).getString().startsWith("§d✦ Skill unlocked: §5Glacies §8(-2 pts, 8 left)"));

		kill(host, EntityType.f_20501_);
		MinecraftForge.EVENT_BUS.post(new PlayerBrewedPotionEvent(host.player, new ItemStack(Items.f_42590_)));
		ItemStack book = new ItemStack(Items.f_42690_);
		EnchantmentHelper.m_44865_(Map.of(Enchantments.f_44986_, 2), book);
		// One kill, one brew and one anvil result holding an enchanted book each add 1 to their
		// counters.
		MinecraftForge.EVENT_BUS.post(new AnvilRepairEvent(host.player, ItemStack.f_41583_, ItemStack.f_41583_, book));
		EnchantmentMenu table = new EnchantmentMenu(1, host.player.m_150109_());
		host.player.f_36096_ = table;
		ItemStack bone = new ItemStack(Items.f_42500_);
		table.m_38853_(0).m_5852_(bone);
		host.tick(1);
		// Only this item, which sits in slot 0 through a tick and then has m_7408_ called with 3,
		// is counted.
		host.player.m_7408_(bone, 3);
		EnchantmentHelper.m_44865_(Map.of(Enchantments.f_44986_, 3), bone);
		host.tick(20);
		// A plain item swapped for an enchanted one in the slot was not enchanted here.
		table.m_38853_(0).m_5852_(new ItemStack(Items.f_42500_));
		host.tick(1);
		ItemStack swapped = new ItemStack(Items.f_42500_);
		EnchantmentHelper.m_44865_(Map.of(Enchantments.f_44986_, 5), swapped);
		table.m_38853_(0).m_5852_(swapped);
		host.tick(20);
		host.player.f_36096_ = null;
		// The swapped item's level 5 did not count, so books_enchanted is 1 and max_enchant_level
		// 3, and rituals_done stays 0.
		assertEquals(Map.of("mobs_killed", 1, "potions_brewed", 1, "books_enchanted", 1, "max_enchant_level", 3, "rituals_done", 0), WitchSkillSystem.Client.counters);

		// The rejection lists the valid keys in the order counterKeys returns them.
		assertEquals("Unknown counter. Valid: " + WitchSkillData.counterKeys(), host.command("/witchskills counter mana 3").get(0).getString());
		host.command("/witchskills unlockall");
		assertEquals(WitchSkillData.NODES.keySet(), WitchSkillSystem.Client.unlocked);
		host.command("/witchskills reset");
		// Reset sets the client message and empties the unlocked set.
		assertEquals("Skill tree reset (admin).", WitchSkillSystem.Client.msg);
		assertTrue(WitchSkillSystem.Client.unlocked.isEmpty());
	}
}
