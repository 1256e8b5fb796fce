// Stand-in for Minecraft's InteractionHand (host, not rebuilt): the hand that uses an item.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
