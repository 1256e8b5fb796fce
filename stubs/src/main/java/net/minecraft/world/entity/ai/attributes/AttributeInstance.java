// Stand-in for Minecraft's AttributeInstance (host, not rebuilt): base value plus modifiers, computed as Minecraft does.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public class AttributeInstance {
    private final Attribute attribute;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Set<UUID> permanent = new HashSet<>();
    private double baseValue;

    public AttributeInstance(Attribute attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    public double m_22115_() {
        return baseValue;
    }

    public void m_22100_(double value) {
        baseValue = value;
    }

    public AttributeModifier m_22111_(UUID id) {
        return modifiers.get(id);
    }

    public AttributeModifier getModifier(UUID id) {
        return m_22111_(id);
    }

    public void m_22125_(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.m_22209_(), modifier) != null)
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        permanent.add(modifier.m_22209_());
    }

    public void addTransientModifier(AttributeModifier modifier) {
        m_22118_(modifier);
    }

    public void m_22118_(AttributeModifier modifier) {
        m_22125_(modifier);
        permanent.remove(modifier.m_22209_());
    }

    public void m_22120_(UUID id) {
        modifiers.remove(id);
        permanent.remove(id);
    }

    public void removeModifier(UUID id) {
        m_22120_(id);
    }

    public double m_22135_() {
        double base = baseValue;
        for (AttributeModifier m : modifiers.values())
            if (m.m_22217_() == AttributeModifier.Operation.ADDITION)
                base += m.m_22218_();
        double value = base;
        for (AttributeModifier m : modifiers.values())
            if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_BASE)
                value += base * m.m_22218_();
        for (AttributeModifier m : modifiers.values())
            if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL)
                value *= 1.0 + m.m_22218_();
        return attribute.m_6740_(value);
    }

    public CompoundTag m_22136_() {
        CompoundTag tag = new CompoundTag();
        // The name saved here is the description id, while Minecraft saves the attribute's
        // registry key.
        tag.m_128359_("Name", attribute.toString());
        tag.m_128347_("Base", baseValue);
        ListTag list = new ListTag();
        for (AttributeModifier m : modifiers.values())
            if (permanent.contains(m.m_22209_()))
                list.add(m.m_22219_());
        tag.m_128365_("Modifiers", list);
        return tag;
    }

    public void m_22152_(CompoundTag tag) {
        baseValue = tag.m_128459_("Base");
        ListTag list = tag.m_128437_("Modifiers", 10);
        for (int i = 0; i < list.size(); i++) {
            AttributeModifier m = AttributeModifier.m_22212_(list.m_128728_(i));
            modifiers.put(m.m_22209_(), m);
            permanent.add(m.m_22209_());
        }
    }
}
