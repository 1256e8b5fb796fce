// Stand-in for Forge's FMLCommonSetupEvent (host, not rebuilt): common setup; enqueued work runs after the handlers.
package net.minecraftforge.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
