// Stand-in for Minecraft's Attribute (host, not rebuilt): a named value kind that sanitises its values.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

public class Attribute {
    static final Map<String, Attribute> BY_NAME = new HashMap<>();
    private final String descriptionId;

    protected Attribute(String descriptionId, double defaultValue) {
        this.descriptionId = descriptionId;
        BY_NAME.put(descriptionId, this);
    }

    public double m_6740_(double value) {
        return value;
    }

    @Override
    public String toString() {
        return descriptionId;
    }
}
