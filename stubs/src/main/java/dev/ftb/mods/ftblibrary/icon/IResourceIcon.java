// Stand-in for FTB Library's IResourceIcon: an icon backed by a texture id.
package dev.ftb.mods.ftblibrary.icon;

import net.minecraft.resources.ResourceLocation;

public interface IResourceIcon {
    ResourceLocation getResourceLocation();
}
