// Stand-in for FTB Library's Button: a clickable widget with a title and an icon.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class Button extends Widget {
    protected Component title;
    protected Icon icon;

    public Button(Panel panel, Component title, Icon icon) {
        super(panel);
        setSize(16, 16);
        this.title = title;
        this.icon = icon;
    }

    public Button(Panel panel) {
        this(panel, Component.m_237119_(), Icon.empty());
    }

    @Override
    public Component getTitle() {
        return title;
    }

    public Icon getIcon() {
        return icon;
    }

    public abstract void onClicked(MouseButton button);

    @Override
    public boolean mousePressed(MouseButton button) {
        if (isMouseOver()) {
            if (getWidgetType() != WidgetType.DISABLED) onClicked(button);
            return true;
        }
        return false;
    }

    @Override
    public CursorType getCursor() {
        return CursorType.HAND;
    }

    @Override
    public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        drawBackground(graphics, theme, x, y, w, h);
        int s = h >= 16 ? 16 : 8;
        drawIcon(graphics, theme, x + (w - s) / 2, y + (h - s) / 2, s, s);
    }

    public void drawBackground(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        theme.drawButton(graphics, x, y, w, h, getWidgetType());
    }

    public void drawIcon(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        icon.draw(graphics, x, y, w, h);
    }
}
