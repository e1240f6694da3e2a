// Stand-in for FTB Library's SimpleTextButton: a button showing its icon and title text, sized to fit them.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.icon.Icon;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class SimpleTextButton extends Button {
    public SimpleTextButton(Panel panel, Component title, Icon icon) {
        super(panel, title, icon);
        setHeight(20);
        int w = 8 + (icon.isEmpty() ? 0 : 20) + Theme.DEFAULT.getFont().m_92852_(title);
        setWidth(Math.max(w, 20));
    }

    @Override
    public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        drawBackground(graphics, theme, x, y, w, h);
        int tx = x + 4;
        if (!icon.isEmpty()) {
            drawIcon(graphics, theme, x + 2, y + (h - 16) / 2, 16, 16);
            tx = x + 20;
        }
        theme.drawString(graphics, getTitle(), tx, y + (h - theme.getFontHeight() + 1) / 2, theme.getContentColor(getWidgetType()), 0);
    }
}
