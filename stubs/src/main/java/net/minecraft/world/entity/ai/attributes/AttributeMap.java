// Stand-in for Minecraft's AttributeMap (host, not rebuilt): an entity's attribute instances, made from its supplier.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public class AttributeMap {
    private final AttributeSupplier supplier;
    private final Map<Attribute, AttributeInstance> instances = new HashMap<>();

    public AttributeMap(AttributeSupplier supplier) {
        this.supplier = supplier;
    }

    public AttributeInstance m_22146_(Attribute attribute) {
        return instances.computeIfAbsent(attribute, supplier::m_22250_);
    }

    public ListTag m_22180_() {
        ListTag list = new ListTag();
        for (AttributeInstance inst : instances.values())
            list.add(inst.m_22136_());
        return list;
    }

    public void m_22168_(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.m_128728_(i);
            // Names are matched to description ids here; Minecraft resolves them through the
            // attribute registry and logs unknown ones.
            Attribute attribute = Attribute.BY_NAME.get(tag.m_128461_("Name"));
            AttributeInstance inst = attribute == null ? null : m_22146_(attribute);
            if (inst != null)
                inst.m_22152_(tag);
        }
    }
}
