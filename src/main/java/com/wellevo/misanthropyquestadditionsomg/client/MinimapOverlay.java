/*
 * Draws a square minimap in one corner of the quest panel, with a dot per quest colored by the
 * local team's progress and a white outline for the part of the canvas the panel currently shows,
 * and turns clicks on it into scroll jumps. render asks refresh for a static cache of quests and
 * normalized positions, which is rebuilt only when the selected chapter id or the panel's widget
 * count changes; each frame then maps those positions into the box. render also sets the shared
 * visible flag that isMouseOver, and so mousePressed, require, so clicks follow whatever the last
 * drawn frame showed. Box size and corner come from config and are recomputed the same way by
 * every entry point.
 */
package com.wellevo.misanthropyquestadditionsomg.client;

import com.wellevo.misanthropyquestadditionsomg.config.Config;
import com.wellevo.misanthropyquestadditionsomg.util.QuestButtonAccess;
import com.wellevo.misanthropyquestadditionsomg.util.QuestScreenAccess;

import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftblibrary.ui.GuiHelper;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestButton;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestPanel;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestPositionableButton;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;
import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.theme.property.ThemeProperties;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

/** Minimap showing the chapter's quest tree with the current viewport.
 *  A white-bordered rect marks what the main window is currently showing;
 *  colored dots are quests (status colors from the chapter's theme). Click the
 *  minimap to jump the view. The quest positions are normalized into a cache
 *  when the chapter or widget count changes; per frame only the viewport rect
 *  is computed. */
public final class MinimapOverlay {
    /**
     * INSET is the gap between the panel edge and the box, PADDING the gap inside the box's
     * border, DOT the side of each quest square, and MIN_BOX the smallest box worth drawing.
     */
    private static final int INSET = 8;
    private static final int PADDING = 3;
    private static final int DOT = 3;
    private static final int MIN_BOX = 24;

    /**
     * Canvas units added around the quest bounds on each side, so edge quests and the viewport
     * outline do not touch the border.
     */
    private static final double PAD_X = 40;
    private static final double PAD_Y = 30;

    /**
     * Written only by render and read by isMouseOver, so a skipped or failed render also disables
     * clicks.
     */
    private static boolean visible;

    // Full canvas (quests + PAD) cached by chapter id + widget count.
    private static long cacheChapterId;
    /**
     * Starts at -1, which no list size can equal, so the first refresh always rebuilds.
     */
    private static int cacheWidgetCount = -1;
    private static Chapter cacheChapter;
    /**
     * The arrays only grow and are reused; cacheCount entries are valid.
     */
    private static Quest[] cacheQuests = new Quest[0];
    private static float[] cacheU = new float[0];
    private static float[] cacheV = new float[0];
    private static int cacheCount;
    private static double cacheMinX, cacheMinY, cacheRangeX, cacheRangeY;

    private MinimapOverlay() {}

    public static void render(GuiGraphics graphics, QuestScreen screen, int left, int top, int panelWidth, int panelHeight) {
        // Cleared first so every early return leaves the minimap hidden to mouse handling.
        visible = false;
        if (!Config.ENABLE_MINIMAP) return;
        ClientQuestFile file = ClientQuestFile.INSTANCE;
        TeamData data = file == null ? null : file.selfTeamData;
        int box = boxSize(panelWidth, panelHeight);
        if (data == null || box <= 0 || !refresh(screen)) return;
        QuestScreenAccess access = (QuestScreenAccess) screen;
        double scrollWidth = access.wellevo$scrollWidth(), scrollHeight = access.wellevo$scrollHeight();
        if (scrollWidth <= 0 || scrollHeight <= 0) return;
        int boxX = boxX(left, panelWidth, box), boxY = boxY(top, panelHeight, box);
        int innerX = boxX + PADDING, innerY = boxY + PADDING;
        int inner = box - PADDING * 2;
        // With opacity 0.5 the background alpha is 105 and dots and borders get 127.
        double alpha = Mth.m_14008_(Config.MINIMAP_OPACITY, 0.0, 1.0);
        int backAlpha = (int) (210 * alpha), contentAlpha = (int) (255 * alpha);
        Color4I.BLACK.withAlpha(backAlpha).draw(graphics, boxX, boxY, box, box);
        GuiHelper.drawHollowRect(graphics, boxX, boxY, box, box, ThemeProperties.WIDGET_BORDER.get(cacheChapter).withAlpha(contentAlpha), false);

        boolean canEdit = file.canEdit();
        int completed = argb(ThemeProperties.QUEST_COMPLETED_COLOR.get(cacheChapter), contentAlpha);
        int started = argb(ThemeProperties.QUEST_STARTED_COLOR.get(cacheChapter), contentAlpha);
        int ready = argb(ThemeProperties.QUEST_NOT_STARTED_COLOR.get(cacheChapter), contentAlpha);
        int locked = argb(ThemeProperties.QUEST_LOCKED_COLOR.get(cacheChapter), contentAlpha);
        // Subtracting DOT keeps a dot at u = 1 inside the box: box 100 gives inner 94 and span 91,
        // so that dot covers innerX+91 to innerX+94.
        int span = Math.max(1, inner - DOT);
        for (int i = 0; i < cacheCount; i++) {
            Quest quest = cacheQuests[i];
            // Quests the team cannot see are skipped unless the player can edit the file.
            if (!canEdit && !quest.isVisible(data)) continue;
            int color;
            // Status is checked in priority order, so a completed quest shows as completed even
            // though it was also started.
            if (data.isCompleted(quest)) color = completed;
            else if (data.isStarted(quest)) color = started;
            else if (data.canStartTasks(quest)) color = ready;
            else color = locked;
            int px = innerX + Math.round(cacheU[i] * span);
            int py = innerY + Math.round(cacheV[i] * span);
            graphics.m_280509_(px, py, px + DOT, py + DOT, color);
        }

        QuestPanel panel = screen.questPanel;
        // Scroll offset as a fraction of the scroll size: scrollX 100 of scrollWidth 400 with
        // inner 94 puts the rect at innerX+23; a panel width of 200 gives width 47, then clipped
        // so the rect stays inside the box.
        int rectX = innerX + (int) (Mth.m_14008_(panel.getScrollX() / scrollWidth, 0.0, 1.0) * inner);
        int rectY = innerY + (int) (Mth.m_14008_(panel.getScrollY() / scrollHeight, 0.0, 1.0) * inner);
        int rectWidth = Math.min((int) (Mth.m_14008_(panel.width / scrollWidth, 0.0, 1.0) * inner), innerX + inner - rectX);
        int rectHeight = Math.min((int) (Mth.m_14008_(panel.height / scrollHeight, 0.0, 1.0) * inner), innerY + inner - rectY);
        // The DOT minimum keeps the outline visible when the viewport is tiny relative to the
        // canvas.
        GuiHelper.drawHollowRect(graphics, rectX, rectY, Math.max(DOT, rectWidth), Math.max(DOT, rectHeight), Color4I.WHITE.withAlpha(contentAlpha), false);
        visible = true;
    }

    /** Click: scroll the main view to the canvas coordinate under the cursor. */
    public static boolean mousePressed(QuestScreen screen, int left, int top, int panelWidth, int panelHeight, int mouseX, int mouseY) {
        // Returns true whenever the cursor is over the box, even if no scroll happens, so the
        // click is consumed.
        if (!isMouseOver(screen, left, top, panelWidth, panelHeight, mouseX, mouseY)) return false;
        if (cacheCount > 0 && cacheRangeX > 0 && cacheRangeY > 0) {
            int box = boxSize(panelWidth, panelHeight), innerX = boxX(left, panelWidth, box) + PADDING;
            int innerY = boxY(top, panelHeight, box) + PADDING, inner = Math.max(1, box - PADDING * 2);
            // Inverts the dot mapping: mouse at innerX+47 with inner 94 gives u 0.5; with
            // cacheMinX -40 and range 280 that scrolls to x 100.
            double u = Mth.m_14008_((mouseX - innerX) / (double) inner, 0.0, 1.0);
            double v = Mth.m_14008_((mouseY - innerY) / (double) inner, 0.0, 1.0);
            screen.questPanel.scrollTo(cacheMinX + u * cacheRangeX, cacheMinY + v * cacheRangeY);
        }
        return true;
    }

    public static boolean isMouseOver(QuestScreen screen, int left, int top, int panelWidth, int panelHeight, int mouseX, int mouseY) {
        if (!Config.ENABLE_MINIMAP || !visible) return false;
        int box = boxSize(panelWidth, panelHeight);
        if (box <= 0) return false;
        int boxX = boxX(left, panelWidth, box), boxY = boxY(top, panelHeight, box);
        return mouseX >= boxX && mouseX < boxX + box && mouseY >= boxY && mouseY < boxY + box;
    }

    private static int boxSize(int panelWidth, int panelHeight) {
        // With size 100 and a 200x60 panel, min(100, 44) gives 44; a 38-pixel panel gives 22,
        // below MIN_BOX, so 0 and the minimap is hidden.
        int size = Math.min(Config.MINIMAP_SIZE, Math.min(panelWidth, panelHeight) - INSET * 2);
        return size < MIN_BOX ? 0 : size;
    }

    private static int boxX(int left, int panelWidth, int box) {
        Config.Corner corner = Config.MINIMAP_CORNER;
        // Left corners anchor to the left edge; the others put the box INSET from the right edge.
        return corner == Config.Corner.TOP_LEFT || corner == Config.Corner.BOTTOM_LEFT
                ? left + INSET : left + panelWidth - INSET - box;
    }

    private static int boxY(int top, int panelHeight, int box) {
        Config.Corner corner = Config.MINIMAP_CORNER;
        return corner == Config.Corner.TOP_LEFT || corner == Config.Corner.TOP_RIGHT
                ? top + INSET : top + panelHeight - INSET - box;
    }

    private static int argb(Color4I color, int alpha) {
        // Puts alpha in the top byte and keeps only the color's low 24 RGB bits; alpha stays
        // within 0 to 255 because opacity is clamped.
        return alpha << 24 | color.rgb() & 0xFFFFFF;
    }

    /** Rebuild the position cache when the chapter or widget count changes
     *  (moving quests within the same chapter is not detected). */
    private static boolean refresh(QuestScreen screen) {
        Chapter chapter = ((QuestScreenAccess) screen).wellevo$selectedChapter();
        if (chapter == null) {
            // Clearing the count makes mousePressed ignore the stale cache, and the widget count
            // forces a rebuild when a chapter is selected again.
            cacheCount = 0;
            cacheWidgetCount = -1;
            return false;
        }
        List<Widget> widgets = screen.questPanel.getWidgets();
        // Returns false while the cached chapter has no quest buttons, which also stops render.
        if (chapter.id != cacheChapterId || widgets.size() != cacheWidgetCount) rebuild(chapter, widgets);
        return cacheCount > 0;
    }

    private static void rebuild(Chapter chapter, List<Widget> widgets) {
        cacheChapterId = chapter.id;
        cacheChapter = chapter;
        cacheWidgetCount = widgets.size();
        cacheCount = 0;
        // The infinities act as sentinels so the first positioned widget sets all four bounds.
        double minX = Double.POSITIVE_INFINITY, minY = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY;
        for (Widget widget : widgets) {
            if (!(widget instanceof QuestPositionableButton button)) continue;
            QuestPositionableButton.Position position = button.getPosition();
            // Bounds use each widget's edges (center minus or plus half its size) and include
            // every positionable button, not only quests.
            minX = Math.min(minX, position.x() - position.w() / 2.0);
            minY = Math.min(minY, position.y() - position.h() / 2.0);
            maxX = Math.max(maxX, position.x() + position.w() / 2.0);
            maxY = Math.max(maxY, position.y() + position.h() / 2.0);
        }
        // The chapter id and widget count are already stored, so an empty chapter is not rescanned
        // until one of them changes.
        if (minX == Double.POSITIVE_INFINITY) return; // nothing positioned
        // Pad the bounds on every side so dots and the viewport stay off the border.
        cacheMinX = minX - PAD_X;
        cacheMinY = minY - PAD_Y;
        cacheRangeX = maxX + PAD_X - cacheMinX;
        cacheRangeY = maxY + PAD_Y - cacheMinY;
        // The total widget count bounds the number of quest buttons, so the arrays cannot
        // overflow.
        if (cacheQuests.length < widgets.size()) {
            cacheQuests = new Quest[widgets.size()];
            cacheU = new float[widgets.size()];
            cacheV = new float[widgets.size()];
        }
        for (Widget widget : widgets) {
            // Only quest buttons get dots, placed by their centers, which the padding keeps within
            // 0 to 1.
            if (!(widget instanceof QuestButton button)) continue;
            QuestPositionableButton.Position position = button.getPosition();
            cacheQuests[cacheCount] = ((QuestButtonAccess) button).wellevo$quest();
            // With edges spanning 0 to 200, cacheMinX is -40 and the range 280, so a quest
            // centered at 100 gets u 0.5.
            cacheU[cacheCount] = (float) ((position.x() - cacheMinX) / cacheRangeX);
            cacheV[cacheCount] = (float) ((position.y() - cacheMinY) / cacheRangeY);
            cacheCount++;
        }
    }
}
