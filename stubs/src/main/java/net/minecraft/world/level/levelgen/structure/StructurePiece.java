// Stand-in for Minecraft's StructurePiece (host, not rebuilt): one box of a placed structure.
package net.minecraft.world.level.levelgen.structure;

public abstract class StructurePiece {
    protected BoundingBox f_73383_;

    protected StructurePiece(BoundingBox box) {
        f_73383_ = box;
    }

    public BoundingBox m_73547_() {
        return f_73383_;
    }
}
