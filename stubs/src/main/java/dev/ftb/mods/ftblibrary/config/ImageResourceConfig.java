// Stand-in for FTB Library's ImageResourceConfig: a texture id value, typed as namespace:path.
package dev.ftb.mods.ftblibrary.config;

import net.minecraft.resources.ResourceLocation;

public class ImageResourceConfig extends ConfigValue<ResourceLocation> {
    @Override
    public ResourceLocation parse(String text) {
        ResourceLocation id = ResourceLocation.m_135820_(text.trim().isEmpty() ? "ftblibrary:none" : text.trim());
        if (id == null) throw new IllegalArgumentException("not a texture id: " + text);
        return id;
    }
}
