// Stand-in for Forge's NetworkRegistry (host, not rebuilt): makes in-process SimpleChannels, one per name (a second is refused), and keeps their names.
package net.minecraftforge.network;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    public static final Set<ResourceLocation> CHANNELS = new LinkedHashSet<>();

    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
            Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        if (!CHANNELS.add(name)) {
            throw new IllegalArgumentException("NetworkDirection {" + name + "} already registered.");
        }
        return new SimpleChannel(name);
    }
}
