package net.mcreator.vampire.procedures;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.mcreator.vampire.eventhandlers.RaceInfoSystem;
import net.mcreator.vampire.eventhandlers.VampireAbilitySystem;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

// What being a vampire player carries: recent combat (which drains blood faster), the Augustine
// virus, and the stake that can end them.
@Mod.EventBusSubscriber(modid = "vampire")
public class VampirePassiveSystem {

	public enum ForcedStakeResult {
		NO_STAKE, STAKED, WRONG_STAKE
	}

	private static final ResourceLocation AUGUSTINE_VIRUS_ID = new ResourceLocation("vampire", "augustine_virus");
	// Hits taken within the last 10 seconds count as recent combat.
	private static final long RECENT_TICKS = 200;

	private record Hit(long tick, double damage) {
	}

	private static final Map<UUID, List<Hit>> RECENT_HITS = new HashMap<>();

	// LOWEST, so the damage recorded is what is left after every other listener changed it.
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onDamage(LivingDamageEvent event) {
		if (event.getEntity() instanceof ServerPlayer player)
			recentHits(player.m_20148_()).add(new Hit(player.m_20194_().m_129921_(), event.getAmount()));
	}

	// This player's hits still inside the window; older ones are dropped.
	private static List<Hit> recentHits(UUID id) {
		List<Hit> hits = RECENT_HITS.computeIfAbsent(id, k -> new ArrayList<>());
		MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
		if (server != null) {
			long now = server.m_129921_();
			hits.removeIf(h -> now - h.tick() > RECENT_TICKS);
		}
		return hits;
	}

	public static int getRecentHitCount(UUID id) {
		return recentHits(id).size();
	}

	public static double getRecentDamageTaken(UUID id) {
		return recentHits(id).stream().mapToDouble(Hit::damage).sum();
	}

	public static boolean hasAugustineVirus(ServerPlayer player) {
		MobEffect virus = ForgeRegistries.MOB_EFFECTS.getValue(AUGUSTINE_VIRUS_ID);
		return virus != null && player.m_21023_(virus);
	}

	public static boolean isVampire(ServerPlayer player) {
		return VampireAbilitySystem.isVampireSide(player);
	}

	// The player turns a stake from their inventory on themselves. Their race names the wood that
	// ends them: a White Oak or Red Oak race needs that stake, any other vampire falls to any
	// stake. Carrying only stakes of the wrong wood gives WRONG_STAKE.
	public static ForcedStakeResult forceSelfStake(ServerPlayer player) {
		String wood = RaceInfoSystem.classify(player).stake;
		String needed = wood.equals("White Oak") ? "white_oak_stake" : wood.equals("Red Oak") ? "red_oak_stake" : null;
		ForcedStakeResult result = ForcedStakeResult.NO_STAKE;
		Inventory inv = player.m_150109_();
		for (int i = 0; i < inv.m_6643_(); i++) {
			ItemStack stack = inv.m_8020_(i);
			ResourceLocation id = stack.m_41619_() ? null : ForgeRegistries.ITEMS.getKey(stack.m_41720_());
			if (id == null || !id.m_135827_().equals("vampire") || !id.m_135815_().endsWith("stake"))
				continue;
			if (needed == null || needed.equals(id.m_135815_())) {
				player.m_6469_(player.m_269291_().m_287172_(), Float.MAX_VALUE);
				return ForcedStakeResult.STAKED;
			}
			result = ForcedStakeResult.WRONG_STAKE;
		}
		return result;
	}
}
