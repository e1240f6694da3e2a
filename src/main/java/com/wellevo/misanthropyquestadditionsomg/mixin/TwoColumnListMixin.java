package com.wellevo.misanthropyquestadditionsomg.mixin;

import dev.ftb.mods.ftblibrary.ui.Theme;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.apache.commons.lang3.tuple.Pair;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces the draw body of {@code KeyReferenceScreen$TwoColumnList} (targeted by its binary name):
 * keys are right-aligned in the left column, descriptions start after a fixed gap.
 */
@Mixin(targets = "dev.ftb.mods.ftblibrary.ui.misc.KeyReferenceScreen$TwoColumnList", remap = false)
public abstract class TwoColumnListMixin {
    // Gap in pixels between the key column and the description column.
    private static final int wellevo$COLUMN_GAP = 10;

    @Shadow
    @Final
    private int widestL;

    @Shadow
    @Final
    private List<Pair<Component, FormattedCharSequence>> reflowed;

    @Inject(method = "draw", at = @At("HEAD"), cancellable = true)
    private void wellevo$drawAligned(GuiGraphics graphics, Theme theme, int x, int y, int w, int h, CallbackInfo ci) {
        // Example: x=10 and widestL=50 put descX at 70.
        int descX = x + widestL + wellevo$COLUMN_GAP;
        int lineY = y;
        for (Pair<Component, FormattedCharSequence> row : reflowed) {
            if (row.getRight() == null) {
                // Rows without a right side draw their left text in the description column.
                theme.drawString(graphics, row.getLeft(), descX, lineY);
                // Rows with no right side advance by font height plus 3; paired rows below advance
                // by only plus 1.
                lineY += theme.getFontHeight() + 3;
            } else {
                Component key = row.getLeft();
                // Right-align the key in the widest-key column, then the description after a fixed gap.
                int keyX = x + widestL - theme.getStringWidth(key) - 2;
                theme.drawString(graphics, key, keyX, lineY);
                theme.drawString(graphics, row.getRight(), descX, lineY);
                lineY += theme.getFontHeight() + 1;
            }
        }
        // Cancelled so the original draw does not paint the rows a second time.
        ci.cancel();
    }
}
