// Stand-in for Minecraft's Block: only a type (the mod names it in its tag lookups).
package net.minecraft.world.level.block;

public class Block {
}
