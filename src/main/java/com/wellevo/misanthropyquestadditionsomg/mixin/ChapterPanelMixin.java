/*
 * Extends the quest screen's chapter sidebar with a search box, a row of filter and
 * expand/collapse buttons, nested chapter rows, animations for sliding, row movement and
 * scrolling, and drag-to-reparent for editors. On each rebuild, the addWidgets head refreshes the
 * search index, the parent and filter sets and the header widgets. The addWidgets return hides
 * chapters that fail search, filter or collapse rules and puts each child row under its parent.
 * When the search bar or filter row is on, alignWidgets is replaced by a layout that keeps room
 * for the header. Every frame, the draw head advances the animations and moves a pinned header to
 * the current scroll offset.
 */
package com.wellevo.misanthropyquestadditionsomg.mixin;

import com.wellevo.misanthropyquestadditionsomg.client.BackgroundImages;
import com.wellevo.misanthropyquestadditionsomg.client.ClientState;
import com.wellevo.misanthropyquestadditionsomg.client.MapAnimations;
import com.wellevo.misanthropyquestadditionsomg.client.SearchIndex;
import com.wellevo.misanthropyquestadditionsomg.config.Config;
import com.wellevo.misanthropyquestadditionsomg.util.ChapterAccess;
import com.wellevo.misanthropyquestadditionsomg.util.ChapterPanelMixinAccess;

import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.icon.Icons;
import dev.ftb.mods.ftblibrary.ui.BlankPanel;
import dev.ftb.mods.ftblibrary.ui.GuiHelper;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.SimpleButton;
import dev.ftb.mods.ftblibrary.ui.TextBox;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftblibrary.ui.WidgetLayout;
import dev.ftb.mods.ftblibrary.ui.input.Key;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.util.TooltipList;
import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.client.gui.quests.ChapterPanel;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;
import dev.ftb.mods.ftbquests.net.EditObjectMessage;
import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.ChapterGroup;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.theme.property.ThemeProperties;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ChapterPanel.class, remap = false)
public abstract class ChapterPanelMixin extends Panel implements ChapterPanelMixinAccess {

    /**
     * Height of the text box itself; the bar drawn around it is wellevo$SEARCH_BAR_H tall.
     */
    @Unique private static final int wellevo$SEARCH_BOX_H = 18;

    /**
     * Space between the bar edge and the box: above the box in top mode, below it in bottom mode.
     */
    @Unique private static final int wellevo$SEARCH_PAD = 4;

    /**
     * Space on the other side of the box; 4 + 18 + 6 gives the 28-pixel bar height.
     */
    @Unique private static final int wellevo$SEARCH_GAP = 6;

    /**
     * Space the search bar reserves in the top or bottom inset; zero is used instead while the
     * search bar is off.
     */
    @Unique private static final int wellevo$SEARCH_BAR_H = 28;

    /**
     * Square size of each header button; its 12-pixel icon is centred inside it.
     */
    @Unique private static final int wellevo$FILTER_BTN = 15;

    @Unique private static final int wellevo$FILTER_ICON = 12;

    /**
     * Height added to the top inset while the filter row is shown.
     */
    @Unique private static final int wellevo$FILTER_ROW_H = 19;

    /**
     * Count of help lines after the tooltip title, read from keys ending ".help.1" up to
     * ".help.3".
     */
    @Unique private static final int wellevo$SEARCH_HELP_LINES = 3;

    /**
     * A press becomes a drag only once the mouse moves more than this many pixels on either axis;
     * a move of exactly 3 is still a click.
     */
    @Unique private static final int wellevo$DRAG_SLOP = 3;

    /**
     * Caps how many chapters one upward walk in wellevo$indexChildChapters can mark, so a very
     * deep or looping parent chain still ends.
     */
    @Unique private static final int wellevo$ANCESTOR_CAP = 64;

    /**
     * Counter colour when the search has no matches; a faint white is used otherwise.
     */
    @Unique
    private static final Color4I wellevo$NO_MATCH_COLOR = Color4I.rgb(0xFF5555).withAlpha(220);

    @Unique
    private static final Color4I wellevo$COUNTER_COLOR = Color4I.WHITE.withAlpha(110);

    /**
     * The expanded and pinned flags together decide whether the sidebar should be on screen.
     */
    @Shadow @Final private QuestScreen questScreen;
    @Shadow boolean expanded;
    @Shadow abstract boolean isPinned();
    @Shadow public abstract void setExpanded(boolean expanded);

    /**
     * Rebuilt on every addWidgets call and null while the search bar is disabled; the query string
     * outlives each box so text survives rebuilds.
     */
    @Unique private TextBox misanthropyquestadditionsomg$searchBox;
    @Unique private String misanthropyquestadditionsomg$searchQuery = "";
    /**
     * Set while text is changed by code or while a refresh runs, so onTextChanged does not start
     * another refresh from inside one.
     */
    @Unique private boolean wellevo$updatingSearch = false;

    /**
     * Animated left edge of the panel; NaN until the first animated frame, and getX reports it
     * instead of the laid-out x.
     */
    @Unique private float wellevo$slideX = Float.NaN;
    /**
     * Time of the previous frame in milliseconds; zero makes the first frame use a step of zero.
     */
    @Unique private long wellevo$animLastMs = 0L;
    /**
     * Scroll position the smooth scroll is moving toward; any negative value means no smooth
     * scroll is pending.
     */
    @Unique private double wellevo$scrollTarget = -1.0;

    /**
     * Ids of chapters that have at least one child in the team's visible chapters, rebuilt at the
     * start of each addWidgets.
     */
    @Unique private LongOpenHashSet wellevo$parentsWithVisibleChildren = new LongOpenHashSet();
    /**
     * Ids of the last direct child shown under each shown parent, used to draw the end of a
     * branch.
     */
    @Unique private LongOpenHashSet wellevo$lastVisibleChildIds = new LongOpenHashSet();

    /**
     * Ids of chapters that pass the active filters, plus all their ancestors so a matching child's
     * parents stay shown.
     */
    @Unique private final LongOpenHashSet wellevo$filterPass = new LongOpenHashSet();
    /**
     * Scratch set for wellevo$ancestorsExpanded; it lets the walk stop when a chapter repeats.
     */
    @Unique private final LongOpenHashSet wellevo$ancestorWalk = new LongOpenHashSet();

    /**
     * Static and so shared by every panel instance; each list row key maps to a pair of current
     * drawn y and target y.
     */
    @Unique private static final Map<String, float[]> wellevo$rowAnim = new HashMap<>();
    /**
     * Increased on every alignWidgets; a panel whose wellevo$seenAlignGen differs knows a new
     * layout has happened since its last frame.
     */
    @Unique private static int wellevo$alignGen = 0;
    @Unique private int wellevo$seenAlignGen = -1;
    @Unique private SimpleButton wellevo$filterCompleted;
    @Unique private SimpleButton wellevo$filterUnclaimed;
    @Unique private SimpleButton wellevo$filterStarted;
    @Unique private SimpleButton wellevo$collapseAll;
    @Unique private SimpleButton wellevo$expandAll;

    /**
     * Cached counter text and width; they are recomputed only when the match count or cursor
     * changes.
     */
    @Unique private String wellevo$counterText = "";
    @Unique private int wellevo$counterWidth = 0;
    @Unique private int wellevo$counterCursor = -1;
    @Unique private int wellevo$counterTotal = -1;

    /**
     * Chapter whose row got the last left press, kept until release; the start point decides when
     * the press becomes a drag.
     */
    @Unique private Chapter wellevo$dragChapter;
    @Unique private int wellevo$dragStartX;
    @Unique private int wellevo$dragStartY;
    /**
     * Cache of the last cycle check, so hovering the same row while dragging does not repeat
     * wellevo$wouldCycle every frame.
     */
    @Unique private Chapter wellevo$cycleTarget;
    @Unique private boolean wellevo$cycleResult;

    /**
     * When sliding is enabled, the panel has a width and a slide value exists, getX returns the
     * rounded animated edge, so the panel and its rows are drawn shifted; otherwise the original
     * getX runs.
     */
    @Inject(method = "getX", at = @At("HEAD"), cancellable = true, remap = false)
    private void wellevo$animatedX(CallbackInfoReturnable<Integer> cir) {
        if (Config.SIDEBAR_SLIDE_ANIMATION && this.width > 0 && !Float.isNaN(this.wellevo$slideX)) {
            cir.setReturnValue(Math.round(this.wellevo$slideX));
        }
    }

    /**
     * Moves each list row's drawn y a fraction of the way to its laid-out y on every frame. The
     * target is taken from the row only on the first frame after a new layout, because the method
     * itself overwrites the row's y with the animated value. A new row starts at the previous
     * row's animated y, so it appears to slide out from the row above it.
     */
    @Unique
    private void wellevo$animateReflow(float dt, float speed) {
        boolean genChanged = this.wellevo$seenAlignGen != wellevo$alignGen;
        this.wellevo$seenAlignGen = wellevo$alignGen;
        // Fraction of the remaining distance covered this frame; at 60 fps with speed 1, dt 0.016
        // gives t 0.16, and a row 20 pixels away moves 3.2 pixels.
        float t = Math.min(1.0F, dt * 10.0F * speed);
        Set<String> seen = new HashSet<>();
        Float prevY = null;
        for (Widget widget : this.widgets) {
            if (widget instanceof ChapterPanel.ListButton) {
                // Chapter rows are keyed by chapter id, and other rows by class name and title, so
                // a row keeps its animation across rebuilds that create new widget objects.
                String key = widget instanceof ChapterPanel.ChapterButton chapterButton
                    ? "c" + ((ChapterButtonAccessor) chapterButton).wellevo$getChapter().id
                    : widget.getClass().getSimpleName() + "|" + widget.getTitle().getString();
                seen.add(key);
                int y = widget.getPosY();
                float[] anim = wellevo$rowAnim.get(key);
                if (anim == null) {
                    anim = new float[]{prevY != null ? prevY : y, y};
                    wellevo$rowAnim.put(key, anim);
                } else if (genChanged) {
                    anim[1] = y;
                }
                anim[0] += (anim[1] - anim[0]) * t;
                // Snaps the row once it is within half a pixel, so rounding cannot leave it one
                // pixel off forever.
                if (Math.abs(anim[1] - anim[0]) < 0.5F) {
                    anim[0] = anim[1];
                }
                widget.setY(Math.round(anim[0]));
                prevY = anim[0];
            }
        }
        // Drops entries for rows that are gone, so a row that reappears later starts fresh under
        // its neighbour.
        wellevo$rowAnim.keySet().retainAll(seen);
    }

    /**
     * Needed because Panel has no no-argument constructor.
     */
    public ChapterPanelMixin(Panel panel) {
        super(panel);
    }

    /**
     * Unchecked cast used to view a Chapter as ChapterAccess; a wrong type fails with
     * ClassCastException at the assignment, not here.
     */
    @Unique
    private static <T> T wellevo$cast(Object obj) {
        //noinspection unchecked
        return (T) obj;
    }

    @Override
    public String wellevo$getSearchQuery() {
        return this.misanthropyquestadditionsomg$searchQuery;
    }

    /**
     * Falls back to a pinned header if reading the setting throws.
     */
    @Unique
    private boolean wellevo$shouldPin() {
        try {
            return Config.PIN_SEARCH_BAR;
        } catch (Exception exception) {
            return true;
        }
    }

    @Unique
    private boolean wellevo$showFilterRow() {
        return Config.SHOW_SIDEBAR_FILTER_BUTTONS;
    }

    /**
     * True when either header part is on; this switches on the replacement layout, the clipping
     * and the custom content height.
     */
    @Unique
    private boolean wellevo$customLayout() {
        return Config.ENABLE_SEARCH_BAR || wellevo$showFilterRow();
    }

    @Unique
    private boolean wellevo$bottomBar() {
        return Config.SEARCH_BAR_ALIGNMENT == Config.BarAlign.BOTTOM;
    }

    @Unique
    private int wellevo$searchBarHeight() {
        return Config.ENABLE_SEARCH_BAR ? wellevo$SEARCH_BAR_H : 0;
    }

    /**
     * Space above the first row: with the filter row and a top search bar it is 19 + 28 = 47, and
     * with a bottom bar it is 19.
     */
    @Unique
    private int wellevo$topInset() {
        int top = wellevo$showFilterRow() ? wellevo$FILTER_ROW_H : 0;
        return wellevo$bottomBar() ? top : top + wellevo$searchBarHeight();
    }

    /**
     * Space below the last row: 28 with a bottom search bar, otherwise 0.
     */
    @Unique
    private int wellevo$bottomInset() {
        return wellevo$bottomBar() ? wellevo$searchBarHeight() : 0;
    }

    /**
     * Filter row top: 30 below a top search bar, or 2 when the bar is at the bottom or off.
     */
    @Unique
    private int wellevo$filterRowY() {
        return (wellevo$bottomBar() ? 0 : wellevo$searchBarHeight()) + 2;
    }

    /**
     * Compared by identity, so only the current header objects count; null fields never match a
     * real widget.
     */
    @Unique
    private boolean wellevo$isHeaderWidget(Widget widget) {
        return widget == this.misanthropyquestadditionsomg$searchBox
            || widget == this.wellevo$filterCompleted || widget == this.wellevo$filterUnclaimed
            || widget == this.wellevo$filterStarted
            || widget == this.wellevo$collapseAll || widget == this.wellevo$expandAll;
    }

    /**
     * Each field is null-checked because a disabled header part leaves its fields null.
     */
    @Unique
    private boolean wellevo$mouseOverHeader() {
        return (this.misanthropyquestadditionsomg$searchBox != null && this.misanthropyquestadditionsomg$searchBox.isMouseOver())
            || (this.wellevo$filterCompleted != null && this.wellevo$filterCompleted.isMouseOver())
            || (this.wellevo$filterUnclaimed != null && this.wellevo$filterUnclaimed.isMouseOver())
            || (this.wellevo$filterStarted != null && this.wellevo$filterStarted.isMouseOver())
            || (this.wellevo$collapseAll != null && this.wellevo$collapseAll.isMouseOver())
            || (this.wellevo$expandAll != null && this.wellevo$expandAll.isMouseOver());
    }

    /**
     * With a pinned header, every non-header widget is clipped to the band between the insets, so
     * rows scrolled under the header or bottom bar do not show through it. The clip origin adds
     * the scroll offsets to the panel position, the same frame the children are drawn in. Header
     * widgets and unpinned layouts draw without this clip.
     */
    @Override
    public void drawWidget(GuiGraphics graphics, Theme theme, Widget widget, int x, int y, int w, int h) {
        if (wellevo$customLayout() && wellevo$shouldPin() && !wellevo$isHeaderWidget(widget)) {
            int topInset = wellevo$topInset();
            int bottomInset = wellevo$bottomInset();
            int clipX = getX() + (int) getScrollX();
            int clipY = getY() + (int) getScrollY();
            GuiHelper.pushScissor(this.getScreen(), clipX, clipY + topInset, this.width, this.height - topInset - bottomInset);
            super.drawWidget(graphics, theme, widget, x, y, w, h);
            GuiHelper.popScissor(this.getScreen());
        } else {
            super.drawWidget(graphics, theme, widget, x, y, w, h);
        }
    }

    /**
     * Runs after the normal background and paints the selected chapter's sidebar image over it;
     * nothing extra is drawn when no chapter is selected.
     */
    @Inject(method = "drawBackground", at = @At("RETURN"), remap = false)
    private void wellevo$drawSidebarBackground(GuiGraphics graphics, Theme theme, int x, int y, int w, int h, CallbackInfo ci) {
        Chapter chapter = ((QuestScreenAccessor) this.questScreen).wellevo$getSelectedChapter();
        if (chapter != null) {
            BackgroundImages.draw(graphics, ((ChapterAccess) chapter).wellevo$getSidebarBackground(), x, y, w, h);
        }
    }

    /**
     * Advances all time-based animation once per frame, before the panel and its rows draw.
     */
    @Inject(method = "draw", at = @At("HEAD"), remap = false)
    private void onDraw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h, CallbackInfo ci) {
        long now = System.currentTimeMillis();
        // Gap since the last frame in seconds, capped at 0.1, so a 250 ms stall moves animations
        // as if 100 ms had passed.
        float dt = this.wellevo$animLastMs == 0L ? 0.0F : Math.min((now - this.wellevo$animLastMs) / 1000.0F, 0.1F);
        this.wellevo$animLastMs = now;
        float speed = MapAnimations.speed();
        if (Config.SIDEBAR_SLIDE_ANIMATION && this.width > 0) {
            // Target edge is 0 when shown, or minus the width when the panel is hidden or a quest
            // is open; each frame covers dt * 9 * speed of the gap, with at most the full gap.
            int target = (!this.expanded && !this.isPinned()) || this.questScreen.isViewingQuest() ? -this.width : 0;
            // The first frame jumps to the target, so the panel does not slide in when the screen
            // opens.
            if (Float.isNaN(this.wellevo$slideX)) this.wellevo$slideX = target;
            this.wellevo$slideX += (target - this.wellevo$slideX) * Math.min(1.0F, dt * 9.0F * speed);
            if (Math.abs(target - this.wellevo$slideX) < 0.5F) this.wellevo$slideX = target;
        }
        if (Config.SIDEBAR_EXPAND_ANIMATION) wellevo$animateReflow(dt, speed);
        // Smooth scroll covers dt * 12 * speed of the gap each frame and ends within half a pixel;
        // if smooth scrolling was turned off, the pending target is dropped.
        if (this.wellevo$scrollTarget >= 0.0) {
            if (Config.SIDEBAR_SMOOTH_SCROLL) {
                double cur = getScrollY();
                double next = cur + (this.wellevo$scrollTarget - cur) * Math.min(1.0, dt * 12.0 * speed);
                if (Math.abs(this.wellevo$scrollTarget - next) < 0.5) {
                    next = this.wellevo$scrollTarget;
                    this.wellevo$scrollTarget = -1.0;
                }
                setScrollY(next);
            } else {
                this.wellevo$scrollTarget = -1.0;
            }
        }
        // Pinned header widgets are moved to scroll offset plus their fixed place every frame, so
        // they stay still on screen while the rows scroll; at scroll 40 a top search box sits at y
        // 44.
        if (wellevo$customLayout() && wellevo$shouldPin()) {
            double scrollY = getScrollY();
            if (this.misanthropyquestadditionsomg$searchBox != null) {
                int searchY = wellevo$bottomBar() ? this.height - wellevo$SEARCH_BOX_H - wellevo$SEARCH_PAD : wellevo$SEARCH_PAD;
                this.misanthropyquestadditionsomg$searchBox.setY((int) (scrollY + searchY));
            }
            int filterY = (int) (scrollY + wellevo$filterRowY());
            // Only one field is checked because wellevo$addHeaderButtons sets all five buttons
            // together or clears all five.
            if (this.wellevo$filterCompleted != null) {
                this.wellevo$filterCompleted.setY(filterY);
                this.wellevo$filterUnclaimed.setY(filterY);
                this.wellevo$filterStarted.setY(filterY);
                this.wellevo$collapseAll.setY(filterY);
                this.wellevo$expandAll.setY(filterY);
            }
        }
    }

    /**
     * Once a press has moved past the slop, outlines the row under the mouse, red for itself or a
     * move that would form a parent loop and green otherwise. The dragged chapter's title is drawn
     * beside the cursor. The pose is lifted by 500 on z so this draws above the rows.
     */
    @Inject(method = "draw", at = @At("RETURN"), remap = false)
    private void wellevo$drawDrag(GuiGraphics graphics, Theme theme, int x, int y, int w, int h, CallbackInfo ci) {
        Chapter chapter = this.wellevo$dragChapter;
        if (chapter == null || !wellevo$isDragging()) {
            return;
        }
        ChapterPanel.ChapterButton hovered = wellevo$buttonUnderMouse();
        graphics.m_280168_().m_85836_();  // pushPose
        graphics.m_280168_().m_252880_(0.0F, 0.0F, 500.0F);  // translate(float x, float y, float z)
        GuiHelper.setupDrawing();
        if (hovered != null) {
            Chapter hoveredChapter = ((ChapterButtonAccessor) hovered).wellevo$getChapter();
            boolean invalid = hoveredChapter == chapter || wellevo$dragWouldCycle(chapter, hoveredChapter);
            Color4I color = (invalid ? Color4I.RED : Color4I.GREEN).withAlpha(200);
            // Offset is turned on only around the outline, so it uses the same coordinate frame
            // the row itself is drawn in.
            setOffset(true);
            GuiHelper.drawHollowRect(graphics, hovered.getX(), hovered.getY(), hovered.width, hovered.height, color, false);
            setOffset(false);
        }
        theme.drawString(graphics, chapter.getTitle(), getMouseX() + 8, getMouseY() - 4, Color4I.WHITE.withAlpha(150), 0);
        graphics.m_280168_().m_85849_();  // popPose
    }

    /*
     * When the header is pinned, its widgets are left out of the scrollable content height.
     */
    @Override
    public int getContentHeight() {
        // Without the custom layout, the normal content height is used.
        if (!wellevo$customLayout()) {
            return super.getContentHeight();
        }
        // The lowest widget bottom gives the height; a pinned header is skipped because it does
        // not scroll, and an empty widget list gives 0.
        int maxBottom = 0;
        boolean pinned = wellevo$shouldPin();
        for (Widget widget : this.widgets) {
            if (pinned && wellevo$isHeaderWidget(widget)) {
                continue;
            }
            maxBottom = Math.max(maxBottom, widget.getPosY() + widget.height);
        }
        return maxBottom;
    }

    /*
     * Smooth mouse-wheel scroll that accumulates so fast scrolling never loses notches.
     */
    @Override
    public boolean mouseScrolled(double scroll) {
        // Takes over the wheel only when smooth scrolling is on, the mouse is over the panel and
        // the content is taller than the panel; otherwise Panel scrolls as usual.
        if (Config.SIDEBAR_SMOOTH_SCROLL && scroll != 0.0 && isMouseOver()) {
            int contentH = getContentHeight();
            if (contentH > this.height) {
                // Starting from the pending target instead of the current position makes quick
                // notches add up: two notches before the animation ends move the target twice.
                double base = this.wellevo$scrollTarget >= 0.0 ? this.wellevo$scrollTarget : getScrollY();
                // Each notch moves twice the scroll step, with a positive wheel value moving up;
                // the result is held between 0 and the greatest scroll, contentH minus the panel
                // height.
                this.wellevo$scrollTarget = Mth.m_14008_(base - getScrollStep() * scroll * 2.0, 0.0, contentH - this.height);
                return true;
            }
        }
        return super.mouseScrolled(scroll);
    }

    @Inject(method = "addWidgets", at = @At("HEAD"), remap = false)
    private void onAddWidgetsHead(CallbackInfo ci) {
        this.wellevo$scrollTarget = -1.0;
        this.wellevo$dragChapter = null;
        this.wellevo$cycleTarget = null;
        SearchIndex.update(((QuestScreenAccessor) this.questScreen).wellevo$getFile(), this.misanthropyquestadditionsomg$searchQuery);
        wellevo$indexChildChapters();
        wellevo$addHeaderButtons();
        if (Config.ENABLE_SEARCH_BAR) {
            // Focus is read from the old box before it is replaced, so typing continues after each
            // rebuild.
            boolean wasFocused = this.misanthropyquestadditionsomg$searchBox != null && this.misanthropyquestadditionsomg$searchBox.isFocused();
            this.misanthropyquestadditionsomg$searchBox = new TextBox(this) {
                @Override
                public void onTextChanged() {
                    if (wellevo$updatingSearch) {
                        return;
                    }
                    // Only a real change in text updates the query and index and rebuilds the
                    // rows; the rebuild runs under the flag and clears it even if it throws.
                    if (!getText().equals(misanthropyquestadditionsomg$searchQuery)) {
                        misanthropyquestadditionsomg$searchQuery = getText();
                        SearchIndex.update(((QuestScreenAccessor) questScreen).wellevo$getFile(), getText());
                        wellevo$updatingSearch = true;
                        try {
                            ChapterPanelMixin.this.refreshWidgets();
                        } finally {
                            wellevo$updatingSearch = false;
                        }
                    }
                }

                @Override
                public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
                    boolean bottom = wellevo$bottomBar();
                    int gapAbove = wellevo$SEARCH_PAD;
                    int gapBelow = wellevo$SEARCH_GAP;
                    int barH = wellevo$SEARCH_BAR_H;
                    int barY = bottom ? y - gapBelow : y - gapAbove;
                    graphics.m_280168_().m_85836_();
                    graphics.m_280168_().m_252880_(0.0F, 0.0F, 300.0F);
                    theme.drawContextMenuBackground(graphics, x, barY, w, barH);
                    // Only a top bar gets a bottom border here; a bottom bar gets its separator
                    // line from drawTextBox.
                    if (!bottom) {
                        int borderY = barY + barH - 1;
                        Color4I borderColor = ThemeProperties.WIDGET_BORDER.get();
                        borderColor.draw(graphics, x, borderY, w, 1);
                    }
                    // Text is drawn inset by 4 pixels on the sides and 2 on top and bottom, and
                    // the match counter is right-aligned inside the same rectangle.
                    super.draw(graphics, theme, x + 4, y + 2, w - 8, h - 4);
                    ChapterPanelMixin.this.wellevo$drawMatchCounter(graphics, theme, x + 4, y + 2, w - 8, h - 4);
                    graphics.m_280168_().m_85849_();
                }

                @Override
                public void onEnterPressed() {
                    ChapterPanelMixin.this.wellevo$cycleSearch(!isShiftKeyDown());
                }

                @Override
                public boolean shouldAddMouseOverText() {
                    return this.isMouseOver();
                }

                @Override
                public void addMouseOverText(TooltipList list) {
                    list.add(Component.m_237115_("misanthropyquestadditionsomg.search.help.title"));
                    for (int i = 1; i <= wellevo$SEARCH_HELP_LINES; i++) {
                        list.add(Component.m_237115_("misanthropyquestadditionsomg.search.help." + i).m_130940_(ChatFormatting.GRAY));
                    }
                }

                @Override
                public void drawTextBox(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
                    Color4I bg = Color4I.rgba(Config.SEARCH_BAR_BG_COLOR_ARGB);
                    Color4I border = Color4I.rgba(Config.SEARCH_BAR_BORDER_COLOR_ARGB);
                    bg.draw(graphics, x, y, w, h);
                    GuiHelper.drawHollowRect(graphics, x, y, w, h, border, false);
                    // Separator between the scrolling widget list and the pinned bar
                    if (ChapterPanelMixin.this.wellevo$bottomBar()) {
                        int lineY = y - wellevo$SEARCH_GAP;
                        Color4I line = ThemeProperties.WIDGET_BORDER.get();
                        line.draw(graphics, x - wellevo$SEARCH_PAD, lineY, w + wellevo$SEARCH_PAD * 2, 1);
                    }
                }
            };
            this.misanthropyquestadditionsomg$searchBox.ghostText = Component.m_237115_("misanthropyquestadditionsomg.search.ghost").getString();
            // A configured text colour of zero keeps the theme's own text colour.
            if (Config.SEARCH_BAR_TEXT_COLOR_ARGB != 0) {
                this.misanthropyquestadditionsomg$searchBox.textColor = Color4I.rgba(Config.SEARCH_BAR_TEXT_COLOR_ARGB);
            }
            // The query is written back without triggering onTextChanged, which would otherwise
            // start a rebuild while one is running.
            this.wellevo$updatingSearch = true;
            try {
                this.misanthropyquestadditionsomg$searchBox.setText(this.misanthropyquestadditionsomg$searchQuery, false);
            } finally {
                this.wellevo$updatingSearch = false;
            }
            this.misanthropyquestadditionsomg$searchBox.setHeight(wellevo$SEARCH_BOX_H);
            // Focus is restored with the caret at the end of the query.
            if (wasFocused) {
                this.misanthropyquestadditionsomg$searchBox.setFocused(true);
                this.misanthropyquestadditionsomg$searchBox.setCursorPosition(this.misanthropyquestadditionsomg$searchQuery.length());
            }
            add(this.misanthropyquestadditionsomg$searchBox);
        } else {
            this.misanthropyquestadditionsomg$searchBox = null;
        }
    }

    @Inject(method = "addWidgets", at = @At("RETURN"), remap = false)
    private void onAddWidgets(CallbackInfo ci) {
        this.widgets.removeIf(w -> {
            if (w instanceof ChapterPanel.ChapterButton cb) {
                Chapter c = ((ChapterButtonAccessor) cb).wellevo$getChapter();
                return !wellevo$shouldShowChapter(c);
            }
            return false;
        });

        // A group button goes only when it has visible chapters and none of them pass; a group
        // with an empty list stays.
        this.widgets.removeIf(w -> w instanceof ChapterPanel.ChapterGroupButton groupButton
            && (!groupButton.visibleChapters.isEmpty()
            && groupButton.visibleChapters.stream().noneMatch(c -> wellevo$shouldShowChapter(c))));

        List<ChapterPanel.ChapterButton> buttons = new ArrayList<>();
        for (Widget widget : this.widgets) {
            if (widget instanceof ChapterPanel.ChapterButton cb) {
                buttons.add(cb);
            }
        }

        // Ids of all remaining chapter rows are collected first, so only a parent that is still
        // shown can own children; a child whose parent is hidden becomes a top-level row.
        Map<Long, List<ChapterPanel.ChapterButton>> parentToChildren = new HashMap<>();
        Set<Long> ids = new HashSet<>();
        for (ChapterPanel.ChapterButton cb : buttons) {
            Chapter chapter = ((ChapterButtonAccessor) cb).wellevo$getChapter();
            ids.add(chapter.id);
        }
        for (ChapterPanel.ChapterButton cb : buttons) {
            Chapter chapter = ((ChapterButtonAccessor) cb).wellevo$getChapter();
            ChapterAccess access = wellevo$cast(chapter);
            Chapter parent = access.wellevo$getParentChapter();
            // Each children list keeps the original row order, which is also the order used for
            // drawing and for choosing the last child.
            if (parent != null && ids.contains(parent.id)) {
                parentToChildren.computeIfAbsent(parent.id, id -> new ArrayList<>()).add(cb);
            }
        }

        List<Widget> ordered = new ArrayList<>();
        Set<Long> added = new HashSet<>();
        // Top-level chapter rows pull their subtree in at their own position: for rows G, A, C and
        // B with B under A, the result is G, A, B, C.
        for (Widget w : this.widgets) {
            if (w instanceof ChapterPanel.ChapterButton cb) {
                Chapter c = ((ChapterButtonAccessor) cb).wellevo$getChapter();
                ChapterAccess access = wellevo$cast(c);
                Chapter parent = access.wellevo$getParentChapter();
                if (parent != null && ids.contains(parent.id)) {
                    continue;
                }
                wellevo$recursivelyAddChapterAndChildren(cb, parentToChildren, ordered, added);
            } else {
                ordered.add(w);
            }
        }

        // Safety net: any chapter button not reached through its parent is still added
        for (ChapterPanel.ChapterButton cb : buttons) {
            Chapter c = ((ChapterButtonAccessor) cb).wellevo$getChapter();
            if (!added.contains(c.id)) {
                wellevo$recursivelyAddChapterAndChildren(cb, parentToChildren, ordered, added);
            }
        }

        this.widgets.clear();
        this.widgets.addAll(ordered);

        // The last entry of each children list is the final direct child under that parent.
        this.wellevo$lastVisibleChildIds.clear();
        for (List<ChapterPanel.ChapterButton> children : parentToChildren.values()) {
            this.wellevo$lastVisibleChildIds.add(
                ((ChapterButtonAccessor) children.get(children.size() - 1)).wellevo$getChapter().id);
        }
    }

    /**
     * Adds a row and then, depth first, each of its children. Because addedIds.add returns false
     * for an id already placed, every chapter appears once and a parent loop ends.
     */
    @Unique
    private void wellevo$recursivelyAddChapterAndChildren(
        ChapterPanel.ChapterButton button,
        Map<Long, List<ChapterPanel.ChapterButton>> parentToChildren,
        List<Widget> newWidgets,
        Set<Long> addedIds
    ) {
        Chapter chapter = ((ChapterButtonAccessor) button).wellevo$getChapter();
        if (addedIds.add(chapter.id)) {
            newWidgets.add(button);
            List<ChapterPanel.ChapterButton> children = parentToChildren.get(chapter.id);
            if (children != null) {
                for (ChapterPanel.ChapterButton child : children) {
                    wellevo$recursivelyAddChapterAndChildren(child, parentToChildren, newWidgets, addedIds);
                }
            }
        }
    }

    /**
     * Counts every layout pass, including ones left to the original method, so the row animation
     * picks up new targets.
     */
    @Inject(method = "alignWidgets", at = @At("HEAD"), cancellable = true, remap = false)
    private void onAlignWidgets(CallbackInfo ci) {
        wellevo$alignGen++;
        if (wellevo$customLayout()) {
            ci.cancel();

            // Panel width is the widest list row, but at least 100 and at most 800: a widest row
            // of 150 gives 150, 50 gives 100, and 900 gives 800.
            int maxWidth = 100;
            for (Widget widget : this.widgets) {
                if (widget instanceof ChapterPanel.ListButton listButton) {
                    maxWidth = Math.min(Math.max(maxWidth, listButton.getActualWidth(this.questScreen)), 800);
                }
            }

            // The laid-out x is 0 when shown and minus the width when hidden; the slide animation
            // then overrides what getX reports.
            setPosAndSize((this.expanded || isPinned()) && !this.questScreen.isViewingQuest() ? 0 : -maxWidth, 0, maxWidth, this.questScreen.height);

            // Header widgets and the old spacer are taken out before the vertical stacking so they
            // take no slot in the list; they are added back afterwards at fixed places.
            this.widgets.removeIf(w -> wellevo$isHeaderWidget(w));

            this.widgets.removeIf(wx -> wx instanceof BlankPanel && "BottomSearchSpacer".equals(wx.toString()));

            for (Widget item : this.widgets) {
                item.setWidth(maxWidth);
            }

            // Stacks the remaining rows from y 0.
            align(WidgetLayout.VERTICAL);

            boolean pinned = wellevo$shouldPin();
            boolean bottom = wellevo$bottomBar();

            int topInset = wellevo$topInset();
            // Shifts every row down by the top inset, so the first row starts under the header.
            if (topInset > 0) {
                for (Widget item : this.widgets) {
                    item.setY(item.getPosY() + topInset);
                }
            }

            // keep scrolled content clear of the bottom bar, using align's own real coordinates
            if (pinned && bottom && Config.ENABLE_SEARCH_BAR) {
                BlankPanel spacer = new BlankPanel(this, "BottomSearchSpacer");
                spacer.setPosAndSize(0, getContentHeight(), maxWidth, wellevo$SEARCH_BAR_H);
                this.widgets.add(spacer);
            }

            TextBox search = this.misanthropyquestadditionsomg$searchBox;
            // Search box places: 4 from the top in top mode, 22 above the panel bottom when pinned
            // to the bottom, or after the last row when unpinned at the bottom. An unpinned top
            // box goes first in the list so it scrolls with the rows.
            if (search != null) {
                search.setWidth(maxWidth);
                if (!bottom) {
                    search.setY(wellevo$SEARCH_PAD);
                } else if (pinned) {
                    search.setY(this.height - wellevo$SEARCH_BOX_H - wellevo$SEARCH_PAD);
                } else {
                    search.setY(getContentHeight() + wellevo$SEARCH_PAD);
                }
                if (pinned || bottom) {
                    this.widgets.add(search);
                } else {
                    this.widgets.add(0, search);
                }
            }

            // Header buttons are put back after the rows, at their fixed row position.
            wellevo$layoutHeaderButtons();

            // Content that fits needs no scroll, so any old offset is cleared.
            if (getContentHeight() <= this.height) {
                setScrollY(0.0);
            }
        }
    }

    /**
     * Builds one header button. A null state makes a plain action button with no on/off line. The
     * lit look is fixed when the button is built, and the click rebuilds all widgets, so the new
     * state shows on the new button.
     */
    @Unique
    private SimpleButton wellevo$headerButton(String tooltipKey, Icon icon, @Nullable Boolean state, Runnable onToggle) {
        boolean lit = state != null && state;
        // Whether a ".desc" line exists is checked once here; the tooltip adds that grey line only
        // when it does.
        boolean hasDesc = I18n.m_118936_(tooltipKey + ".desc");
        Icon shown = lit ? icon : icon.withColor(Color4I.GRAY);
        return new SimpleButton(this, List.of(Component.m_237115_(tooltipKey)), shown,
            (button, mouseButton) -> {
                button.playClickSound();
                onToggle.run();
                refreshWidgets();
            }) {
            @Override
            public void addMouseOverText(TooltipList list) {
                list.add(Component.m_237115_(tooltipKey));
                if (hasDesc) {
                    list.add(Component.m_237115_(tooltipKey + ".desc").m_130940_(ChatFormatting.GRAY));
                }
                if (state != null) {
                    list.add(Component.m_237115_(lit
                        ? "misanthropyquestadditionsomg.sidebar.toggle.on"
                        : "misanthropyquestadditionsomg.sidebar.toggle.off")
                        .m_130940_(lit ? ChatFormatting.GREEN : ChatFormatting.DARK_GRAY));
                }
            }

            @Override
            public void drawBackground(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
                if (lit) {
                    Color4I.WHITE.withAlpha(45).draw(graphics, x, y, w, h);
                }
                if (isMouseOver()) {
                    GuiHelper.drawHollowRect(graphics, x, y, w, h, Color4I.GRAY.withAlpha(180), false);
                }
            }

            @Override
            public void drawIcon(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
                // Centres the 12-pixel icon in the button: with a 15-pixel button dx is -3, dx / 2
                // is -1 by integer division, so the icon starts 1 pixel in.
                int dx = wellevo$FILTER_ICON - w;
                int dy = wellevo$FILTER_ICON - h;
                shown.draw(graphics, x - (dx / 2), y - (dy / 2), wellevo$FILTER_ICON, wellevo$FILTER_ICON);
            }
        };
    }

    @Unique
    private void wellevo$addHeaderButtons() {
        if (!wellevo$showFilterRow()) {
            this.wellevo$filterCompleted = null;
            this.wellevo$filterUnclaimed = null;
            this.wellevo$filterStarted = null;
            this.wellevo$collapseAll = null;
            this.wellevo$expandAll = null;
        } else {
            this.wellevo$filterCompleted = wellevo$headerButton(
                "misanthropyquestadditionsomg.sidebar.filter.hide_completed", Icons.CHECK,
                ClientState.hideCompletedChapters(),
                () -> ClientState.setHideCompletedChapters(!ClientState.hideCompletedChapters()));
            this.wellevo$filterUnclaimed = wellevo$headerButton(
                "misanthropyquestadditionsomg.sidebar.filter.unclaimed", Icons.BELL,
                ClientState.onlyUnclaimedRewards(),
                () -> ClientState.setOnlyUnclaimedRewards(!ClientState.onlyUnclaimedRewards()));
            this.wellevo$filterStarted = wellevo$headerButton(
                "misanthropyquestadditionsomg.sidebar.filter.started", Icons.TIME,
                ClientState.onlyStartedChapters(),
                () -> ClientState.setOnlyStartedChapters(!ClientState.onlyStartedChapters()));
            this.wellevo$collapseAll = wellevo$headerButton(
                "misanthropyquestadditionsomg.sidebar.collapse_all", Icons.UP,
                null, () -> wellevo$setAllExpanded(false));
            this.wellevo$expandAll = wellevo$headerButton(
                "misanthropyquestadditionsomg.sidebar.expand_all", Icons.DOWN,
                null, () -> wellevo$setAllExpanded(true));
            add(this.wellevo$filterCompleted);
            add(this.wellevo$filterUnclaimed);
            add(this.wellevo$filterStarted);
            add(this.wellevo$collapseAll);
            add(this.wellevo$expandAll);
        }
    }

    /**
     * Places the five buttons 18 pixels apart at x 3, 21, 39, 57 and 75 on the filter row, and
     * adds them back to the widget list that the layout cleared.
     */
    @Unique
    private void wellevo$layoutHeaderButtons() {
        if (this.wellevo$filterCompleted != null) {
            int rowY = wellevo$filterRowY();
            int step = wellevo$FILTER_ICON + 6;
            this.wellevo$filterCompleted.setPosAndSize(3, rowY, wellevo$FILTER_BTN, wellevo$FILTER_BTN);
            this.wellevo$filterUnclaimed.setPosAndSize(3 + step, rowY, wellevo$FILTER_BTN, wellevo$FILTER_BTN);
            this.wellevo$filterStarted.setPosAndSize(3 + (step * 2), rowY, wellevo$FILTER_BTN, wellevo$FILTER_BTN);
            this.wellevo$collapseAll.setPosAndSize(3 + (step * 3), rowY, wellevo$FILTER_BTN, wellevo$FILTER_BTN);
            this.wellevo$expandAll.setPosAndSize(3 + (step * 4), rowY, wellevo$FILTER_BTN, wellevo$FILTER_BTN);
            this.widgets.add(this.wellevo$filterCompleted);
            this.widgets.add(this.wellevo$filterUnclaimed);
            this.widgets.add(this.wellevo$filterStarted);
            this.widgets.add(this.wellevo$collapseAll);
            this.widgets.add(this.wellevo$expandAll);
        }
    }

    /**
     * Draws "cursor/total", for example "3/12", right-aligned 2 pixels in from the box edge and
     * centred vertically plus one pixel. Nothing is drawn while the counter is off or no search is
     * active.
     */
    @Unique
    private void wellevo$drawMatchCounter(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        if (!Config.SHOW_MATCH_COUNTER || !SearchIndex.active()) {
            return;
        }
        int total = SearchIndex.matchCount();
        int cursor = SearchIndex.cursorDisplay();
        if (total != this.wellevo$counterTotal || cursor != this.wellevo$counterCursor) {
            this.wellevo$counterTotal = total;
            this.wellevo$counterCursor = cursor;
            this.wellevo$counterText = cursor + "/" + total;
            this.wellevo$counterWidth = theme.getStringWidth(this.wellevo$counterText);
        }
        Color4I color = total == 0 ? wellevo$NO_MATCH_COLOR : wellevo$COUNTER_COLOR;
        int textY = y + ((h - theme.getFontHeight()) / 2) + 1;
        theme.drawString(graphics, this.wellevo$counterText, x + w - this.wellevo$counterWidth - 2, textY, color, 0);
    }

    @Override
    public void wellevo$focusSearch() {
        if (!Config.ENABLE_SEARCH_BAR) {
            return;
        }
        if (!this.expanded && !isPinned()) {
            setExpanded(true);
        }
        TextBox box = this.misanthropyquestadditionsomg$searchBox;
        if (box != null) {
            box.setFocused(true);
            box.setCursorPosition(box.getText().length());
        }
    }

    @Override
    public boolean wellevo$cycleSearch(boolean forward) {
        ClientQuestFile file = ((QuestScreenAccessor) this.questScreen).wellevo$getFile();
        Quest quest = SearchIndex.cycle(file, forward);
        if (quest == null) {
            return false;
        }
        this.questScreen.selectChapter(quest.getChapter());
        this.questScreen.questPanel.scrollTo(quest.getX(), quest.getY());
        return true;
    }

    @Override
    public void wellevo$setAllExpanded(boolean expanded) {
        ClientQuestFile file = ((QuestScreenAccessor) this.questScreen).wellevo$getFile();
        if (file == null) {
            return;
        }
        for (Chapter chapter : file.getAllChapters()) {
            if (wellevo$parentsWithVisibleChildren.contains(chapter.id)) {
                ChapterAccess access = wellevo$cast(chapter);
                access.wellevo$setChildrenExpanded(expanded);
            }
        }
        for (ChapterGroup group : file.getChapterGroups()) {
            if (group.isGuiCollapsed() == expanded) {
                group.toggleCollapsed();
            }
        }
        refreshWidgets();
    }

    @Override
    public boolean keyPressed(Key key) {
        if (super.keyPressed(key)) {
            return true;
        }
        if (this.misanthropyquestadditionsomg$searchBox != null && this.misanthropyquestadditionsomg$searchBox.isFocused()) {
            return false;
        }
        if (key.is(GLFW.GLFW_KEY_KP_ADD) || key.is(GLFW.GLFW_KEY_EQUAL)) {
            wellevo$setAllExpanded(true);
            return true;
        }
        if (key.is(GLFW.GLFW_KEY_KP_SUBTRACT) || key.is(GLFW.GLFW_KEY_MINUS)) {
            wellevo$setAllExpanded(false);
            return true;
        }
        return false;
    }

    @Unique
    private boolean wellevo$dragEnabled() {
        return Config.CHAPTER_DRAG_REORDER
            && ClientQuestFile.INSTANCE != null
            && ClientQuestFile.INSTANCE.canEdit()
            && !isKeyDown(GLFW.GLFW_KEY_LEFT_ALT)
            && !isKeyDown(GLFW.GLFW_KEY_RIGHT_ALT);
    }

    @Unique
    private boolean wellevo$isDragging() {
        return this.wellevo$dragChapter != null
            && (Math.abs(getMouseX() - this.wellevo$dragStartX) > wellevo$DRAG_SLOP
            || Math.abs(getMouseY() - this.wellevo$dragStartY) > wellevo$DRAG_SLOP);
    }

    @Unique
    private ChapterPanel.ChapterButton wellevo$buttonUnderMouse() {
        for (int i = this.widgets.size() - 1; i >= 0; i--) {
            Widget widget = this.widgets.get(i);
            if (widget instanceof ChapterPanel.ChapterButton button && widget.isMouseOver()) {
                return button;
            }
        }
        return null;
    }

    @Unique
    private boolean wellevo$dragWouldCycle(Chapter dragged, Chapter target) {
        if (this.wellevo$cycleTarget != target) {
            this.wellevo$cycleTarget = target;
            ChapterAccess access = wellevo$cast(dragged);
            this.wellevo$cycleResult = access.wellevo$wouldCycle(target);
        }
        return this.wellevo$cycleResult;
    }

    @Override
    public boolean mousePressed(MouseButton button) {
        // The press is taken here and the click is deferred to release, so a drag does not also
        // select the chapter.
        // Rows scrolled under the pinned header or bottom bar are clipped there, so a press in
        // that band off the header widgets (placed with the offset on) reaches no row; it still
        // unfocuses the search box.
        int bandY = getMouseY() - getY();
        // Header widgets are placed with the scroll offset added, so the hover test runs with the
        // offset on.
        setOffset(true);
        boolean overHeader = wellevo$mouseOverHeader();
        setOffset(false);
        if (wellevo$customLayout() && wellevo$shouldPin() && isMouseOver() && !overHeader
            && (bandY < wellevo$topInset() || bandY >= this.height - wellevo$bottomInset())) {
            if (this.misanthropyquestadditionsomg$searchBox != null) this.misanthropyquestadditionsomg$searchBox.setFocused(false);
            return false;
        }
        // A left press on a chapter row is taken here and recorded as a possible drag; the cycle
        // cache is cleared for the new drag.
        if (button.isLeft() && wellevo$dragEnabled() && !wellevo$mouseOverHeader()) {
            ChapterPanel.ChapterButton hovered = wellevo$buttonUnderMouse();
            if (hovered != null) {
                this.wellevo$dragChapter = ((ChapterButtonAccessor) hovered).wellevo$getChapter();
                this.wellevo$dragStartX = getMouseX();
                this.wellevo$dragStartY = getMouseY();
                this.wellevo$cycleTarget = null;
                return true;
            }
        }
        return super.mousePressed(button);
    }

    @Override
    public void mouseReleased(MouseButton button) {
        Chapter chapter = this.wellevo$dragChapter;
        if (chapter == null) {
            super.mouseReleased(button);
            return;
        }
        boolean dragged = wellevo$isDragging();
        this.wellevo$dragChapter = null;
        this.wellevo$cycleTarget = null;
        if (dragged) {
            wellevo$finishDrag(chapter);
        } else {
            ChapterPanel.ChapterButton hovered = wellevo$buttonUnderMouse();
            if (hovered != null && ((ChapterButtonAccessor) hovered).wellevo$getChapter() == chapter) {
                hovered.onClicked(button);
            }
        }
    }

    @Unique
    private void wellevo$finishDrag(Chapter dragged) {
        ChapterPanel.ChapterButton button = wellevo$buttonUnderMouse();
        Chapter chapter = button == null ? null : ((ChapterButtonAccessor) button).wellevo$getChapter();
        ChapterAccess access = wellevo$cast(dragged);
        boolean noChange = (chapter == null && !isMouseOver())
            || chapter == dragged
            || (chapter != null && access.wellevo$wouldCycle(chapter));
        long newParentId = chapter == null ? 0L : chapter.id;
        if (!noChange && access.wellevo$getParentChapterId() != newParentId) {
            access.wellevo$setParentChapterId(newParentId);
            new EditObjectMessage(dragged).sendToServer();
        }
        refreshWidgets();
    }

    @Override
    public boolean wellevo$shouldShowChapter(Chapter chapter) {
        if (!SearchIndex.matchesChapter(chapter.id)) {
            return false;
        }
        if (!wellevo$passesFilter(chapter)) {
            return false;
        }

        return SearchIndex.active() || wellevo$ancestorsExpanded(chapter);
    }

    @Unique
    private boolean wellevo$ancestorsExpanded(Chapter chapter) {
        wellevo$ancestorWalk.clear();
        wellevo$ancestorWalk.add(chapter.id);
        ChapterAccess access = wellevo$cast(chapter);
        Chapter ancestor = access.wellevo$getParentChapter();
        while (ancestor != null && wellevo$ancestorWalk.add(ancestor.id)) {
            ChapterAccess parentAccess = wellevo$cast(ancestor);
            if (!parentAccess.wellevo$areChildrenExpanded()) {
                return false;
            }
            ancestor = parentAccess.wellevo$getParentChapter();
        }
        return true;
    }

    @Unique
    private boolean wellevo$passesFilter(Chapter chapter) {
        if (!ClientState.anyFilterActive() || this.wellevo$filterPass.contains(chapter.id)) {
            return true;
        }
        Chapter selected = ((QuestScreenAccessor) this.questScreen).wellevo$getSelectedChapter();
        return selected != null && selected.id == chapter.id;
    }

    @Unique
    private boolean wellevo$filterMatchesSelf(Chapter chapter, TeamData data) {
        if (data == null) {
            return false;
        }
        if (ClientState.hideCompletedChapters() && data.isCompleted(chapter)) {
            return false;
        }
        if (ClientState.onlyUnclaimedRewards() && !ClientState.hasUnclaimedRewards(data, chapter)) {
            return false;
        }
        return !ClientState.onlyStartedChapters() || data.isStarted(chapter);
    }

    @Override
    public int wellevo$getNestingDepth(Chapter chapter) {
        return ((ChapterAccess) chapter).wellevo$getDepth();
    }

    @Override
    public boolean wellevo$hasChildChapters(Chapter parent) {
        return this.wellevo$parentsWithVisibleChildren.contains(parent.id);
    }

    @Override
    public boolean wellevo$isLastVisibleChild(Chapter chapter) {
        return this.wellevo$lastVisibleChildIds.contains(chapter.id);
    }

    @Unique
    private void wellevo$indexChildChapters() {
        this.wellevo$parentsWithVisibleChildren.clear();
        this.wellevo$filterPass.clear();

        ClientQuestFile file = ((QuestScreenAccessor) this.questScreen).wellevo$getFile();
        if (file != null) {
            boolean filtering = ClientState.anyFilterActive();
            TeamData team = file.selfTeamData;
            for (Chapter chapter : file.getVisibleChapters(team)) {
                ChapterAccess access = wellevo$cast(chapter);
                Chapter parent = access.wellevo$getParentChapter();
                if (parent != null) {
                    this.wellevo$parentsWithVisibleChildren.add(parent.id);
                }
                // A matching chapter marks itself and its ancestors up to the cap. A walk stops at
                // the first chapter already marked: with C under B under A, C marks C, B and A,
                // and a later D under B marks only D.
                if (filtering && wellevo$filterMatchesSelf(chapter, team)) {
                    Chapter ancestor = chapter;
                    int depth = 0;
                    while (ancestor != null && depth < wellevo$ANCESTOR_CAP
                        && this.wellevo$filterPass.add(ancestor.id)) {
                        ancestor = ((ChapterAccess) ancestor).wellevo$getParentChapter();
                        depth++;
                    }
                }
            }
        }
    }
}
