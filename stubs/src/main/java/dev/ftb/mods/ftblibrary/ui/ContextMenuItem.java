// Stand-in for FTB Library's ContextMenuItem: one entry of a context menu (action, title row, separator or submenu).
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.util.TooltipList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;

public class ContextMenuItem {
    public static final ContextMenuItem SEPARATOR = new ContextMenuItem(Component.m_237119_(), Icon.empty(), null);

    private final Component title;
    private final Icon icon;
    @Nullable
    private final Consumer<Button> callback;
    @Nullable
    private List<ContextMenuItem> subItems;
    private boolean enabled = true;
    private boolean isTitle;

    public ContextMenuItem(Component title, Icon icon, @Nullable Consumer<Button> callback) {
        this.title = title;
        this.icon = icon;
        this.callback = callback;
    }

    /** A non-clickable heading row. */
    public static ContextMenuItem title(Component title) {
        ContextMenuItem item = new ContextMenuItem(title, Icon.empty(), null);
        item.isTitle = true;
        return item;
    }

    /** An entry that opens a menu of its own items. */
    public static ContextMenuItem subMenu(Component title, Icon icon, List<ContextMenuItem> items) {
        ContextMenuItem item = new ContextMenuItem(title, icon, null);
        item.subItems = items;
        return item;
    }

    public Component getTitle() {
        return title;
    }

    public Icon getIcon() {
        return icon;
    }

    public boolean isEnabled() {
        return enabled && !isTitle && this != SEPARATOR;
    }

    public ContextMenuItem setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public boolean isSeparator() {
        return this == SEPARATOR;
    }

    public boolean isTitle() {
        return isTitle;
    }

    @Nullable
    public List<ContextMenuItem> getSubItems() {
        return subItems;
    }

    public void addMouseOverText(TooltipList list) {
    }

    /** Runs the item: opens its submenu in place of the menu, or closes the menu and runs the callback. */
    public void onClicked(Button button, ContextMenu menu) {
        BaseScreen gui = menu.getGui();
        if (subItems != null) {
            ContextMenu sub = new ContextMenu(gui, subItems);
            gui.openContextMenu(sub);
            sub.setPos(menu.posX, menu.posY);
            return;
        }
        gui.closeContextMenu();
        if (callback != null) callback.accept(button);
    }

    @Override
    public String toString() {
        if (this == SEPARATOR) return "---";
        String s = title.getString();
        if (isTitle) return "[" + s + "]";
        if (subItems != null) s += " >";
        return enabled ? s : s + " (disabled)";
    }
}
