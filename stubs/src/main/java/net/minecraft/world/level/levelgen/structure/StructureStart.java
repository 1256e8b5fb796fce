// Stand-in for Minecraft's StructureStart (host, not rebuilt): a placed structure and its pieces.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

public class StructureStart {
    public static final StructureStart f_73561_ = new StructureStart(null, List.of());
    private final Structure structure;
    private final List<StructurePiece> pieces;

    public StructureStart(Structure structure, List<StructurePiece> pieces) {
        this.structure = structure;
        this.pieces = List.copyOf(pieces);
    }

    public Structure m_226861_() {
        return structure;
    }

    public List<StructurePiece> m_73602_() {
        return pieces;
    }

    public boolean m_73603_() {
        return !pieces.isEmpty();
    }

    public BoundingBox m_73601_() {
        int x0 = Integer.MAX_VALUE, y0 = Integer.MAX_VALUE, z0 = Integer.MAX_VALUE;
        int x1 = Integer.MIN_VALUE, y1 = Integer.MIN_VALUE, z1 = Integer.MIN_VALUE;
        for (StructurePiece p : pieces) {
            BoundingBox b = p.m_73547_();
            x0 = Math.min(x0, b.m_162395_());
            y0 = Math.min(y0, b.m_162396_());
            z0 = Math.min(z0, b.m_162398_());
            x1 = Math.max(x1, b.m_162399_());
            y1 = Math.max(y1, b.m_162400_());
            z1 = Math.max(z1, b.m_162401_());
        }
        // Without pieces this gives a one-block box at the origin; Minecraft throws there, and may
        // also let the structure enlarge the union.
        return pieces.isEmpty() ? new BoundingBox(0, 0, 0, 0, 0, 0) : new BoundingBox(x0, y0, z0, x1, y1, z1);
    }
}
