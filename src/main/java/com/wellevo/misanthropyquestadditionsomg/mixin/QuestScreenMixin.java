/*
 * Hooks QuestScreen at many points, each gated by its own Config flag, and hands the work to
 * shared client state: MapAnimations for the close transition, drag and zoom, NavHistory and
 * EditHistory for navigation and undo, plus PastedImages, SearchIndex, DependencyLines and
 * MinimapOverlay. The screen's lifecycle drives that state: construction resets it, selecting a
 * chapter settles the edit history and closing flushes ClientState. Key handling is split between
 * HEAD injections that claim their shortcuts before the screen sees them and RETURN injections
 * that act only on keys the screen left unhandled. The shadowed fields give the hooks direct
 * access to the screen's zoom, scroll and selection state.
 */
package com.wellevo.misanthropyquestadditionsomg.mixin;

import com.wellevo.misanthropyquestadditionsomg.client.ClientState;
import com.wellevo.misanthropyquestadditionsomg.client.DependencyLines;
import com.wellevo.misanthropyquestadditionsomg.client.EditHistory;
import com.wellevo.misanthropyquestadditionsomg.client.MapAnimations;
import com.wellevo.misanthropyquestadditionsomg.client.MinimapOverlay;
import com.wellevo.misanthropyquestadditionsomg.client.NavHistory;
import com.wellevo.misanthropyquestadditionsomg.client.PastedImages;
import com.wellevo.misanthropyquestadditionsomg.client.SearchIndex;
import com.wellevo.misanthropyquestadditionsomg.config.Config;
import com.wellevo.misanthropyquestadditionsomg.util.ChapterPanelMixinAccess;
import com.wellevo.misanthropyquestadditionsomg.util.QuestScreenAccess;
import com.mojang.datafixers.util.Pair;

import dev.ftb.mods.ftblibrary.ui.ContextMenuItem;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.input.Key;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.client.gui.quests.ChapterPanel;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestPanel;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;
import dev.ftb.mods.ftbquests.client.gui.quests.ViewQuestPanel;
import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.Movable;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestObjectBase;
import dev.ftb.mods.ftbquests.quest.theme.property.ThemeProperties;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The quest map: close transition, smooth drag and zoom, navigation and edit
 * history, image paste, search hotkey, line menu items and the minimap. Each
 * effect can be disabled in the config, in which case the original behaviour
 * is kept untouched.
 */
@Mixin(value = QuestScreen.class, remap = false)
public abstract class QuestScreenMixin implements QuestScreenAccess {
    @Shadow
    @Final
    ClientQuestFile file;

    @Shadow
    int zoom;

    @Shadow
    MouseButton grabbed;

    @Shadow
    Chapter selectedChapter;

    @Shadow
    double scrollWidth;

    @Shadow
    double scrollHeight;

    @Shadow
    @Final
    public QuestPanel questPanel;

    @Shadow
    @Final
    public ViewQuestPanel viewQuestPanel;

    @Inject(method = "viewQuest", at = @At("HEAD"), cancellable = true)
    private void wellevo$animatedClose(Quest quest, CallbackInfo ci) {
        // While viewCloseFinishing is set the call goes straight to the original, so a close
        // started here can complete through the real viewQuest.
        if (MapAnimations.viewCloseFinishing) return;
        if (!Config.QUEST_CLOSE_ANIMATION || Config.QUEST_CLOSE_STYLE == Config.CloseStyle.NONE) return;

        // Only the close of a quest that is actually being viewed is deferred to the animation; a
        // null call with nothing viewed runs normally, and opening any quest cancels a close in
        // progress.
        if (quest == null && viewQuestPanel.getViewedQuest() != null) {
            MapAnimations.startViewClose();
            ci.cancel();
        } else if (quest != null) {
            MapAnimations.cancelViewClose();
        }
    }

    @Redirect(method = "drawBackground",
        at = @At(value = "INVOKE", target = "Ldev/ftb/mods/ftbquests/client/gui/quests/QuestPanel;setScrollX(D)V"))
    private void wellevo$smoothDragX(QuestPanel panel, double scrollX) {
        // drawBackground calls this in place of setScrollX; with smoothing off or a zoom
        // animating, the original call is made unchanged.
        if (!Config.SMOOTH_DRAG || MapAnimations.isZoomAnimating()) {
            panel.setScrollX(scrollX);
            return;
        }

        // Both axes seed both targets, so whichever setter runs first in a drag starts X and Y
        // from the panel's present scroll.
        if (!MapAnimations.dragActive) {
            // A new drag starts its target from the current scroll position.
            MapAnimations.dragActive = true;
            MapAnimations.dragTargetX = panel.getScrollX();
            MapAnimations.dragTargetY = panel.getScrollY();
        }

        // The panel is not scrolled here; only the target moves by the step the original code
        // asked for. Example: target 100 and panel at 100 with a request of 130 gives 130; next
        // frame, panel still at 100 and a request of 140 gives 170. Math.max keeps the upper
        // argument at 0 when the map is narrower than the panel.
        MapAnimations.dragTargetX = Mth.m_14008_(
            MapAnimations.dragTargetX + (scrollX - panel.getScrollX()),
            0D,
            Math.max(0D, scrollWidth - panel.width)
        );
    }

    @Redirect(method = "drawBackground",
        at = @At(value = "INVOKE", target = "Ldev/ftb/mods/ftbquests/client/gui/quests/QuestPanel;setScrollY(D)V"))
    private void wellevo$smoothDragY(QuestPanel panel, double scrollY) {
        if (!Config.SMOOTH_DRAG || MapAnimations.isZoomAnimating()) {
            panel.setScrollY(scrollY);
            return;
        }

        if (!MapAnimations.dragActive) {
            MapAnimations.dragActive = true;
            MapAnimations.dragTargetX = panel.getScrollX();
            MapAnimations.dragTargetY = panel.getScrollY();
        }

        // Same accumulation as the X axis, against scrollHeight and the panel height.
        MapAnimations.dragTargetY = Mth.m_14008_(
            MapAnimations.dragTargetY + (scrollY - panel.getScrollY()),
            0D,
            Math.max(0D, scrollHeight - panel.height)
        );
    }

    @Inject(method = "<init>", at = @At("TAIL"))
    private void wellevo$onScreenCreated(CallbackInfo ci) {
        // Each new screen starts with fresh animation state, search index, availability and
        // navigation history, and registers pasted images again.
        MapAnimations.onQuestScreenCreated();
        SearchIndex.reset();
        ClientState.refreshAvailability(file);
        NavHistory.clear();
        PastedImages.registerAll();
    }

    // Settles the edit history whenever a chapter is selected.
    @Inject(method = "selectChapter", at = @At("RETURN"))
    private void wellevo$settleHistory(Chapter chapter, CallbackInfo ci) {
        EditHistory.settle();
    }

    @Inject(method = "onClosed", at = @At("HEAD"))
    private void wellevo$onScreenClosed(CallbackInfo ci) {
        // Runs at HEAD, before the original onClosed code.
        MapAnimations.onScreenClosed();
        ClientState.flush();
    }

    // Records each opened quest in the navigation history.
    @Inject(method = "viewQuest", at = @At("TAIL"))
    private void wellevo$recordHistory(Quest quest, CallbackInfo ci) {
        // At TAIL, so a viewQuest cancelled by the close animation records nothing; null quests
        // are never pushed.
        if (Config.ENABLE_HISTORY && quest != null) {
            NavHistory.push(quest.id);
        }
    }

    // Ctrl+Shift+V pastes an image at the snapped cursor position, before the
    // screen handles the key itself.
    @Inject(method = "keyPressed", at = @At("HEAD"), cancellable = true)
    private void wellevo$pasteImage(Key key, CallbackInfoReturnable<Boolean> cir) {
        // Needs both Control and Shift, an editable file and a selected chapter; any other key
        // falls through to the original handler.
        if (!Config.ENABLE_IMAGE_PASTE || !key.is(GLFW.GLFW_KEY_V)
            || !key.modifiers.control() || !key.modifiers.shift()
            || selectedChapter == null || file == null || !file.canEdit()) {
            return;
        }

        Pair<Double, Double> snapped = ((QuestScreenAccessor) this).wellevo$snappedXY();
        PastedImages.paste(selectedChapter, snapped.getFirst(), snapped.getSecond());
        // Setting the return value cancels keyPressed, so the screen never also handles this V
        // press.
        cir.setReturnValue(true);
    }

    // Ctrl+F focuses the chapter panel's search box.
    @Inject(method = "keyPressed", at = @At("HEAD"), cancellable = true)
    private void wellevo$searchHotkey(Key key, CallbackInfoReturnable<Boolean> cir) {
        // onlyControl excludes Ctrl+Shift+F and other combinations; with a null chapter panel the
        // key is left to the original handler.
        if (!Config.ENABLE_SEARCH_BAR || !key.is(GLFW.GLFW_KEY_F) || !key.modifiers.onlyControl()) {
            return;
        }

        ChapterPanel chapterPanel = ((QuestScreenAccessor) this).wellevo$getChapterPanel();
        if (chapterPanel != null) {
            ((ChapterPanelMixinAccess) chapterPanel).wellevo$focusSearch();
            cir.setReturnValue(true);
        }
    }

    // Keyboard history navigation: Backspace or Alt+Left goes back, Alt+Right
    // forward. Runs after the original handler and only for keys it left unhandled.
    @Inject(method = "keyPressed", at = @At("RETURN"), cancellable = true)
    private void wellevo$historyKeys(Key key, CallbackInfoReturnable<Boolean> cir) {
        // A true return value means the screen already used the key, so these keys never override
        // its own bindings.
        if (!Config.ENABLE_HISTORY || cir.getReturnValueZ()) return;

        boolean back;
        // Backspace needs no modifier; with Alt, the left arrow means back and the right arrow
        // forward.
        if (key.backspace()) {
            back = true;
        } else if (key.modifiers.alt() && (key.is(GLFW.GLFW_KEY_LEFT) || key.is(GLFW.GLFW_KEY_RIGHT))) {
            back = key.is(GLFW.GLFW_KEY_LEFT);
        } else {
            return;
        }

        // With no history step available the return value stays false.
        if (wellevo$navigateHistory(back)) {
            cir.setReturnValue(true);
        }
    }

    // Mouse back button steps back through the history; with nothing to step
    // back to, it still closes a viewed quest as usual.
    @Inject(method = "onBack", at = @At("HEAD"), cancellable = true)
    private void wellevo$mouseBack(CallbackInfo ci) {
        if (!Config.ENABLE_HISTORY) return;

        // With no quest viewed the original onBack is cancelled even when no history step was
        // taken.
        if (wellevo$navigateHistory(true) || !((QuestScreen) (Object) this).isViewingQuest()) {
            ci.cancel();
        }
    }

    // Ctrl+Z undoes, Ctrl+Y or Ctrl+Shift+Z redoes, for keys the original
    // handler left unhandled.
    @Inject(method = "keyPressed", at = @At("RETURN"), cancellable = true)
    private void wellevo$undoKeys(Key key, CallbackInfoReturnable<Boolean> cir) {
        // Control is required for every undo and redo key, and only editable files take part.
        if (!Config.ENABLE_EDIT_HISTORY || cir.getReturnValueZ()
            || !key.modifiers.control() || file == null || !file.canEdit()) {
            return;
        }

        // Redo is tested first so Ctrl+Shift+Z is not taken as undo by the plain Z branch.
        if (key.is(GLFW.GLFW_KEY_Y) || (key.is(GLFW.GLFW_KEY_Z) && key.modifiers.shift())) {
            EditHistory.redo();
            cir.setReturnValue(true);
        } else if (key.is(GLFW.GLFW_KEY_Z)) {
            EditHistory.undo();
            cir.setReturnValue(true);
        }
    }

    // Opens the previous or next quest from the history without recording it again.
    @Unique
    private boolean wellevo$navigateHistory(boolean back) {
        long questId = back ? NavHistory.back() : NavHistory.forward();
        // An id of 0, a null file or a quest no longer in the file returns false and opens
        // nothing.
        Quest quest = questId == 0L || file == null ? null : file.getQuest(questId);
        if (quest == null) return false;

        QuestScreen self = (QuestScreen) (Object) this;
        NavHistory.replaying(() -> self.open(quest, false));
        return true;
    }

    // Adds the dependency line options to a quest's context menu; other
    // objects are left untouched.
    @Inject(method = "addObjectMenuItems", at = @At("RETURN"))
    private void wellevo$lineMenuItems(List<ContextMenuItem> contextMenu, Runnable gui, QuestObjectBase object, Movable movable, CallbackInfo ci) {
        // Only quests on an editable file get the items; the pattern binds the object as a Quest
        // for the call.
        if (Config.ENABLE_LINE_CONTROL && object instanceof Quest quest && file != null && file.canEdit()) {
            DependencyLines.addQuestMenuItems(contextMenu, quest);
        }
    }

    @Inject(method = "drawForeground", at = @At("RETURN"))
    private void wellevo$drawMinimap(GuiGraphics graphics, Theme theme, int x, int y, int w, int h, CallbackInfo ci) {
        QuestScreen self = (QuestScreen) (Object) this;
        if (Config.ENABLE_MINIMAP && !self.isViewingQuest()) { // Hidden while a quest is being viewed
            // Drawn at RETURN, after the screen's own foreground, within the same x, y, w, h area.
            MinimapOverlay.render(graphics, self, x, y, w, h);
        }
    }

    @Inject(method = "addZoom", at = @At("HEAD"), cancellable = true)
    private void wellevo$smoothZoom(double wheel, CallbackInfo ci) {
        // With smooth zoom off the original addZoom runs untouched.
        if (!Config.SMOOTH_ZOOM) return;

        // Each wheel unit moves zoom by 4 within the 4 and 28 bounds: zoom 16 with wheel 1 gives
        // 20, and the int cast drops fractions from fractional wheel values.
        int newZoom = (int) Mth.m_14008_(zoom + wheel * 4D, 4D, 28D);
        if (newZoom != zoom) {
            // The start value is taken from MapAnimations before zoom is overwritten, so it is
            // based on the old zoom.
            double from = MapAnimations.animatedZoom(zoom);
            zoom = newZoom;
            grabbed = null;
            MapAnimations.startZoom(from, newZoom);
            questPanel.withPreservedPos(QuestPanel::resetScroll);
        }
        // The original addZoom is cancelled whenever smooth zoom is on, even when the step changes
        // nothing.
        ci.cancel();
    }

    @Inject(method = "getQuestButtonSize", at = @At("HEAD"), cancellable = true)
    private void wellevo$animatedButtonSize(CallbackInfoReturnable<Double> cir) {
        if (MapAnimations.isZoomAnimating()) {
            // Only during a zoom animation; otherwise the original size is computed. Example: an
            // animated zoom of 20 gives a button size of 30.
            cir.setReturnValue(MapAnimations.animatedZoom(zoom) * 3D / 2D);
        }
    }

    @Inject(method = "getQuestButtonSpacing", at = @At("HEAD"), cancellable = true)
    private void wellevo$animatedButtonSpacing(CallbackInfoReturnable<Double> cir) {
        if (MapAnimations.isZoomAnimating()) {
            // The animated zoom times the chapter's QUEST_SPACING over 4: zoom 20 with a spacing
            // of 10 gives 50.
            cir.setReturnValue(MapAnimations.animatedZoom(zoom) * (double) ThemeProperties.QUEST_SPACING.get(selectedChapter) / 4D);
        }
    }

    /**
     * These three getters expose the shadowed fields through QuestScreenAccess.
     */
    @Override
    public double wellevo$scrollWidth() {
        return scrollWidth;
    }

    @Override
    public double wellevo$scrollHeight() {
        return scrollHeight;
    }

    @Override
    public Chapter wellevo$selectedChapter() {
        return selectedChapter;
    }
}
