// Stand-in for Forge's FMLClientSetupEvent (host, not rebuilt): client setup; enqueued work runs after the handlers.
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
