// Stand-in for FTB Library's PanelScrollBar: a vertical scroll bar bound to a panel's scroll position.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Only vertical scrolling here, whereas the library's PanelScrollBar takes a plane and can also
 * scroll a panel horizontally.
 */
public class PanelScrollBar extends Widget {
    private final Panel panel;
    private boolean dragging;

    public PanelScrollBar(Panel parent, Panel panel) {
        super(parent);
        this.panel = panel;
    }

    private double maxScroll() {
        return Math.max(0, panel.getContentHeight() - panel.height);
    }

    @Override
    public boolean shouldDraw() {
        return maxScroll() > 0;
    }

    private int barHeight() {
        int content = Math.max(1, panel.getContentHeight());
        return Math.max(8, (int) ((long) height * panel.height / content));
    }

    @Override
    public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        if (dragging) scrollToMouse();
        theme.drawScrollBarBackground(graphics, x, y, w, h, getWidgetType());
        double max = maxScroll();
        int bar = Math.min(h, barHeight());
        int by = max <= 0 ? 0 : (int) ((h - bar) * Math.min(1, panel.getScrollY() / max));
        theme.drawScrollBar(graphics, x, y + by, w, bar, getWidgetType());
    }

    private void scrollToMouse() {
        int bar = barHeight();
        double f = (getMouseY() - getY() - bar / 2.0) / Math.max(1, height - bar);
        panel.setScrollY(Math.max(0, Math.min(1, f)) * maxScroll());
    }

    @Override
    public boolean mousePressed(MouseButton button) {
        if (isMouseOver() && button.isLeft()) {
            dragging = true;
            scrollToMouse();
            return true;
        }
        return false;
    }

    @Override
    public void mouseReleased(MouseButton button) {
        dragging = false;
    }

    @Override
    public boolean mouseScrolled(double scroll) {
        if (!isMouseOver()) return false;
        panel.setScrollY(Math.max(0, Math.min(maxScroll(), panel.getScrollY() - panel.getScrollStep() * scroll)));
        return true;
    }
}
