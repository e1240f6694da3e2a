// Stand-in for Minecraft's MobEffect: only a type (the mod names it in its tag lookups).
package net.minecraft.world.effect;

public class MobEffect {
}
