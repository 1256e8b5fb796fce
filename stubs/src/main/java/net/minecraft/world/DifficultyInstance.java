// Stand-in for Minecraft's DifficultyInstance (host, not rebuilt): the difficulty at a place and time.
package net.minecraft.world;

public class DifficultyInstance {
    private final Difficulty base;

    public DifficultyInstance(Difficulty base, long levelTime, long chunkInhabitedTime, float moonPhaseFactor) {
        this.base = base;
    }

    @Override
    public String toString() {
        return "DifficultyInstance[" + base + "]";
    }
}
