// Stand-in for FTB Library's WidgetLayout: stacks a panel's children vertically.
package dev.ftb.mods.ftblibrary.ui;

public interface WidgetLayout {
    WidgetLayout VERTICAL = new Vertical(0, 0, 0);

    /** Places the panel's children and returns the total length used. */
    int align(Panel panel);

    /** Children top to bottom: pre gap, spacing between, post gap. */
    record Vertical(int pre, int spacing, int post) implements WidgetLayout {
        @Override
        public int align(Panel panel) {
            int y = pre - spacing;
            for (Widget w : panel.getWidgets()) {
                w.setY(y += spacing);
                y += w.height;
            }
            return Math.max(y, pre) + post;
        }
    }
}
