/*
 * Queues the mod's five custom status effects in a Forge deferred register under the "vampire"
 * namespace, each built lazily by its supplier when mob effects are registered.
 */
package net.mcreator.vampire.init;

import net.mcreator.vampire.potion.AugustineVirusMobEffect;
import net.mcreator.vampire.potion.CompulsionProtectionMobEffect;
import net.mcreator.vampire.potion.MagicSicknessMobEffect;
import net.mcreator.vampire.potion.ShockedMobEffect;
import net.mcreator.vampire.potion.WerewolfVenomMobEffect;
import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class VampireModMobEffects {
	/**
	 * This is declared before the effect fields because static initialisation runs in order and
	 * each of those fields registers through it.
	 */
	public static final DeferredRegister<MobEffect> REGISTRY = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "vampire");
	/**
	 * Each effect's id becomes vampire:<id>. get() on these constants returns an effect only after
	 * registration has run, so the constants cannot be used while this class loads.
	 */
	public static final RegistryObject<MobEffect> MAGIC_SICKNESS = REGISTRY.register("magic_sickness", () -> new MagicSicknessMobEffect());
	public static final RegistryObject<MobEffect> SHOCKED = REGISTRY.register("shocked", () -> new ShockedMobEffect());
	public static final RegistryObject<MobEffect> WEREWOLF_VENOM = REGISTRY.register("werewolf_venom", () -> new WerewolfVenomMobEffect());
	public static final RegistryObject<MobEffect> AUGUSTINE_VIRUS = REGISTRY.register("augustine_virus", () -> new AugustineVirusMobEffect());
	public static final RegistryObject<MobEffect> COMPULSION_PROTECTION = REGISTRY.register("compulsion_protection", () -> new CompulsionProtectionMobEffect());
}
