// Stand-in for Forge's AttachCapabilitiesEvent (host, not rebuilt): posted once per object to collect its capabilities.
package net.minecraftforge.common.capabilities;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

/**
 * A plain Event, unlike Forge's GenericEvent, so it carries no object type for listeners.
 */
public class AttachCapabilitiesEvent<T> extends Event {
    private final T obj;
    private final Map<ResourceLocation, ICapabilityProvider> caps = new LinkedHashMap<>();

    public AttachCapabilitiesEvent(T obj) {
        this.obj = obj;
    }

    public T getObject() {
        return obj;
    }

    public void addCapability(ResourceLocation key, ICapabilityProvider cap) {
        if (caps.putIfAbsent(key, cap) != null) {
            throw new IllegalStateException("Duplicate Capability Key: " + key + " " + cap);
        }
    }

    Map<ResourceLocation, ICapabilityProvider> getCapabilities() {
        return caps;
    }
}
