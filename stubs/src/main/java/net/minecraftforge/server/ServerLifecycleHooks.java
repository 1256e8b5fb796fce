// Stand-in for Forge's ServerLifecycleHooks (host, not rebuilt): the running server, set by the host.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private static MinecraftServer server;

    public static MinecraftServer getCurrentServer() {
        return server;
    }

    public static void setServer(MinecraftServer value) {
        server = value;
    }
}
