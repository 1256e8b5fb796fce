// Stand-in for Minecraft's Goal (host, not rebuilt): an AI goal; kept by a GoalSelector, not run here.
package net.minecraft.world.entity.ai.goal;

public abstract class Goal {
    public abstract boolean m_8036_();

    public boolean m_8045_() {
        return m_8036_();
    }
}
