package com.wellevo.misanthropyquestadditionsomg.client;

import com.wellevo.misanthropyquestadditionsomg.config.Config;

import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.client.Minecraft;

/**
 * Central source of truth for quest-screen animation timings and easing.
 * All animation durations scale with {@code animationSpeed} so that changing
 * the config value makes hover, zoom, pan, and screen transitions faster/slower.
 *
 * Pan is spring-damped; hover state is cleared when the quest screen is
 * created or closed.
 */
public final class MapAnimations {
    private MapAnimations() {}

    // --- Base durations (ms at 1.0× speed) ---
    private static final long ZOOM_DURATION_MS = 300;
    private static final long VIEW_OPEN_MS = 280;
    private static final long VIEW_CLOSE_MS = 160;
    /** Short window after the quest screen opens before it counts as settled. */
    private static final long SCREEN_SETTLE_MS = 600;
    private static final float HOVER_SPEED = 7.0f; // × speed

    /** Base smoothing time (seconds at 1.0×) for the pan spring. */
    private static final double PAN_SMOOTH_TIME = 0.28;

    public static float speed() {
        // Clamped to 0.05 so scaled() never divides by zero or a negative value; at that floor
        // every duration runs 20× longer.
        return (float) Math.max(0.05, Config.ANIMATION_SPEED);
    }

    private static long scaled(long baseMs) {
        // Higher speed shortens the duration. For example, 300 ms at speed 2.0 gives 150 ms, and
        // at 0.05 gives 6000 ms.
        return (long) (baseMs / speed());
    }

    // --- Hover progress (per quest) ---

    private static final Long2ObjectOpenHashMap<Hover> HOVER = new Long2ObjectOpenHashMap<>();

    private static final class Hover {
        float progress;
        long lastMs;
    }

    /** Smoothly advance hover progress toward the target. Call once per frame. */
    public static float hoverProgress(long questId, boolean hovered) {
        long now = System.currentTimeMillis();
        Hover h = HOVER.get(questId);
        if (h == null) {
            h = new Hover();
            h.lastMs = now;
            HOVER.put(questId, h);
        }
        // On the first call dt is 0 because lastMs was just set. The 0.1 s cap stops a stalled
        // frame from jumping the hover fully in one step.
        float dt = Math.min((now - h.lastMs) / 1000.0f, 0.1f);
        h.lastMs = now;
        // At 1.0× speed this is 7 units per second, so a full 0→1 hover takes about 143 ms.
        float k = HOVER_SPEED * speed();
        if (hovered) h.progress = Math.min(1.0f, h.progress + k * dt);
        else h.progress = Math.max(0.0f, h.progress - k * dt);
        // Pruning runs only past 4096 entries and drops only fully faded quests. The current quest
        // is kept because h is still returned from it.
        if (HOVER.size() > 4096) {
            HOVER.long2ObjectEntrySet().removeIf(e -> e.getLongKey() != questId && e.getValue().progress <= 0);
        }
        return h.progress;
    }

    // --- Zoom (per screen) ---

    private static double zoomFrom, zoomTo;
    private static long zoomStartMs = 0;

    public static void startZoom(double from, double to) {
        zoomFrom = from;
        zoomTo = to;
        zoomStartMs = System.currentTimeMillis();
        // A zoom cancels any pan and drag so they do not fight over the view position.
        cancelPan();
        dragActive = false;
    }

    public static boolean isZoomAnimating() {
        return zoomStartMs != 0 && System.currentTimeMillis() - zoomStartMs < scaled(ZOOM_DURATION_MS);
    }

    public static double animatedZoom(int actualZoom) {
        // A zoomStartMs of 0 means idle, so the real zoom is shown unchanged.
        if (zoomStartMs == 0) return actualZoom;
        float t = (float) (System.currentTimeMillis() - zoomStartMs) / scaled(ZOOM_DURATION_MS);
        if (t >= 1.0f) {
            // Reaching the end here is what resets zoomStartMs. isZoomAnimating() only compares
            // elapsed time.
            zoomStartMs = 0;
            return actualZoom;
        }
        return zoomFrom + (zoomTo - zoomFrom) * easeOutCubic(t);
    }

    /** Immediately ends the zoom animation and clears the drag flag, leaving
     *  {@link #isZoomAnimating()} false. */
    public static void finishZoom() {
        zoomStartMs = 0;
        dragActive = false;
    }

    // --- Drag ---

    public static boolean dragActive = false;
    public static double dragTargetX = 0.0;
    public static double dragTargetY = 0.0;

    // --- Pan (constant-time spring, per screen) ---
    // Critically damped spring; retargeting keeps the current position and
    // velocity so repeated targets travel smoothly.

    private static double panX, panY;
    private static double panVelX, panVelY;
    private static double panToX, panToY;
    private static long panLastNs = 0;
    private static boolean panActive = false;

    public static void startPan(double fromX, double fromY, double toX, double toY) {
        // Retargeting while active keeps the current position and velocity; from and to only seed
        // a fresh pan.
        if (!panActive) {
            panX = fromX;
            panY = fromY;
            panVelX = 0;
            panVelY = 0;
            panLastNs = System.nanoTime();
        }
        panToX = toX;
        panToY = toY;
        panActive = true;
        dragActive = false;
    }

    public static boolean isPanActive() {
        return panActive;
    }

    public static void cancelPan() {
        panActive = false;
    }

    /**
     * Return the spring position (double precision) that FTB should render
     * this frame. Every frame moves toward {@code panToX/Y}; the pan snaps to
     * the target once both position and velocity are close enough.
     */
    public static double[] panPos() {
        long now = System.nanoTime();
        // Capped at 0.05 s so a stale panLastNs, after an idle gap or a long frame, cannot throw
        // the spring past its target.
        double dt = Math.min((now - panLastNs) / 1_000_000_000.0, 0.05);
        panLastNs = now;
        // Convert the human-facing smoothing time into a constant-time omega
        // and use the critically damped closed-form response.
        double smooth = Math.max(0.02, PAN_SMOOTH_TIME / speed());
        double omega = 2.0 / smooth;
        // Rational approximation of the exponential decay term.
        double o = omega * dt;
        // For example, o = 0.5 gives exp ≈ 0.606, against e^-0.5 ≈ 0.607.
        double exp = 1.0 / (1.0 + o + 0.48 * o * o + 0.235 * o * o * o);
        double deltaX = panX - panToX;
        double tempX = (panVelX + omega * deltaX) * dt;
        panVelX = (panVelX - omega * tempX) * exp;
        panX = panToX + (deltaX + tempX) * exp;
        double deltaY = panY - panToY;
        double tempY = (panVelY + omega * deltaY) * dt;
        panVelY = (panVelY - omega * tempY) * exp;
        panY = panToY + (deltaY + tempY) * exp;

        // Once settled, the exact target is returned and panActive is cleared, so the next
        // startPan reseeds from its from arguments.
        if (Math.abs(panX - panToX) < 0.005 && Math.abs(panY - panToY) < 0.005
                && Math.abs(panVelX) < 0.05 && Math.abs(panVelY) < 0.05) {
            panActive = false;
            return new double[] { panToX, panToY };
        }
        return new double[] { panX, panY };
    }

    // --- View open / close ---

    /** Timestamp when a quest view was opened. 0 = no view animation active. */
    public static long viewOpenedAtMs = 0;
    private static long viewCloseStartMs = 0;
    /** True while this mod is deliberately completing the animated view close. */
    public static boolean viewCloseFinishing = false;
    private static boolean viewClosePending = false;
    /** Whole-screen fade alpha, applied while {@code viewFadeActive} is true. */
    public static boolean viewFadeActive = false;
    public static float viewFadeAlpha = 1.0F;

    /** Progress of the open scale animation (0→1). */
    public static float viewOpenProgress() {
        // With no open animation the view counts as fully open.
        if (viewOpenedAtMs == 0) return 1.0f;
        float t = (float) (System.currentTimeMillis() - viewOpenedAtMs) / scaled(VIEW_OPEN_MS);
        return Math.min(t, 1.0f);
    }

    public static void startViewClose() {
        // Repeated calls while already closing do not restart the timer.
        if (viewCloseStartMs == 0) viewCloseStartMs = System.currentTimeMillis();
    }

    /** Cancel an in-progress close animation. */
    public static void cancelViewClose() {
        viewCloseStartMs = 0;
    }

    /**
     * Complete FTB's quest close as a task on the Minecraft client thread.
     * Only one close is pending at a time.
     */
    public static void scheduleViewClose(QuestScreen screen) {
        // The flag lets only one task be queued until it runs.
        if (viewClosePending) return;
        viewClosePending = true;
        Minecraft.m_91087_().execute(() -> {
            // onQuestScreenCreated or onScreenClosed may clear the flag before the task runs,
            // which drops this close.
            if (!viewClosePending) return;
            viewClosePending = false;
            cancelViewClose();
            viewCloseFinishing = true;
            try {
                screen.closeQuest();
            } finally {
                // Reset in finally so the flag cannot stay set if closeQuest throws.
                viewCloseFinishing = false;
            }
        });
    }

    public static boolean isViewClosing() {
        return viewCloseStartMs != 0;
    }

    /** Progress of the close scale animation (0→1). */
    public static float viewCloseProgress() {
        if (viewCloseStartMs == 0) return 1.0f;
        float t = (float) (System.currentTimeMillis() - viewCloseStartMs) / scaled(VIEW_CLOSE_MS);
        return Math.min(t, 1.0f);
    }

    /** Called when the quest screen is created or reloaded. */
    public static void onQuestScreenCreated() {
        // Restarts the settle window on every create or reload.
        screenOpenedAtMs = System.currentTimeMillis();
        cancelPan();
        cancelViewClose();
        viewClosePending = false;
        zoomStartMs = 0;
        dragActive = false;
        HOVER.clear();
    }

    /** Drop any in-flight fade effect. */
    public static void clearViewFade() {
        if (viewFadeActive) {
            viewFadeActive = false;
            viewFadeAlpha = 1.0F;
        }
    }

    /** Called when the local quest screen closes. */
    public static void onScreenClosed() {
        // Unlike onQuestScreenCreated, this also drops the fade, the open animation and the
        // finishing flag.
        cancelPan();
        cancelViewClose();
        zoomStartMs = 0;
        dragActive = false;
        viewClosePending = false;
        viewCloseFinishing = false;
        viewFadeActive = false;
        viewFadeAlpha = 1.0F;
        viewOpenedAtMs = 0;
        HOVER.clear();
    }

    // --- First-open settle ---

    private static long screenOpenedAtMs = 0;

    /** True once the settle window after the quest screen opened has passed. */
    public static boolean screenOpenSettled() {
        // Before any screen has been created screenOpenedAtMs is 0, so this returns true.
        return System.currentTimeMillis() - screenOpenedAtMs > SCREEN_SETTLE_MS;
    }

    // --- Easing ---

    public static float easeOutCubic(float t) {
        // For example, t = 0.5 gives 0.875: most of the change happens early.
        return 1 - (1 - t) * (1 - t) * (1 - t);
    }

    /** Ease-out with overshoot for scale bounces. */
    public static float easeOutBack(float t) {
        float c1 = 2.1f;
        float c3 = c1 + 1.0f;
        float u = t - 1.0f;
        // Gives 0 at t = 0 and 1 at t = 1, with a peak of about 1.14 near t ≈ 0.55.
        return 1.0f + c3 * u * u * u + c1 * u * u;
    }
}
