// Stand-in for Forge's PlayMessages (host, not rebuilt): SpawnEntity is only named by mod entities' client constructors.
package net.minecraftforge.network;

public class PlayMessages {
    public static class SpawnEntity {
    }
}
