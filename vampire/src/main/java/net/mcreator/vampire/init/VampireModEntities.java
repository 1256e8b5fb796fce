/*
 * Declares the mod's eight entity types through a DeferredRegister and hooks two mod-bus events
 * that depend on those types. Each type is configured by a builder, and the builder is built only
 * inside a supplier when Forge fills the entity registry. During setup, each entity class's static
 * init runs on the main thread. During attribute creation, each type is paired with its attribute
 * set.
 */
package net.mcreator.vampire.init;

import net.mcreator.vampire.entity.BlockEntityEntity;
import net.mcreator.vampire.entity.DesicationEntityEntity;
import net.mcreator.vampire.entity.EyesEntity;
import net.mcreator.vampire.entity.HellPortalEntity;
import net.mcreator.vampire.entity.RingleftEntity;
import net.mcreator.vampire.entity.SiphonEntity;
import net.mcreator.vampire.entity.SpiritEntity;
import net.mcreator.vampire.entity.VampireEntityEntity;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD)
public class VampireModEntities {
	public static final DeferredRegister<EntityType<?>> REGISTRY = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "vampire");
	/**
	 * All eight types use the same settings: MONSTER category, velocity updates on, tracking range
	 * 64, update interval 3, a client factory that reuses the entity constructor, and the pair
	 * 0.6f, 1.8f. Each builder is created during class initialization but is not built until
	 * registration.
	 */
	public static final RegistryObject<EntityType<EyesEntity>> EYES = register("eyes", EntityType.Builder.<EyesEntity>m_20704_(EyesEntity::new, MobCategory.MONSTER)
			.setShouldReceiveVelocityUpdates(true).setTrackingRange(64).setUpdateInterval(3).setCustomClientFactory(EyesEntity::new).m_20699_(0.6f, 1.8f));
	public static final RegistryObject<EntityType<RingleftEntity>> RINGLEFT = register("ringleft", EntityType.Builder.<RingleftEntity>m_20704_(RingleftEntity::new, MobCategory.MONSTER)
			.setShouldReceiveVelocityUpdates(true).setTrackingRange(64).setUpdateInterval(3).setCustomClientFactory(RingleftEntity::new).m_20699_(0.6f, 1.8f));
	public static final RegistryObject<EntityType<SiphonEntity>> SIPHON = register("siphon", EntityType.Builder.<SiphonEntity>m_20704_(SiphonEntity::new, MobCategory.MONSTER)
			.setShouldReceiveVelocityUpdates(true).setTrackingRange(64).setUpdateInterval(3).setCustomClientFactory(SiphonEntity::new).m_20699_(0.6f, 1.8f));
	public static final RegistryObject<EntityType<DesicationEntityEntity>> DESICATION_ENTITY = register("desication_entity",
			EntityType.Builder.<DesicationEntityEntity>m_20704_(DesicationEntityEntity::new, MobCategory.MONSTER).setShouldReceiveVelocityUpdates(true).setTrackingRange(64)
					.setUpdateInterval(3).setCustomClientFactory(DesicationEntityEntity::new).m_20699_(0.6f, 1.8f));
	public static final RegistryObject<EntityType<VampireEntityEntity>> VAMPIRE_ENTITY = register("vampire_entity",
			EntityType.Builder.<VampireEntityEntity>m_20704_(VampireEntityEntity::new, MobCategory.MONSTER).setShouldReceiveVelocityUpdates(true).setTrackingRange(64).setUpdateInterval(3)
					.setCustomClientFactory(VampireEntityEntity::new).m_20699_(0.6f, 1.8f));
	public static final RegistryObject<EntityType<SpiritEntity>> SPIRIT = register("spirit", EntityType.Builder.<SpiritEntity>m_20704_(SpiritEntity::new, MobCategory.MONSTER)
			.setShouldReceiveVelocityUpdates(true).setTrackingRange(64).setUpdateInterval(3).setCustomClientFactory(SpiritEntity::new).m_20699_(0.6f, 1.8f));
	public static final RegistryObject<EntityType<HellPortalEntity>> HELL_PORTAL = register("hell_portal", EntityType.Builder.<HellPortalEntity>m_20704_(HellPortalEntity::new, MobCategory.MONSTER)
			.setShouldReceiveVelocityUpdates(true).setTrackingRange(64).setUpdateInterval(3).setCustomClientFactory(HellPortalEntity::new).m_20699_(0.6f, 1.8f));
	public static final RegistryObject<EntityType<BlockEntityEntity>> BLOCK_ENTITY = register("block_entity", EntityType.Builder.<BlockEntityEntity>m_20704_(BlockEntityEntity::new, MobCategory.MONSTER)
			.setShouldReceiveVelocityUpdates(true).setTrackingRange(64).setUpdateInterval(3).setCustomClientFactory(BlockEntityEntity::new).m_20699_(0.6f, 1.8f));

	/**
	 * The supplier captures the builder and calls m_20712_ with the registry name only when Forge
	 * invokes it. Building therefore happens at registration time, once the name is fixed.
	 */
	private static <T extends Entity> RegistryObject<EntityType<T>> register(String registryname, EntityType.Builder<T> entityTypeBuilder) {
		return REGISTRY.register(registryname, () -> entityTypeBuilder.m_20712_(registryname));
	}

	@SubscribeEvent
	public static void init(FMLCommonSetupEvent event) {
		// enqueueWork defers these calls until the parallel setup phase finishes and then runs
		// them on the main thread. This keeps each static init from running concurrently with
		// other mods' setup work.
		event.enqueueWork(() -> {
			EyesEntity.init();
			RingleftEntity.init();
			SiphonEntity.init();
			DesicationEntityEntity.init();
			VampireEntityEntity.init();
			SpiritEntity.init();
			HellPortalEntity.init();
			BlockEntityEntity.init();
		});
	}

	@SubscribeEvent
	public static void registerAttributes(EntityAttributeCreationEvent event) {
		// Each of the eight types is paired with its attributes here. Each createAttributes()
		// builder is finished with m_22265_ before it is stored. get() is valid because this event
		// fires after the entity registry is filled. A type added to REGISTRY without a matching
		// put here would have no attribute set.
		event.put(EYES.get(), EyesEntity.createAttributes().m_22265_());
		event.put(RINGLEFT.get(), RingleftEntity.createAttributes().m_22265_());
		event.put(SIPHON.get(), SiphonEntity.createAttributes().m_22265_());
		event.put(DESICATION_ENTITY.get(), DesicationEntityEntity.createAttributes().m_22265_());
		event.put(VAMPIRE_ENTITY.get(), VampireEntityEntity.createAttributes().m_22265_());
		event.put(SPIRIT.get(), SpiritEntity.createAttributes().m_22265_());
		event.put(HELL_PORTAL.get(), HellPortalEntity.createAttributes().m_22265_());
		event.put(BLOCK_ENTITY.get(), BlockEntityEntity.createAttributes().m_22265_());
	}
}
