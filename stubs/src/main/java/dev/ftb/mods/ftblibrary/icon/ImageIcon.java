// Stand-in for FTB Library's ImageIcon: a texture drawn through GuiHelper (recorded, not rasterised).
package dev.ftb.mods.ftblibrary.icon;

import dev.ftb.mods.ftblibrary.ui.GuiHelper;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public class ImageIcon extends Icon implements IResourceIcon {
    public final ResourceLocation texture;
    public Color4I color = Color4I.WHITE;

    public ImageIcon(ResourceLocation texture) {
        this.texture = texture;
    }

    @Override
    public ResourceLocation getResourceLocation() {
        return texture;
    }

    @Override
    public void draw(GuiGraphics graphics, int x, int y, int w, int h) {
        GuiHelper.drawTexture(graphics, texture, x, y, w, h, color);
    }

    @Override
    public Icon withColor(Color4I color) {
        ImageIcon copy = new ImageIcon(texture);
        copy.color = color;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ImageIcon i && i.texture.equals(texture) && i.color.rgba() == color.rgba();
    }

    @Override
    public int hashCode() {
        return texture.hashCode();
    }

    @Override
    public String toString() {
        return texture.toString();
    }
}
