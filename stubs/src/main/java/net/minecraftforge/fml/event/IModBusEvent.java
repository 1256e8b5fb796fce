// Stand-in for Forge's IModBusEvent (host, not rebuilt): marks events that go to the mod bus.
package net.minecraftforge.fml.event;

public interface IModBusEvent {
}
