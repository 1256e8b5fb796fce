/*
 * Queues eight particle types under the "vampire" namespace in a Forge deferred register, each a
 * SimpleParticleType that carries no extra data.
 */
package net.mcreator.vampire.init;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class VampireModParticleTypes {
	public static final DeferredRegister<ParticleType<?>> REGISTRY = DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "vampire");
	/**
	 * The boolean is the override-limiter flag. False keeps the client's distance cut-off and its
	 * particle-setting reduction, so these particles may not appear far from the viewer or on
	 * reduced particle settings.
	 */
	public static final RegistryObject<SimpleParticleType> VAMPIRE_RUN = REGISTRY.register("vampire_run", () -> new SimpleParticleType(false));
	public static final RegistryObject<SimpleParticleType> LECUTIO_PARTICLES = REGISTRY.register("lecutio_particles", () -> new SimpleParticleType(false));
	public static final RegistryObject<SimpleParticleType> DARKMAGIC_PARTICLE = REGISTRY.register("darkmagic_particle", () -> new SimpleParticleType(false));
	/**
	 * True lets this particle and the next two spawn regardless of that distance cut-off and the
	 * player's particle setting.
	 */
	public static final RegistryObject<SimpleParticleType> LECUTIO_1 = REGISTRY.register("lecutio_1", () -> new SimpleParticleType(true));
	public static final RegistryObject<SimpleParticleType> LECUTIO_2 = REGISTRY.register("lecutio_2", () -> new SimpleParticleType(true));
	public static final RegistryObject<SimpleParticleType> MAGIC_WISP = REGISTRY.register("magic_wisp", () -> new SimpleParticleType(true));
	public static final RegistryObject<SimpleParticleType> TRIBRID_SCREAM_PARTICLE = REGISTRY.register("tribrid_scream_particle", () -> new SimpleParticleType(false));
	public static final RegistryObject<SimpleParticleType> TELEKENESIS_SPHERE = REGISTRY.register("telekenesis_sphere", () -> new SimpleParticleType(false));
}
