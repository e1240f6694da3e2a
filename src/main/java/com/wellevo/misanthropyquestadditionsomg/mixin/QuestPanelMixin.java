package com.wellevo.misanthropyquestadditionsomg.mixin;

import com.wellevo.misanthropyquestadditionsomg.client.BackgroundImages;
import com.wellevo.misanthropyquestadditionsomg.client.DependencyLines;
import com.wellevo.misanthropyquestadditionsomg.client.MapAnimations;
import com.wellevo.misanthropyquestadditionsomg.client.SearchIndex;
import com.wellevo.misanthropyquestadditionsomg.config.Config;
import com.wellevo.misanthropyquestadditionsomg.util.ChapterAccess;
import com.wellevo.misanthropyquestadditionsomg.util.QuestAccess;
import com.wellevo.misanthropyquestadditionsomg.util.QuestPanelAccess;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.datafixers.util.Pair;

import dev.ftb.mods.ftblibrary.ui.ContextMenuItem;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestButton;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestPanel;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestPositionableButton;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;
import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.ChapterImage;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.TeamData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin over {@link QuestPanel}.
 * <ul>
 *   <li>@Inject {@code scrollTo} → smooth camera pan ({@link MapAnimations}).</li>
 *   <li>@Inject {@code renderConnection} → curved links (cubic bezier, midpoint arrow) or a
 *       Hermite spline through the line's guide points ({@link DependencyLines}).</li>
 *   <li>@Inject {@code draw} → per-chapter canvas image behind the quest nodes.</li>
 *   <li>@ModifyArg {@code openContextMenu} (mouse handler) → guide-point right-click entries.</li>
 *   <li>@Inject {@code drawOffsetBackground} → tracks per-frame zoom scale for line thickness.</li>
 *   <li>@Inject {@code draw} → drives the zoom tween + drag-glide, re-anchoring the scroll
 *       position through {@code withPreservedPos} while zooming.</li>
 * </ul>
 */
@Mixin(value = QuestPanel.class, remap = false)
public abstract class QuestPanelMixin implements QuestPanelAccess {

    @Shadow @Final
    private QuestScreen questScreen;

    // quest-space bounds, used to convert the scroll position to quest coordinates
    @Shadow private double questMinX;
    @Shadow private double questMinY;
    @Shadow private double questMaxX;
    @Shadow private double questMaxY;

    /** Pass our own {@code scrollTo} calls (pan tween write-back) straight through, no animation. */
    @Unique private static boolean wellevo$reentrantScroll = false;

    /** True while {@code withPreservedPos} runs — its programmatic re-anchor must not animate. */
    @Unique private static boolean wellevo$inPreservedPos = false;

    /** Track chapter switches so a chapter change fires {@code cancelPan()} (no glide). */
    @Unique private long wellevo$lastScrollChapter = 0L;
    /**
     * 0 means no frame has been drawn yet.
     */
    @Unique private long wellevo$dragLastMs = 0L;      // for drag-glide dt

    /** The guide-point nodes for the frame, each with the dependency pair it routes. */
    @Unique private final List<DependencyLines.Routed> wellevo$routed = new ArrayList<>();

    /** Whether the zoom tween was still animating on the previous frame (to detect its end). */
    @Unique private boolean wellevo$wasZoomAnimating = false;

    /** Current frame's zoom scale correction (1 when not zooming). Line widths multiply by
        this so lines shrink/grow with the nodes. */
    @Unique private float wellevo$lineScale = 1f;

    @Shadow public abstract void scrollTo(double scrollX, double scrollY);
    @Shadow public abstract void updateMinMax();

    // ------------------------------------------------------------- preserved-position re-anchor

    @Inject(method = "withPreservedPos", at = @At("HEAD"))
    private void wellevo$preservedPosStart(Consumer<QuestPanel> action, CallbackInfo ci) {
        wellevo$inPreservedPos = true;
    }

    @Inject(method = "withPreservedPos", at = @At("RETURN"))
    private void wellevo$preservedPosEnd(Consumer<QuestPanel> action, CallbackInfo ci) {
        wellevo$inPreservedPos = false;
    }

    // -------------------------------------------------------------- smooth pan

    @Inject(method = "resetScroll", at = @At("HEAD"))
    private void wellevo$dropGlideOnRecenter(CallbackInfo ci) {
        // Recentering is instant: drop any running pan glide.
        MapAnimations.cancelPan();
        // drop any pending drag-glide so a resetScroll insta-snaps
        MapAnimations.dragActive = false;
    }

    @Inject(method = "scrollTo", at = @At("HEAD"), cancellable = true)
    private void wellevo$smoothScrollTo(double scrollX, double scrollY, CallbackInfo ci) {
        // Resolve the current chapter up front: a change drops the glide.
        Chapter chapter = ((QuestScreenAccessor) questScreen).wellevo$getSelectedChapter();
        // The chapter is recorded on every call, including pass-through ones, so a switch is seen
        // exactly once. No selected chapter counts as id 0.
        long id = chapter == null ? 0L : chapter.id;
        boolean chapterChanged = id != wellevo$lastScrollChapter;
        wellevo$lastScrollChapter = id;

        // While zooming, the zoom re-anchor applies the scroll directly — that write-back must not
        // be eaten by the pan tween. So let it pass through straight; the tween resumes for any other scroll.
        if (wellevo$reentrantScroll || wellevo$inPreservedPos || !Config.SMOOTH_PAN
                || MapAnimations.isZoomAnimating() || !MapAnimations.screenOpenSettled()) return;

        if (chapterChanged) {
            // Chapter switch: drop any pending pan so a stale glide can't snap back; scroll directly.
            MapAnimations.cancelPan();
            return;
        }

        final Panel self = (Panel) (Object) this;
        double rw = ((QuestScreenAccessor) questScreen).wellevo$getScrollWidth();
        double rh = ((QuestScreenAccessor) questScreen).wellevo$getScrollHeight();
        // Zero scroll extents would divide by zero below, so the vanilla scroll runs instead.
        if (rw <= 0 || rh <= 0) return;

        // Refresh the quest bounds before using them for the conversion.
        updateMinMax();
        double vw = questMaxX - questMinX, vh = questMaxY - questMinY;
        // View centre in scroll pixels mapped to quest units. Example: scroll 100, width 200, vw
        // 20, rw 400, questMinX -5 gives (100+100)*20/400 - 5 = 5.
        double fromQx = (self.getScrollX() + self.width / 2.0) * vw / rw + questMinX;
        double fromQy = (self.getScrollY() + self.height / 2.0) * vh / rh + questMinY;

        // Already at the target, so the vanilla scroll runs and no tween starts.
        if (Math.abs(fromQx - scrollX) < 0.01 && Math.abs(fromQy - scrollY) < 0.01) return;
        // Within a chapter: glide from the current view to the target quest coords.
        MapAnimations.startPan(fromQx, fromQy, scrollX, scrollY);
        // The vanilla scroll is skipped; the draw tick then writes each tween position through a
        // re-entrant scrollTo.
        ci.cancel();
    }

    // ------------------------------------------------------------- animation tick + drag-glide

    @Inject(method = "draw", at = @At("HEAD"))
    private void wellevo$animationTick(GuiGraphics graphics, Theme theme, int x, int y, int w, int h,
                                           CallbackInfo ci) {
        long now = System.currentTimeMillis();
        // dt is 0 on the first frame and capped at 0.1 s, so a stalled frame cannot throw the
        // glide across the map.
        float dt = wellevo$dragLastMs == 0L ? 0f : Math.min((now - wellevo$dragLastMs) / 1000f, 0.1f);
        wellevo$dragLastMs = now;

        // Drag-glide: lerp the scroll toward the target the drag computed, for a quick glide-up.
        if (MapAnimations.dragActive && Config.SMOOTH_DRAG && !MapAnimations.isZoomAnimating()
                && !MapAnimations.isPanActive()) {
            Panel self = (Panel) (Object) this;
            double rw = ((QuestScreenAccessor) questScreen).wellevo$getScrollWidth();
            double rh = ((QuestScreenAccessor) questScreen).wellevo$getScrollHeight();
            // The scroll range is 0..(content - panel), and max(0, …) keeps it valid when the
            // content is smaller than the panel.
            double maxX = Math.max(0, rw - self.width), maxY = Math.max(0, rh - self.height);
            MapAnimations.dragTargetX = Mth.m_14008_(MapAnimations.dragTargetX, 0, maxX);
            MapAnimations.dragTargetY = Mth.m_14008_(MapAnimations.dragTargetY, 0, maxY);
            // Fraction of the remaining gap closed this frame. At 60 fps (dt≈0.016) and speed 1
            // that is about 0.19. Any dt above 1/(12*speed) reaches 1 and snaps.
            double k = Math.min(1.0, dt * 12.0 * MapAnimations.speed());
            double cx = self.getScrollX(), cy = self.getScrollY();
            self.setScrollX(cx + (MapAnimations.dragTargetX - cx) * k);
            self.setScrollY(cy + (MapAnimations.dragTargetY - cy) * k);
            // Settle drops dragActive so the scrollbar can drive again.
            if (Math.abs(MapAnimations.dragTargetX - self.getScrollX()) < 0.5
                    && Math.abs(MapAnimations.dragTargetY - self.getScrollY()) < 0.5
                    && ((QuestScreenAccessor) questScreen).wellevo$getGrabbed() == null) {
                MapAnimations.dragActive = false;
            }
        }

        // Zoom tween re-anchoring; otherwise advance the pan tween, which a grab cancels.
        if (MapAnimations.isZoomAnimating()) {
            // withPreservedPos raises inPreservedPos, so its internal scrollTo passes straight
            // through instead of starting a pan.
            wellevo$wasZoomAnimating = true;
            // Zoom glide: re-anchor the live scroll each frame.
            ((QuestPanel) (Object) this).withPreservedPos(QuestPanel::resetScroll);
        } else {
            // On the first frame after the zoom tween ends, finalize the zoom and re-anchor once
            // more so the view settles at the final zoom.
            if (wellevo$wasZoomAnimating) {
                wellevo$wasZoomAnimating = false;
                MapAnimations.finishZoom();
                ((QuestPanel) (Object) this).withPreservedPos(QuestPanel::resetScroll);
            }
            if (MapAnimations.isPanActive()) {
                // A grab on the map wins over the pan: the tween is dropped and the drag takes
                // over.
                if (((QuestScreenAccessor) questScreen).wellevo$getGrabbed() != null) MapAnimations.cancelPan();
                else {
                    double[] pos = MapAnimations.panPos();
                    // Set in try/finally so a throwing scroll cannot leave the flag set and make
                    // every later scrollTo skip the glide.
                    wellevo$reentrantScroll = true;
                    try { scrollTo(pos[0], pos[1]); } finally { wellevo$reentrantScroll = false; }
                }
            }
        }
    }

    // ------------------------------------------------------------- dependency line rendering

    /** Cache the animated-zoom / base-zoom ratio (1 when not zooming) for this frame's line widths,
        before the vanilla drawOffsetBackground draws the connections, and collect the guide points. */
    @Inject(method = "drawOffsetBackground", at = @At("HEAD"))
    private void wellevo$captureLineScale(GuiGraphics graphics, Theme theme, int x, int y, int w, int h, CallbackInfo ci) {
        int zoom = questScreen.getZoom();
        // Example: base zoom 16 animating at 12 gives 0.75, so lines thin with the nodes. The zoom
        // > 0 check avoids a divide by zero.
        wellevo$lineScale = (MapAnimations.isZoomAnimating() && zoom > 0)
                ? (float) (MapAnimations.animatedZoom(zoom) / zoom) : 1.0f;
        wellevo$collectGuidePoints();
    }

    /** Re-fill this frame's guide-point assignment for the selected chapter and the panel's widgets. */
    @Unique
    private void wellevo$collectGuidePoints() {
        Chapter chapter = ((QuestScreenAccessor) questScreen).wellevo$getSelectedChapter();
        // Clearing the table makes route lookups and collectRoute find nothing when line control
        // is off or no chapter is shown.
        if (!Config.ENABLE_LINE_CONTROL || chapter == null) { wellevo$routed.clear(); return; }
        DependencyLines.assign(wellevo$routed, chapter, ((Panel) (Object) this).getWidgets());
    }

    /** Looks up the routing entry for a guide-point node in this frame's table. */
    @Override
    public DependencyLines.Routed wellevo$route(ChapterImage node) {
        // Matched by identity, so only the exact node instance from this frame's assignment is
        // found.
        for (DependencyLines.Routed r : wellevo$routed) if (r.image() == node) return r;
        return null;
    }

    /**
     * Fill {@link #wellevo$knotX}/{@link #wellevo$knotY} from index 1 with the pixel positions
     * of every guide point used by (dependent, prerequisite), mapped from quest units with the scale
     * and origin implied by the two endpoints. Returns the interior count.
     */
    @Unique
    private int wellevo$collectRoute(Widget dependentWidget, QuestButton prerequisiteButton,
                                         Quest prerequisite, Quest dependent) {
        if (!(dependentWidget instanceof QuestPositionableButton dependentButton)) return 0;
        QuestPositionableButton.Position sp = dependentButton.getPosition(), ep = prerequisiteButton.getPosition();
        // Reads knotX[0] as the dependent's pixel centre, so the caller must write
        // knotX[0]/knotY[0] before calling this. The scale is pixels per quest unit, taken from
        // the endpoints' x spread, or from y when both ends share a column. Example: sp.x=2,
        // ep.x=4, sx=100, ex=140 gives scale 20 and ox 60, so a guide point at x=3 lands at 120.
        double sx = wellevo$knotX[0], sy = wellevo$knotY[0], ex = prerequisiteButton.getX() + prerequisiteButton.width / 2.0,
               ey = prerequisiteButton.getY() + prerequisiteButton.height / 2.0;
        double scale;
        if (Math.abs(ep.x() - sp.x()) > 1.0E-6) {
            scale = (ex - sx) / (ep.x() - sp.x());
        } else if (Math.abs(ep.y() - sp.y()) > 1.0E-6) {
            scale = (ey - sy) / (ep.y() - sp.y());
        } else return 0;
        double ox = sx - scale * sp.x(), oy = sy - scale * sp.y();
        int n = 0;
        for (DependencyLines.Routed r : wellevo$routed) {
            if (r.dependent() != dependent || r.prerequisite() != prerequisite) continue;
            // The knot arrays hold MAX_GUIDE_POINTS+2 entries, so further guide points for the
            // same pair are ignored rather than written past the end.
            if (n == wellevo$MAX_GUIDE_POINTS) break;
            wellevo$knotX[1 + n] = ox + scale * r.image().getX();
            wellevo$knotY[1 + n] = oy + scale * r.image().getY();
            n++;
        }
        return n;
    }

    /** Paint the per-chapter canvas image behind the quest nodes. */
    @Inject(method = "draw", at = @At("HEAD"))
    private void wellevo$drawCanvasBackground(GuiGraphics gui, Theme theme, int x, int y, int w, int h, CallbackInfo ci) {
        Chapter chapter = ((QuestScreenAccessor) questScreen).wellevo$getSelectedChapter();
        if (chapter == null) return;
        BackgroundImages.draw(gui, ((ChapterAccess) chapter).wellevo$getCanvasBackground(), x, y, w, h);
    }

    @ModifyArg(method = "mousePressed",
               at = @At(value = "INVOKE",
                        target = "Ldev/ftb/mods/ftbquests/client/gui/quests/QuestScreen;openContextMenu(Ljava/util/List;)Ldev/ftb/mods/ftblibrary/ui/ContextMenu;"))
    private List<ContextMenuItem> wellevo$guidePointMenuItem(List<ContextMenuItem> items) {
        Chapter chapter = ((QuestScreenAccessor) questScreen).wellevo$getSelectedChapter();
        if (!Config.ENABLE_LINE_CONTROL || chapter == null) return items;
        Pair<Double, Double> xy = ((QuestScreenAccessor) questScreen).wellevo$snappedXY();
        DependencyLines.addCanvasMenuItems(items, chapter, xy.getFirst(), xy.getSecond());
        return items;
    }

    // ------------------------------------------------------------- curved connections

    @Unique private static final int wellevo$CURVE_SEGMENTS = 20;          // samples per curve span

    /* Maximum guide points per line; all buffers below are sized off it. */
    @Unique private static final int wellevo$MAX_GUIDE_POINTS = 8;

    /**
     * The literal 20 must equal CURVE_SEGMENTS: sampleRoute writes up to (MAX_GUIDE_POINTS+1)*20 =
     * 180, so 181 entries cover index 180 inclusive.
     */
    @Unique private static final int wellevo$MAX_SAMPLES = 20                        // samples/span...
        * (wellevo$MAX_GUIDE_POINTS + 1) + 1;                 // ...spans/route, +1 closing sample
    /** Sampled route + chord-length table, sized to the longest route. */
    @Unique private double[] wellevo$curveX  = new double[wellevo$MAX_SAMPLES];
    @Unique private double[] wellevo$curveY  = new double[wellevo$MAX_SAMPLES];
    @Unique private double[] wellevo$curveDist = new double[wellevo$MAX_SAMPLES];
    /* Cached per-sample unit normal (indexed by n ≤ last). Computed once per line and reused for
       each of its quads. */
    @Unique private float[] wellevo$curveNormX = new float[wellevo$MAX_SAMPLES];
    @Unique private float[] wellevo$curveNormY = new float[wellevo$MAX_SAMPLES];
    /** Route knots: endpoints at [0]/[m+1], guide points between. */
    @Unique private double[] wellevo$knotX = new double[wellevo$MAX_GUIDE_POINTS + 2];
    @Unique private double[] wellevo$knotY = new double[wellevo$MAX_GUIDE_POINTS + 2];

    @Inject(method = "renderConnection", at = @At("HEAD"), cancellable = true)
    private void wellevo$curvedConnection(final Widget widget, final QuestButton questButton,
                                              final PoseStack matrixStack, final BufferBuilder buffer,
                                              float width, final int r, final int g, final int b,
                                              int a0, int a1, final float offsetX, Tesselator tesselator, final CallbackInfo ci) {
        final double x0 = widget.getX() + widget.width / 2.0;
        final double y0 = widget.getY() + widget.height / 2.0;
        final double x1 = questButton.getX() + questButton.width / 2.0;
        final double y1 = questButton.getY() + questButton.height / 2.0;
        // The scaled width also feeds the cull margin, arrow size and texture coordinates below.
        width *= wellevo$lineScale; // shrink/grow lines with the zoom scale so they stay in sync
        // * per-line flags stored on the dependent quest, keyed by the prerequisite id:
        // * bit 1 = hide, bit 2 = show the hidden line while either end is hovered.
        final Quest dep = widget instanceof QuestButton qb ? ((QuestButtonAccessor) qb).wellevo$getQuest() : null;
        final Quest pre = ((QuestButtonAccessor) questButton).wellevo$getQuest();
        if (Config.ENABLE_LINE_CONTROL && dep != null) {
            int lf = ((QuestAccess) dep).wellevo$lineFlags(pre.id);
            // Bit 1 hides the line. With bit 2 also set it shows only while either end is hovered.
            // Example: 1 is always hidden, 3 is shown on hover.
            if ((lf & QuestAccess.LINE_HIDDEN) != 0 && ((lf & QuestAccess.LINE_REVEAL_ON_HOVER) == 0 || !widget.isMouseOver() && !questButton.isMouseOver())) {
                ci.cancel();
                return;
            }
        }
        // * optional per-client hide of quest->quest lines whose BOTH endpoints are already completed
        // * for this player. Hovering either end, or viewing either quest, brings it back; lines are
        // * drawn when team data isn't available.
        if (Config.HIDE_COMPLETED_DEPENDENCY_LINES && dep != null && !widget.isMouseOver()
                && !questButton.isMouseOver()) {
            ClientQuestFile cqf = ClientQuestFile.INSTANCE;
            TeamData td = cqf == null ? null : cqf.selfTeamData;
            if (td != null && pre != questScreen.getViewedQuest() && dep != questScreen.getViewedQuest()
                    && td.isCompleted(pre) && td.isCompleted(dep)) {
                ci.cancel();
                return;
            }
        }
        // * resolve the routed path (endpoints + every guide point used by this pair).
        // * no guide points → the plain two-point line.
        wellevo$knotX[0] = x0; wellevo$knotY[0] = y0;
        // Without a known dependent quest, or with no guide points this frame, the line has no
        // interior knots.
        int m = (dep != null && !wellevo$routed.isEmpty()) ? wellevo$collectRoute(widget, questButton, pre, dep) : 0;
        // The closing knot goes in after collectRoute, which only reads slot 0, so it sits right
        // after the m interior points.
        wellevo$knotX[m + 1] = x1; wellevo$knotY[m + 1] = y1;
        // * Panel-view cull: skip lines whose knots, padded by a margin, lie wholly off the visible map area.
        if (Config.CULL_OFFSCREEN_DEPENDENCY_LINES) {
            final Panel panel = (Panel) (Object) this;
            // The view rectangle uses the same pixel space as the widget centres; the scroll is
            // truncated to whole pixels.
            final double vMinX = panel.getX() + (int) panel.getScrollX(), vMinY = panel.getY() + (int) panel.getScrollY();
            // Example: width 2 gives 12 px of margin on each side.
            final double slack = width * 3.0 + 6.0; // strip half-width + curve overshoot headroom
            double pMinX = x0, pMaxX = x0, pMinY = y0, pMaxY = y0;
            for (int i = 1; i <= m + 1; i++) {
                pMinX = Math.min(pMinX, wellevo$knotX[i]); pMaxX = Math.max(pMaxX, wellevo$knotX[i]);
                pMinY = Math.min(pMinY, wellevo$knotY[i]); pMaxY = Math.max(pMaxY, wellevo$knotY[i]);
            }
            if (pMaxX + slack < vMinX || pMinX - slack > vMinX + panel.width
                || pMaxY + slack < vMinY || pMinY - slack > vMinY + panel.height) { ci.cancel(); return; }
        }
        // Returning without cancelling lets the vanilla straight line draw, and it still gets the
        // hide, completed and cull checks above.
        if (!Config.CURVED_DEPENDENCY_LINES && m == 0) return;                // curved off and no guide point: vanilla straight line

        // From here the vanilla line is replaced by the curved one.
        ci.cancel();

        // * while searching, dim dependency lines with no endpoint among the search matches.
        if (SearchIndex.active() && !wellevo$touchesSearchMatch(widget, questButton)) {
            // Example: alpha 255 becomes 89.
            a0 = a0 * 35 / 100; a1 = a1 * 35 / 100;
        }

        final double k = Config.DEPENDENCY_LINE_CURVINESS;

        final double[] sx = wellevo$curveX, sy = wellevo$curveY;
        int last; // route resampled into sx/sy[0..last] + arc length
        if (m > 0) { // * per-line guide point(s): spline through the full route
            last = wellevo$sampleRoute(m, k);
        } else {
            final double bdx = x1 - x0, bdy = y1 - y0;
            final double c1x, c1y, c2x, c2y;
            // * bend along the dominant axis so nodes in a column/row don't loop sideways;
            // * the grid positions decide the run axis, other widgets fall back to the pixel offsets.
            if (wellevo$isHorizontalRun(widget, questButton, bdx, bdy)) {
                // Control points sit a fraction k of the span along the run axis. Example: k 0.5
                // on a 40 px run pulls each end 20 px straight out.
                c1x = x0 + bdx * k;  c1y = y0;
                c2x = x1 - bdx * k;  c2y = y1;
            } else {
                c1x = x0;             c1y = y0 + bdy * k;
                c2x = x1;             c2y = y1 - bdy * k;
            }
            // 20 segments give samples 0..20, so last is always at least 20 here.
            last = wellevo$CURVE_SEGMENTS;
            for (int i = 0; i <= last; i++) {
                final double t = i / (double) last, u = 1.0 - t;
                sx[i] = u*u*u*x0 + 3*u*u*t*c1x + 3*u*t*t*c2x + t*t*t*x1;
                sy[i] = u*u*u*y0 + 3*u*u*t*c1y + 3*u*t*t*c2y + t*t*t*y1;
            }
        }
        final double[] cumulative = wellevo$curveDist;
        cumulative[0] = 0.0;
        for (int i = 1; i <= last; i++) {
            final double dx = sx[i] - sx[i-1], dy = sy[i] - sy[i-1];
            cumulative[i] = cumulative[i-1] + Math.sqrt(dx * dx + dy * dy);
        }
        final double length = cumulative[last];
        // Coincident endpoints have no length to divide by; the vanilla line is already cancelled,
        // so nothing is drawn.
        if (length < 0.01) return;

        // Each segment is rendered as a quad whose ends use the per-sample normal
        // n = perp(sample[i+1] - sample[i-1]) / |…|, so adjacent quads share their corners.
        {
            // Fill the cached normal table (n ≤ last) once for the whole line.
            final float[] nxArr = wellevo$curveNormX, nyArr = wellevo$curveNormY;
            for (int n = 0; n <= last; n++) {
                // End samples use a one-sided difference and interior samples a centred one.
                final int prev = Math.max(0, n - 1), next = Math.min(last, n + 1);
                final double tdx = sx[next] - sx[prev], tdy = sy[next] - sy[prev];
                final double len = Math.sqrt(tdx * tdx + tdy * tdy);
                // A zero tangent would give NaN; the tiny divisor keeps the normal at zero
                // instead.
                final double dl = len < 0.0001 ? 1.0E-4 : len;
                nxArr[n] = (float)(-tdy / dl); nyArr[n] = (float)(tdx / dl);
            }
            final Matrix4f pose = matrixStack.m_85850_().m_252922_();
            buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85818_);
            for (int i = 0; i < last; i++) {
                // The texture coordinate runs along the distance left to the prerequisite end, in
                // units of twice the width, so the dash pattern scales with thickness and offsetX
                // shifts it.
                final float v0 = offsetX + (float)((length - cumulative[i])     / width / 2);
                final float v1 = offsetX + (float)((length - cumulative[i + 1]) / width / 2);
                // * per-vertex ARGB: darken by up to 25% toward the prerequisite end so direction reads
                // * without an arrow, and ramp alpha from a0 to a1.
                final float frac0 = (float)(cumulative[i]     / length), frac1 = (float)(cumulative[i + 1] / length);
                // Example: r 200 stays 200 at the dependent end and drops to 150 at the
                // prerequisite end.
                final int cr0 = (int)(r*(1f-frac0*0.25f)), cg0 = (int)(g*(1f-frac0*0.25f)), cb0 = (int)(b*(1f-frac0*0.25f));
                final int cr1 = (int)(r*(1f-frac1*0.25f)), cg1 = (int)(g*(1f-frac1*0.25f)), cb1 = (int)(b*(1f-frac1*0.25f));
                // Alpha is linear in arc length: from a0 at the dependent end to a1 at the
                // prerequisite end.
                final int s0 = (int)(a0 + (a1-a0)*frac0), s1 = (int)(a0 + (a1-a0)*frac1);
                final float p0x = (float) sx[i], p0y = (float) sy[i];
                final float p1x = (float) sx[i + 1], p1y = (float) sy[i + 1];
                // Each quad's corners use the sample's shared normal, so neighbouring quads meet
                // at the same vertices with no gap or overlap at bends.
                buffer.m_252986_(pose, p0x - nxArr[i] * width, p0y - nyArr[i] * width, 0.0f).m_6122_(cr0, cg0, cb0, s0).m_7421_(v0, 0.0F).m_5752_();
                buffer.m_252986_(pose, p0x + nxArr[i] * width, p0y + nyArr[i] * width, 0.0f).m_6122_(cr0, cg0, cb0, s0).m_7421_(v0, 1.0F).m_5752_();
                buffer.m_252986_(pose, p1x + nxArr[i+1] * width, p1y + nyArr[i+1] * width, 0.0f).m_6122_(cr1, cg1, cb1, s1).m_7421_(v1, 1.0F).m_5752_();
                buffer.m_252986_(pose, p1x - nxArr[i+1] * width, p1y - nyArr[i+1] * width, 0.0f).m_6122_(cr1, cg1, cb1, s1).m_7421_(v1, 0.0F).m_5752_();
            }
            // The line buffer is drawn before the arrow starts its own buffer in a different
            // vertex format.
            tesselator.m_85914_();
            // direction arrow: a chevron at the route midpoint, skipped on lines too short to fit it.
            if (Config.DEPENDENCY_ARROWS && length > width * 6) {
                wellevo$drawArrow(pose, buffer, tesselator, sx, sy, last, width, r, g, b, Math.max(a0, a1));
            }
            // * a node marker at each guide point, shown only when the file can be edited.
            if (m > 0 && ((QuestScreenAccessor) questScreen).wellevo$getFile().canEdit()) {
                // Node radius is 11% of the button width, but never under 2 px.
                final float nr = Math.max(2f, questButton.width * 0.11f);
                for (int i = 1; i <= m; i++) {
                    DependencyLines.drawLineNode(pose, (float) wellevo$knotX[i],
                        (float) wellevo$knotY[i], nr, r, g, b, Math.max(a0, a1));
                }
            }
        }
    }

    /**
     * Resample the routed path (endpoints + interior guide points, in {@link #wellevo$knotX}/
     * {@link #wellevo$knotY}) into {@link #wellevo$curveX}/{@link #wellevo$curveY}: a cubic
     * Hermite spline through every knot, with tangents scaled by half the curviness and a fixed
     * number of samples per span. Returns the closing index; arc length is accumulated after.
     */
    @Unique
    private int wellevo$sampleRoute(final int m, final double k) {
        // Span i runs knot i to i+1 over samples i*20 .. i*20+20. The last sample of one span and
        // the first of the next are the same point, so the overlap is just rewritten. Example: m=2
        // gives 3 spans and returns 60.
        final int pts = m + 2;
        final int segs = m + 1, seg = wellevo$CURVE_SEGMENTS;
        // With curviness 1 the tension is 0.5, which gives Catmull-Rom tangents; 0 collapses the
        // route to straight spans.
        final double tension = k * 0.5;
        final double[] kx = wellevo$knotX, ky = wellevo$knotY, ox = wellevo$curveX, oy = wellevo$curveY;
        for (int i = 0; i < segs; i++) {
            final double x1 = kx[i], y1 = ky[i], x2 = kx[i + 1], y2 = ky[i + 1];
            final double m1x = tension * (x2 - wellevo$knot(kx, pts, i - 1));
            final double m1y = tension * (y2 - wellevo$knot(ky, pts, i - 1));
            final double m2x = tension * (wellevo$knot(kx, pts, i + 2) - x1);
            final double m2y = tension * (wellevo$knot(ky, pts, i + 2) - y1);
            final int base = i * seg;
            for (int s = 0; s <= seg; s++) {
                final double t = s / (double) seg, t2 = t * t, t3 = t2 * t;
                final double h00 = 2*t3 - 3*t2 + 1, h10 = t3 - 2*t2 + t, h01 = -2*t3 + 3*t2, h11 = t3 - t2;
                ox[base + s] = h00*x1 + h10*m1x + h01*x2 + h11*m2x;
                oy[base + s] = h00*y1 + h10*m1y + h01*y2 + h11*m2y;
            }
        }
        return segs * seg;
    }

    /** Knot read with endpoint reflection: indices past either end mirror the end knot. */
    @Unique
    private static double wellevo$knot(final double[] knots, final int pts, final int idx) {
        // Reflecting the end knot (2*k0 - k1) gives the end span a tangent that continues its own
        // direction, so the route leaves each endpoint without a kink.
        if (idx < 0) return 2.0 * knots[0] - knots[1];
        if (idx >= pts) return 2.0 * knots[pts - 1] - knots[pts - 2];
        return knots[idx];
    }

    /** Whether either end of the pair is a live search match. */
    @Unique
    private boolean wellevo$touchesSearchMatch(final Widget widget, final QuestButton prerequisiteButton) {
        // The prerequisite is checked first; the dependent only counts when it is a quest button.
        if (SearchIndex.matchesQuest(((QuestButtonAccessor) prerequisiteButton).wellevo$getQuest().id)) {
            return true;
        }
        return widget instanceof QuestButton qb && SearchIndex.matchesQuest(((QuestButtonAccessor) qb).wellevo$getQuest().id);
    }

    /** Whether the line runs mainly along x, judged by grid positions when available, else by pixel offsets. */
    @Unique
    private boolean wellevo$isHorizontalRun(final Widget widget, final QuestButton prerequisiteButton,
                                                final double pixelDx, final double pixelDy) {
        if (widget instanceof QuestPositionableButton qpb) {
            final QuestPositionableButton.Position dep = qpb.getPosition();
            final QuestPositionableButton.Position pre = prerequisiteButton.getPosition();
            // Equal spans count as horizontal.
            return Math.abs(pre.x() - dep.x()) >= Math.abs(pre.y() - dep.y());
        }
        return Math.abs(pixelDx) >= Math.abs(pixelDy);
    }

    /**
     * Direction arrow: a two-stroke chevron in the dependency line's own color and alpha,
     * pointing toward the dependent end, centered mid-route.
     */
    @Unique
    private void wellevo$drawArrow(final Matrix4f pose, final BufferBuilder buffer, final Tesselator tesselator,
                                       final double[] px, final double[] py, final int last, final float width,
                                       final int r, final int g, final int b, final int a) {
        // last is at least 20, so mid-1 and mid+1 are always valid samples.
        final int mid = last / 2;
        final float mx = (float) px[mid], my = (float) py[mid];
        final double tangentX = px[mid + 1] - px[mid - 1], tangentY = py[mid + 1] - py[mid - 1];
        final double len = Math.sqrt(tangentX * tangentX + tangentY * tangentY);
        if (len < 0.0001) return;
        final float ux = (float)(-tangentX / len), uy = (float)(-tangentY / len);   // unit vector toward the dependent end
        final float c = 0.788f, st = 0.616f;                                // cos/sin 38°, the chevron half-angle
        final float wx = ux * c - uy * st, wy = ux * st + uy * c;           // wing A, rotated +38°
        final float ax = ux * c + uy * st, ay = -ux * st + uy * c;          // wing B, rotated -38°
        // Wing thickness never drops below 0.9 px, so the arrow stays visible on thin lines.
        final float arrowLen = width * 1.8f, hw = Math.max(0.9f, width * 0.5f);
        // * tip sits slightly ahead on the route, wings trail back along the line.
        final float tx = mx + ux * width * 0.9f, ty = my + uy * width * 0.9f;
        RenderSystem.setShader(GameRenderer::m_172811_);
        // Cull is off because the wings' quad winding depends on the line direction; cull and
        // shader are set again afterward for the following connections.
        RenderSystem.disableCull();
        // This format has no texture coordinate, matching strokeQuad, which writes only position
        // and colour.
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        wellevo$strokeQuad(pose, buffer, tx, ty, tx - wx * arrowLen, ty - wy * arrowLen, hw, r, g, b, a);
        wellevo$strokeQuad(pose, buffer, tx, ty, tx - ax * arrowLen, ty - ay * arrowLen, hw, r, g, b, a);
        tesselator.m_85914_();
        RenderSystem.enableCull();
        RenderSystem.setShader(GameRenderer::m_172814_);
    }

    /** One flat-colored quad of thickness {@code th} along segment (x0,y0)-(x1,y1) — a single chevron wing. */
    @Unique
    private void wellevo$strokeQuad(final Matrix4f pose, final BufferBuilder buf, final float x0, final float y0,
                                        final float x1, final float y1, final float th,
                                        final int r, final int g, final int b, final int a) {
        final float sdx = x1 - x0, sdy = y1 - y0;
        final float l = (float) Math.sqrt(sdx * sdx + sdy * sdy);
        if (l < 0.0001f) return;
        // n is the perpendicular half-thickness and m the same length along the segment.
        final float nx = -sdy / l * th * 0.5f, ny = sdx / l * th * 0.5f;
        final float mx = sdx / l * th * 0.5f, my = sdy / l * th * 0.5f;
        // The start is pushed back by half the thickness past the tip so the two wings overlap
        // there and form a closed point.
        buf.m_252986_(pose, x0 - mx - nx, y0 - my - ny, 0.0f).m_6122_(r, g, b, a).m_5752_();
        buf.m_252986_(pose, x0 - mx + nx, y0 - my + ny, 0.0f).m_6122_(r, g, b, a).m_5752_();
        buf.m_252986_(pose, x1 + nx, y1 + ny, 0.0f).m_6122_(r, g, b, a).m_5752_();
        buf.m_252986_(pose, x1 - nx, y1 - ny, 0.0f).m_6122_(r, g, b, a).m_5752_();
    }
}
