/*
 * Re-applies the quest-map fade alpha after FTB Library sets its own shader colour. setupDrawing
 * gets the override at its end, and drawTexturedRect gets it right after its internal
 * setShaderColor call. Both hooks read MapAnimations' static viewFadeActive flag and
 * viewFadeAlpha.
 */
package com.wellevo.misanthropyquestadditionsomg.mixin;

import com.wellevo.misanthropyquestadditionsomg.client.MapAnimations;
import com.mojang.blaze3d.systems.RenderSystem;

import dev.ftb.mods.ftblibrary.ui.GuiHelper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Keeps the quest-map view fade applied: wherever FTB sets the shader colour, the fade alpha is
 * written back while the fade is active.
 */
@Mixin(value = GuiHelper.class, remap = false)
public abstract class GuiHelperMixin {
    @Inject(method = "setupDrawing", at = @At("TAIL"))
    private static void wellevo$keepViewFade(CallbackInfo ci) {
        if (MapAnimations.viewFadeActive) RenderSystem.setShaderColor(1F, 1F, 1F, MapAnimations.viewFadeAlpha);
    }

    /**
     * Targets only this overload; the AFTER shift places the hook just past setShaderColor, so any
     * Color4I tint set there is replaced by white with the fade alpha.
     */
    @Inject(method = "drawTexturedRect(Lnet/minecraft/client/gui/GuiGraphics;IIIILdev/ftb/mods/ftblibrary/icon/Color4I;FFFF)V",
            at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/systems/RenderSystem;setShaderColor(FFFF)V", shift = At.Shift.AFTER))
    private static void wellevo$keepViewFadeTextured(CallbackInfo ci) {
        if (MapAnimations.viewFadeActive) RenderSystem.setShaderColor(1F, 1F, 1F, MapAnimations.viewFadeAlpha);
    }
}
