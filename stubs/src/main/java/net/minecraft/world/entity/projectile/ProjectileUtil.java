// Stand-in for Minecraft's ProjectileUtil (host, not rebuilt): the nearest entity whose box a segment crosses.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class ProjectileUtil {
    public static EntityHitResult m_37304_(Level level, Entity shooter, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter) {
        double best = Double.MAX_VALUE;
        Entity hit = null;
        for (Entity candidate : level.m_6249_(shooter, box, filter)) {
            Optional<Vec3> point = candidate.m_20191_().m_82400_(0.3D).m_82371_(from, to);
            if (point.isPresent()) {
                double distance = from.m_82557_(point.get());
                if (distance < best) {
                    hit = candidate;
                    best = distance;
                }
            }
        }
        return hit == null ? null : new EntityHitResult(hit);
    }
}
