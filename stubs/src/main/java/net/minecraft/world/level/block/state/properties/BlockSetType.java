// Stand-in for Minecraft's BlockSetType (host, not rebuilt): a named set of wood/stone block kinds.
package net.minecraft.world.level.block.state.properties;

public record BlockSetType(String name) {
    public static final BlockSetType f_271198_ = new BlockSetType("oak");
}
