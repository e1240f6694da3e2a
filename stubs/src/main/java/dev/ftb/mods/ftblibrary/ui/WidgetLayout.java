// Stand-in for FTB Library's WidgetLayout: stacks a panel's children vertically or horizontally.
package dev.ftb.mods.ftblibrary.ui;

public interface WidgetLayout {
    WidgetLayout NONE = panel -> panel.getContentHeight();
    WidgetLayout VERTICAL = new Vertical(0, 0, 0);
    WidgetLayout HORIZONTAL = new Horizontal(0, 0, 0);

    /** Places the panel's children and returns the total length used. */
    int align(Panel panel);

    record Vertical(int pre, int spacing, int post) implements WidgetLayout {
        @Override
        public int align(Panel panel) {
            int y = pre;
            boolean first = true;
            for (Widget w : panel.getWidgets()) {
                if (!first) y += spacing;
                first = false;
                w.setY(y);
                y += w.height;
            }
            return y + post;
        }
    }

    record Horizontal(int pre, int spacing, int post) implements WidgetLayout {
        @Override
        public int align(Panel panel) {
            int x = pre;
            boolean first = true;
            for (Widget w : panel.getWidgets()) {
                if (!first) x += spacing;
                first = false;
                w.setX(x);
                x += w.width;
            }
            return x + post;
        }
    }
}
