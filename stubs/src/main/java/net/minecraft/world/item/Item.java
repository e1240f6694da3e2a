// Stand-in for Minecraft's Item: an item kind; its id is its key in the item registry.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

public class Item {
    public ResourceLocation getId() { return BuiltInRegistries.f_257033_.m_7981_(this); }
    /** Display name made from the id ("diamond_sword" -> "Diamond Sword"). */
    public Component getDescription() { return Component.m_237113_(EntityType.prettyName(getId())); }
    public int getMaxStackSize() { return 64; }
    @Override public String toString() { return String.valueOf(getId()); }
}
