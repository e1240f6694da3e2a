// Stand-in for FTB Quests' OtherButtonsPanel: a column of small buttons on the quest screen.
package dev.ftb.mods.ftbquests.client.gui.quests;

import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.Widget;

public abstract class OtherButtonsPanel extends Panel {
    protected final QuestScreen questScreen;

    public OtherButtonsPanel(Panel panel) {
        super(panel);
        questScreen = (QuestScreen) panel.getGui();
    }

    @Override
    public void alignWidgets() {
        int y = 1;
        for (Widget w : widgets) {
            w.setPos(1, y);
            y += w.height + 1;
        }
        setSize(20, Math.max(y, 1));
    }
}
