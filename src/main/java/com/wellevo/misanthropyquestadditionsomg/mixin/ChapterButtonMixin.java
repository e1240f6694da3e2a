package com.wellevo.misanthropyquestadditionsomg.mixin;

import com.wellevo.misanthropyquestadditionsomg.client.MapAnimations;
import com.wellevo.misanthropyquestadditionsomg.client.SearchIndex;
import com.wellevo.misanthropyquestadditionsomg.config.Config;
import com.wellevo.misanthropyquestadditionsomg.util.ChapterAccess;
import com.wellevo.misanthropyquestadditionsomg.util.ChapterPanelMixinAccess;

import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.icon.ItemIcon;
import dev.ftb.mods.ftblibrary.ui.GuiHelper;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.util.TooltipList;
import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.client.gui.quests.ChapterPanel;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;
import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.theme.property.ThemeProperties;
import dev.ftb.mods.ftbquests.util.TextUtils;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Extends the sidebar chapter rows with tree structure (expand/collapse arrows, depth indentation,
 * tree guide lines) and overhauls their visuals: a configurable completed-chapter icon and tooltip,
 * a cached progress percentage, a progress bar, search-match underlining and a hover slide animation.
 */
@Mixin(value = ChapterPanel.ChapterButton.class, remap = false)
public abstract class ChapterButtonMixin extends ChapterPanel.ListButton {

    /**
     * The widest possible percentage text. Width is reserved for it so the row width stays the
     * same as progress changes from 0% to 100%.
     */
    @Unique
    private static final String wellevo$WIDEST_PERCENT = "100%";

    /**
     * Unchecked cast whose target type is inferred from the assignment. It fails only when the
     * object doesn't implement that type.
     */
    @Unique
    private static <T> T wellevo$cast(Object obj) {
        return (T) obj;
    }

    @Shadow @Final private Chapter chapter;

    /**
     * Computed once in the constructor, so a later title change is not seen by highlighting.
     */
    @Unique private String wellevo$lowerTitle = "";

    @Unique
    private String wellevo$hlQuery;

    @Unique
    private int wellevo$hlOffset;

    @Unique
    private int wellevo$hlWidth;

    @Unique
    private int wellevo$depth;

    /**
     * -1 means nothing is cached yet, so the first draw builds the text for any non-negative
     * progress.
     */
    @Unique
    private int wellevo$percentValue = -1;

    @Unique
    private String wellevo$percentText = "";

    @Unique
    private int wellevo$percentWidth;

    /**
     * Starts as the shared empty stack. An unset completed icon then matches by identity and stays
     * null without any lookup.
     */
    @Unique
    private ItemStack wellevo$completedStack = ItemStack.f_41583_;

    @Unique
    private Icon wellevo$completedIcon;

    @Unique
    private String wellevo$completedSubtitleRaw = "";

    @Unique
    private Component wellevo$completedSubtitle;

    public ChapterButtonMixin(ChapterPanel chapterPanel, Component title, Icon icon) {
        super(chapterPanel, title, icon);
    }

    @Inject(method = "<init>", at = @At("RETURN"))
    private void onInit(ChapterPanel panel, Chapter questChapter, CallbackInfo ci) {
        Component override = ((ChapterAccess) questChapter).wellevo$getDisplayTitleOverride();
        if (override != null) this.title = override;
        // Locale.ROOT makes the lower-casing independent of the user's locale.
        this.wellevo$lowerTitle = this.title.getString().toLowerCase(Locale.ROOT);

        ChapterAccess access = wellevo$cast(questChapter);
        wellevo$depth = access.wellevo$getDepth();
        // Pre-resolve the completed-icon item-stack cache (the icon itself can legitimately be
        // null for an unset stack; the cache keys on the stack identity).
        wellevo$resolveCompletedIcon(access);
        wellevo$resolveCompletedSubtitle(access);

        // Subchapters render smaller (see draw()), so the row itself is shorter too.
        Chapter parent = access.wellevo$getParentChapter();
        if (parent != null) {
            // Only the height changes; the width the panel gave the row is kept.
            setSize(width, 12);
        }
    }

    /** Re-resolves the configured completed-chapter icon only when its item stack changed. */
    @Unique
    private Icon wellevo$resolveCompletedIcon(ChapterAccess access) {
        ItemStack stack = access.wellevo$getCompletedIcon();
        // Compared by identity. A stack changed in place keeps the old icon.
        if (stack != wellevo$completedStack) {
            wellevo$completedStack = stack;
            // An empty stack gives null, so the chapter's own icon is drawn instead.
            wellevo$completedIcon = stack.m_41619_() ? null : ItemIcon.getItemIcon(stack);
        }
        return wellevo$completedIcon;
    }

    /** Re-parses the configured completed-chapter tooltip subtitle only when its raw string changed. */
    @Unique
    private Component wellevo$resolveCompletedSubtitle(ChapterAccess access) {
        String raw = access.wellevo$getCompletedSubtitle();
        // Compared by reference, not content. An equal but distinct string is parsed again.
        if (raw != wellevo$completedSubtitleRaw) {
            wellevo$completedSubtitleRaw = raw;
            // Empty text gives null, which leaves the default tooltip untouched.
            wellevo$completedSubtitle = raw.isEmpty() ? null : TextUtils.parseRawText(raw).m_6881_().m_130940_(ChatFormatting.GRAY);
        }
        return wellevo$completedSubtitle;
    }

    @Unique
    private void wellevo$updateHighlight(Theme theme, String query) {
        // Stored even when nothing matches, so the search reruns only when the query changes.
        wellevo$hlQuery = query;
        wellevo$hlWidth = 0;
        if (query.isEmpty())
            return;
        String title = this.title.getString();
        // Lower-casing can change the length. For example, 'İ' becomes two chars, so lower-case
        // indices would point into the wrong part of the display title.
        if (title.length() != wellevo$lowerTitle.length())
            return; // lengths must agree between the lower-cased index and the display string
        // Highlight the first search term that occurs in the title.
        for (String term : SearchIndex.textTerms()) {
            int idx = wellevo$lowerTitle.indexOf(term);
            if (idx >= 0) {
                // Offsets are pixel widths. For term "ore" in "Iron Ores", the offset is the width
                // of "Iron " and the width is that of "Ore".
                wellevo$hlOffset = theme.getStringWidth(title.substring(0, idx));
                wellevo$hlWidth = theme.getStringWidth(title.substring(idx, idx + term.length()));
                return;
            }
        }
    }

    @Inject(method = "draw", at = @At("HEAD"), cancellable = true)
    private void onDraw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h, CallbackInfo ci) {
        // The original draw never runs, so everything it drew must be reproduced below.
        ci.cancel();
        GuiHelper.setupDrawing();
        QuestScreen questScreen = ((ChapterPanelAccessor) chapterPanel).wellevo$getQuestScreen();
        QuestScreenAccessor screenAccess = (QuestScreenAccessor) questScreen;
        Chapter selectedChapter = screenAccess.wellevo$getSelectedChapter();
        ClientQuestFile file = screenAccess.wellevo$getFile();

        boolean animate = Config.SIDEBAR_HOVER_ANIMATION;
        // Eased hover progress from 0 to 1. With animation off it stays 0, so the icon slide below
        // is skipped.
        float hover = animate ? MapAnimations.easeOutCubic(MapAnimations.hoverProgress(chapter.id, isMouseOver())) : 0F;

        // Selection / hover background
        if (selectedChapter != null && chapter.id == selectedChapter.id) {
            GuiHelper.drawGradientRect(graphics, x + 1, y, w - 2, h,
                    ThemeProperties.SELECTED_HILITE_1.get(),
                    ThemeProperties.SELECTED_HILITE_2.get());
            GuiHelper.drawHollowRect(graphics, x + 1, y, w - 2, h, Color4I.GRAY.withAlpha(0xC0), false);
        } else if (animate ? hover > 0F : isMouseOver()) {
            // Fades the hover background up to alpha 40 as the hover progress grows.
            int alpha = animate ? (int) (40 * hover) : 40;
            if (alpha > 0) {
                Color4I.WHITE.withAlpha(alpha).draw(graphics, x + 1, y, w - 2, h);
            }
        }

        TeamData teamData = file.selfTeamData;
        // Text and bar color follow the chapter's progress color.
        Color4I progressColor = chapter.getProgressColor(teamData, !isMouseOver());
        // Without team data the chapter counts as 0% done.
        int relProgress = teamData == null ? 0 : teamData.getRelativeProgress(chapter);

        // Indentation
        int indent = wellevo$depth * 10;
        // Non-default groups get 7 extra pixels of indent. onClicked and getActualWidth repeat
        // this offset.
        int iconX = indent + (chapter.getGroup().isDefaultGroup() ? 0 : 7);

        // Tree guide lines: each ancestor depth gets a full-height vertical line; the current depth's
        // line stops at mid-row for the last visible child and gets a short horizontal branch toward
        // the row's content.
        if (wellevo$depth > 0) {
            int midY = y + h / 2;
            boolean isLastChild = ((ChapterPanelMixinAccess) chapterPanel).wellevo$isLastVisibleChild(chapter);
            for (int d = 0; d < wellevo$depth; d++) {
                // Each guide line sits 4px into its 10px indent step. At depth 2 in the default
                // group, the lines are at x+6 and x+16.
                int lineX = x + 2 + (chapter.getGroup().isDefaultGroup() ? 0 : 7) + d * 10 + 4;
                boolean isCurrentDepth = (d == wellevo$depth - 1);
                if (!isCurrentDepth) {
                    Color4I.WHITE.withAlpha(35).draw(graphics, lineX, y, 1, h);     // full continuous guide line
                } else {
                    // The last visible child's line stops at mid-row, forming a corner instead of
                    // a continuing line.
                    int lineHeight = isLastChild ? (midY - y) : h;
                    Color4I.WHITE.withAlpha(35).draw(graphics, lineX, y, 1, lineHeight);
                    // End the branch 2px before the row's content starts.
                    int branchEnd = (x + 2 + iconX) - 2;
                    if (branchEnd > lineX) {
                        Color4I.WHITE.withAlpha(35).draw(graphics, lineX, midY, branchEnd - lineX, 1);
                    }
                }
            }
        }

        // A subchapter (one with a parent) is drawn with a smaller icon, smaller text and smaller
        // status icons than a top-level chapter.
        ChapterAccess chapterAccess = wellevo$cast(chapter);
        boolean isChild = chapterAccess.wellevo$getParentChapter() != null;
        int iconSize = isChild ? 10 : 12;
        int iconYOffset = y + (h - iconSize) / 2;
        float textYOffset = isChild ? (y + 2.6f) : (y + (h - 8) / 2f);

        // Expand/collapse arrow, only if this chapter has children
        boolean hasChildren = ((ChapterPanelMixinAccess) chapterPanel).wellevo$hasChildChapters(chapter);
        if (hasChildren) {
            boolean expanded = chapterAccess.wellevo$areChildrenExpanded();
            Icon arrow = (expanded ? ChapterPanel.ARROW_EXPANDED : ChapterPanel.ARROW_COLLAPSED)
                    .withColor(Color4I.GRAY);
            int arrowSize = 5;
            int arrowY = y + (h - arrowSize) / 2;
            arrow.draw(graphics, x + 2 + iconX, arrowY, arrowSize, arrowSize);
            // Icon and title move right past the arrow. getActualWidth reserves the same 7px.
            iconX += arrowSize + 2;
        }

        // Highlight which part of the chapter label matched the active search term. The text index is
        // lower-cased, so its offsets only line up with the un-lowercased display string when the
        // lengths agree.
        if (Config.HIGHLIGHT_MATCHED_TEXT) {
            String currentQuery = ((ChapterPanelMixinAccess) chapterPanel).wellevo$getSearchQuery();
            if (!currentQuery.equals(wellevo$hlQuery)) {
                wellevo$updateHighlight(theme, currentQuery);
            }
        } else {
            // Highlighting is off: drop any stale highlight.
            wellevo$hlQuery = null;
            wellevo$hlWidth = 0;
        }

        // Chapter icon (swapped for the completed-chapter icon once the chapter is fully done)
        graphics.m_280168_().m_85836_();
        if (hover > 0F) {
            // Slides at most 5px right at full hover.
            graphics.m_280168_().m_252880_(hover * 5F, 0F, 0F);
        }
        Icon drawnIcon = icon;
        if (teamData != null && teamData.isCompleted(chapter)) {
            Icon done = wellevo$resolveCompletedIcon(chapterAccess);
            if (done != null) {
                drawnIcon = done;
            }
        }
        drawnIcon.draw(graphics, x + 2 + iconX, iconYOffset, iconSize, iconSize);
        // Title
        MutableComponent text = Component.m_237113_("").m_7220_(title).m_130948_(Style.f_131099_.m_131148_(TextColor.m_131266_(progressColor.rgb())));
        if (isChild) {
            graphics.m_280168_().m_85836_();
            // Child text is scaled 0.85 around its own origin. The underline is drawn in these
            // local coordinates, so its unscaled offset and width scale along with the text.
            graphics.m_280168_().m_252880_(x + 16 + iconX, textYOffset, 0);
            graphics.m_280168_().m_85841_(0.85f, 0.85f, 1f);
            theme.drawString(graphics, text, 0, 0);
            if (wellevo$hlWidth > 0) {
                // Drawing text changes render state, so it is reset before the underline fill.
                GuiHelper.setupDrawing();
                Color4I.WHITE.withAlpha(175).draw(graphics, wellevo$hlOffset, theme.getFontHeight() - 1, wellevo$hlWidth, 1);
            }
            graphics.m_280168_().m_85849_();
        } else {
            theme.drawString(graphics, text, x + 16 + iconX, (int) textYOffset);
            // Underline the matched term.
            if (wellevo$hlWidth > 0) {
                GuiHelper.setupDrawing();
                Color4I.WHITE.withAlpha(175).draw(graphics, x + 16 + iconX + wellevo$hlOffset, (int) textYOffset + theme.getFontHeight() - 1, wellevo$hlWidth, 1);
            }
        }

        graphics.m_280168_().m_85849_();

        GuiHelper.setupDrawing();

        // Status icon at the right side
        int smallerIconSize = isChild ? 6 : 8;
        int smallerIconY = y + (h - smallerIconSize) / 2;
        UUID selfUuid = Minecraft.m_91087_().f_91074_ != null ? Minecraft.m_91087_().f_91074_.m_20148_() : null;
        // A chapter with no visible children shows the close icon. The unclaimed-rewards alert is
        // only for chapters with children.
        boolean isLeaf = !chapter.hasAnyVisibleChildren();
        boolean claimable = !isLeaf && selfUuid != null && teamData != null && teamData.hasUnclaimedRewards(selfUuid, chapter);
        if (isLeaf) {
            ThemeProperties.CLOSE_ICON.get().draw(graphics, x + w - smallerIconSize - 4, smallerIconY, smallerIconSize, smallerIconSize);
        } else if (claimable) {
            ThemeProperties.ALERT_ICON.get().draw(graphics, x + w - smallerIconSize - 4, smallerIconY, smallerIconSize, smallerIconSize);
        }

        // Cached progress percentage, right-aligned before the status icon.
        if (Config.CHAPTER_PROGRESS_TEXT) {
            if (relProgress != wellevo$percentValue) {
                wellevo$percentValue = relProgress;
                wellevo$percentText = relProgress + "%";
                wellevo$percentWidth = theme.getStringWidth(wellevo$percentText);
            }
            // The text moves left by the icon size plus 2px, only when a status icon is drawn.
            int percentRight = x + w - 4 - ((isLeaf || claimable) ? smallerIconSize + 2 : 0);
            theme.drawString(graphics, wellevo$percentText, percentRight - wellevo$percentWidth,
                    y + (h - theme.getFontHeight()) / 2 + 1, Color4I.WHITE.withAlpha(150), 0);
        }

        // Slim progress bar along the bottom edge, filled in the progress color.
        if (Config.CHAPTER_PROGRESS_BARS) {
            GuiHelper.setupDrawing();
            int barWidth = w - 2;
            Color4I.BLACK.withAlpha(90).draw(graphics, x + 1, y + h - 1, barWidth, 1);
            // Integer math truncates. With barWidth 98, 50% fills 49px and 1% fills 0px, so
            // nothing is drawn.
            int filled = barWidth * relProgress / 100;
            if (filled > 0) {
                progressColor.withAlpha(220).draw(graphics, x + 1, y + h - 1, filled, 1);
            }
        }
    }

    @Inject(method = "addMouseOverText", at = @At("HEAD"), cancellable = true)
    private void onAddMouseOverText(TooltipList list, CallbackInfo ci) {
        QuestScreen questScreen = ((ChapterPanelAccessor) chapterPanel).wellevo$getQuestScreen();
        TeamData teamData = ((QuestScreenAccessor) questScreen).wellevo$getFile().selfTeamData;
        // Only a completed chapter with a configured subtitle replaces the tooltip. Otherwise the
        // default tooltip runs.
        if (teamData == null || !teamData.isCompleted(chapter)) return;
        Component subtitle = wellevo$resolveCompletedSubtitle(wellevo$cast(chapter));
        if (subtitle == null) return;
        ci.cancel();
        questScreen.addInfoTooltip(list, chapter);
        list.add(subtitle);
    }

    @Inject(method = "onClicked", at = @At("HEAD"), cancellable = true)
    private void onClicked(MouseButton button, CallbackInfo ci) {
        boolean hasChildren = ((ChapterPanelMixinAccess) chapterPanel).wellevo$hasChildChapters(chapter);
        // Chapters without children keep the default click behaviour.
        if (!hasChildren) return;

        if (button.isLeft()) {
            int mouseX = getMouseX() - getX();
            int indent = wellevo$depth * 10;
            int offset = indent + (chapter.getGroup().isDefaultGroup() ? 0 : 7);
            int arrowX = 2 + offset;

            ChapterAccess access = wellevo$cast(chapter);
            int arrowW = 5;

            // The hit area extends 2px on each side of the 5px arrow. Here it spans 2+offset-2 to
            // 2+offset+7, matching where draw places the arrow.
            if (mouseX >= arrowX - 2 && mouseX <= arrowX + arrowW + 2) {
                ci.cancel(); // Toggle the subtree instead of selecting the chapter
                playClickSound();
                // Keep this row at the same on-screen position after the list is rebuilt by
                // shifting the scroll by how far the row moved.
                double oldScroll = chapterPanel.getScrollY();
                // Read before refreshWidgets rebuilds the list and repositions rows.
                int oldRowY = getPosY();

                access.wellevo$setChildrenExpanded(!access.wellevo$areChildrenExpanded());
                chapterPanel.refreshWidgets();

                // Find this chapter's button in the new widget list and re-anchor.
                for (Widget w : chapterPanel.getWidgets()) {
                    if (w instanceof ChapterPanel.ChapterButton cb) {
                        Chapter c = ((ChapterButtonAccessor) cb).wellevo$getChapter();
                        // Identity match finds this chapter's button in the rebuilt list.
                        if (c == chapter) {
                            int newRowY = cb.getPosY();
                            double newScroll = oldScroll + (newRowY - oldRowY);
                            double maxScroll = Math.max(0, chapterPanel.getContentHeight() - chapterPanel.height);
                            // Clamped to [0, content height minus panel height], so collapsing
                            // near the end cannot scroll past the content.
                            newScroll = Math.max(0, Math.min(newScroll, maxScroll));
                            chapterPanel.setScrollY(newScroll);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Inject(method = "getActualWidth", at = @At("HEAD"), cancellable = true)
    private void onGetActualWidth(QuestScreen screen, CallbackInfoReturnable<Integer> cir) {
        // Replaces the original width entirely, so it must mirror the layout in draw.
        cir.cancel();
        int base = 20;
        int offset = chapter.getGroup().isDefaultGroup() ? 0 : 7;
        offset += wellevo$depth * 10;

        ChapterAccess access = wellevo$cast(chapter);

        boolean hasChildren = ((ChapterPanelMixinAccess) chapterPanel).wellevo$hasChildChapters(chapter);
        if (hasChildren) {
            offset += 7; // (5px arrow + 2px padding)
        }

        UUID selfUuid = Minecraft.m_91087_().f_91074_ != null ? Minecraft.m_91087_().f_91074_.m_20148_() : null;
        ClientQuestFile file = ((QuestScreenAccessor) screen).wellevo$getFile();
        if (!chapter.hasAnyVisibleChildren() || (selfUuid != null && file.selfTeamData.hasUnclaimedRewards(selfUuid, chapter))) {
            offset += 16; // close icon / alert icon (8px + padding)
        }

        // Reserve room for the right-aligned percentage text.
        if (Config.CHAPTER_PROGRESS_TEXT) {
            // "100%" is reserved whatever the current value, so the width doesn't jump as progress
            // changes.
            offset += screen.getTheme().getStringWidth(wellevo$WIDEST_PERCENT) + 4;
        }

        int titleWidth = screen.getTheme().getStringWidth(title);
        if (access.wellevo$getParentChapter() != null) {
            // Matches the 0.85 text scale used for subchapters in draw.
            titleWidth = (int) (titleWidth * 0.85f);
        }

        cir.setReturnValue(base + offset + titleWidth);
    }
}
