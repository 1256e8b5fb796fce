// Stand-in for Forge's RegisterParticleProvidersEvent (host, not rebuilt): the particle-provider step; the mod registers none yet.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class RegisterParticleProvidersEvent extends Event implements IModBusEvent {
}
