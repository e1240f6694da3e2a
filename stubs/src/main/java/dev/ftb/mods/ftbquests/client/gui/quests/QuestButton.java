// Stand-in for FTB Quests' QuestButton: one quest on the quest map (shape, icon, state colour).
package dev.ftb.mods.ftbquests.client.gui.quests;

import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftblibrary.ui.ContextMenuItem;
import dev.ftb.mods.ftblibrary.ui.GuiHelper;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.util.TooltipList;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestObject;
import dev.ftb.mods.ftbquests.quest.QuestShape;
import dev.ftb.mods.ftbquests.quest.TeamData;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class QuestButton extends dev.ftb.mods.ftblibrary.ui.Button implements QuestPositionableButton {
    protected final QuestScreen questScreen;
    final Quest quest;

    public QuestButton(Panel panel, Quest quest) {
        super(panel, quest.getTitle(), quest.getIcon());
        this.questScreen = (QuestScreen) panel.getGui();
        this.quest = quest;
    }

    /** Shown while the quest is visible to the player's team (asked every frame), or always in edit mode. */
    @Override
    public boolean shouldDraw() {
        return questScreen.file.canEdit() || quest.isVisible(questScreen.file.selfTeamData);
    }

    @Override
    public Position getPosition() {
        return new Position(quest.getX(), quest.getY(), quest.getWidth(), quest.getHeight());
    }

    /** The buttons of this quest's prerequisites shown on the same map. */
    public Collection<QuestButton> getDependencies() {
        List<QuestButton> list = new ArrayList<>();
        for (QuestObject dependency : quest.streamDependencies().toList()) {
            for (Widget widget : parent.getWidgets()) {
                if (widget instanceof QuestButton button && button.quest == dependency) {
                    list.add(button);
                }
            }
        }
        return list;
    }

    @Override
    public void onClicked(MouseButton button) {
        boolean canEdit = questScreen.file.canEdit();
        if (button.isLeft()) {
            if (canEdit && (isKeyDown(GLFW.GLFW_KEY_LEFT_CONTROL) || isKeyDown(GLFW.GLFW_KEY_RIGHT_CONTROL))) {
                if (!questScreen.selectedObjects.remove(quest)) {
                    questScreen.selectedObjects.add(quest);
                }
            } else {
                questScreen.open(quest, false);
            }
        } else if (button.isRight() && canEdit) {
            if (!questScreen.selectedObjects.contains(quest)) {
                questScreen.selectedObjects.clear();
                questScreen.selectedObjects.add(quest);
            }
            List<ContextMenuItem> contextMenu = new ArrayList<>();
            questScreen.addObjectMenuItems(contextMenu, questScreen::refreshData, quest, quest);
            getGui().openContextMenu(contextMenu);
        }
    }

    @Override
    public void addMouseOverText(TooltipList list) {
        list.add(quest.getTitle());
        Component subtitle = quest.getSubtitle();
        if (!subtitle.getString().isEmpty()) {
            list.add(subtitle);
        }
        questScreen.addInfoTooltip(list, quest);
    }

    /**
     * Quest state shows here only as a fill and outline colour; FTB Quests' quest button also
     * draws marks over the icon, such as a tick for a completed quest.
     */
    @Override
    public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        TeamData data = questScreen.file.selfTeamData;
        Color4I colour = Color4I.GRAY;
        if (data != null) {
            if (data.isCompleted(quest)) {
                colour = Color4I.GREEN;
            } else if (data.isStarted(quest)) {
                colour = Color4I.rgb(0x5555FF);
            }
        }
        QuestShape shape = QuestShape.get(quest.getShape());
        if (shape.shouldDraw()) {
            shape.getBackground().withColor(colour.withAlpha(isMouseOver() ? 200 : 120)).draw(graphics, x, y, w, h);
            shape.getOutline().withColor(colour).draw(graphics, x, y, w, h);
        }
        int s = Math.max(1, w * 2 / 3);
        icon.draw(graphics, x + (w - s) / 2, y + (h - s) / 2, s, s);
        if (questScreen.selectedObjects.contains(quest)) {
            GuiHelper.drawHollowRect(graphics, x - 1, y - 1, w + 2, h + 2, Color4I.WHITE, false);
        }
    }
}
