// Stand-in for FTB Quests' ImageComponentWidget: an image line of a quest description.
package dev.ftb.mods.ftbquests.client.gui;

import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.util.client.ImageComponent;
import dev.ftb.mods.ftbquests.client.gui.quests.ViewQuestPanel;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class ImageComponentWidget extends Widget {
    private final ViewQuestPanel view;
    private final ImageComponent component;
    private final int index;

    public ImageComponentWidget(ViewQuestPanel view, Panel panel, ImageComponent component, int index) {
        super(panel);
        this.view = view;
        this.component = component;
        this.index = index;
        setSize(component.width, component.height);
    }

    public ImageComponent getComponent() {
        return component;
    }

    @Override
    public Component getTitle() {
        return Component.m_237113_(component.toString());
    }

    @Override
    public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        component.image.draw(graphics, x, y, w, h);
    }

    @Override
    public boolean mousePressed(MouseButton button) {
        if (button.isRight() && isMouseOver()) {
            view.editDescLine(this, index, true, component);
            return true;
        }
        return false;
    }
}
