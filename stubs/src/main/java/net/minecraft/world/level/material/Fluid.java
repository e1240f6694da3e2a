// Stand-in for Minecraft's Fluid: only a type (the mod names it in its tag lookups).
package net.minecraft.world.level.material;

public class Fluid {
}
