// Stand-in for Minecraft's DamageType (host, not rebuilt): only named as the type parameter of damage keys and tags.
package net.minecraft.world.damagesource;

public class DamageType {
}
