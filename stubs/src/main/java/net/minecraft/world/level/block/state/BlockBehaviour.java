// Stand-in for Minecraft's BlockBehaviour (host, not rebuilt): block settings and the overridable shape/rotation hooks.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final BlockBehaviour.Properties f_60439_;

    protected BlockBehaviour(BlockBehaviour.Properties properties) {
        f_60439_ = properties;
    }

    public float m_155943_() {
        return f_60439_.destroyTime;
    }

    public SoundType m_49962_(BlockState state) {
        return f_60439_.soundType;
    }

    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Colliding blocks get a full cube here; Minecraft takes the state's outline shape
        // instead.
        return f_60439_.hasCollision ? Shapes.m_83144_() : Shapes.m_83040_();
    }

    public VoxelShape m_5909_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return m_5939_(state, level, pos, context);
    }

    public int m_7753_(BlockState state, BlockGetter level, BlockPos pos) {
        // Only 15 or 0 here; Minecraft gives the maximum only to solid-rendering states, 0 where
        // skylight passes down and 1 otherwise.
        return f_60439_.canOcclude ? 15 : 0;
    }

    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        return true;
    }

    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state;
    }

    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state;
    }

    public static class Properties {
        SoundType soundType = SoundType.f_56742_;
        float destroyTime;
        float explosionResistance;
        boolean hasCollision = true;
        boolean canOcclude = true;
        /**
         * Every state conducts redstone by default here; Minecraft's default asks whether the
         * collision shape is a full block.
         */
        BlockBehaviour.StatePredicate isRedstoneConductor = (state, level, pos) -> true;

        public static BlockBehaviour.Properties m_284310_() {
            return new BlockBehaviour.Properties();
        }

        public BlockBehaviour.Properties m_60918_(SoundType sound) {
            soundType = sound;
            return this;
        }

        public BlockBehaviour.Properties m_60913_(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0, explosionResistance);
            return this;
        }

        public BlockBehaviour.Properties m_60978_(float strength) {
            return m_60913_(strength, strength);
        }

        public BlockBehaviour.Properties m_60966_() {
            return m_60978_(0);
        }

        public BlockBehaviour.Properties m_60955_() {
            canOcclude = false;
            return this;
        }

        public BlockBehaviour.Properties m_60910_() {
            hasCollision = false;
            canOcclude = false;
            return this;
        }

        public BlockBehaviour.Properties m_60924_(BlockBehaviour.StatePredicate predicate) {
            isRedstoneConductor = predicate;
            return this;
        }
    }

    public interface StatePredicate {
        boolean m_61035_(BlockState state, BlockGetter level, BlockPos pos);
    }
}
