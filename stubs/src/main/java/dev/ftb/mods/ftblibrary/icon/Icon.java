// Stand-in for FTB Library's Icon: something drawable in a rectangle; members the mod and the FTB Quests stand-ins call only.
package dev.ftb.mods.ftblibrary.icon;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public abstract class Icon {
    public static final Icon EMPTY = new Icon() {
        @Override
        public void draw(GuiGraphics graphics, int x, int y, int w, int h) {
        }

        @Override
        public boolean isEmpty() {
            return true;
        }

        @Override
        public String toString() {
            return "empty";
        }
    };

    public static Icon empty() {
        return EMPTY;
    }

    public static Icon getIcon(ResourceLocation texture) {
        return texture == null ? EMPTY : new ImageIcon(texture);
    }

    /** Parses an icon id as the quest files store it: "" = empty, "#AARRGGBB" = colour, else a texture id. */
    public static Icon getIcon(String id) {
        if (id == null || id.isBlank()) return EMPTY;
        id = id.trim();
        if (id.startsWith("#")) {
            try {
                return Color4I.rgba((int) Long.parseLong(id.substring(1), 16) | (id.length() <= 7 ? 0xFF000000 : 0));
            } catch (NumberFormatException e) {
                return EMPTY;
            }
        }
        return new ImageIcon(new ResourceLocation(id.contains(":") ? id.substring(0, id.indexOf(':')) : "minecraft",
                id.contains(":") ? id.substring(id.indexOf(':') + 1) : id));
    }

    public abstract void draw(GuiGraphics graphics, int x, int y, int w, int h);

    public boolean isEmpty() {
        return false;
    }

    /** A copy tinted with the colour; icons that cannot be tinted return themselves. */
    public Icon withColor(Color4I color) {
        return this;
    }
}
