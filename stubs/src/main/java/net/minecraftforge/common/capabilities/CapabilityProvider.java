// Stand-in for Forge's CapabilityProvider (host, not rebuilt): gathers an object's capabilities on first request.
package net.minecraftforge.common.capabilities;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Direction;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.LazyOptional;

/**
 * invalidateCaps only clears a flag so later lookups come back empty; Forge also invalidates the
 * attached providers, so optionals already handed out stop resolving.
 */
public abstract class CapabilityProvider<B> implements ICapabilityProvider {
    private final Class<B> baseClass;
    private List<ICapabilityProvider> caps;
    private boolean valid = true;

    protected CapabilityProvider(Class<B> baseClass) {
        this.baseClass = baseClass;
    }

    private List<ICapabilityProvider> caps() {
        if (caps == null) {
            AttachCapabilitiesEvent<B> event = new AttachCapabilitiesEvent<>(baseClass.cast(this));
            MinecraftForge.EVENT_BUS.post(event);
            caps = new ArrayList<>(event.getCapabilities().values());
        }
        return caps;
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        if (valid) {
            for (ICapabilityProvider p : caps()) {
                LazyOptional<T> found = p.getCapability(cap, side);
                if (found.isPresent()) {
                    return found;
                }
            }
        }
        return LazyOptional.empty();
    }

    public <T> LazyOptional<T> getCapability(Capability<T> cap) {
        return getCapability(cap, null);
    }

    public void invalidateCaps() {
        valid = false;
    }

    public void reviveCaps() {
        valid = true;
    }
}
