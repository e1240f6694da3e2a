// Stand-in for FTB Library's ContextMenu: a panel listing context menu items as clickable rows.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.util.TooltipList;
import java.util.List;
import java.util.Optional;
import net.minecraft.client.gui.GuiGraphics;

public class ContextMenu extends Panel {
    private final List<ContextMenuItem> items;

    public ContextMenu(Panel panel, List<ContextMenuItem> items) {
        super(panel);
        this.items = items;
    }

    public List<ContextMenuItem> getItems() {
        return items;
    }

    /** The first enabled item whose title contains the text (case-insensitive). */
    public Optional<ContextMenuItem> findItem(String text) {
        String t = text.toLowerCase(java.util.Locale.ROOT);
        return items.stream().filter(ContextMenuItem::isEnabled)
                .filter(i -> i.getTitle().getString().toLowerCase(java.util.Locale.ROOT).contains(t)).findFirst();
    }

    /** Clicks the item as its row would. */
    public void click(ContextMenuItem item, MouseButton button) {
        for (Widget w : widgets) {
            if (w instanceof ItemButton b && b.item == item) {
                b.onClicked(button);
                return;
            }
        }
    }

    @Override
    public void addWidgets() {
        for (ContextMenuItem item : items) add(new ItemButton(this, item));
    }

    @Override
    public void alignWidgets() {
        int w = 0;
        for (Widget widget : widgets) w = Math.max(w, widget.width);
        for (Widget widget : widgets) widget.setWidth(w);
        // Items stack in one column however tall the menu gets, whereas the library's context menu
        // splits long item lists into extra columns to fit the screen.
        setSize(w + 6, align(new WidgetLayout.Vertical(3, 1, 3)));
        for (Widget widget : widgets) widget.setX(3);
    }

    @Override
    public void drawBackground(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        theme.drawContextMenuBackground(graphics, x, y, w, h);
    }

    /** One row of the menu. */
    public static class ItemButton extends Button {
        public final ContextMenuItem item;
        private final ContextMenu menu;

        public ItemButton(ContextMenu menu, ContextMenuItem item) {
            super(menu, item.getTitle(), item.getIcon());
            this.menu = menu;
            this.item = item;
            if (item.isSeparator()) {
                setSize(10, 5);
            } else {
                setSize(Theme.DEFAULT.getFont().m_92852_(item.getTitle()) + (item.getIcon().isEmpty() ? 8 : 22) + (item.getSubItems() != null ? 10 : 0), 12);
            }
        }

        @Override
        public WidgetType getWidgetType() {
            return item.isEnabled() ? super.getWidgetType() : WidgetType.DISABLED;
        }

        @Override
        public void onClicked(MouseButton button) {
            if (item.isEnabled()) item.onClicked(this, menu);
        }

        @Override
        public void addMouseOverText(TooltipList list) {
            item.addMouseOverText(list);
        }

        @Override
        public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
            if (item.isSeparator()) {
                Color4I.WHITE.withAlpha(50).draw(graphics, x, y + 2, w, 1);
                return;
            }
            if (item.isEnabled() && isMouseOver()) Color4I.WHITE.withAlpha(40).draw(graphics, x, y, w, h);
            int tx = x + 2;
            if (!item.getIcon().isEmpty()) {
                item.getIcon().draw(graphics, x + 2, y + 1, 10, 10);
                tx += 14;
            }
            theme.drawString(graphics, item.getTitle(), tx, y + 2, theme.getContentColor(getWidgetType()), 0);
            if (item.getSubItems() != null) theme.drawString(graphics, ">", x + w - 8, y + 2);
        }
    }
}
