// Stand-in for FTB Quests' ChapterPanel: the chapter list on the left of the quest screen, plain.
package dev.ftb.mods.ftbquests.client.gui.quests;

import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.icon.Icons;
import dev.ftb.mods.ftblibrary.ui.Button;
import dev.ftb.mods.ftblibrary.ui.ContextMenuItem;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftblibrary.ui.WidgetLayout;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.util.TooltipList;
import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.ChapterGroup;
import dev.ftb.mods.ftbquests.quest.TeamData;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import java.util.ArrayList;
import java.util.List;

public class ChapterPanel extends Panel {
    public static final Icon ARROW_COLLAPSED = Icons.RIGHT;
    public static final Icon ARROW_EXPANDED = Icons.DOWN;

    private final QuestScreen questScreen;
    boolean expanded = false;
    /** The player's pin choice; the client host's setting host.sidebar_pinned (default true). Unpinned, Tab folds it in and out. */
    private boolean pinned = Boolean.parseBoolean(System.getProperty("host.sidebar_pinned", "true"));

    public ChapterPanel(Panel panel) {
        super(panel);
        questScreen = (QuestScreen) panel.getGui();
    }

    boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public int getX() {
        return super.getX();
    }

    /**
     * Only group headers and chapter rows are added here; FTB Quests' chapter panel also puts a
     * header row above them.
     */
    @Override
    public void addWidgets() {
        TeamData data = questScreen.file.selfTeamData;
        boolean canEdit = questScreen.file.canEdit();
        for (ChapterGroup group : questScreen.file.getChapterGroups()) {
            List<Chapter> visible = canEdit ? new ArrayList<>(group.getChapters()) : group.getVisibleChapters(data);
            if (!group.isDefaultGroup()) {
                if (visible.isEmpty() && !canEdit) {
                    continue;
                }
                add(new ChapterGroupButton(this, group, visible));
                if (group.isGuiCollapsed()) {
                    continue;
                }
            }
            for (Chapter chapter : visible) {
                add(new ChapterButton(this, chapter));
            }
        }
    }

    @Override
    public void alignWidgets() {
        int w = 100;
        for (Widget widget : widgets) {
            if (widget instanceof ListButton button) {
                w = Math.min(Math.max(w, button.getActualWidth(questScreen)), 800);
            }
        }
        setPosAndSize((expanded || isPinned()) && !questScreen.isViewingQuest() ? 0 : -w, 0, w, questScreen.height);
        for (Widget widget : widgets) {
            widget.setWidth(w);
        }
        align(WidgetLayout.VERTICAL);
    }

    @Override
    public void drawBackground(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        Color4I.BLACK.withAlpha(180).draw(graphics, x, y, w, h);
    }

    @Override
    public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        super.draw(graphics, theme, x, y, w, h);
    }

    /** A row of the chapter list. */
    public static abstract class ListButton extends Button {
        public final ChapterPanel chapterPanel;

        public ListButton(ChapterPanel panel, Component title, Icon icon) {
            super(panel, title, icon);
            this.chapterPanel = panel;
            setSize(100, 14);
        }

        public int getActualWidth(QuestScreen screen) {
            return screen.getTheme().getStringWidth(title) + 20;
        }

        @Override
        public void addMouseOverText(TooltipList list) {
        }

        @Override
        public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
            if (isMouseOver()) {
                Color4I.WHITE.withAlpha(40).draw(graphics, x + 1, y, w - 2, h);
            }
            icon.draw(graphics, x + 2, y + (h - 12) / 2, 12, 12);
            theme.drawString(graphics, title, x + 16, y + (h - 8) / 2);
        }
    }

    /** A chapter row: a click selects the chapter. */
    public static class ChapterButton extends ListButton {
        private final Chapter chapter;

        public ChapterButton(ChapterPanel panel, Chapter chapter) {
            super(panel, chapter.getTitle(), chapter.getIcon());
            this.chapter = chapter;
        }

        @Override
        public void onClicked(MouseButton button) {
            QuestScreen screen = chapterPanel.questScreen;
            if (button.isRight() && screen.file.canEdit()) {
                List<ContextMenuItem> contextMenu = new ArrayList<>();
                screen.addObjectMenuItems(contextMenu, screen::refreshData, chapter, null);
                getGui().openContextMenu(contextMenu);
            } else {
                screen.open(chapter, false);
            }
        }

        @Override
        public int getActualWidth(QuestScreen screen) {
            return super.getActualWidth(screen) + 8;
        }

        @Override
        public void addMouseOverText(TooltipList list) {
            chapterPanel.questScreen.addInfoTooltip(list, chapter);
        }

        @Override
        public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
            if (chapterPanel.questScreen.selectedChapter == chapter) {
                Color4I.WHITE.withAlpha(70).draw(graphics, x + 1, y, w - 2, h);
            }
            super.draw(graphics, theme, x, y, w, h);
        }
    }

    /** A chapter group header: a click collapses or expands the group. */
    public static class ChapterGroupButton extends ListButton {
        public final ChapterGroup group;
        public final List<Chapter> visibleChapters;

        public ChapterGroupButton(ChapterPanel panel, ChapterGroup group, List<Chapter> visibleChapters) {
            super(panel, group.getTitle(), group.getIcon());
            this.group = group;
            this.visibleChapters = visibleChapters;
        }

        @Override
        public void onClicked(MouseButton button) {
            group.toggleCollapsed();
            chapterPanel.refreshWidgets();
        }

        @Override
        public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
            (group.isGuiCollapsed() ? ARROW_COLLAPSED : ARROW_EXPANDED).draw(graphics, x + 2, y + (h - 8) / 2, 8, 8);
            theme.drawString(graphics, title, x + 12, y + (h - 8) / 2, Color4I.GRAY, 0);
        }
    }
}
