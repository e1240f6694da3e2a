// Stand-in for FTB Library's SimpleButton: an icon button with tooltip lines and a click callback.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.util.TooltipList;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class SimpleButton extends Button {
    public interface Callback {
        void onClicked(SimpleButton widget, MouseButton button);
    }

    private final List<Component> tooltip;
    private final Callback consumer;

    public SimpleButton(Panel panel, List<Component> tooltip, Icon icon, Callback consumer) {
        super(panel, tooltip.isEmpty() ? Component.m_237119_() : tooltip.get(0), icon);
        this.tooltip = tooltip;
        this.consumer = consumer;
    }

    public SimpleButton(Panel panel, Component title, Icon icon, Callback consumer) {
        this(panel, List.of(title), icon, consumer);
    }

    @Override
    public void onClicked(MouseButton button) {
        playClickSound();
        consumer.onClicked(this, button);
    }

    @Override
    public void addMouseOverText(TooltipList list) {
        tooltip.forEach(list::add);
    }

    @Override
    public void drawBackground(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
    }
}
