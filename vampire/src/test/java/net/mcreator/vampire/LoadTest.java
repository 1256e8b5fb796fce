/*
 * Checks, after the shared Host starts, that loading registered the expected number of the mod's
 * own blocks, items, effects, particle types, menus and entity types. Every mod entity type must
 * have default attributes and a renderer on the client. The counts of network channels, the key
 * mapping names and the HUD overlay ids must also match exactly.
 */
package net.mcreator.vampire;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import net.mcreator.vampire.client.renderer.VampireEntityRenderer;
import net.mcreator.vampire.init.VampireModEntities;
import net.minecraft.client.KeyMapping;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import org.junit.jupiter.api.Test;
import standin.Host;

class LoadTest {
	@Test
	void loadingRegistersTheWholeModOnBothSides() throws Exception {
		Host host = Game.host();
		// Counts only entries in the vampire namespace, so vanilla entries do not change the
		// numbers. Adding or removing any block, item, effect, particle, menu or entity means
		// updating this list.
		assertEquals(List.of(47, 96, 5, 8, 3, 8), List.of(count(ForgeRegistries.BLOCKS), count(ForgeRegistries.ITEMS), count(ForgeRegistries.MOB_EFFECTS),
				count(ForgeRegistries.PARTICLE_TYPES), count(ForgeRegistries.MENU_TYPES), count(ForgeRegistries.ENTITY_TYPES)));
		for (EntityType<?> type : ForgeRegistries.ENTITY_TYPES.getValues()) {
			if (isMod(ForgeRegistries.ENTITY_TYPES.getKey(type))) {
				assertNotNull(DefaultAttributes.m_22297_(type), type.toString());
				// Each type is instantiated in the player's level only so the renderer dispatcher
				// can be asked for its renderer.
				assertNotNull(host.client.m_91290_().m_114382_(type.m_20615_(host.player.m_9236_())), type.toString());
			}
		}
		assertEquals(40, DefaultAttributes.m_22297_(VampireModEntities.VAMPIRE_ENTITY.get()).m_22250_(Attributes.f_22276_).m_22115_());
		assertInstanceOf(VampireEntityRenderer.class, host.client.m_91290_().m_114382_(VampireModEntities.VAMPIRE_ENTITY.get().m_20615_(host.player.m_9236_())));
		// Expects 24 channels in the vampire namespace, werewolf_system among them, and prints the
		// full channel list when the count is wrong.
		assertEquals(24, NetworkRegistry.CHANNELS.stream().filter(LoadTest::isMod).count(), NetworkRegistry.CHANNELS.toString());
		assertEquals(Set.of("key.vampire.race_screen", "key.vampire.open_spell_wheel", "key.vampire.siphon", "key.vampire.self_siphon", "key.vampire.feed", "key.vampire.wolf_shift"),
				host.loader.keyMappings.mappings.stream().map(KeyMapping::m_90860_).collect(Collectors.toSet()));
		assertEquals(Set.of(new ResourceLocation("vampire", "blood_screen_fx"), new ResourceLocation("vampire", "psychic_energy_bar"), new ResourceLocation("vampire", "race_levels")),
				host.loader.overlays.keySet());
	}

	private static boolean isMod(ResourceLocation id) {
		return id.m_135827_().equals("vampire");
	}

	private static <T> int count(IForgeRegistry<T> registry) {
		return (int) registry.getValues().stream().filter(v -> isMod(registry.getKey(v))).count();
	}
}
