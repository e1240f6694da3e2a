package com.wellevo.misanthropyquestadditionsomg.mixin;

import com.wellevo.misanthropyquestadditionsomg.client.MapAnimations;
import com.wellevo.misanthropyquestadditionsomg.client.MinimapOverlay;
import com.wellevo.misanthropyquestadditionsomg.client.NavHistory;
import com.wellevo.misanthropyquestadditionsomg.config.Config;

import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftblibrary.ui.ModalPanel;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;
import dev.ftb.mods.ftbquests.client.gui.quests.ViewQuestPanel;
import dev.ftb.mods.ftbquests.quest.Quest;

import java.util.Deque;

import net.minecraft.client.gui.GuiGraphics;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixins on the modal-panel machinery shared by every FTB Library screen.
 *
 * <ul>
 *   <li>{@code drawBackground}: clears the view fade animation state on any
 *       FTB Library screen.</li>
 *   <li>{@code popModalPanel}: animated close. Popping an open quest view is
 *       rerouted into the close animation; {@code viewCloseFinishing}
 *       lets the real pop through.</li>
 *   <li>{@code mousePressed}: on a quest screen, the mouse forward button
 *       replays the history forward stack, and a press on the minimap
 *       overlay is consumed.</li>
 * </ul>
 */
@Mixin(value = BaseScreen.class, remap = false)
public abstract class BaseScreenMixin {
    /**
     * The first element is the panel checked before a pop.
     */
    @Shadow
    @Final
    private Deque<ModalPanel> modalPanels;

    /**
     * This runs on every background draw of every FTB Library screen, not only quest screens.
     */
    @Inject(method = "drawBackground", at = @At("HEAD"))
    private void wellevo$clearStaleViewFade(GuiGraphics graphics, Theme theme, int x, int y, int w, int h, CallbackInfo ci) {
        MapAnimations.clearViewFade();
    }

    @Inject(method = "popModalPanel", at = @At("HEAD"), cancellable = true)
    private void wellevo$animatedViewClose(CallbackInfoReturnable<ModalPanel> cir) {
        // The empty branch is deliberate: nothing is cancelled, so the original pop runs.
        if (MapAnimations.viewCloseFinishing || !Config.QUEST_CLOSE_ANIMATION || Config.QUEST_CLOSE_STYLE == Config.CloseStyle.NONE) {
            // The close animation is finishing and lets the pop through, or the
            // option is off or its style is NONE and closes are instant.
        } else if (this.modalPanels.peekFirst() instanceof ViewQuestPanel view && view.getViewedQuest() != null) {
            // Only a view panel showing a quest is animated. Any other top panel pops immediately.
            MapAnimations.startViewClose();
            // Cancelling leaves the panel on the stack and gives the caller null instead of the
            // popped panel.
            cir.setReturnValue(null);
        }
    }

    @Inject(method = "mousePressed", at = @At("HEAD"), cancellable = true)
    private void wellevo$questScreenClick(MouseButton button, CallbackInfoReturnable<Boolean> cir) {
        if ((Object) this instanceof QuestScreen questScreen) {
            // While history is enabled, the forward button never reaches the minimap branch. With
            // no usable entry, the press falls through to the normal handler.
            if (Config.ENABLE_HISTORY && button == MouseButton.NEXT) {
                long forward = NavHistory.forward();
                ClientQuestFile localFile = ((QuestScreenAccessor) questScreen).wellevo$getFile();
                // A value of 0 means there is no forward entry. A quest id missing from the file
                // also gives null, and the click is not consumed.
                Quest next = forward != 0L && localFile != null ? localFile.getQuest(forward) : null;
                if (next != null) {
                    NavHistory.replaying(() -> questScreen.open(next, false));
                    cir.setReturnValue(true);
                }
            } else if (Config.ENABLE_MINIMAP && !questScreen.anyModalPanelOpen()
                && MinimapOverlay.mousePressed(
                    questScreen, questScreen.getX(), questScreen.getY(), questScreen.width, questScreen.height,
                    questScreen.getMouseX(), questScreen.getMouseY())) {
                cir.setReturnValue(true);
            }
        }
    }
}
