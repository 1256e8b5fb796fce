package net.mcreator.vampire;

import java.util.Arrays;
import java.util.Map;

import net.mcreator.vampire.network.VampireModVariables;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

// A player's accessory slots: 0 the necklace, 1 the charm, 2 and 3 the rings worn on the left and
// right hand (drawn by AccessoryHandLayer). They are kept in the player variables, so the client
// holds them too. A Necklace of Vitality raises max blood and a Charm of Bleed deepens the bite.
@Mod.EventBusSubscriber(modid = "vampire")
public class VampireAccessories {

	private static final String NECKLACE_OF_VITALITY = "vampire:necklace_of_vitality";
	private static final String CHARM_OF_BLEED = "vampire:charm_of_bleed";
	private static final double VITALITY_MAX_BLOOD = 50;
	private static final float BLEED_BITE_DAMAGE = 1.5F;
	// The slot each accessory is worn in; a ring takes slot 3 while slot 2 is worn.
	private static final Map<String, Integer> SLOT_OF = Map.of(NECKLACE_OF_VITALITY, 0, CHARM_OF_BLEED, 1, "vampire:charm_of_magic", 1,
			"vampire:daylight_ring", 2, "vampire:moonlight_ring", 2);

	private static String[] slots(Player player) {
		VampireModVariables.PlayerVariables vars = player.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		return vars == null ? new String[0] : vars.accessories.split(",");
	}

	public static ItemStack getItem(Player player, int slot) {
		String[] ids = slots(player);
		Item item = slot >= 0 && slot < ids.length && !ids[slot].isEmpty() ? ForgeRegistries.ITEMS.getValue(new ResourceLocation(ids[slot])) : null;
		return item == null ? ItemStack.f_41583_ : new ItemStack(item);
	}

	private static long count(Player player, String id) {
		return Arrays.stream(slots(player)).filter(id::equals).count();
	}

	public static double getBonusMaxBlood(ServerPlayer player) {
		return count(player, NECKLACE_OF_VITALITY) * VITALITY_MAX_BLOOD;
	}

	public static float getBonusBiteDamage(ServerPlayer player) {
		return count(player, CHARM_OF_BLEED) * BLEED_BITE_DAMAGE;
	}

	// Using an accessory wears it; what was worn in its slot goes back to the hand.
	@SubscribeEvent
	public static void onUse(PlayerInteractEvent.RightClickItem event) {
		if (!(event.getEntity() instanceof ServerPlayer player))
			return;
		String id = String.valueOf(ForgeRegistries.ITEMS.getKey(player.m_21120_(event.getHand()).m_41720_()));
		VampireModVariables.PlayerVariables vars = player.getCapability(VampireModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
		if (!SLOT_OF.containsKey(id) || vars == null)
			return;
		int slot = SLOT_OF.get(id) == 2 && !getItem(player, 2).m_41619_() ? 3 : SLOT_OF.get(id);
		ItemStack worn = getItem(player, slot);
		String[] old = slots(player), ids = new String[4];
		Arrays.setAll(ids, i -> i == slot ? id : i < old.length ? old[i] : "");
		vars.accessories = String.join(",", ids);
		vars.syncPlayerVariables(player);
		player.m_21008_(event.getHand(), worn);
		event.setCanceled(true);
		event.setCancellationResult(InteractionResult.SUCCESS);
	}

	@Mod.EventBusSubscriber(modid = "vampire", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
	public static class ClientEvents {
		@SubscribeEvent
		public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
			for (String skin : event.getSkins()) {
				if (event.getSkin(skin) instanceof PlayerRenderer pr)
					pr.m_115326_(new AccessoryHandLayer(pr, event.getContext().m_234598_()));
			}
		}
	}
}
