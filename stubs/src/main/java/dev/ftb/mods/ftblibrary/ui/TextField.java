// Stand-in for FTB Library's TextField: a wrapped, non-editable text label sized to its lines.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.icon.Color4I;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class TextField extends Widget {
    private Component component = Component.m_237119_();
    private List<FormattedText> lines = new ArrayList<>();
    private int maxWidth;
    private int textSpacing = 10;
    private int textFlags;
    public Color4I textColor;

    public TextField(Panel panel) {
        super(panel);
    }

    public TextField addFlags(int flags) {
        textFlags |= flags;
        return this;
    }

    public TextField setMaxWidth(int width) {
        maxWidth = width;
        return this;
    }

    public TextField setSpacing(int spacing) {
        textSpacing = spacing;
        return this;
    }

    /** Sets the text, wraps it to the max width (when set) and sizes this field to the lines. */
    public TextField setText(Component text) {
        component = text;
        Theme theme = getGui() != null ? getGui().getTheme() : Theme.DEFAULT;
        lines = maxWidth > 0 ? new ArrayList<>(theme.listFormattedStringToWidth(text, maxWidth)) : new ArrayList<>(List.of(text));
        int w = 0;
        for (FormattedText line : lines) w = Math.max(w, theme.getStringWidth(line));
        setWidth(maxWidth > 0 ? Math.min(maxWidth, w) : w);
        setHeight(Math.max(1, lines.size()) * textSpacing);
        return this;
    }

    public TextField setText(String text) {
        return setText(Component.m_237113_(text));
    }

    @Override
    public Component getTitle() {
        return component;
    }

    /** A text label has no tooltip of its own (its text is already on screen). */
    @Override
    public void addMouseOverText(dev.ftb.mods.ftblibrary.util.TooltipList list) {
    }

    /** The style of the text under a screen position, if any. */
    public Optional<Style> getComponentStyleAt(Theme theme, int mouseX, int mouseY) {
        int line = (mouseY - getY()) / Math.max(1, textSpacing);
        if (mouseY < getY() || line < 0 || line >= lines.size()) return Optional.empty();
        int x = mouseX - getX();
        if ((textFlags & Theme.CENTERED) != 0) x -= (width - theme.getStringWidth(lines.get(line))) / 2;
        if (x < 0) return Optional.empty();
        return Optional.ofNullable(theme.getFont().m_92865_().m_92386_(lines.get(line), x));
    }

    @Override
    public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        Color4I color = textColor != null ? textColor : theme.getContentColor(getWidgetType());
        int ty = y;
        if ((textFlags & Theme.CENTERED_V) != 0) ty += (h - lines.size() * textSpacing) / 2;
        for (FormattedText line : lines) {
            Object text = line instanceof Component c ? c : FormattedCharSequence.of(line);
            if ((textFlags & Theme.CENTERED) != 0) theme.drawString(graphics, text, x + w / 2, ty, color, Theme.CENTERED);
            else theme.drawString(graphics, text, x, ty, color, textFlags & Theme.SHADOW);
            ty += textSpacing;
        }
    }
}
