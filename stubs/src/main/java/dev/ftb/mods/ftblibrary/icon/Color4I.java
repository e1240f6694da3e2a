// Stand-in for FTB Library's Color4I: an immutable ARGB colour that draws as a filled rectangle.
package dev.ftb.mods.ftblibrary.icon;

import net.minecraft.client.gui.GuiGraphics;

public class Color4I extends Icon {
    public static final Color4I WHITE = new Color4I(0xFFFFFFFF);
    public static final Color4I BLACK = new Color4I(0xFF000000);
    public static final Color4I GRAY = new Color4I(0xFF999999);
    public static final Color4I DARK_GRAY = new Color4I(0xFF555555);
    public static final Color4I RED = new Color4I(0xFFFF5555);
    public static final Color4I GREEN = new Color4I(0xFF55FF55);

    private final int argb;

    private Color4I(int argb) {
        this.argb = argb;
    }

    /** From a packed 0xAARRGGBB int. */
    public static Color4I rgba(int argb) {
        return new Color4I(argb);
    }

    /** From a packed 0xRRGGBB int, opaque. */
    public static Color4I rgb(int rgb) {
        return new Color4I(0xFF000000 | rgb);
    }

    public int redi() {
        return argb >> 16 & 255;
    }

    public int greeni() {
        return argb >> 8 & 255;
    }

    public int bluei() {
        return argb & 255;
    }

    public int alphai() {
        return argb >>> 24;
    }

    public float redf() {
        return redi() / 255F;
    }

    public float greenf() {
        return greeni() / 255F;
    }

    public float bluef() {
        return bluei() / 255F;
    }

    public float alphaf() {
        return alphai() / 255F;
    }

    /** Packed 0xAARRGGBB. */
    public int rgba() {
        return argb;
    }

    /** Packed 0xRRGGBB. */
    public int rgb() {
        return argb & 0xFFFFFF;
    }

    public Color4I withAlpha(int alpha) {
        return new Color4I((alpha & 255) << 24 | (argb & 0xFFFFFF));
    }

    @Override
    public boolean isEmpty() {
        return alphai() == 0;
    }

    @Override
    public Icon withColor(Color4I color) {
        return color;
    }

    @Override
    public void draw(GuiGraphics graphics, int x, int y, int w, int h) {
        if (w <= 0 || h <= 0 || isEmpty()) return;
        graphics.m_280509_(x, y, x + w, y + h, argb);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Color4I c && c.argb == argb;
    }

    @Override
    public int hashCode() {
        return argb;
    }

    @Override
    public String toString() {
        return String.format("#%08X", argb);
    }
}
