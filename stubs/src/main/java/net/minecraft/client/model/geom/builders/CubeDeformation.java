// Stand-in for Minecraft's CubeDeformation (host, not rebuilt): how much a cube grows.
package net.minecraft.client.model.geom.builders;

public class CubeDeformation {
    public static final CubeDeformation f_171458_ = new CubeDeformation(0);
    public CubeDeformation(float grow) {
    }
}
