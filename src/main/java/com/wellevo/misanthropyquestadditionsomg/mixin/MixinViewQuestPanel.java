/*
 * Extends the quest detail panel through injected hooks. One pair of hooks brackets each draw call
 * to animate opening and closing; another draws a per-quest background after the panel background.
 * The description builder is replaced by a line parser that turns each description line into gaps,
 * progress bars, collapsible sections, tables, rules, headings, callouts, list items, quotes,
 * spoilers or wrapped text widgets. A Shift+O key hook toggles centering, and two redirects in
 * addWidgets change how the text panel is aligned and filled. Animation timing, hover tracking and
 * centering choices live in static fields of MapAnimations and QuestDescHelper, so the draw hooks,
 * the key hook and the description builder all read and write the same state.
 */
package com.wellevo.misanthropyquestadditionsomg.mixin;

import com.wellevo.misanthropyquestadditionsomg.client.BackgroundImages;
import com.wellevo.misanthropyquestadditionsomg.client.MapAnimations;
import com.wellevo.misanthropyquestadditionsomg.client.QuestDescHelper;
import com.wellevo.misanthropyquestadditionsomg.client.ViewQuestPanelBridge;
import com.wellevo.misanthropyquestadditionsomg.config.Config;
import com.wellevo.misanthropyquestadditionsomg.util.QuestAccess;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.datafixers.util.Pair;

import dev.ftb.mods.ftblibrary.ui.BlankPanel;
import dev.ftb.mods.ftblibrary.ui.GuiHelper;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.VerticalSpaceWidget;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftblibrary.ui.WidgetLayout;
import dev.ftb.mods.ftblibrary.ui.input.Key;
import dev.ftb.mods.ftblibrary.util.client.ImageComponent;
import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.client.gui.ImageComponentWidget;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;
import dev.ftb.mods.ftbquests.client.gui.quests.ViewQuestPanel;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.Task;
import dev.ftb.mods.ftbquests.quest.theme.property.ThemeProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ViewQuestPanel.class, remap = false)
public abstract class MixinViewQuestPanel implements ViewQuestPanelBridge {

    @Shadow @Final private QuestScreen questScreen;
    @Shadow @Nullable private Quest quest;

    @Shadow
    private BlankPanel panelText;

    /**
     * Each pair holds the first and last description index of one page, both inclusive; the
     * description loop reads the pair for the current page.
     */
    @Shadow @Final private List<Pair<Integer, Integer>> pageIndices;

    @Shadow
    private int getCurrentPage() { return 0; }

    @Shadow
    @Nullable
    private ImageComponent findImageComponent(Component c) { return null; }

    @Shadow
    public abstract void editDescLine(Widget clickedWidget, int line, boolean context, @Nullable Object type);

    /**
     * Pass-through accessor for editDescLine, exposed through the bridge
     * interface.
     */
    @Override
    public void linggango$editDescLine(Widget clickedWidget, int line, boolean context, @Nullable Object type) {
        editDescLine(clickedWidget, line, context, type);
    }

    /** Sibling accessors exposed through the bridge interface. */
    @Override
    public Quest linggango$getQuest() { return this.quest; }
    @Override
    public QuestScreen linggango$getQuestScreen() { return this.questScreen; }

    /**
     * Set only when the slide-close hook pushes a scissor, so the RETURN hook pops exactly the
     * scissors that were pushed and the stack stays balanced.
     */
    @Unique
    private boolean linggango$closeScissor = false;

    // Restart the open animation whenever a different quest is viewed.
    @Inject(method = "setViewedQuest", at = @At("HEAD"))
    private void linggango$onSetViewedQuest(Quest newQuest, CallbackInfo ci) {
        // Re-selecting the quest already shown, or clearing the selection with null, keeps the
        // current animation timestamp, so the open animation does not replay.
        if (newQuest != null && newQuest != this.quest) {
            MapAnimations.viewOpenedAtMs = System.currentTimeMillis();
        }
    }

    /**
     * Runs before every draw. Anything it changes here (scissor, shader color, transforms) is
     * undone by the RETURN hook, so both hooks must stay paired.
     */
    @Inject(method = "draw", at = @At("HEAD"))
    private void linggango$openAnimPre(GuiGraphics graphics, Theme theme,
                                 int x, int y, int w, int h, CallbackInfo ci) {
        // This call on graphics' m_280168_ is matched by the m_85849_ call at the end of the
        // RETURN hook. Every path through this method passes it, so each early return below stays
        // balanced.
        graphics.m_280168_().m_85836_();
        // The description widgets drawn below record the hovered line again.
        QuestDescHelper.hoveredLineIndex = -1;
        // Closing takes priority over opening: when a close is running, the method returns without
        // applying any open transform.
        if (MapAnimations.isViewClosing()) {
            float cp = MapAnimations.viewCloseProgress();
            // At full progress the screen is asked to close. Drawing still continues for this
            // frame with the final offset or alpha.
            if (cp >= 1.0f) {
                MapAnimations.scheduleViewClose(this.questScreen);
            }
            if (Config.QUEST_CLOSE_STYLE == Config.CloseStyle.SLIDE) {
                // Slide-down out, eased in quadratically.
                float e = cp * cp;
                // The offset grows past half the panel height plus 12px. Example: h = 200 and cp =
                // 0.5 give e = 0.25 and round(0.25 × 122) = 31px down.
                int off = Math.round(e * (h * 0.55f + 12));
                // The scissor is pushed at the unshifted panel bounds, so content sliding down is
                // clipped at the panel's bottom edge rather than drawn over the screen below.
                GuiHelper.pushScissor(
                        ((Panel) (Object) this).getScreen(), x, y, w, h);
                linggango$closeScissor = true;
                graphics.m_280168_().m_252880_(0, off, 0);
            } else {
                // Fade-out close.
                float t = Math.max(0.02f, 1.0f - MapAnimations.easeOutCubic(cp));
                // The alpha and active flag are shared through MapAnimations. The RETURN hook
                // clears them and resets the shader color, so the fade cannot leak into later
                // drawing.
                MapAnimations.viewFadeAlpha = t;
                MapAnimations.viewFadeActive = true;
                RenderSystem.setShaderColor(1f, 1f, 1f, t);
            }
            return;
        }
        // When opening is disabled or finished, the panel is drawn untransformed, apart from the
        // unconditional call at the top.
        if (!Config.QUEST_OPEN_ANIMATION) return;
        float progress = MapAnimations.viewOpenProgress();
        if (progress >= 1.0f) return;
        boolean fade = Config.QUEST_ANIMATION_STYLE != Config.OpenStyle.SLIDE;
        // Scale around the panel's own center. Fade grows in from 0.82,
        // the slide style from 0.94.
        float scale = fade
                ? 0.82f + 0.18f * MapAnimations.easeOutBack(progress)
                : 0.94f + 0.06f * MapAnimations.easeOutBack(progress);
        float cx = x + w / 2f;
        float cy = y + h / 2f;
        if (!fade) {
            // Slide: settle up from below as well; fade stays a pure
            // center-anchored scale.
            float slideT = 1.0f - MapAnimations.easeOutCubic(progress);
            // The 14px downward offset shrinks to 0 as progress reaches 1, and is applied before
            // the center-anchored scale.
            graphics.m_280168_()
                    .m_252880_(0, Math.round(14 * slideT), 0);
        }
        // The offset to the center, the scale, and the negated offset together keep the point (cx,
        // cy) fixed while everything around it scales.
        graphics.m_280168_().m_252880_(cx, cy, 0);
        graphics.m_280168_().m_85841_(scale, scale, 1f);
        graphics.m_280168_().m_252880_(-cx, -cy, 0);
    }

    @Inject(method = "drawBackground", at = @At("RETURN"))
    private void linggango$drawDetailsBackground(GuiGraphics graphics, Theme theme,
                                                    int x, int y, int w, int h, CallbackInfo ci) {
        Quest q = this.quest;
        if (q == null) return;
        // Drawn at RETURN, so the quest's own background image sits over the panel's normal
        // background and under the widgets drawn later.
        BackgroundImages.draw(graphics,
                ((QuestAccess) (Object) q).wellevo$detailsBackground(),
                x, y, w, h);
    }

    @Inject(method = "draw", at = @At("RETURN"))
    private void linggango$openAnimPost(GuiGraphics graphics, Theme theme,
                                  int x, int y, int w, int h, CallbackInfo ci) {
        // The flag is cleared before popping, so a later frame without a slide close does not pop
        // again.
        if (linggango$closeScissor) {
            linggango$closeScissor = false;
            GuiHelper.popScissor(
                    ((Panel) (Object) this).getScreen());
        }
        // The shader color is reset to opaque white only when the HEAD hook changed it, which
        // undoes the fade for the rest of the frame.
        if (MapAnimations.viewFadeActive) {
            MapAnimations.viewFadeActive = false;
            MapAnimations.viewFadeAlpha = 1f;
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        }
        graphics.m_280168_().m_85849_();
    }

    @Inject(method = "keyReleased", at = @At("HEAD"), cancellable = true)
    private void onKeyReleased(Key key, CallbackInfo ci) {
        // With no quest shown, every key falls through to the original handler.
        if (quest == null) return;

        // Shift+O - toggle centering for hovered line OR entire description
        if (key.is(GLFW.GLFW_KEY_O) && Screen.m_96638_()) {
            long questId = quest.id;
            // The description counts as centered when it is forced centered or auto-centering is
            // on, unless it is forced uncentered. Being forced uncentered always wins.
            boolean effectiveCentered = (QuestDescHelper.forceCentered.contains(questId) || Config.QUEST_DESC_AUTO_CENTER)
                    && !QuestDescHelper.forcedUncentered.contains(questId);

            // A hovered line is only used if it belongs to this quest, so a hover index left from
            // another quest's description cannot toggle a line here.
            if (QuestDescHelper.hoveredLineIndex >= 0 && QuestDescHelper.hoveredQuestId == questId) {
                // Toggle individual line against whole-description state
                int lineIdx = QuestDescHelper.hoveredLineIndex;
                if (effectiveCentered) {
                    // Description centered - toggle line as "force uncentered"
                    Set<Integer> unc = QuestDescHelper.uncenteredLines.computeIfAbsent(questId, k -> new HashSet<>());
                    if (unc.contains(lineIdx)) unc.remove(lineIdx);
                    else unc.add(lineIdx);
                } else {
                    // Description not centered - toggle line as "force centered"
                    Set<Integer> ctr = QuestDescHelper.centeredLines.computeIfAbsent(questId, k -> new HashSet<>());
                    if (ctr.contains(lineIdx)) ctr.remove(lineIdx);
                    else ctr.add(lineIdx);
                }
            } else {
                // No line hovered - toggle whole description
                if (effectiveCentered) {
                    // The two sets are kept exclusive for this quest. Example: with auto-center on
                    // and neither set holding the id, the description is centered; this branch
                    // moves the id into forcedUncentered.
                    QuestDescHelper.forceCentered.remove(questId);
                    QuestDescHelper.forcedUncentered.add(questId);
                } else {
                    QuestDescHelper.forcedUncentered.remove(questId);
                    QuestDescHelper.forceCentered.add(questId);
                }
            }
            ((Panel) (Object) this).refreshWidgets();
            // Only Shift+O is consumed; any other key release reaches the original handler.
            ci.cancel();
        }
    }

    @Inject(method = "addDescriptionText", at = @At("HEAD"), cancellable = true)
    private void onAddDescriptionText(boolean canEdit, Component subtitle, CallbackInfo ci) {
        // With no quest or no pages, the original description builder runs instead of this one.
        if (this.quest == null || pageIndices.isEmpty()) {
            return;
        }

        // From here the original builder is skipped entirely, so every widget in the description
        // comes from this method.
        ci.cancel();

        // Reset hover tracking for centering
        QuestDescHelper.hoveredQuestId = -1L;
        QuestDescHelper.hoveredLineIndex = -1;

        // The 7px spacer is added only when subtitles are enabled and the subtitle's contents
        // differ from ComponentContents.f_237124_.
        if (!Config.DISABLE_QUEST_SUBTITLE && subtitle.m_214077_() != ComponentContents.f_237124_) {
            this.panelText.add(new VerticalSpaceWidget(this.panelText, 7));
        }

        this.panelText.add(new VerticalSpaceWidget(this.panelText, 3));

        boolean effectiveCentered = (QuestDescHelper.forceCentered.contains(quest.id) || Config.QUEST_DESC_AUTO_CENTER)
                && !QuestDescHelper.forcedUncentered.contains(quest.id);
        Set<Integer> centered = QuestDescHelper.centeredLines.getOrDefault(quest.id, Collections.emptySet());
        Set<Integer> uncentered = QuestDescHelper.uncenteredLines.getOrDefault(quest.id, Collections.emptySet());
        Pair<Integer, Integer> p = pageIndices.get(this.getCurrentPage());

        Font font = Minecraft.m_91087_().f_91062_;
        // descStart is true until the first block is added. justRendered is true right after a gap
        // or rule. Spacing before a block is added only when both are false, so nothing is added
        // at the top or after a block that brings its own spacing.
        boolean descStart = true;
        boolean justRendered = false;
        boolean fixCodes = Config.FIX_CENTERING_SYMBOLS;

        // Walks only the current page's inclusive index range, clamped to the description size.
        // Handlers that consume several lines assign i to the last line used, and the loop's
        // increment moves past it.
        for (int i = p.getFirst(); i <= p.getSecond() && i < quest.getDescription().size(); ++i) {
            Component raw = quest.getDescription().get(i);

            // Image lines bypass all text parsing and get paragraph spacing like any other block.
            ImageComponent image = findImageComponent(raw);
            if (image != null) {
                if (!descStart && !justRendered) {
                    this.panelText.add(new VerticalSpaceWidget(this.panelText, QuestDescHelper.PARAGRAPH_SPACING));
                }
                this.panelText.add(linggango$createImageWidget(i, image));
                descStart = false;
                justRendered = false;
                continue;
            }

            // When enabled, formatting codes are converted before any prefix test, so every check
            // below sees the converted text.
            Component c = fixCodes ? QuestDescHelper.convertFormattingCodes(raw) : raw;
            String s = c.getString();
            String trimmed = s.trim();

            // Bold via & or § prefix
            if (s.startsWith("&l") || s.startsWith("\u00A7l")) {
                Component stripped = QuestDescHelper.stripPrefix(c, s.substring(0, 2));
                MutableComponent m = Component.m_237119_();
                stripped.m_7451_((st, str) -> { m.m_7220_(Component.m_237113_(str).m_130948_(st.m_131157_(ChatFormatting.BOLD))); return Optional.empty(); }, Style.f_131099_);
                c = m; s = c.getString(); trimmed = s.trim();
            }

            // Literal backslash-escaped tag: render the rest as plain normal
            // text (full inline formatting still applies), skipping every
            // block-syntax parser below. Check before the gap/progress/
            // details/table/hr/heading blocks since those all trim against
            // the full-line pattern with no awareness of a leading '\'.
            if (s.startsWith("\\")) {
                if (!descStart && !justRendered) {
                    this.panelText.add(new VerticalSpaceWidget(this.panelText, QuestDescHelper.PARAGRAPH_SPACING));
                }
                linggango$addNormal(canEdit, i, QuestDescHelper.stripPrefix(c, "\\"), false, font);
                descStart = false;
                justRendered = false;
                continue;
            }

            // 1. Gap spacing: [gap=N], capped at 100px.
            if (trimmed.startsWith("[gap=") && trimmed.endsWith("]")) {
                // A line that starts and ends like a gap tag but fails the full pattern falls
                // through and is handled as ordinary text.
                Matcher gm = QuestDescHelper.GAP_PATTERN.matcher(trimmed);
                if (gm.matches()) {
                    int px = Integer.parseInt(gm.group(1));
                    // Example: [gap=250] adds a 100px spacer. justRendered is set so the next
                    // block adds no spacing of its own on top.
                    this.panelText.add(new VerticalSpaceWidget(this.panelText, Math.min(px, 100)));
                    descStart = false;
                    justRendered = true;
                    continue;
                }
            }

            // 2. Progress bar: [progress] / [progress task=id]
            if (Config.ENABLE_PROGRESS_BLOCKS && trimmed.startsWith("[progress")) {
                Matcher pm = QuestDescHelper.PROGRESS_PATTERN.matcher(trimmed);
                if (pm.matches()) {
                    String taskRef = pm.group(1);
                    // A task reference that does not resolve makes the line fall through to the
                    // other handlers, and it ends up shown as text.
                    Task task = taskRef == null ? null : QuestDescHelper.lookupTask(taskRef);
                    // Render only if we have no task reference, or the ref resolved
                    if (taskRef == null || task != null) {
                        if (!descStart && !justRendered) this.panelText.add(new VerticalSpaceWidget(this.panelText, QuestDescHelper.PARAGRAPH_SPACING));
                        linggango$addProgressBar(task);
                        descStart = false; justRendered = false;
                        continue;
                    }
                }
            }

            // 3. Collapsible block: [details]Summary ... [/details]
            if (Config.ENABLE_COLLAPSIBLES) {
                // When a section is expanded, its body lines run through this loop normally and
                // its closing line is dropped here as well, because the header does not consume
                // it.
                if (trimmed.equals(QuestDescHelper.DETAILS_CLOSE)) {
                    continue; // stray close tag without opener - drop it
                }
                if (trimmed.startsWith(QuestDescHelper.DETAILS_OPEN)) {
                    // The index is taken from the untrimmed text, so the stripped prefix includes
                    // any leading spaces and the summary keeps only what follows the tag.
                    int tagEnd = s.indexOf(QuestDescHelper.DETAILS_OPEN) + QuestDescHelper.DETAILS_OPEN.length();
                    Component summary = QuestDescHelper.stripPrefix(c, s.substring(0, tagEnd));
                    if (!descStart && !justRendered) this.panelText.add(new VerticalSpaceWidget(this.panelText, QuestDescHelper.PARAGRAPH_SPACING));
                    linggango$addDetailsHeader(canEdit, i, summary, font);
                    // Collapsed - skip the body up to the matching close tag.
                    if (!QuestDescHelper.isDetailsExpanded(quest.id, i)) {
                        // The collapsed body is skipped by assigning i to the matching closing
                        // line; the loop's increment then resumes after it.
                        i = linggango$skipDetailsBody(i, p.getSecond());
                    }
                    descStart = false; justRendered = false;
                    continue;
                }
            }

            // 4. Table: GitHub-flavored rows with a separator directly under the
            // header. No match (bare pipe text) falls through to plain lines.
            if (Config.ENABLE_TABLES
                    && QuestDescHelper.isTableRow(trimmed)) {
                // The last argument tells consumeTable whether to suppress its leading spacing,
                // under the same rule as every other block.
                int lastLine = linggango$consumeTable(canEdit, i,
                        p.getSecond(), font, descStart || justRendered);
                // A return of -1 means there is no valid separator line, so the row falls through
                // to the rule, heading and text handlers.
                if (lastLine >= 0) {
                    i = lastLine;
                    descStart = false; justRendered = false;
                    continue;
                }
            }

            // 5. Horizontal rule: --- or ===
            if (trimmed.equals("---") || trimmed.equals("===")) {
                if (!descStart && !justRendered) this.panelText.add(new VerticalSpaceWidget(this.panelText, QuestDescHelper.PARAGRAPH_SPACING));
                // "===" passes true to the rule widget and "---" passes false, so the two markers
                // give two rule variants.
                this.panelText.add(new QuestDescHelper.HRuleWidget(this.panelText, trimmed.equals("===")));
                descStart = false; justRendered = true;
                continue;
            }

            // Centering: explicit line prefix, or per-line override of the description state.
            boolean centerLine = false; Component centerStripped = c;
            // The centering prefix must be at the very start of the untrimmed line. s is replaced
            // with the stripped text, so heading, callout-tag, list and quote checks below see the
            // text after the prefix.
            if (s.startsWith("[center]")) { centerLine = true; centerStripped = QuestDescHelper.stripPrefix(c, "[center]"); s = centerStripped.getString(); }
            else if (s.startsWith("<center>")) { centerLine = true; centerStripped = QuestDescHelper.stripPrefix(c, "<center>"); s = centerStripped.getString(); }
            // An explicit prefix always centers. Otherwise the per-line set that applies depends
            // on the whole-description state, matching the rule in the Shift+O handler.
            boolean lineCentered = centerLine || (effectiveCentered && !uncentered.contains(i)) || (!effectiveCentered && centered.contains(i));

            // Markdown headings: # / ## / ###
            {
                int headingLevel = 0;
                // Each marker must be followed by a space, so "#Title" is not a heading and stays
                // plain text.
                if (s.startsWith("### ")) headingLevel = 3;
                else if (s.startsWith("## ")) headingLevel = 2;
                else if (s.startsWith("# ")) headingLevel = 1;
                if (headingLevel > 0) {
                    String prefix = headingLevel == 3 ? "### " : headingLevel == 2 ? "## " : "# ";
                    Component hc = QuestDescHelper.processInlineCode(
                            QuestDescHelper.stripPrefix(centerStripped, prefix));
                    // H1 needs extra breathing room (taller glyphs at 1.5x).
                    int topGap = headingLevel == 1 ? QuestDescHelper.HEADING_1_SPACE : headingLevel == 2 ? QuestDescHelper.HEADING_2_SPACE : QuestDescHelper.HEADING_3_SPACE;
                    // Headings take their level's top gap instead of the paragraph gap, but still
                    // none at the top or after a gap or rule.
                    if (!descStart && !justRendered) {
                        this.panelText.add(new VerticalSpaceWidget(this.panelText, topGap));
                    }
                    linggango$addHeading(canEdit, i, hc, lineCentered, font, headingLevel);
                    descStart = false; justRendered = false;
                    continue;
                }
            }

            // Callouts: [!kind] text
            if (trimmed.startsWith("[!")) {
                // closeBr > 2 requires at least one character between "[!" and "]". Unknown kinds
                // make calloutStyle return null, and the line falls through to list and text
                // handling.
                int closeBr = trimmed.indexOf(']');
                if (closeBr > 2) {
                    QuestDescHelper.CalloutStyle cs = QuestDescHelper.calloutStyle(
                            trimmed.substring(2, closeBr).toLowerCase());
                    if (cs != null) {
                        // Strip the leading spaces and the "[!kind]" tag, plus the single
                        // space that normally follows it, via the prefix helper so the
                        // line's styling is kept.
                        // The index is taken from s, not trimmed, because the prefix must match
                        // the component text including any leading spaces.
                        int tagEnd = s.indexOf(']');
                        // s was reassigned after any centering prefix, so this tag matches the
                        // start of centerStripped, which is what the prefix is stripped from.
                        String tag = s.substring(0, tagEnd + 1);
                        Component body = QuestDescHelper.stripPrefix(centerStripped, tag);
                        if (body.getString().startsWith(" ")) {
                            body = QuestDescHelper.stripPrefix(body, " ");
                        }
                        body = QuestDescHelper.processInlineCode(body);
                        if (!descStart && !justRendered) {
                            this.panelText.add(new VerticalSpaceWidget(this.panelText, QuestDescHelper.PARAGRAPH_SPACING));
                        }
                        linggango$addCallout(canEdit, i, body, cs, font);
                        descStart = false; justRendered = false;
                        continue;
                    }
                }
            }

            // Bullets are tested first. A line matching both patterns is treated as a bullet, and
            // the number matcher is only consulted when the bullet test fails.
            Matcher bulletMat = QuestDescHelper.LIST_BULLET_PATTERN.matcher(s);
            Matcher numberMat = QuestDescHelper.LIST_NUMBER_PATTERN.matcher(s);
            boolean isBullet = bulletMat.matches();
            boolean isNumber = !isBullet && numberMat.matches();
            if (isBullet || isNumber) {
                String indent = isBullet ? bulletMat.group(1) : numberMat.group(1);
                String marker = isBullet ? null : numberMat.group(2) + ".";

                // The prefix rebuilt from the groups is stripped from the styled component, so the
                // item body keeps its formatting. Group 1 is the leading indent.
                String strippable = isBullet ? (indent + "- ") : (indent + numberMat.group(2) + ". ");
                Component itemBody = QuestDescHelper.stripPrefix(centerStripped, strippable);

                itemBody = QuestDescHelper.processInlineCode(itemBody);

                // Each two characters of indent give one 8px level. Example: 4 spaces give 16px,
                // and 3 spaces give 8px because of integer division.
                int indentPx = (indent.length() / 2) * 8;
                int checklistState = -1; // -1: not a checklist, 0: unchecked, 1: checked
                if (isBullet && Config.ENABLE_CHECKLISTS) {
                    Matcher cb = QuestDescHelper.CHECKLIST_PATTERN.matcher(bulletMat.group(2));
                    if (cb.matches()) {
                        Component boxStripped = QuestDescHelper.stripPrefix(centerStripped,
                                s.substring(0, s.length() - cb.group(2).length()));
                        Component boxBody = QuestDescHelper.processInlineCode(boxStripped);
                        String cbMark = cb.group(1);
                        // Only a single space marks an unchecked box, and only x or X a checked
                        // one. Any other mark is tried as a task alias.
                        if (" ".equals(cbMark)) {
                            checklistState = 0;
                            itemBody = boxBody;
                        } else if ("x".equalsIgnoreCase(cbMark)) {
                            checklistState = 1;
                            // Struck-through + gray body for a checked manual item
                            itemBody = QuestDescHelper.withStyleApplied(boxBody,
                                    st -> st.m_178522_(true).m_131148_(TextColor.m_131266_(0x888888)));
                        } else {
                            // [ID] task-alias: live checkbox driven by the task's completion
                            Task task = QuestDescHelper.lookupTask(cbMark);
                            // If the alias does not resolve, checklistState stays -1 and itemBody
                            // keeps the box text, so the line is drawn as a plain bullet with the
                            // box text visible.
                            if (task != null) {
                                // Without a client quest file or team data, a resolved task is
                                // shown as unchecked with no progress fraction.
                                TeamData teamData = ClientQuestFile.INSTANCE == null ? null : ClientQuestFile.INSTANCE.selfTeamData;
                                boolean done = teamData != null && teamData.isCompleted(task);
                                checklistState = done ? 1 : 0;
                                itemBody = boxBody;
                                // The fraction is appended only for started tasks that are not yet
                                // done, formatted by the task itself as current/maximum in gray.
                                if (!done && teamData != null && teamData.isStarted(task)) {
                                    // completion fraction appended to partially-done task items
                                    long prog = teamData.getProgress(task);
                                    String frac = " " + task.formatProgress(teamData, prog) + "/" + task.formatMaxProgress();
                                    itemBody = Component.m_237119_().m_7220_(boxBody)
                                            .m_7220_(Component.m_237113_(frac).m_130948_(
                                                    Style.f_131099_.m_131148_(TextColor.m_131266_(0x9E9E9E))));
                                }
                            }
                        }
                    }
                }

                // Consecutive list items get a 1px gap instead of 4px.
                boolean prevWasItem = !this.panelText.getWidgets().isEmpty()
                        && this.panelText.getWidgets().get(this.panelText.getWidgets().size() - 1) instanceof QuestDescHelper.ListItemPanel;
                if (!descStart && !justRendered) {
                    this.panelText.add(new VerticalSpaceWidget(this.panelText, prevWasItem ? 1 : QuestDescHelper.PARAGRAPH_SPACING));
                }
                // Checklist items pass no marker, so the item panel shows the box; numbered items
                // pass "N."; plain bullets have a null marker anyway.
                linggango$addListItem(canEdit, i, itemBody, checklistState >= 0 ? null : marker, indentPx, font, checklistState);
                descStart = false; justRendered = false;
                continue;
            }

            // Quotes / spoilers - bar thickness reflects nesting depth (consecutive marker run)
            boolean isQuote = false;
            int qLeft = 0, qRight = 0;
            String prefix = "";

            // "><" and "<>" both give a single bar on each side. One space after the marker is
            // included in the stripped prefix.
            if (s.startsWith("><") || s.startsWith("<>")) {
                qLeft = 1; qRight = 1; isQuote = true;
                prefix = s.substring(0, 2);
                if (s.length() > 2 && s.charAt(2) == ' ') prefix += " ";
            } else if (s.startsWith(">")) {
                // The length of the marker run sets the bar depth, capped at 3. Example: ">>>>
                // text" gives depth 3, and the prefix stripped is ">>>> ".
                int run = QuestDescHelper.countLeading(s, '>');
                qLeft = Math.min(run, 3); isQuote = true;
                prefix = (s.length() > run && s.charAt(run) == ' ') ? s.substring(0, run + 1) : s.substring(0, run);
            } else if (s.startsWith("<<")) {
                int run = QuestDescHelper.countLeading(s, '<');
                qRight = Math.min(run, 3); isQuote = true;
                prefix = (s.length() > run && s.charAt(run) == ' ') ? s.substring(0, run + 1) : s.substring(0, run);
            } else if (s.startsWith("<")) {
                boolean isSpoiler = false;
                // A single '<' followed by a non-space character with a '>' later (as in "<b>x")
                // counts as a tag, not a right-side quote, and is left as text.
                if (s.length() > 2 && s.charAt(1) != ' ' && s.contains(">")) {
                    int gt = s.indexOf('>');
                    if (gt > 1) isSpoiler = true;
                }
                // Tags on the configured whitelist are also left as text, even when the first test
                // did not catch them.
                if (!isSpoiler && s.contains(">")) {
                    String tag = s.substring(0, s.indexOf('>') + 1);
                    if (QuestDescHelper.isWhitelistedTag(tag, Config.SNOWEE_WHITELIST)) isSpoiler = true;
                }
                if (!isSpoiler) {
                    qRight = 1; isQuote = true;
                    // Only one optional space after the marker is removed. Example: "< hi" strips
                    // "< " and gives "hi" with one right-side bar.
                    prefix = s.startsWith("< ") ? "< " : "<";
                }
            }

            if (isQuote) {
                centerStripped = QuestDescHelper.stripPrefix(centerStripped, prefix);
                s = centerStripped.getString();
            }

            // The spoiler prefix is checked after any quote prefix is removed and is stripped
            // either way. A quote line with it is still drawn as a quote, because quotes are
            // chosen first below.
            boolean isSpoiler = s.startsWith("[spoiler]");
            if (isSpoiler) {
                centerStripped = QuestDescHelper.stripPrefix(centerStripped, "[spoiler]");
            }

            centerStripped = QuestDescHelper.processInlineCode(centerStripped);
            // Lines containing bold text get more room above them.
            boolean boldish = QuestDescHelper.hasBold(centerStripped);
            if (!descStart && !justRendered) {
                // Bold lines get BOLD_SPACING above them instead of the paragraph spacing.
                this.panelText.add(new VerticalSpaceWidget(this.panelText, boldish ? QuestDescHelper.BOLD_SPACING : QuestDescHelper.PARAGRAPH_SPACING));
            }
            descStart = false;
            justRendered = false;

            if (isQuote) {
                linggango$addBlockquote(canEdit, i, centerStripped, lineCentered, qLeft, qRight, boldish, font);
            } else if (isSpoiler) {
                linggango$addSpoiler(canEdit, i, centerStripped, lineCentered, font);
            } else {
                linggango$addNormal(canEdit, i, centerStripped, lineCentered, font);
            }
        }

        // A 3px spacer always ends the description, as one always begins it.
        this.panelText.add(new VerticalSpaceWidget(this.panelText, 3));
    }

    // Lay out the description panel with QuestDescHelper's own alignment;
    // every other panel keeps the original alignment.
    @Redirect(
            method = "addWidgets",
            at = @At(value = "INVOKE", target = "Ldev/ftb/mods/ftblibrary/ui/BlankPanel;align(Ldev/ftb/mods/ftblibrary/ui/WidgetLayout;)I"),
            remap = false
    )
    private int linggango$onAlignBlankPanel(BlankPanel panel, WidgetLayout layout) {
        // Only the description text panel uses the custom alignment, and its result replaces the
        // value the original align call would have returned.
        if (panel == this.panelText) {
            return QuestDescHelper.linggango$alignPanelText(this.panelText);
        }
        return panel.align(layout);
    }

    @Redirect(
            method = "addWidgets",
            at = @At(value = "INVOKE", target = "Ldev/ftb/mods/ftblibrary/ui/BlankPanel;add(Ldev/ftb/mods/ftblibrary/ui/Widget;)V"),
            remap = false
    )
    private void linggango$onAddWidgetsToBlankPanel(BlankPanel panel, Widget widget) {
        // With subtitles disabled, only widgets added to the text panel through addWidgets are
        // filtered; other panels are unaffected.
        if (Config.DISABLE_QUEST_SUBTITLE && panel == this.panelText) {
            // Drop the subtitle field.
            if ("QuestDescriptionField".equals(widget.getClass().getSimpleName())) {
                return;
            }

            // Drop the 7px spacer that follows the subtitle.
            if (widget instanceof VerticalSpaceWidget vsw && vsw.height == 7) {
                return;
            }
        }
        panel.add(widget);
    }

    @Unique
    private ImageComponentWidget linggango$createImageWidget(int index, ImageComponent img) {
        // A 3px margin on each side leaves iW for content, and every x below is offset by the left
        // margin of 3.
        int iW = this.panelText.width - 6;
        var w = new ImageComponentWidget((ViewQuestPanel) (Object) this, this.panelText, img, index);
        if (img.fit) {
            // Fit images scale both sides by the same factor. Example: iW = 200 and a 100×50
            // widget give sc = 2, so the widget becomes 200×100 at x = 3.
            double sc = (double) iW / w.width;
            w.setSize((int) (w.width * sc), (int) (w.height * sc));
            w.setX(3);
        } else if (img.align == ImageComponent.ImageAlign.CENTER) {
            // Example: iW = 200 and width 100 give x = 3 + 50 = 53. Right alignment gives 103.
            // Images wider than iW get a negative offset.
            w.setX(3 + (iW - w.width) / 2);
        } else if (img.align == ImageComponent.ImageAlign.RIGHT) {
            w.setX(3 + (iW - w.width));
        } else {
            w.setX(3);
        }
        return w;
    }

    @Unique
    private void linggango$addNormal(boolean canEdit, int index, Component c, boolean isCentered, Font font) {
        int iW = this.panelText.width - 6;
        // Inline icons are expanded before wrapping, so their placeholders take up width in the
        // split lines. Icon draw positions are then computed per wrapped line.
        QuestDescHelper.InlineIconResult iconResult = QuestDescHelper.expandInlineIcons(c, font);
        List<FormattedText> lines = font.m_92865_().m_92414_(iconResult.text(), iW, Style.f_131099_);

        // Each wrapped line becomes its own field, and all carry the same source index, so editing
        // any of them targets the same description line.
        for (var fcs : lines) {
            Component lc = QuestDescHelper.formattedTextToComponent(fcs);
            List<QuestDescHelper.CodeBox> boxes = QuestDescHelper.precomputeCodeBoxes(font, lc);
            int sw = QuestDescHelper.getCenteringWidth(font, lc);
            this.panelText.add(new QuestDescHelper.QuestDescTextField(this.panelText, this, index, lc, isCentered, sw, boxes, font, canEdit, iW, 3, 0, true, QuestDescHelper.precomputeIconDraws(font, lc, iconResult.icons())));
        }
    }

    @Unique
    private void linggango$addBlockquote(boolean canEdit, int index, Component c, boolean isCentered, int qLeft, int qRight, boolean isBold, Font font) {
        // Bold quotes use a 3px bar and the bold bar color instead of 2px.
        int barW = isBold ? 3 : 2;
        // Each side's inset is the space taken by its bars plus 4px, or just 2px on a side without
        // bars.
        int left  = QuestDescHelper.BlockquotePanel.barInset(qLeft,  barW) + (qLeft  > 0 ? 4 : 2);
        int right = QuestDescHelper.BlockquotePanel.barInset(qRight, barW) + (qRight > 0 ? 4 : 2);

        // Text width between the left and right bar insets
        int localInnerW = this.panelText.width - left - right;
        int barCol = isBold ? QuestDescHelper.COL_QUOTE_BAR_BOLD : QuestDescHelper.COL_QUOTE_BAR;

        QuestDescHelper.BlockquotePanel bq = new QuestDescHelper.BlockquotePanel(this.panelText, qLeft, qRight, barW, barCol);
        bq.setSize(this.panelText.width, 0);
        // Lines start 3px below the quote's top. Each line adds its height plus 1px, and 3px are
        // added at the bottom.
        int innerY = 3;

        QuestDescHelper.InlineIconResult iconResult = QuestDescHelper.expandInlineIcons(c, font);
        var lines = font.m_92865_().m_92414_(iconResult.text(), localInnerW, Style.f_131099_);
        for (var fcs : lines) {
            // Quote text is italic, and gray unless it has its own color
            MutableComponent lc = Component.m_237119_();
            fcs.m_7451_((st, s) -> {
                Style newSt = st.m_131155_(true);
                // Italic is applied to every run; gray 0xAAAAAA is added only to runs that have no
                // color of their own.
                if (newSt.m_131135_() == null) newSt = newSt.m_131148_(TextColor.m_131266_(0xAAAAAA));
                lc.m_7220_(Component.m_237113_(s).m_130948_(newSt));
                return Optional.empty();
            }, Style.f_131099_);
            List<QuestDescHelper.CodeBox> boxes = QuestDescHelper.precomputeCodeBoxes(font, lc);
            int sw = QuestDescHelper.getCenteringWidth(font, lc);
            var field = new QuestDescHelper.QuestDescTextField(bq, this, index, lc, isCentered, sw, boxes, font, canEdit, localInnerW, left, innerY, true, QuestDescHelper.precomputeIconDraws(font, lc, iconResult.icons()));
            bq.add(field);
            innerY += field.height + 1;
        }
        bq.setHeight(innerY + 3);
        this.panelText.add(bq);
    }

    @Unique
    private void linggango$addCallout(boolean canEdit, int index, Component c, QuestDescHelper.CalloutStyle cs, Font font) {
        int barW = 2;
        int iconSize = 8;
        // The content starts after a 3px margin, the 2px bar, 3px, an 8px icon and 4px, which sums
        // to 20. A further 7px is kept free on the right.
        int contentX = 3 + barW + 3 + iconSize + 4;  // 20px content inset
        int contentW = this.panelText.width - contentX - 7;

        QuestDescHelper.CalloutPanel cp = new QuestDescHelper.CalloutPanel(this.panelText, cs.color(), cs.icon(), barW, iconSize);
        cp.setSize(this.panelText.width, 0);
        int innerY = 3;

        QuestDescHelper.InlineIconResult iconResult = QuestDescHelper.expandInlineIcons(c, font);
        var lines = font.m_92865_().m_92414_(iconResult.text(), contentW, Style.f_131099_);
        for (var fcs : lines) {
            Component lc = QuestDescHelper.formattedTextToComponent(fcs);
            List<QuestDescHelper.CodeBox> boxes = QuestDescHelper.precomputeCodeBoxes(font, lc);
            // Callout lines are never centered; false and a centering width of 0 are passed
            // regardless of the line's centering state.
            var field = new QuestDescHelper.QuestDescTextField(cp, this, index, lc, false, 0, boxes, font, canEdit, contentW, contentX, innerY, true, QuestDescHelper.precomputeIconDraws(font, lc, iconResult.icons()));
            cp.add(field);
            innerY += field.height + 1;
        }
        cp.setHeight(innerY + 3);
        this.panelText.add(cp);
    }

    @Unique
    private void linggango$addListItem(boolean canEdit, int index, Component c, String marker, int indentPx, Font font, int checklistState) {
        // A checkbox takes 11px, a bullet 7px, and a numbered marker its text width plus 4px.
        int markerW = checklistState >= 0 ? 11 : (marker == null ? 7 : font.m_92895_(marker) + 4);
        int markerX = 3 + indentPx;
        int bodyX = markerX + markerW;
        int iW = this.panelText.width - bodyX - 3;

        QuestDescHelper.ListItemPanel lip = new QuestDescHelper.ListItemPanel(this.panelText, marker, markerX, font, checklistState);
        lip.setSize(this.panelText.width, 0);
        int innerY = 0;

        QuestDescHelper.InlineIconResult iconResult = QuestDescHelper.expandInlineIcons(c, font);
        var lines = font.m_92865_().m_92414_(iconResult.text(), iW, Style.f_131099_);
        for (var fcs : lines) {
            Component lc = QuestDescHelper.formattedTextToComponent(fcs);
            List<QuestDescHelper.CodeBox> boxes = QuestDescHelper.precomputeCodeBoxes(font, lc);
            var field = new QuestDescHelper.QuestDescTextField(lip, this, index, lc, false, 0, boxes, font, canEdit, iW, bodyX, innerY, true, QuestDescHelper.precomputeIconDraws(font, lc, iconResult.icons()));
            lip.add(field);
            innerY += field.height + 1;
        }
        // The height is at least 10px for checklist items so the box fits even when the body wraps
        // to nothing. List items have no vertical padding.
        lip.setHeight(Math.max(innerY, checklistState >= 0 ? 10 : 0));
        this.panelText.add(lip);
    }

    @Unique
    private void linggango$addSpoiler(boolean canEdit, int index, Component c, boolean isCentered, Font font) {
        int iW = this.panelText.width - 6;
        QuestDescHelper.InlineIconResult iconResult = QuestDescHelper.expandInlineIcons(c, font);
        List<FormattedText> lines = font.m_92865_().m_92414_(iconResult.text(), iW, Style.f_131099_);

        QuestDescHelper.SpoilerPanel sp = new QuestDescHelper.SpoilerPanel(this.panelText);
        sp.setSize(this.panelText.width, 0);

        // Spoiler lines start 2px down and the panel ends 1px below the last line. These fields
        // pass false where normal text passes true.
        int spY = 2;
        for (var fcs : lines) {
            Component lc = QuestDescHelper.formattedTextToComponent(fcs);
            List<QuestDescHelper.CodeBox> boxes = QuestDescHelper.precomputeCodeBoxes(font, lc);
            int sw = QuestDescHelper.getCenteringWidth(font, lc);
            var field = new QuestDescHelper.QuestDescTextField(sp, this, index, lc, isCentered, sw, boxes, font, canEdit, iW, 3, spY, false, QuestDescHelper.precomputeIconDraws(font, lc, iconResult.icons()));
            sp.add(field);
            spY += field.height + 1;
        }
        sp.setHeight(spY + 1);
        this.panelText.add(sp);
    }

    /**
     * Adds a collapsible [details] header row. A blank summary falls back
     * to a translated default title.
     */
    @Unique
    private void linggango$addDetailsHeader(boolean canEdit, int index, Component summary, Font font) {
        summary = QuestDescHelper.processInlineCode(summary);
        // The blank test runs after inline code processing, so a summary of only spaces still
        // shows the translated default.
        if (summary.getString().isBlank()) {
            summary = Component.m_237115_("misanthropyquestadditionsomg.desc.details");
        }
        QuestDescHelper.InlineIconResult iconResult = QuestDescHelper.expandInlineIcons(summary, font);
        // The header gets the source line index and quest id, which the expanded-state lookup in
        // the description builder also uses.
        this.panelText.add(new QuestDescHelper.DetailsPanel(this.panelText, this, index, quest.id, iconResult.text(), QuestDescHelper.precomputeIconDraws(font, iconResult.text(), iconResult.icons()), font, canEdit));
    }

    /** Skips to (and consumes) the matching `[/details]`, nested blocks included. */
    @Unique
    private int linggango$skipDetailsBody(int headerIndex, int pageEnd) {
        List<Component> lines = quest.getDescription();
        // Depth counts nested openers, so only the closer that brings it back to 0 ends the
        // section. Example: header 4, opener 5, closers 6 and 7 gives a return of 7.
        int depth = 1;
        for (int i = headerIndex + 1; i <= pageEnd && i < lines.size(); i++) {
            // Raw text is trimmed here without formatting-code conversion, unlike the main loop.
            String t = lines.get(i).getString().trim();
            if (t.startsWith(QuestDescHelper.DETAILS_OPEN)) {
                depth++;
            } else if (t.equals(QuestDescHelper.DETAILS_CLOSE)) {
                depth--;
                if (depth == 0) return i;
            }
        }
        // An unclosed section hides the rest of the page: the last page line or description line
        // is returned, whichever comes first.
        return Math.min(pageEnd, lines.size() - 1);
    }

    /**
     * Adds a progress-bar row for the current quest (task == null) or a
     * referenced objective. Colors come from the quest's theme started and
     * completed colors.
     */
    @Unique
    private void linggango$addProgressBar(@Nullable Task task) {
        // Both theme colors are forced fully opaque, with the started color as background and the
        // completed color as foreground.
        int bg = ThemeProperties.QUEST_STARTED_COLOR.get(quest).withAlpha(255).rgba();
        int fg = ThemeProperties.QUEST_COMPLETED_COLOR.get(quest).withAlpha(255).rgba();
        // The quest is passed only when there is no task, so the bar tracks exactly one of them.
        this.panelText.add(new QuestDescHelper.ProgressBarPanel(this.panelText, task == null ? quest : null, task, bg, fg, Minecraft.m_91087_().f_91062_));
    }

    /**
     * Collects a table block starting at {@code headerIndex} and adds it.
     * @return the last consumed line index, or -1 when this isn't a table
     */
    @Unique
    private int linggango$consumeTable(boolean canEdit, int headerIndex, int pageEnd, Font font, boolean descStart) {
        List<Component> lines = quest.getDescription();
        int sepIndex = headerIndex + 1;
        // The separator must sit on the very next line, on the same page. Otherwise the header is
        // not a table.
        if (sepIndex > pageEnd || sepIndex >= lines.size()) return -1;
        String sepLine = lines.get(sepIndex).getString().trim();
        int[] aligns = QuestDescHelper.parseTableSeparator(sepLine);
        if (aligns == null) return -1;

        List<Component> rows = new ArrayList<>();
        rows.add(lines.get(headerIndex));
        // The separator line is consumed but not added to rows. With no body rows, the return
        // value is the separator's index.
        int last = sepIndex;
        for (int i = sepIndex + 1; i <= pageEnd && i < lines.size(); i++) {
            // The first non-row line ends the table and is left for the main loop to handle.
            if (!QuestDescHelper.isTableRow(lines.get(i).getString().trim())) break;
            rows.add(lines.get(i));
            last = i;
        }
        if (!descStart) this.panelText.add(new VerticalSpaceWidget(this.panelText, QuestDescHelper.PARAGRAPH_SPACING));
        linggango$addTable(canEdit, headerIndex, rows, aligns, font);
        return last;
    }

    /** Adds a full-width auto-sized table panel with a bold header row. */
    @Unique
    private void linggango$addTable(boolean canEdit, int index, List<Component> rowTexts, int[] aligns, Font font) {
        boolean fixCodes = Config.FIX_CENTERING_SYMBOLS;

        // Structure, style, and inline icons, then measure each cell at full
        // column width: shrink proportionally only when the table overflows.
        List<List<Component>> rows = new ArrayList<>(rowTexts.size());
        int cols = aligns.length;
        for (Component row : rowTexts) {
            Component fixed = fixCodes ? QuestDescHelper.convertFormattingCodes(row) : row;
            List<Component> cells = QuestDescHelper.splitTableRow(fixed);
            // The column count is the larger of the separator's count and the widest row. Short
            // rows get empty cells.
            cols = Math.max(cols, cells.size());
            rows.add(cells);
        }
        QuestDescHelper.InlineIconResult[][] cell = new QuestDescHelper.InlineIconResult[rows.size()][cols];
        int[] natural = new int[cols];
        for (int r = 0; r < rows.size(); r++) {
            List<Component> row = rows.get(r);
            for (int c = 0; c < cols; c++) {
                Component cc = c < row.size() ? row.get(c) : Component.m_237119_();
                if (r == 0) {
                    // Only the first row is bolded; the separator line is not in rowTexts.
                    cc = QuestDescHelper.withStyleApplied(cc, st -> st.m_131136_(true));
                }
                QuestDescHelper.InlineIconResult ir = QuestDescHelper.expandInlineIcons(QuestDescHelper.processInlineCode(cc), font);
                cell[r][c] = ir;
                natural[c] = Math.max(natural[c], font.m_92852_(ir.text()));
            }
        }

        int gap = 6;
        // Room for content is the panel width minus 3px margins each side and a 6px gap per
        // column, never less than the minimum per column. Example: width 200 with 3 columns gives
        // 176.
        int avail = Math.max(cols * QuestDescHelper.TABLE_MIN_COL, panelText.width - 6 - gap * cols);
        int total = 0;
        for (int w : natural) total += w;
        int[] colW = new int[cols];
        // When every cell is empty, the space is split evenly among the columns.
        if (total <= 0) {
            Arrays.fill(colW, avail / cols);
        } else if (total > avail) {
            for (int c = 0; c < cols; c++) {
                // An overflowing table shrinks each column in proportion to its natural width,
                // with a floor. Example: natural 100 of total 220 in 176 gives 80. Floors can push
                // the sum back over avail.
                colW[c] = Math.max(QuestDescHelper.TABLE_MIN_COL, natural[c] * avail / total);
            }
        } else {
            // A table that fits keeps natural widths, so a column with no text keeps width 0 and
            // is skipped when laying out the rows.
            System.arraycopy(natural, 0, colW, 0, cols);
        }
        int[] colX = new int[cols];
        int cursor = 3;
        for (int c = 0; c < cols; c++) {
            // Each column starts half a gap after the previous one's end. Example: widths 80, 60
            // and 36 give x = 6, 92 and 158.
            colX[c] = cursor + gap / 2;
            cursor += colW[c] + gap;
        }

        // One rule position is stored between each pair of rows; the table panel receives the
        // array and the loop below fills it.
        int[] ruleYs = new int[Math.max(0, rows.size() - 1)];
        QuestDescHelper.TablePanel tp = new QuestDescHelper.TablePanel(this.panelText, ruleYs);
        tp.setSize(this.panelText.width, 0);
        int innerY = 2;
        for (int r = 0; r < rows.size(); r++) {
            int rowLines = 0;
            for (int c = 0; c < cols; c++) {
                if (colW[c] <= 0) continue;
                QuestDescHelper.InlineIconResult ir = cell[r][c];
                int align = c < aligns.length ? aligns[c] : QuestDescHelper.ALIGN_LEFT;
                int contentW = colW[c];
                int subY = 0;
                for (var fcs : font.m_92865_().m_92414_(ir.text(), contentW, Style.f_131099_)) {
                    Component subComp = QuestDescHelper.formattedTextToComponent(fcs);
                    int subW = Math.max(0, contentW - font.m_92852_(subComp));
                    // The free width in the column places each wrapped sub-line: half of it for
                    // center alignment, all of it for right, none for left.
                    int subXInset = align == QuestDescHelper.ALIGN_CENTER ? subW / 2 : align == QuestDescHelper.ALIGN_RIGHT ? subW : 0;
                    // Sub-lines are stacked at a fixed 10px step rather than each field's own
                    // height.
                    var field = new QuestDescHelper.QuestDescTextField(tp, this, index, subComp, false, 0, QuestDescHelper.precomputeCodeBoxes(font, subComp), font, canEdit, contentW, colX[c] + subXInset, innerY + subY * 10, false, QuestDescHelper.precomputeIconDraws(font, subComp, ir.icons()));
                    tp.add(field);
                    subY++;
                }
                rowLines = Math.max(rowLines, subY);
            }
            // A row is as tall as its tallest cell, counting at least one line, plus 2px. Example:
            // cells of 1 and 3 lines give 32px.
            innerY += Math.max(1, rowLines) * 10 + 2;
            if (r < rows.size() - 1) {
                // The rule is placed just below the row, and 3px are added before the next row
                // starts.
                ruleYs[r] = innerY;
                innerY += 3;
            }
        }
        tp.setHeight(innerY);
        this.panelText.add(tp);
    }

    @Unique
    private void linggango$addHeading(boolean canEdit, int index, Component c, boolean isCentered, Font font, int level) {
        int iW = this.panelText.width - 6;
        // Scale multiplier: 1.5x, 1.25x, 1.1x
        float scale = level == 1 ? QuestDescHelper.HEADING_1_SCALE : level == 2 ? QuestDescHelper.HEADING_2_SCALE : QuestDescHelper.HEADING_3_SCALE;
        int color = level == 1 ? QuestDescHelper.COL_HEADING_1 : level == 2 ? QuestDescHelper.COL_HEADING_2 : QuestDescHelper.COL_HEADING_3;
        // Text wraps at the width divided by the scale, so it fills iW once drawn scaled. Example:
        // iW = 200 at 1.5 gives 133.
        int scaledW = (int) (iW / scale);
        // Line height is the 9px glyph height scaled and truncated, plus 6px for level 1 or 3px
        // otherwise. Example: 1.5 gives 13 + 6 = 19.
        int lineH = (int) (9 * scale) + (level == 1 ? 6 : 3);
        boolean underline = level == 1;
        // The underline uses the heading's RGB with alpha 0x44; only level 1 draws it.
        int underlineColor = 0x44000000 | (color & 0xFFFFFF);  // translucent heading color
        int panelW = this.panelText.width;

        QuestDescHelper.InlineIconResult iconResult = QuestDescHelper.expandInlineIcons(c, font);
        var lines = font.m_92865_().m_92414_(iconResult.text(), scaledW, Style.f_131099_);
        for (var fcs : lines) {
            // Headings are always bold.
            MutableComponent lc = Component.m_237119_();
            QuestDescHelper.formattedTextToComponent(fcs).m_7451_((st, s) -> {
                lc.m_7220_(Component.m_237113_(s).m_130948_(st.m_131136_(true)));
                return Optional.empty();
            }, Style.f_131099_);

            int sw = QuestDescHelper.getCenteringWidth(font, lc);
            List<QuestDescHelper.CodeBox> boxes = QuestDescHelper.precomputeCodeBoxes(font, lc);
            List<QuestDescHelper.IconDraw> draws = QuestDescHelper.precomputeIconDraws(font, lc, iconResult.icons());
            // Each wrapped line becomes its own heading panel, and every one of them takes the
            // same centering and underline settings.
            this.panelText.add(new QuestDescHelper.HeadingPanel(this.panelText, this, index, level, scale, color, iW, isCentered, sw, boxes, draws, lc, underline, underlineColor, canEdit, lineH, panelW));
        }
    }
}
