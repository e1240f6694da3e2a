// Stand-in for FTB Library's Panel: a widget holding child widgets, with layout, scrolling and input dispatch.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.ui.input.Key;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.util.TooltipList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.client.gui.GuiGraphics;

public abstract class Panel extends Widget {
    public final List<Widget> widgets = new ArrayList<>();
    private double scrollX, scrollY;
    private boolean offset;
    /** Children are clipped to this panel's box when drawn. */
    protected boolean onlyRenderWidgetsInside = true;

    public Panel(Panel parent) {
        super(parent);
    }

    public abstract void addWidgets();

    public abstract void alignWidgets();

    public List<Widget> getWidgets() {
        return widgets;
    }

    public void add(Widget widget) {
        // A widget built for another panel is moved to this one here, whereas the library's Panel
        // throws a MismatchingParentPanelException when the widget's parent is not this panel.
        if (widget.parent != this) widget.parent = this;
        widgets.add(widget);
    }

    public void addAll(Collection<? extends Widget> list) {
        for (Widget w : list) add(w);
    }

    public void clearWidgets() {
        widgets.clear();
    }

    /** Rebuilds the children: clear, addWidgets, alignWidgets. */
    public void refreshWidgets() {
        clearWidgets();
        addWidgets();
        alignWidgets();
    }

    /** Lays the children out and returns the size the layout used along its axis. */
    public int align(WidgetLayout layout) {
        return layout.align(this);
    }

    // ---- scrolling and offset ----

    public double getScrollX() {
        return scrollX;
    }

    public double getScrollY() {
        return scrollY;
    }

    public void setScrollX(double scroll) {
        scrollX = scroll;
    }

    public void setScrollY(double scroll) {
        scrollY = scroll;
    }

    public double getScrollStep() {
        return 20;
    }

    public boolean isDefaultScrollVertical() {
        return true;
    }

    /** While the offset is on, the panel's own position, and so its children's, is shifted by the scroll. */
    public void setOffset(boolean flag) {
        offset = flag;
    }

    @Override
    public int getX() {
        return super.getX() + getOffsetX();
    }

    @Override
    public int getY() {
        return super.getY() + getOffsetY();
    }

    public int getOffsetX() {
        return offset ? -(int) scrollX : 0;
    }

    public int getOffsetY() {
        return offset ? -(int) scrollY : 0;
    }

    public int getContentWidth() {
        int w = 0;
        for (Widget widget : widgets) w = Math.max(w, widget.posX + widget.width);
        return w;
    }

    public int getContentHeight() {
        int h = 0;
        for (Widget widget : widgets) h = Math.max(h, widget.posY + widget.height);
        return h;
    }

    // ---- drawing ----

    @Override
    public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        drawBackground(graphics, theme, x, y, w, h);
        if (onlyRenderWidgetsInside) graphics.enableScissor(x, y, x + w, y + h);
        setOffset(true);
        try {
            drawOffsetBackground(graphics, theme, x + getOffsetX(), y + getOffsetY(), w, h);
            for (Widget widget : new ArrayList<>(widgets)) {
                if (widget.shouldDraw()) drawWidget(graphics, theme, widget, x, y, w, h);
            }
        } finally {
            setOffset(false);
            if (onlyRenderWidgetsInside) graphics.disableScissor();
        }
    }

    public void drawBackground(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
    }

    public void drawOffsetBackground(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
    }

    /** Draws one child at its own absolute position (x..h are this panel's). */
    public void drawWidget(GuiGraphics graphics, Theme theme, Widget widget, int x, int y, int w, int h) {
        widget.draw(graphics, theme, widget.getX(), widget.getY(), widget.width, widget.height);
    }

    // ---- input, offered to the children from the top-most down ----

    /** Offers an event to the enabled children, top-most first, with the offset on; true once one consumes it. */
    protected boolean offer(Predicate<Widget> event) {
        List<Widget> copy = new ArrayList<>(widgets);
        setOffset(true);
        try {
            for (int i = copy.size() - 1; i >= 0; i--) {
                Widget widget = copy.get(i);
                if (widget.isEnabled() && event.test(widget)) return true;
            }
            return false;
        } finally {
            setOffset(false);
        }
    }

    @Override
    public boolean mousePressed(MouseButton button) {
        return offer(w -> w.shouldDraw() && w.mousePressed(button));
    }

    @Override
    public void mouseReleased(MouseButton button) {
        offer(w -> {
            w.mouseReleased(button);
            return false;
        });
    }

    @Override
    public boolean mouseScrolled(double scroll) {
        if (offer(w -> w.shouldDraw() && w.mouseScrolled(scroll))) return true;
        if (!isMouseOver()) return false;
        boolean vertical = isDefaultScrollVertical() != isShiftKeyDown();
        double max = vertical ? getContentHeight() - height : getContentWidth() - width;
        double current = vertical ? getScrollY() : getScrollX();
        double next = Math.max(0, Math.min(max, current - getScrollStep() * scroll));
        if (max <= 0 || next == current) return false;
        if (vertical) setScrollY(next);
        else setScrollX(next);
        return true;
    }

    @Override
    public boolean keyPressed(Key key) {
        return offer(w -> w.keyPressed(key));
    }

    @Override
    public void keyReleased(Key key) {
        offer(w -> {
            w.keyReleased(key);
            return false;
        });
    }

    @Override
    public boolean charTyped(char c) {
        return offer(w -> w.charTyped(c));
    }

    @Override
    public void addMouseOverText(TooltipList list) {
        if (!shouldAddMouseOverText()) return;
        // Disabled children are asked too: their own shouldAddMouseOverText decides (by default it needs isEnabled).
        List<Widget> copy = new ArrayList<>(widgets);
        setOffset(true);
        try {
            for (int i = copy.size() - 1; i >= 0; i--) {
                Widget w = copy.get(i);
                if (w.shouldDraw() && w.shouldAddMouseOverText()) {
                    w.addMouseOverText(list);
                    return;
                }
            }
        } finally {
            setOffset(false);
        }
    }

    @Override
    public CursorType getCursor() {
        CursorType[] found = {null};
        offer(w -> w.shouldDraw() && w.isMouseOver() && (found[0] = w.getCursor()) != null);
        return found[0];
    }

    @Override
    public void tick() {
        for (Widget widget : new ArrayList<>(widgets)) widget.tick();
    }

    @Override
    public void onClosed() {
        for (Widget widget : widgets) widget.onClosed();
    }

    /** Appends this panel and its children, indented, one line each (for a screen dump). */
    public void describeTree(StringBuilder out, String indent) {
        out.append(indent).append(describe()).append('\n');
        setOffset(true);
        try {
            for (Widget widget : widgets) {
                if (!widget.shouldDraw()) continue;
                if (widget instanceof Panel p) p.describeTree(out, indent + "  ");
                else out.append(indent).append("  ").append(widget.describe()).append('\n');
            }
        } finally {
            setOffset(false);
        }
    }
}
