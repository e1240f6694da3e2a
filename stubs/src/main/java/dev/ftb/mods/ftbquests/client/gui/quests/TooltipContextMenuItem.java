// Stand-in for FTB Quests' TooltipContextMenuItem: a context menu item with extra tooltip lines.
package dev.ftb.mods.ftbquests.client.gui.quests;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.ui.Button;
import dev.ftb.mods.ftblibrary.ui.ContextMenuItem;
import dev.ftb.mods.ftblibrary.util.TooltipList;
import net.minecraft.network.chat.Component;

import java.util.List;
import java.util.function.Consumer;

public class TooltipContextMenuItem extends ContextMenuItem {
    private final List<Component> tooltip;

    public TooltipContextMenuItem(Component title, Icon icon, Consumer<Button> callback, Component... tooltip) {
        super(title, icon, callback);
        this.tooltip = List.of(tooltip);
    }

    @Override
    public void addMouseOverText(TooltipList list) {
        tooltip.forEach(list::add);
    }
}
