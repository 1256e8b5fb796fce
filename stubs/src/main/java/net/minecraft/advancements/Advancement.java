// Stand-in for Minecraft's Advancement (host, not rebuilt): an id with its criterion names and requirements, as loaded from data/<ns>/advancements.
package net.minecraft.advancements;

import java.util.List;
import net.minecraft.resources.ResourceLocation;

public class Advancement {
    private final ResourceLocation id;
    private final List<String> criteria;
    private final String[][] requirements;

    public Advancement(ResourceLocation id, List<String> criteria, String[][] requirements) {
        this.id = id;
        this.criteria = criteria;
        this.requirements = requirements;
    }

    public ResourceLocation m_138327_() {
        return id;
    }

    public List<String> criteria() {
        return criteria;
    }

    public String[][] requirements() {
        return requirements;
    }

    @Override
    public String toString() {
        return "Advancement[" + id + ", criteria=" + criteria + "]";
    }
}
