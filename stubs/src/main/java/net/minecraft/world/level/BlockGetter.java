// Stand-in for Minecraft's BlockGetter (host, not rebuilt): reads block states, and ray casts over them in small steps.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter {
    BlockState m_8055_(BlockPos pos);

    BlockEntity m_7702_(BlockPos pos);

    /**
     * Minecraft steps through each block on the line and clips the shape the context selects; this
     * samples points 0.05 apart, ignores the context's block and fluid modes and hits a full cube.
     */
    default BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 from = ctx.m_45702_(), to = ctx.m_45693_(), d = to.m_82546_(from);
        int steps = Math.max(1, (int) Math.ceil(d.m_82553_() / 0.05));
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            BlockPos pos = BlockPos.m_274446_(from.m_82549_(d.m_82490_((double) i / steps)));
            if (pos.equals(last))
                continue;
            last = pos;
            BlockState state = m_8055_(pos);
            if (state.m_60795_() || state.m_60812_(this, pos).m_83281_())
                continue;
            Vec3 hit = new AABB(pos).m_82371_(from, to).orElse(from);
            Direction face = Direction.m_122372_(-d.f_82479_, -d.f_82480_, -d.f_82481_);
            double eps = 1.0E-7;
            if (Math.abs(hit.f_82479_ - pos.m_123341_()) < eps) face = Direction.WEST;
            else if (Math.abs(hit.f_82479_ - pos.m_123341_() - 1) < eps) face = Direction.EAST;
            else if (Math.abs(hit.f_82480_ - pos.m_123342_()) < eps) face = Direction.DOWN;
            else if (Math.abs(hit.f_82480_ - pos.m_123342_() - 1) < eps) face = Direction.UP;
            else if (Math.abs(hit.f_82481_ - pos.m_123343_()) < eps) face = Direction.NORTH;
            else if (Math.abs(hit.f_82481_ - pos.m_123343_() - 1) < eps) face = Direction.SOUTH;
            return new BlockHitResult(hit, face, pos, false);
        }
        return BlockHitResult.m_82426_(to, Direction.m_122372_(-d.f_82479_, -d.f_82480_, -d.f_82481_), BlockPos.m_274446_(to));
    }
}
