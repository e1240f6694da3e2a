// Stand-in for FTB Library's Theme: text measuring/drawing and the standard backgrounds, drawn as recorded fills.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.icon.Color4I;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Theme {
    public static final Theme DEFAULT = new Theme();

    /** drawString flags. */
    public static final int SHADOW = 2;
    public static final int CENTERED = 4;
    public static final int CENTERED_V = 32;

    public Font getFont() {
        return Minecraft.m_91087_().f_91062_;
    }

    public int getFontHeight() {
        return getFont().f_92710_;
    }

    public Color4I getContentColor(WidgetType type) {
        return type == WidgetType.DISABLED ? Color4I.GRAY : Color4I.WHITE;
    }

    public Color4I getBorderColor() {
        return Color4I.rgb(0x3B4252);
    }

    public int getStringWidth(String text) {
        return getFont().m_92895_(text);
    }

    public int getStringWidth(FormattedText text) {
        return getFont().m_92852_(text);
    }

    public int getStringWidth(FormattedCharSequence text) {
        return getFont().m_92724_(text);
    }

    /** The longest prefix of the text that fits in the width. */
    public String trimStringToWidth(String text, int width) {
        if (text == null || getStringWidth(text) <= width) return text;
        int end = text.length();
        while (end > 0 && getStringWidth(text.substring(0, end)) > width) end--;
        return text.substring(0, end);
    }

    /** Wraps text into lines no wider than the width. */
    public List<FormattedText> listFormattedStringToWidth(FormattedText text, int width) {
        return getFont().m_92865_().m_92414_(text, width, Style.f_131099_);
    }

    public int drawString(GuiGraphics graphics, Object text, int x, int y) {
        return drawString(graphics, text, x, y, Color4I.WHITE, 0);
    }

    public int drawString(GuiGraphics graphics, Object text, int x, int y, int flags) {
        return drawString(graphics, text, x, y, Color4I.WHITE, flags);
    }

    /** Draws a String, Component, other FormattedText or FormattedCharSequence; CENTERED centres it on x. Returns the end x. */
    public int drawString(GuiGraphics graphics, Object text, int x, int y, Color4I color, int flags) {
        if (text == null || color.isEmpty()) return x;
        Font font = getFont();
        boolean shadow = (flags & SHADOW) != 0;
        if (text instanceof Component c) {
            if ((flags & CENTERED) != 0) x -= getStringWidth(c) / 2;
            return graphics.m_280614_(font, c, x, y, color.rgba(), shadow);
        } else if (text instanceof FormattedCharSequence s) {
            if ((flags & CENTERED) != 0) x -= getStringWidth(s) / 2;
            return graphics.drawString(font, s, x, y, color.rgba(), shadow);
        } else {
            String s = text instanceof FormattedText f ? f.getString() : String.valueOf(text);
            if ((flags & CENTERED) != 0) x -= getStringWidth(s) / 2;
            return graphics.m_280056_(font, s, x, y, color.rgba(), shadow);
        }
    }

    // ---- backgrounds ----

    public void drawGui(GuiGraphics graphics, int x, int y, int w, int h, WidgetType type) {
        // Here and in the other background methods, this stub draws plain colour fills, while FTB
        // Library's theme draws textured backgrounds.
        Color4I.rgb(0x2E3440).draw(graphics, x, y, w, h);
        GuiHelper.drawHollowRect(graphics, x, y, w, h, getBorderColor(), false);
    }

    public void drawPanelBackground(GuiGraphics graphics, int x, int y, int w, int h) {
        Color4I.rgb(0x3B4252).draw(graphics, x, y, w, h);
    }

    public void drawContextMenuBackground(GuiGraphics graphics, int x, int y, int w, int h) {
        Color4I.rgb(0x434C5E).draw(graphics, x, y, w, h);
        GuiHelper.drawHollowRect(graphics, x, y, w, h, getBorderColor(), false);
    }

    public void drawButton(GuiGraphics graphics, int x, int y, int w, int h, WidgetType type) {
        Color4I.rgb(type == WidgetType.MOUSE_OVER ? 0x5E81AC : type == WidgetType.DISABLED ? 0x3B4252 : 0x4C566A).draw(graphics, x, y, w, h);
    }

    public void drawTextBox(GuiGraphics graphics, int x, int y, int w, int h) {
        Color4I.rgb(0x3B4252).draw(graphics, x, y, w, h);
    }

    public void drawScrollBarBackground(GuiGraphics graphics, int x, int y, int w, int h, WidgetType type) {
        Color4I.BLACK.withAlpha(70).draw(graphics, x, y, w, h);
    }

    public void drawScrollBar(GuiGraphics graphics, int x, int y, int w, int h, WidgetType type) {
        getContentColor(type).withAlpha(type == WidgetType.MOUSE_OVER ? 160 : 100).draw(graphics, x, y, w, h);
    }
}
