// Stand-in for Mojang's PoseStack (host, not rebuilt): a real stack of pose and normal matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> f_85834_ = new ArrayDeque<>();

    public PoseStack() {
        f_85834_.add(new Pose(new Matrix4f(), new Matrix3f()));
    }

    public void m_85836_() {
        Pose last = f_85834_.getLast();
        f_85834_.addLast(new Pose(new Matrix4f(last.pose), new Matrix3f(last.normal)));
    }

    public void m_85849_() {
        f_85834_.removeLast();
    }

    public Pose m_85850_() {
        return f_85834_.getLast();
    }

    public void m_85837_(double x, double y, double z) {
        m_252880_((float) x, (float) y, (float) z);
    }

    public void m_252880_(float x, float y, float z) {
        f_85834_.getLast().pose.translate(x, y, z);
    }

    public void m_85841_(float x, float y, float z) {
        Pose last = f_85834_.getLast();
        last.pose.scale(x, y, z);
        // Applies the raw inverse scale to the normals and skips this when a factor is zero. The
        // game leaves the normals alone for a positive uniform scale and otherwise renormalises
        // them by a cube root.
        if (x != 0 && y != 0 && z != 0) {
            last.normal.scale(1f / x, 1f / y, 1f / z);
        }
    }

    public void m_252781_(Quaternionf rotation) {
        Pose last = f_85834_.getLast();
        last.pose.rotate(rotation);
        last.normal.rotate(rotation);
    }

    public void m_252931_(Matrix4f matrix) {
        f_85834_.getLast().pose.mul(matrix);
    }

    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f m_252922_() {
            return pose;
        }

        public Matrix3f m_252943_() {
            return normal;
        }
    }
}
