package com.wellevo.misanthropyquestadditionsomg.mixin;

import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.misc.KeyReferenceScreen;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Sizes FTB's key-reference popup to its content, measuring keys and descriptions as separate
 * columns and capping the result to a share of the screen. The title is emptied.
 */
@Mixin(value = KeyReferenceScreen.class, remap = false)
public abstract class KeyReferenceScreenMixin extends BaseScreen {
    /** Extra width and height added around the measured content. */
    private static final int wellevo$CHROME_W = 44;
    private static final int wellevo$CHROME_H = 10;

    @Shadow @Final private String[] translationKeys;

    /**
     * Cancels FTB's onInit and returns true, so none of the original init runs. Anything that
     * method sets up must happen here instead.
     */
    @Inject(method = "onInit", at = @At("HEAD"), cancellable = true)
    private void wellevo$fitToContent(CallbackInfoReturnable<Boolean> cir) {
        Theme t = getTheme();
        int keyW = 0, descW = 0, contentH = 0;
        for(String key : translationKeys) {
            for(String line : I18n.m_118938_(key).split("\n")) {
                // Each line is split at the first ';' into key and description.
                int semi = line.indexOf(';');
                // A line without ';' counts its full width in both columns and gets 2px more
                // spacing than a split line (font height + 3 instead of + 1).
                if(semi < 0) {
                    keyW = Math.max(keyW, t.getStringWidth(line));
                    descW = Math.max(descW, t.getStringWidth(line));
                    contentH += t.getFontHeight() + 3;
                } else {
                    keyW = Math.max(keyW, t.getStringWidth(line.substring(0, semi)));
                    descW = Math.max(descW, t.getStringWidth(line.substring(semi + 1)));
                    contentH += t.getFontHeight() + 1;
                }
            }
        }
        // Example: keyW 80 and descW 150 give 274. On a 400-wide screen the cap is 360, so the
        // width is 274; on a 200-wide screen it is 180.
        int width = Math.min(keyW + descW + wellevo$CHROME_W, (int)(getScreen().m_85445_() * 0.9F));
        int height = Math.min(contentH + wellevo$CHROME_H, (int)(getScreen().m_85446_() * 0.85F));
        // The 120x40 floor applies after the cap, so on very small screens the popup can exceed
        // 90% and 85% of the screen.
        setSize(Math.max(120, width), Math.max(40, height));
        cir.setReturnValue(true);
    }

    @Inject(method = "getTitle", at = @At("HEAD"), cancellable = true)
    private void wellevo$noTitle(CallbackInfoReturnable<Component> cir) {
        cir.setReturnValue(Component.m_237119_());
    }
}
