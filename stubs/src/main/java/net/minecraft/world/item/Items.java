// Stand-in for Minecraft's Items: the item constants the mod names.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    private Items() { }
    public static final Item AIR = get("air");
    /** The default item of the item picker (stone here). */
    public static final Item f_41905_ = get("stone");

    private static Item get(String id) { return BuiltInRegistries.f_257033_.computeIfAbsent(new ResourceLocation(id), r -> new Item()); }
}
