package com.wellevo.misanthropyquestadditionsomg.mixin;

import com.wellevo.misanthropyquestadditionsomg.client.DependencyLines;

import dev.ftb.mods.ftbquests.quest.ChapterImage;

import net.minecraft.client.gui.GuiGraphics;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Draws a guide point that is being moved as a ghost handle (via
 * {@link DependencyLines#drawGhost}) instead of the default moved-image rendering.
 */
@Mixin(value = ChapterImage.class, remap = false)
public abstract class ChapterImageMixin {

    @Inject(method = "drawMoved", at = @At("HEAD"), cancellable = true)
    private void wellevo$drawMovedGuidePoint(GuiGraphics graphics, CallbackInfo ci) {
        // Cast through Object because the mixin class is not a ChapterImage at compile time. Other
        // images keep the default moved rendering.
        if (DependencyLines.isGuidePoint((ChapterImage) (Object) this)) {
            ci.cancel();
            DependencyLines.drawGhost(graphics);
        }
    }
}
