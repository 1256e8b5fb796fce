// Stand-in for Forge's RegisterGuiOverlaysEvent (host, not rebuilt): keeps the registered overlays by id, in drawing order.
package net.minecraftforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class RegisterGuiOverlaysEvent extends Event implements IModBusEvent {
    public final Map<ResourceLocation, IGuiOverlay> overlays = new LinkedHashMap<>();
    private final String namespace;

    // Host side: the namespace stands for the mod that registers (Forge takes it from the loading context).
    public RegisterGuiOverlaysEvent(String namespace) {
        this.namespace = namespace;
    }

    public void registerAboveAll(String id, IGuiOverlay overlay) {
        ResourceLocation key = new ResourceLocation(namespace, id);
        overlays.remove(key);
        overlays.put(key, overlay);
    }
}
