// Stand-in for FTB Library's TooltipList: the lines of a hover tooltip.
package dev.ftb.mods.ftblibrary.util;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

public class TooltipList {
    private final List<Component> lines = new ArrayList<>();

    public void add(Component component) {
        lines.add(component);
    }

    public List<Component> getLines() {
        return lines;
    }

    public boolean shouldRender() {
        return !lines.isEmpty();
    }
}
