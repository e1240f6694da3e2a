// Stand-in for FTB Quests' QuestScreen: the quest book (chapter list, quest map, quest view), plain.
package dev.ftb.mods.ftbquests.client.gui.quests;

import com.mojang.datafixers.util.Pair;
import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftblibrary.icon.Icons;
import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftblibrary.ui.ContextMenuItem;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.input.Key;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.config.ui.EditConfigScreen;
import dev.ftb.mods.ftblibrary.util.TooltipList;
import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.client.gui.FTBQuestsTheme;
import dev.ftb.mods.ftbquests.net.DeleteObjectMessage;
import dev.ftb.mods.ftbquests.net.EditObjectMessage;
import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.Movable;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestObjectBase;
import dev.ftb.mods.ftbquests.quest.task.Task;
import dev.ftb.mods.ftbquests.quest.theme.property.ThemeProperties;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class QuestScreen extends BaseScreen {
    /** Errors shown through displayError, newest last (the client host's dump prints them). */
    public static final List<Component> DISPLAYED_ERRORS = new ArrayList<>();

    final ClientQuestFile file;
    int zoom = 16;
    MouseButton grabbed;
    Chapter selectedChapter;
    double scrollWidth, scrollHeight;
    final List<Movable> selectedObjects = new ArrayList<>();
    boolean movingObjects;
    final ChapterPanel chapterPanel;
    public final QuestPanel questPanel;
    public final ViewQuestPanel viewQuestPanel;
    final OtherButtonsPanelTop otherButtonsTopPanel;
    private int prevMouseX, prevMouseY;
    private boolean scrollInitialised;

    public QuestScreen(ClientQuestFile file) {
        this.file = file;
        questPanel = new QuestPanel(this);
        chapterPanel = new ChapterPanel(this);
        viewQuestPanel = new ViewQuestPanel(this);
        otherButtonsTopPanel = new OtherButtonsPanelTop(this);
        List<Chapter> visible = file.getVisibleChapters(file.selfTeamData);
        selectedChapter = visible.isEmpty() ? null : visible.get(0);
    }

    public static void displayError(Component error) {
        // This stub stores the error and prints it to standard output; FTB Quests shows it on
        // screen as a toast instead.
        DISPLAYED_ERRORS.add(error);
        System.out.println("[QuestScreen] error: " + error.getString());
    }

    @Override
    public Theme getTheme() {
        return FTBQuestsTheme.INSTANCE;
    }

    @Override
    public boolean onInit() {
        setFullscreen();
        // The shown book (re)opens on its chapter, as a click on that chapter would.
        if (selectedChapter != null) selectChapter(selectedChapter);
        return true;
    }

    @Override
    public void addWidgets() {
        add(questPanel);
        add(chapterPanel);
        add(otherButtonsTopPanel);
        questPanel.refreshWidgets();
        chapterPanel.refreshWidgets();
        otherButtonsTopPanel.refreshWidgets();
    }

    @Override
    public void alignWidgets() {
        questPanel.setPosAndSize(0, 0, width, height);
        questPanel.alignWidgets();
        chapterPanel.alignWidgets();
        otherButtonsTopPanel.alignWidgets();
        if (!scrollInitialised) {
            scrollInitialised = true;
            questPanel.resetScroll();
        }
    }

    /** Rebuilds the panels after the book changed, keeping the view where it was. */
    public void refreshData() {
        if (selectedChapter != null && file.getChapter(selectedChapter.id) != selectedChapter) {
            List<Chapter> visible = file.getVisibleChapters(file.selfTeamData);
            selectedChapter = visible.isEmpty() ? null : visible.get(0);
        }
        Quest viewed = getViewedQuest();
        if (viewed != null && file.getQuest(viewed.id) != viewed) {
            closeQuest();
        }
        selectedObjects.removeIf(m -> m instanceof QuestObjectBase o && file.getBase(o.id) != o);
        questPanel.withPreservedPos(QuestPanel::refreshWidgets);
        chapterPanel.refreshWidgets();
        otherButtonsTopPanel.refreshWidgets();
        if (isViewingQuest()) {
            viewQuestPanel.refreshWidgets();
        }
    }

    public int getZoom() {
        return zoom;
    }

    public double getQuestButtonSize() {
        return zoom * 3D / 2D;
    }

    public double getQuestButtonSpacing() {
        return zoom * (double) ThemeProperties.QUEST_SPACING.get(selectedChapter) / 4D;
    }

    public void addZoom(double wheel) {
        int newZoom = (int) Math.max(4, Math.min(28, zoom + wheel * 4D));
        if (newZoom != zoom) {
            zoom = newZoom;
            grabbed = null;
            questPanel.withPreservedPos(QuestPanel::resetScroll);
        }
    }

    public void selectChapter(Chapter chapter) {
        if (selectedChapter != chapter) {
            selectedChapter = chapter;
            selectedObjects.clear();
            movingObjects = false;
            questPanel.refreshWidgets();
            questPanel.resetScroll();
        }
    }

    public boolean isViewingQuest() {
        return viewQuestPanel.getViewedQuest() != null;
    }

    public Quest getViewedQuest() {
        return viewQuestPanel.getViewedQuest();
    }

    public void viewQuest(Quest quest) {
        if (quest == null) {
            if (viewQuestPanel.getViewedQuest() != null) {
                viewQuestPanel.setViewedQuest(null);
                popModalPanel();
            }
            return;
        }
        if (viewQuestPanel.getViewedQuest() == null) {
            pushModalPanel(viewQuestPanel);
        }
        viewQuestPanel.setViewedQuest(quest);
    }

    public void closeQuest() {
        viewQuest(null);
    }

    public void refreshViewQuestPanel() {
        viewQuestPanel.refreshWidgets();
    }

    /** Opens a chapter, quest or task: selects its chapter and, for a quest, views it. */
    public void open(QuestObjectBase object, boolean canOpenContextMenu) {
        if (object instanceof Task task) {
            object = task.getQuest();
        }
        if (object instanceof Chapter chapter) {
            closeQuest();
            selectChapter(chapter);
        } else if (object instanceof Quest quest) {
            selectChapter(quest.getChapter());
            questPanel.scrollTo(quest.getX(), quest.getY());
            viewQuest(quest);
        }
    }

    public Collection<Quest> getSelectedQuests() {
        List<Quest> list = new ArrayList<>();
        for (Movable m : selectedObjects) {
            if (m instanceof Quest q) list.add(q);
        }
        return list;
    }

    public void initiateMoving(Movable movable) {
        if (!selectedObjects.contains(movable)) {
            selectedObjects.clear();
            selectedObjects.add(movable);
        }
        movingObjects = true;
    }

    /** The cursor position in quest units, snapped to half a unit. */
    Pair<Double, Double> getSnappedXY() {
        double x = questPanel.toQuestX(getMouseX());
        double y = questPanel.toQuestY(getMouseY());
        return Pair.of(Math.round(x * 2D) / 2D, Math.round(y * 2D) / 2D);
    }

    public void addInfoTooltip(TooltipList list, QuestObjectBase object) {
        if (file.canEdit()) {
            list.add(Component.m_237113_(QuestObjectBase.getCodeString(object.id)).m_130940_(ChatFormatting.DARK_GRAY));
        }
    }

    public void addObjectMenuItems(List<ContextMenuItem> contextMenu, Runnable gui, QuestObjectBase object, Movable deletionFocus) {
        contextMenu.add(ContextMenuItem.title(object.getTitle()));
        contextMenu.add(new ContextMenuItem(Component.m_237115_("selectServer.edit"), Icons.SETTINGS, b -> {
            ConfigGroup group = new ConfigGroup("ftbquests", accepted -> {
                if (accepted) new EditObjectMessage(object).sendToServer();
                gui.run();
            });
            object.fillConfigGroup(group);
            new EditConfigScreen(group).openGui();
        }));
        if (deletionFocus != null) {
            contextMenu.add(new ContextMenuItem(Component.m_237115_("gui.move"), Icons.UP, b -> initiateMoving(deletionFocus)));
        }
        contextMenu.add(ContextMenuItem.SEPARATOR);
        // Delete sends the message as soon as it is clicked here; FTB Quests first asks for a
        // yes/no confirmation.
        contextMenu.add(new ContextMenuItem(Component.m_237115_("selectServer.delete"), Icons.CLOSE,
                b -> new DeleteObjectMessage(object.id).sendToServer()));
    }

    @Override
    public boolean keyPressed(Key key) {
        if (key.esc() && !anyModalPanelOpen() && getContextMenu().isEmpty() && !movingObjects) {
            closeGui(true);
            return true;
        }
        if (super.keyPressed(key)) {
            return true;
        }
        if (key.is(GLFW.GLFW_KEY_A) && key.modifiers.control() && file.canEdit() && selectedChapter != null) {
            selectedObjects.clear();
            selectedObjects.addAll(selectedChapter.getQuests());
            return true;
        }
        if (key.is(GLFW.GLFW_KEY_TAB)) {
            chapterPanel.setExpanded(!chapterPanel.expanded);
            return true;
        }
        if (key.is(GLFW.GLFW_KEY_F1)) {
            new dev.ftb.mods.ftblibrary.ui.misc.KeyReferenceScreen("ftbquests.gui.key_reference.text").openGui();
            return true;
        }
        if (key.esc() && movingObjects) {
            movingObjects = false;
            return true;
        }
        return false;
    }

    public void onBack() {
        if (isViewingQuest()) {
            closeQuest();
        } else {
            closeGui(true);
        }
    }

    @Override
    public boolean mousePressed(MouseButton button) {
        if (super.mousePressed(button)) {
            return true;
        }
        if (button == MouseButton.BACK) {
            onBack();
            return true;
        }
        return false;
    }

    @Override
    public void mouseReleased(MouseButton button) {
        super.mouseReleased(button);
        grabbed = null;
    }

    /** Starts a drag of the map with the given button (called by the quest panel). */
    void grab(MouseButton button) {
        grabbed = button;
        prevMouseX = getMouseX();
        prevMouseY = getMouseY();
    }

    @Override
    public void drawBackground(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        super.drawBackground(graphics, theme, x, y, w, h);
        if (grabbed != null) {
            int mx = getMouseX(), my = getMouseY();
            if (mx != prevMouseX || my != prevMouseY) {
                questPanel.setScrollX(questPanel.getScrollX() - (mx - prevMouseX));
                questPanel.setScrollY(questPanel.getScrollY() - (my - prevMouseY));
                prevMouseX = mx;
                prevMouseY = my;
            }
        }
    }

    @Override
    public void drawForeground(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        super.drawForeground(graphics, theme, x, y, w, h);
    }

    @Override
    public void onClosed() {
        super.onClosed();
        grabbed = null;
    }
}
