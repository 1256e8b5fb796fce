// Stand-in for Minecraft's StructureManager (host, not rebuilt): the structure starts placed in a level.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    private final List<StructureStart> starts = new ArrayList<>();

    /**
     * Starts exist only through addStart. Chunk lookup tests each start's bounding box against the
     * chunk's block range rather than the chunk's structure references.
     */
    public void addStart(StructureStart start) {
        starts.add(start);
    }

    public List<StructureStart> m_220477_(ChunkPos chunk, Predicate<Structure> predicate) {
        List<StructureStart> found = new ArrayList<>();
        for (StructureStart s : starts) {
            BoundingBox b = s.m_73601_();
            if (s.m_73603_() && predicate.test(s.m_226861_()) && b.m_162395_() <= chunk.m_45608_() && b.m_162399_() >= chunk.m_45604_()
                    && b.m_162398_() <= chunk.m_45609_() && b.m_162401_() >= chunk.m_45605_())
                found.add(s);
        }
        return found;
    }

    public StructureStart m_220488_(BlockPos pos, ResourceKey<Structure> key) {
        Registry<Structure> registry = RegistryAccess.BUILTIN.m_175515_(Registries.f_256944_);
        for (StructureStart s : starts) {
            if (!registry.m_7854_(s.m_226861_()).map(k -> k == key).orElse(false))
                continue;
            for (StructurePiece piece : s.m_73602_())
                if (piece.m_73547_().m_71051_(pos))
                    return s;
        }
        return StructureStart.f_73561_;
    }
}
