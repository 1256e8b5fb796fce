/*
 * Client-side checks run on the shared Host from Game. The first grants the vampire base
 * advancement, wears a necklace and two rings by using them, and checks the blood bonus and which
 * rings the player renderer draws in which hand. The second spawns a telekinesis sphere from the
 * server side and checks that the client made it with the expected size and lifetime.
 */
package net.mcreator.vampire;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import net.mcreator.vampire.client.particle.TelekenesisSphereParticle;
import net.mcreator.vampire.init.VampireModItems;
import net.mcreator.vampire.init.VampireModParticleTypes;
import net.mcreator.vampire.procedures.NaturesRejectSystem;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import standin.Host;

class ClientTest {
	/**
	 * Puts the item in the main hand, uses it, and returns what the hand holds afterwards. An
	 * empty stack means the item was taken off the hand to be worn.
	 */
	private static ItemStack use(Host host, Item item) {
		host.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item));
		host.useItem(InteractionHand.MAIN_HAND);
		return host.player.m_21205_();
	}

	@Test
	void accessoriesAreWornByUsingThemAndRingsAreDrawnInTheFreeHands() throws Exception {
		Host host = Game.host();
		NaturesRejectSystem.grantAdv(host.player, "vampire:vampire_base");
		host.tick(1);
		// Read after the grant and one tick, so the baseline already includes the vampire's own
		// maximum; the necklace must then add exactly 50.
		double maxBlood = Game.vars(host.player).max_blood;
		assertTrue(use(host, VampireModItems.NECKLACE_OF_VITALITY.get()).m_41619_());
		host.tick(1);
		assertEquals(maxBlood + 50, Game.vars(host.player).max_blood);
		use(host, VampireModItems.DAYLIGHT_RING.get());
		use(host, VampireModItems.MOONLIGHT_RING.get());
		LocalPlayer local = host.client.f_91074_;
		List<ItemInHandRenderer.DrawnItem> drawn = host.client.m_91290_().itemInHandRenderer.drawn;
		drawn.clear();
		host.client.m_91290_().m_114382_(local).m_7392_(local, 0f, 0f, new PoseStack(), new GuiGraphics().m_280091_(), 0xF000F0);
		// With both rings worn and nothing held, two are drawn: the daylight ring first in the
		// third-person left-hand context, then the moonlight ring on the right.
		assertEquals(2, drawn.size());
		assertSame(VampireModItems.DAYLIGHT_RING.get(), drawn.get(0).stack().m_41720_());
		assertEquals(ItemDisplayContext.THIRD_PERSON_LEFT_HAND, drawn.get(0).context());
		assertSame(VampireModItems.MOONLIGHT_RING.get(), drawn.get(1).stack().m_41720_());
		assertFalse(drawn.get(1).leftHand());

		// With an item in the main hand only one hand is free, so a single ring is drawn, on the
		// left.
		local.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42585_));
		drawn.clear();
		host.client.m_91290_().m_114382_(local).m_7392_(local, 0f, 0f, new PoseStack(), new GuiGraphics().m_280091_(), 0xF000F0);
		assertEquals(1, drawn.size());
		assertTrue(drawn.get(0).leftHand());
		// Using a ring while the other is worn swaps them, and the worn moonlight ring comes back
		// into the hand.
		assertSame(VampireModItems.MOONLIGHT_RING.get(), use(host, VampireModItems.DAYLIGHT_RING.get()).m_41720_(), "the worn ring goes back to the hand");
	}

	@Test
	void theTelekinesisSphereSentByTheServerIsMadeFromItsProvider() throws Exception {
		Host host = Game.host();
		List<Particle> particles = host.client.f_91061_.particles;
		particles.clear();
		// The particle is sent from the server level, and the client's particle list is expected
		// to hold it first.
		host.player.m_284548_().m_8767_(VampireModParticleTypes.TELEKENESIS_SPHERE.get(), host.player.m_20185_(), host.player.m_20186_() + 1, host.player.m_20189_(), 0, 1.2, 0, 0, 1.0);
		TelekenesisSphereParticle sphere = assertInstanceOf(TelekenesisSphereParticle.class, particles.get(0));
		// At partial tick 0 the sphere reports 1.5, and two ticks later it must already be gone
		// from the list.
		assertEquals(1.5f, sphere.m_5902_(0f), 1e-6);
		host.tick(2);
		assertTrue(particles.isEmpty());
	}
}
