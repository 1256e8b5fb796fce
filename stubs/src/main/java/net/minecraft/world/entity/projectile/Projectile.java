// Stand-in for Minecraft's Projectile (host, not rebuilt): an entity with an owner (found by UUID on the server).
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class Projectile extends Entity {
    private UUID ownerUUID;
    private Entity cachedOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void m_5602_(Entity owner) {
        this.ownerUUID = owner == null ? null : owner.m_20148_();
        this.cachedOwner = owner;
    }

    /**
     * On a client, or with no owner UUID, this returns the cached owner even once it is removed,
     * where Minecraft returns null.
     */
    public Entity m_19749_() {
        if (cachedOwner != null && !cachedOwner.m_213877_())
            return cachedOwner;
        if (ownerUUID != null && m_9236_() instanceof ServerLevel level)
            cachedOwner = level.m_8791_(ownerUUID);
        return cachedOwner;
    }
}
