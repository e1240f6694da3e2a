/*
 * Takes over the drawing, tooltip and right-click menu of chapter image buttons whose image is a
 * dependency-line guide point, and leaves other images to the default code. Each hook first checks
 * DependencyLines.isGuidePoint. The draw and tooltip hooks cancel the original method, while the
 * menu hook swaps the item list passed to openContextMenu. The route looked up through the quest
 * panel tells the handle whether it is connected and feeds the tooltip.
 */
package com.wellevo.misanthropyquestadditionsomg.mixin;

import com.wellevo.misanthropyquestadditionsomg.client.DependencyLines;
import com.wellevo.misanthropyquestadditionsomg.util.QuestPanelAccess;

import dev.ftb.mods.ftblibrary.ui.ContextMenuItem;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftblibrary.util.TooltipList;
import dev.ftb.mods.ftbquests.client.gui.quests.ChapterImageButton;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;
import dev.ftb.mods.ftbquests.quest.ChapterImage;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Gives chapter images that act as dependency-line guide points (see {@link DependencyLines})
 * their own handle rendering, tooltip and context menu.
 */
@Mixin(value = ChapterImageButton.class, remap = false)
public abstract class ChapterImageButtonMixin {

    @Shadow @Final
    private QuestScreen questScreen;

    @Shadow @Final
    private ChapterImage chapterImage;

    /**
     * Asks the quest panel for the routed line that uses this image. A null result means no route,
     * which drawHandle receives as false.
     */
    @Unique
    private DependencyLines.Routed wellevo$route() {
        return ((QuestPanelAccess) questScreen.questPanel).wellevo$route(chapterImage);
    }

    @Inject(method = "draw", at = @At("HEAD"), cancellable = true)
    private void wellevo$drawGuidePoint(GuiGraphics graphics, Theme theme, int x, int y, int w, int h, CallbackInfo ci) {
        if (!DependencyLines.isGuidePoint(chapterImage)) {
            return;
        }
        ci.cancel();

        QuestScreenAccessor screen = (QuestScreenAccessor) questScreen;
        // The selection highlight is suppressed while objects are being moved, so a dragged guide
        // point draws unselected.
        boolean selected = !screen.wellevo$isMovingObjects() && screen.wellevo$getSelectedObjects().contains(chapterImage);
        // The cast goes through Object because this mixin class does not extend Widget at compile
        // time, though at runtime it is the ChapterImageButton.
        DependencyLines.drawHandle(graphics, x, y, w, h, wellevo$route() != null, ((Widget) (Object) this).isMouseOver(), selected);
    }

    @Inject(method = "addMouseOverText", at = @At("HEAD"), cancellable = true)
    private void wellevo$guidePointTooltip(TooltipList list, CallbackInfo ci) {
        if (DependencyLines.isGuidePoint(chapterImage)) {
            ci.cancel();
            DependencyLines.addTooltip(list, wellevo$route());
        }
    }

    /**
     * Replaces the default context menu of a guide point with the guide point's own menu items.
     */
    @ModifyArg(method = "onClicked", at = @At(value = "INVOKE", target = "Ldev/ftb/mods/ftblibrary/ui/BaseScreen;openContextMenu(Ljava/util/List;)Ldev/ftb/mods/ftblibrary/ui/ContextMenu;"))
    private List<ContextMenuItem> wellevo$guidePointMenu(List<ContextMenuItem> items) {
        // Only the list argument is replaced and openContextMenu is still called, so non-guide
        // images keep their original items.
        return DependencyLines.isGuidePoint(chapterImage) ? DependencyLines.guidePointMenuItems(questScreen, chapterImage) : items;
    }
}
