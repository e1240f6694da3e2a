package com.wellevo.misanthropyquestadditionsomg.mixin;

import com.wellevo.misanthropyquestadditionsomg.client.BackgroundImages;
import com.wellevo.misanthropyquestadditionsomg.client.BulkQuestEdit;
import com.wellevo.misanthropyquestadditionsomg.client.ClientState;
import com.wellevo.misanthropyquestadditionsomg.client.MapAnimations;
import com.wellevo.misanthropyquestadditionsomg.client.SearchIndex;
import com.wellevo.misanthropyquestadditionsomg.config.Config;
import com.wellevo.misanthropyquestadditionsomg.util.QuestAccess;
import com.wellevo.misanthropyquestadditionsomg.util.QuestButtonAccess;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.ui.ContextMenuItem;
import dev.ftb.mods.ftblibrary.ui.GuiHelper;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestButton;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestShape;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.theme.property.ThemeProperties;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.entity.player.Player;

import org.joml.Matrix4f;
import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = QuestButton.class, remap = false)
public abstract class QuestButtonMixin implements QuestButtonAccess {

    @Shadow
    @Final
    protected QuestScreen questScreen;

    @Shadow
    @Final
    Quest quest;

    @Unique private boolean wellevo$dimmed = false;

    // With more than one quest selected, add the bulk edit entries to the quest's context menu.
    @ModifyArg(method = "onClicked", at = @At(value = "INVOKE", target = "Ldev/ftb/mods/ftblibrary/ui/BaseScreen;openContextMenu(Ljava/util/List;)Ldev/ftb/mods/ftblibrary/ui/ContextMenu;"), require = 0)
    private List<ContextMenuItem> wellevo$bulkMenuItems(List<ContextMenuItem> items) {
        if (Config.ENABLE_BULK_EDIT) {
            // Copied into a list because the selection is read for its size and passed on as a
            // List.
            List<Quest> selected = new ArrayList<>(questScreen.getSelectedQuests());
            if (selected.size() > 1) {
                BulkQuestEdit.addMenuItems(items, questScreen, selected);
            }
        }
        return items;
    }

    // Completed quests are dimmed to completedQuestOpacity; hovered and viewed quests stay visible.
    // Skipped when the opacity is 1 or a view fade is already active.
    @Unique
    private boolean wellevo$shouldDim() {
        // An opacity of 1 or more would dim nothing, so no state is touched. During another fade,
        // overwriting viewFadeAlpha would clobber that fade's value.
        if (Config.COMPLETED_QUEST_OPACITY >= 1.0 || MapAnimations.viewFadeActive) return false;
        Widget self = (Widget) (Object) this;
        if (self.isMouseOver() || questScreen.getViewedQuest() == quest) return false;
        // A search match stays fully visible even if it's a completed quest.
        if (SearchIndex.matchesQuest(quest.id)) return false;
        ClientQuestFile file = ((QuestScreenAccessor) questScreen).wellevo$getFile();
        // With no quest file or no team data, the quest is never dimmed.
        TeamData td = file == null ? null : file.selfTeamData;
        // Quests with unclaimed rewards must stay bright so the reward pulse
        // (drawn in our post pass) remains visible.
        return td != null && td.isCompleted(quest) && !ClientState.hasUnclaimedRewards(td, quest);
    }

    @Inject(method = "draw", at = @At("HEAD"))
    private void wellevo$preDraw(GuiGraphics g, Theme theme, int x, int y, int w, int h, CallbackInfo ci) {
        // Scale the whole button pass (shape, icon, title) about its own center on hover, lifting it
        // in z. The pose pushed here is popped in postDraw.
        PoseStack poseStack = g.m_280168_();
        poseStack.m_85836_();
        if (Config.HOVER_GROW_ANIMATION) {
            Widget self = (Widget) (Object) this;
            float progress = MapAnimations.easeOutCubic(MapAnimations.hoverProgress(quest.id, self.isMouseOver()));
            if (progress > 0f) {
                // Full hover grows the button by 12%, e.g. a 24-wide quest becomes about 26.9
                // wide.
                float scale = 1f + 0.12f * progress;
                float centerX = x + w / 2f;
                float centerY = y + h / 2f;
                // Translate to the center, scale, then translate back, so the growth is centered
                // on the button instead of its top-left corner. Z lifts by up to 50 so a hovered
                // quest draws over its neighbours.
                poseStack.m_252880_(centerX, centerY, progress * 50f);
                poseStack.m_85841_(scale, scale, 1f);
                poseStack.m_252880_(-centerX, -centerY, 0f);
            }
        }
        // Remembered so postDraw can restore the shader color and fade state.
        wellevo$dimmed = wellevo$shouldDim();
        if (wellevo$dimmed) {
            float viewFadeAlpha = (float) Config.COMPLETED_QUEST_OPACITY;
            // Publish through the view fade state so other draws during this button dim along with it.
            MapAnimations.viewFadeAlpha = viewFadeAlpha;
            MapAnimations.viewFadeActive = true;
            // This alpha multiplies everything drawn until postDraw resets it, including the
            // background image and icon.
            RenderSystem.setShaderColor(1f, 1f, 1f, viewFadeAlpha);
        }
    }

    // Draws the quest's background image right before the icon is read, so it sits under the icon
    // and inside the preDraw pose.
    @Inject(method = "draw", at = @At(value = "FIELD", target = "Ldev/ftb/mods/ftbquests/client/gui/quests/QuestButton;icon:Ldev/ftb/mods/ftblibrary/icon/Icon;", opcode = Opcodes.GETFIELD, ordinal = 0))
    private void wellevo$drawQuestBackground(GuiGraphics g, Theme theme, int x, int y, int w, int h, CallbackInfo ci) {
        BackgroundImages.draw(g, ((QuestAccess) quest).wellevo$background(), x, y, w, h);
    }

    // Any click on a quest clears its new-quest badge.
    @Inject(method = "onClicked", at = @At("HEAD"))
    private void wellevo$clearNewBadge(MouseButton btn, CallbackInfo ci) {
        ClientState.markSeen(quest.id);
    }

    // Search match spotlight: a pulsing accent ring around quests matching the active search filter.
    @Inject(method = "draw", at = @At("RETURN"))
    private void onDraw(GuiGraphics g, Theme theme, int x, int y, int w, int h, CallbackInfo ci) {
        if (!SearchIndex.active() || !SearchIndex.matchesQuest(quest.id)) return;
        // Pulse swings between 0.1 and 0.7, with a period of about 1.26 s (2π × 200 ms).
        float pulse = 0.4f + 0.3f * (float) Math.sin(System.currentTimeMillis() / 200.0);
        GuiHelper.setupDrawing();
        // Configurable spot color; its alpha scales the pulse.
        Color4I spotColor = Color4I.rgba(Config.SEARCH_SPOT_COLOR_ARGB);
        // E.g. pulse 0.7 with an opaque spot color gives alpha 178. The outer ring then gets 178 ×
        // 120 / 255 = 83.
        int spotAlphaInner = (int) (pulse * spotColor.alphaf() * 255f);
        Color4I inner = spotColor.withAlpha(spotAlphaInner);
        GuiHelper.drawHollowRect(g, x - 2, y - 2, w + 4, h + 4, inner, false);
        GuiHelper.drawHollowRect(g, x - 3, y - 3, w + 6, h + 6, inner.withAlpha(spotAlphaInner * 120 / 255), false);
    }

    // Post-draw pass: the ready glow, the progress ring, the claim-reward pulse, the check mark and the
    // new-quest badge, drawn on top of the quest. Also undoes the dimming and the pose from preDraw.
    @Inject(method = "draw", at = @At("RETURN"))
    private void wellevo$postDraw(GuiGraphics g, Theme theme, int x, int y, int w, int h, CallbackInfo ci) {
        ClientQuestFile file = ((QuestScreenAccessor) questScreen).wellevo$getFile();
        TeamData td = file == null ? null : file.selfTeamData;
        if (td != null) {
            final var completed = td.isCompleted(quest);
            final var started = td.isStarted(quest);
            final var canStart = td.canStartTasks(quest);
            // Ready glow: quest can start now (dependencies done, tasks unlocked) but hasn't
            // been started.
            if (Config.ENABLE_READY_GLOW && !completed && !started && canStart && td.areDependenciesComplete(quest)) {
                wellevo$drawReadyGlow(g, x, y, w, h);
            }
            // Progress ring: pie wedge growing clockwise from 12 o'clock, for started but not
            // completed quests between 1 and 99 percent.
            if (Config.ENABLE_PROGRESS_RING && started && !completed) {
                final var pct = td.getRelativeProgress(quest);
                // 0 and 100 are skipped: an empty wedge or a full one adds nothing over the track.
                if (pct > 0 && pct < 100) {
                    wellevo$drawProgressRing(g, x, y, w, h, pct);
                }
            }
            // Claim pulse: pulsing alert icon at the top-right for completed quests that still
            // have rewards waiting to be claimed.
            if (Config.ENABLE_REWARD_PULSE && completed) {
                // Skipped when there is no player.
                Player player = Minecraft.m_91087_().f_91074_;
                if (player != null && td.hasUnclaimedRewards(player.m_20148_(), quest)) {
                    wellevo$drawRewardPulse(g, x, y, w, h);
                }
            }
            // Completion check: pulsing at the top-right when no rewards are pending and the quest
            // isn't pinned, otherwise static at the bottom-right.
            if (Config.ENABLE_COMPLETE_CHECK && completed) {
                Player player = Minecraft.m_91087_().f_91074_;
                if (player != null) {
                    // Rewards pending and no pin gives true, which moves the check to the
                    // top-right. The reward pulse only draws when rewards are pending, so the two
                    // never share the top-right spot.
                    boolean ftbCheckShowing = !td.hasUnclaimedRewards(player.m_20148_(), quest)
                            && !td.isQuestPinned(player, quest.id);
                    wellevo$drawCompleteCheck(g, x, y, w, h, ftbCheckShowing);
                }
            }
        }
        // New-quest badge, independent of team data.
        if (Config.ENABLE_NEW_QUEST_BADGE && ClientState.isNewlyAvailable(quest.id)) {
            wellevo$drawNewBadge(g, x, y, w);
        }
        // Without this reset, viewFadeActive would stay true and make shouldDim return false for
        // every later button. The dimmed shader alpha would also leak into everything drawn after
        // this quest.
        if (wellevo$dimmed) {
            wellevo$dimmed = false;
            MapAnimations.viewFadeActive = false;
            MapAnimations.viewFadeAlpha = 1f;
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        }
        // Balances the push in preDraw. Both injections are unconditional, so every draw pushes
        // exactly once and pops exactly once. Anything pushed in between must be popped before
        // this point.
        g.m_280168_().m_85849_();
    }

    // Pulsing badge at the top-left of a newly available quest: a solid dot with a ring that
    // expands and fades, built from triangle fans and strips sized to the button.
    @Unique
    private void wellevo$drawNewBadge(GuiGraphics g, int x, int y, int w) {
        // Sizes scale with width over 8. For w = 24: r = 9, the center sits 4.5 in from the
        // top-left, and the dot radius is max(0.8, 1.8) = 1.8.
        float scale = w / 8f;
        float r = 3f * scale;
        float cx = x + r / 2f;
        float cy = y + r / 2f;
        // s runs 0..1, with a period of about 1.05 s (2π / 0.006 ms).
        float s = (float) (0.5 + 0.5 * Math.sin(System.currentTimeMillis() * 0.006));
        float dotRadius = Math.max(0.8f, r * 0.20f);
        // Outer ring expands as it fades out, creating a ripple/ping effect.
        float outerRadius = dotRadius + r * (0.12f + 0.20f * s);
        float ringWidth = Math.max(0.7f, r * 0.09f);

        Color4I badgeColor = Color4I.rgba(Config.NEW_QUEST_BADGE_COLOR_ARGB);
        int rr = badgeColor.redi();
        int gg = badgeColor.greeni();
        int bb = badgeColor.bluei();

        PoseStack pose = g.m_280168_();
        pose.m_85836_();
        // Z 160 puts the badge above the quest and the progress ring, which sits at 150.
        pose.m_252880_(0, 0, 160);
        Matrix4f m = pose.m_85850_().m_252922_();
        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder buf = tess.m_85915_();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Culling is off so the fans and strips show regardless of winding. It is re-enabled
        // afterwards either way.
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::m_172811_);

        wellevo$capDot(m, buf, tess, cx, cy, dotRadius, rr, gg, bb);
        // Ring alpha is 190 at s = 0 and 0 at s = 1.
        int ringAlpha = (int) (190 * (1f - s)); // fades as it expands outward
        wellevo$arcBand(m, buf, tess, cx, cy, outerRadius, outerRadius + ringWidth, 0, Math.PI * 2, 20, rr, gg, bb, ringAlpha, 0);

        RenderSystem.enableCull();
        pose.m_85849_();
    }

    // An argb of 0 means "not set": use the theme color instead.
    @Unique
    private Color4I wellevo$themedColor(int argb, Color4I fallback) {
        // A fully transparent black (argb 0) therefore cannot be chosen as a color.
        return argb == 0 ? fallback : Color4I.rgba(argb);
    }

    // Soft pulsing highlight over the actual quest shape (outline + faint fill) on a ready,
    // not-yet-started quest, so it reads for triangle/hexagon/etc. not just circle/square.
    @Unique
    private void wellevo$drawReadyGlow(GuiGraphics g, int x, int y, int w, int h) {
        QuestShape shape = QuestShape.get(quest.getShape());
        // Shapes that draw nothing get no glow either.
        if (!shape.shouldDraw()) return;
        Color4I base = wellevo$themedColor(Config.READY_GLOW_COLOR_ARGB,
                ThemeProperties.QUEST_COMPLETED_COLOR.get(quest));
        float s = (float) (0.5 + 0.5 * Math.sin(System.currentTimeMillis() * 0.005));
        GuiHelper.setupDrawing();
        PoseStack pose = g.m_280168_();
        pose.m_85836_();
        pose.m_252880_(0, 0, 1);
        // Strong edge ring plus a faint tint of the same shape in the fill: unmissable, but not
        // a solid blob, so the quest's icon and title inside stay readable.
        shape.getOutline().withColor(base.withAlpha((int) (70 + 110 * s))).draw(g, x, y, w, h);
        shape.getBackground().withColor(base.withAlpha((int) (10 + 25 * s))).draw(g, x, y, w, h);
        pose.m_85849_();
    }

    // Pulsing claim-reward badge, the quest's own alert icon with a scale pulse so it reads as
    // "go claim me" distinct from the completion check below.
    @Unique
    private void wellevo$drawRewardPulse(GuiGraphics g, int x, int y, int w, int h) {
        Icon icon = ThemeProperties.ALERT_ICON.get(quest);
        if (icon.isEmpty()) return;
        float scale = w / 8f;
        float size = 3f * scale;
        // For w = 24, size = 9, so the icon center is 19.5 in from x, which keeps it flush with
        // the right edge.
        float cx = x + w - size / 2f;
        float cy = y + size / 2f;
        float s = (float) (0.5 + 0.5 * Math.sin(System.currentTimeMillis() * 0.006));
        // The pulse grows the icon up to 1.3×, e.g. 9 to 11.7, keeping its center fixed.
        size *= 1f + 0.3f * s;
        GuiHelper.setupDrawing();
        PoseStack pose = g.m_280168_();
        pose.m_85836_();
        pose.m_252880_(cx, cy, 160);
        pose.m_85841_(size, size, 1f);
        // After scaling to size, shifting by -0.5 centers the 1×1 icon draw on (cx, cy).
        pose.m_252880_(-0.5f, -0.5f, 0);
        icon.draw(g, 0, 0, 1, 1);
        pose.m_85849_();
    }

    // "Complete" check, the quest's own check icon. Static at the bottom-right normally;
    // shifted to the top-right and pulsing when overlay is set.
    @Unique
    private void wellevo$drawCompleteCheck(GuiGraphics g, int x, int y, int w, int h, boolean overlay) {
        Icon icon = ThemeProperties.CHECK_ICON.get(quest);
        if (icon.isEmpty()) return;
        float scale = w / 8f;
        float size = 3f * scale;
        float cx = x + w - size / 2f;
        float cy = overlay ? y + size / 2f : y + h - size / 2f;
        float s = (float) (0.5 + 0.5 * Math.sin(System.currentTimeMillis() * 0.006));
        if (overlay) size *= 1f + 0.3f * s;
        GuiHelper.setupDrawing();
        PoseStack pose = g.m_280168_();
        pose.m_85836_();
        pose.m_252880_(cx, cy, 160);
        pose.m_85841_(size, size, 1f);
        pose.m_252880_(-0.5f, -0.5f, 0);
        icon.draw(g, 0, 0, 1, 1);
        pose.m_85849_();
    }

    // Pie-wedge progress ring at the bottom-left, growing clockwise from 12 o'clock. Built from
    // triangle fans and strips: a dark filled disc as shadow, a faint track, then layered bands so
    // the colored sweep is solid in the middle and softens toward its inner and outer edges.
    @Unique
    private void wellevo$drawProgressRing(GuiGraphics g, int x, int y, int w, int h, int pct) {
        // For w = 24: size 9, center 5 in from the left and bottom, r = 4, band width max(1.2, 2)
        // = 2, inner = 2, feather = min(0.8, 0.67) = 0.67.
        float scale = w / 8f;
        float size = 3f * scale;
        float cx = x + size / 2f + 0.5f;
        float cy = y + h - size / 2f - 0.5f;
        float r = size / 2f - 0.5f;
        float bandWidth = Math.max(1.2f, size / 4.5f);
        // The inner radius never drops below 0.5, even on very small buttons.
        float inner = Math.max(r - bandWidth, 0.5f);
        // Feather width at the inner and outer edge of the band.
        float feather = Math.min(0.8f, (r - inner) / 3f);
        Color4I base = wellevo$themedColor(Config.PROGRESS_RING_COLOR_ARGB, ThemeProperties.QUEST_STARTED_COLOR.get(quest));
        int cr = base.redi(), cg = base.greeni(), cb = base.bluei();

        PoseStack ps = g.m_280168_();
        ps.m_85836_();
        ps.m_252880_(0, 0, 150);
        Matrix4f m = ps.m_85850_().m_252922_();
        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder buf = tess.m_85915_();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::m_172811_);

        final int segments = 40;
        // Dark drop shadow under the whole ring (full disc plus a soft fringe).
        buf.m_166779_(VertexFormat.Mode.TRIANGLE_FAN, DefaultVertexFormat.f_85815_);
        // Fan center first, then segments + 1 rim points (i runs to segments inclusive) so the
        // last triangle closes the disc.
        buf.m_252986_(m, cx, cy, 0).m_6122_(16, 18, 22, 200).m_5752_();
        for (int i = 0; i <= segments; i++) {
            double a = Math.PI * 2 * i / segments;
            // x uses sin and y uses -cos, so angle 0 is 12 o'clock and angles increase clockwise
            // on the y-down screen.
            buf.m_252986_(m, (float) (cx + Math.sin(a) * r), (float) (cy - Math.cos(a) * r), 0).m_6122_(16, 18, 22, 200).m_5752_();
        }
        tess.m_85914_();
        wellevo$arcBand(m, buf, tess, cx, cy, r, r + 0.9f, 0, Math.PI * 2, segments, 16, 18, 22, 200, 0);

        // Track: faint full ring.
        wellevo$arcBand(m, buf, tess, cx, cy, inner, r, 0, Math.PI * 2, segments, cr, cg, cb, 55, 55);

        // Filled wedge: solid across most of the band, feathered to transparent at the inner and outer edges.
        double sweep = Math.PI * 2 * pct / 100.0;
        // At least 3 segments even for tiny sweeps. E.g. 50% gives ceil(40 × 0.5) = 20.
        int pieSegments = Math.max(3, (int) Math.ceil(segments * pct / 100.0));
        // Three bands: alpha 0 → 255 across the inner feather, solid in the middle, 255 → 0 across
        // the outer feather.
        wellevo$arcBand(m, buf, tess, cx, cy, inner, inner + feather, 0, sweep, pieSegments, cr, cg, cb, 0, 255);
        wellevo$arcBand(m, buf, tess, cx, cy, inner + feather, r - feather, 0, sweep, pieSegments, cr, cg, cb, 255, 255);
        wellevo$arcBand(m, buf, tess, cx, cy, r - feather, r, 0, sweep, pieSegments, cr, cg, cb, 255, 0);

        // Round caps at the start (top) and the moving end of the wedge.
        float mid = (inner + r) / 2f;
        // Half the band width, so a cap's diameter matches the band.
        float capRadius = (r - inner) / 2f;
        // The start cap sits at angle 0, straight above the center on the band's midline.
        wellevo$capDot(m, buf, tess, cx, cy - mid, capRadius, cr, cg, cb);
        wellevo$capDot(m, buf, tess, (float) (cx + Math.sin(sweep) * mid), (float) (cy - Math.cos(sweep) * mid), capRadius, cr, cg, cb);

        RenderSystem.enableCull();
        ps.m_85849_();
    }

    // Filled arc band (triangle strip) between two radii from angFrom to angTo (0 = 12 o'clock,
    // clockwise). Alpha runs from a0 at r0 to a1 at r1, which callers use for feathering.
    @Unique
    private void wellevo$arcBand(Matrix4f m, BufferBuilder buf, Tesselator tess, float cx, float cy,
                                     float r0, float r1, double angFrom, double angTo, int segs,
                                     int r, int g, int b, int a0, int a1) {
        buf.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85815_);
        for (int i = 0; i <= segs; i++) {
            // segs must be positive, otherwise the division gives non-finite angles.
            double a = angFrom + (angTo - angFrom) * i / segs;
            float sx = (float) Math.sin(a), sy = (float) Math.cos(a);
            // Outer then inner per step is the alternation the triangle strip needs. Swapping them
            // only flips winding, which disabled culling tolerates.
            buf.m_252986_(m, cx + sx * r1, cy - sy * r1, 0).m_6122_(r, g, b, a1).m_5752_(); // outer vertex
            buf.m_252986_(m, cx + sx * r0, cy - sy * r0, 0).m_6122_(r, g, b, a0).m_5752_(); // inner vertex
        }
        tess.m_85914_();
    }

    // Round dot: solid disc with a thin rim fading to transparent.
    @Unique
    private void wellevo$capDot(Matrix4f m, BufferBuilder buf, Tesselator tess, float cx, float cy,
                                    float r, int cr, int cg, int cb) {
        buf.m_166779_(VertexFormat.Mode.TRIANGLE_FAN, DefaultVertexFormat.f_85815_);
        buf.m_252986_(m, cx, cy, 0).m_6122_(cr, cg, cb, 255).m_5752_();
        // 12 rim segments, with 13 points so the fan closes.
        for (int i = 0; i <= 12; i++) {
            double a = Math.PI * 2 * i / 12;
            buf.m_252986_(m, (float) (cx + Math.sin(a) * r), (float) (cy - Math.cos(a) * r), 0).m_6122_(cr, cg, cb, 255).m_5752_();
        }
        tess.m_85914_();
        // A 0.6-wide rim fades from opaque to transparent to soften the dot's edge.
        wellevo$arcBand(m, buf, tess, cx, cy, r, r + 0.6f, 0, Math.PI * 2, 12, cr, cg, cb, 255, 0);
    }

    @Override
    public Quest wellevo$quest() {
        return quest;
    }
}
