// Stand-in for Minecraft's Camera (host, not rebuilt): a position and rotation, with the real left and up vectors.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private Vec3 f_90552_ = new Vec3(0, 0, 0);
    private final Quaternionf f_252437_ = new Quaternionf();

    public Vec3 m_90583_() {
        return f_90552_;
    }

    public Vector3f m_252775_() {
        return new Vector3f(1, 0, 0).rotate(f_252437_);
    }

    public Vector3f m_253028_() {
        return new Vector3f(0, 1, 0).rotate(f_252437_);
    }
}
