// Stand-in for Forge's mod loader (host, not rebuilt): finds each mod by its META-INF/mods.toml, constructs its
// @Mod class with a mod bus, joins its @Mod.EventBusSubscriber classes to the MOD or FORGE bus, and runs the
// loading steps: registries, attributes, common setup, then the client registrations (single-player has both sides).
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Loader {
    private static final Logger LOGGER = LoggerFactory.getLogger("Loader");
    private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");
    private static final String[] VANILLA = {"net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items",
            "net.minecraft.world.effect.MobEffects", "net.minecraft.sounds.SoundEvents", "net.minecraft.core.particles.ParticleTypes",
            "net.minecraft.world.entity.EntityType", "net.minecraft.world.item.enchantment.Enchantments"};
    public final EventBus modBus = new EventBus();
    public final List<Object> mods = new ArrayList<>();
    public final List<String> modIds = new ArrayList<>();
    public final RegisterKeyMappingsEvent keyMappings = new RegisterKeyMappingsEvent();
    public final Map<ResourceLocation, IGuiOverlay> overlays = new LinkedHashMap<>();

    public void load() throws IOException, ReflectiveOperationException {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        for (String v : VANILLA) {
            try {
                Class.forName(v, true, cl);
            } catch (ClassNotFoundException absent) {
                LOGGER.debug("No {} in this stand-in", v);
            }
        }
        List<Class<?>> modClasses = new ArrayList<>();
        List<Class<?>> subscribers = new ArrayList<>();
        for (URL toml : Collections.list(cl.getResources("META-INF/mods.toml"))) {
            String text;
            try (InputStream in = toml.openStream()) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            Matcher m = MOD_ID.matcher(text);
            while (m.find()) {
                modIds.add(m.group(1));
            }
            for (String name : classNames(toml)) {
                Class<?> c = Class.forName(name, false, cl);
                Mod mod = c.getAnnotation(Mod.class);
                Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
                if (mod != null) {
                    modClasses.add(c);
                }
                // Joined to its bus during the scan, before any mod is constructed, whereas Forge
                // joins a mod's subscribers after its constructor; the annotation's sides and
                // modid are not checked either, so every subscriber found is joined, where Forge
                // skips those meant for another side or mod.
                if (sub != null) {
                    subscribers.add(c);
                    (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
                    LOGGER.debug("Joined {} to the {} bus", c.getName(), sub.bus());
                }
            }
        }
        new FMLJavaModLoadingContext(modBus);
        for (Class<?> c : modClasses) {
            LOGGER.info("Constructing mod {} ({})", c.getAnnotation(Mod.class).value(), c.getName());
            mods.add(c.getConstructor().newInstance());
        }
        // As Forge's AutomaticEventSubscriber, each subscriber class is initialised when it is joined, after the mod's constructor.
        for (Class<?> c : subscribers) {
            Class.forName(c.getName(), true, cl);
        }
        // Only these eight registries get a RegisterEvent, in this order; Forge posts one for
        // every registry, so entries for any other registry are never built here.
        List<IForgeRegistry<?>> order = List.of(ForgeRegistries.BLOCKS, ForgeRegistries.ITEMS, ForgeRegistries.MOB_EFFECTS,
                ForgeRegistries.SOUND_EVENTS, ForgeRegistries.ENCHANTMENTS, ForgeRegistries.ENTITY_TYPES,
                ForgeRegistries.PARTICLE_TYPES, ForgeRegistries.MENU_TYPES);
        for (IForgeRegistry<?> reg : order) {
            modBus.post(new RegisterEvent(reg));
            for (Object value : reg) {
                @SuppressWarnings("unchecked")
                ResourceLocation key = ((IForgeRegistry<Object>) reg).getKey(value);
                if (modIds.contains(key.m_135827_())) {
                    LOGGER.info("Registered {}", key);
                }
            }
        }
        modBus.post(new EntityAttributeCreationEvent());
        FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
        // Common and client setup are each posted once on the shared bus, and their queued work
        // runs right after in the calling thread; Forge dispatches setup per mod and may run mods
        // in parallel.
        modBus.post(setup);
        setup.runEnqueuedWork();
        FMLClientSetupEvent clientSetup = new FMLClientSetupEvent();
        modBus.post(clientSetup);
        clientSetup.runEnqueuedWork();
        modBus.post(keyMappings);
        modBus.post(new RegisterParticleProvidersEvent(Minecraft.m_91087_().f_91061_));
        for (String modId : modIds) {
            RegisterGuiOverlaysEvent event = new RegisterGuiOverlaysEvent(modId);
            modBus.post(event);
            overlays.putAll(event.overlays);
        }
        EntityRenderersEvent.RegisterLayerDefinitions layers = new EntityRenderersEvent.RegisterLayerDefinitions();
        modBus.post(layers);
        EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
        modBus.post(renderers);
        modBus.post(Minecraft.m_91087_().m_91290_().build(layers.layers, renderers.renderers));
    }

    private static List<String> classNames(URL toml) throws IOException {
        List<String> names = new ArrayList<>();
        if (toml.getProtocol().equals("jar")) {
            try (JarFile jar = ((JarURLConnection) toml.openConnection()).getJarFile()) {
                jar.stream().map(e -> e.getName()).filter(n -> n.endsWith(".class")).forEach(n -> names.add(toClassName(n)));
            }
            return names;
        }
        Path root = new File(toml.getPath()).toPath().getParent().getParent();
        try (Stream<Path> files = Files.walk(root)) {
            files.map(p -> root.relativize(p).toString()).filter(n -> n.endsWith(".class")).forEach(n -> names.add(toClassName(n)));
        }
        return names;
    }

    private static String toClassName(String path) {
        return path.substring(0, path.length() - 6).replace('/', '.').replace(File.separatorChar, '.');
    }
}
