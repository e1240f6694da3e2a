// Stand-in for FTB Quests' OtherButtonsPanelTop: the top-right button column of the quest screen.
package dev.ftb.mods.ftbquests.client.gui.quests;

import dev.ftb.mods.ftblibrary.icon.Icons;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.SimpleButton;
import net.minecraft.network.chat.Component;

import java.util.List;

public class OtherButtonsPanelTop extends OtherButtonsPanel {
    public OtherButtonsPanelTop(Panel panel) {
        super(panel);
    }

    /**
     * Only a close button is added here, while FTB Quests' top button column holds several more
     * buttons.
     */
    @Override
    public void addWidgets() {
        SimpleButton close = new SimpleButton(this, List.of(Component.m_237115_("gui.close")), Icons.CLOSE,
                (w, b) -> questScreen.closeGui(true));
        close.setSize(20, 18);
        add(close);
    }

    @Override
    public void alignWidgets() {
        super.alignWidgets();
        setPos(questScreen.width - width, 1);
    }
}
