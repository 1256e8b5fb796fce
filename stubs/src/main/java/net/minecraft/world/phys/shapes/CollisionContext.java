// Stand-in for Minecraft's CollisionContext (host, not rebuilt): who asks for a shape (no details kept).
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    CollisionContext EMPTY = new CollisionContext() {
    };

    static CollisionContext m_82749_() {
        return EMPTY;
    }
}
