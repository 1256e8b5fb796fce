// Stand-in for Minecraft's DamageSource (host, not rebuilt): a damage type with its direct and causing entity; tags as vanilla's data gives them.
package net.minecraft.world.damagesource;

import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    /**
     * Tag membership is a fixed table here, so an unlisted tag gives false for every type; in
     * Minecraft it comes from the loaded damage-type tag data.
     */
    private static final Map<TagKey<DamageType>, Set<ResourceKey<DamageType>>> TAGS = Map.of(
            DamageTypeTags.f_268738_, Set.of(DamageTypes.f_286979_),
            DamageTypeTags.f_268745_, Set.of(DamageTypes.f_268468_),
            DamageTypeTags.f_268630_, Set.of(DamageTypes.f_268468_, DamageTypes.f_268612_, DamageTypes.f_268433_,
                    DamageTypes.f_268671_, DamageTypes.f_268515_, DamageTypes.f_268530_, DamageTypes.f_286979_));

    private final ResourceKey<DamageType> type;
    private final String msgId;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(ResourceKey<DamageType> type, String msgId, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.msgId = msgId;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public Entity m_7639_() {
        return causingEntity;
    }

    public Entity getEntity() {
        return m_7639_();
    }

    public Entity m_7640_() {
        return directEntity;
    }

    public Entity getDirectEntity() {
        return m_7640_();
    }

    public String m_19385_() {
        return msgId;
    }

    public boolean m_276093_(ResourceKey<DamageType> key) {
        return type == key;
    }

    public boolean m_269533_(TagKey<DamageType> tag) {
        return TAGS.getOrDefault(tag, Set.of()).contains(type);
    }

    public boolean is(TagKey<DamageType> tag) {
        return m_269533_(tag);
    }

    @Override
    public String toString() {
        return "DamageSource (" + msgId + ")";
    }
}
