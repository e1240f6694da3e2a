/*
 * Mixin accessor that lets other code read MultilineTextEditorScreen's private textBox field.
 */
package com.wellevo.misanthropyquestadditionsomg.mixin;

import dev.ftb.mods.ftblibrary.ui.MultilineTextBox;
import dev.ftb.mods.ftbquests.client.gui.MultilineTextEditorScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the multiline text editor's text box.
 */
@Mixin(value = MultilineTextEditorScreen.class, remap = false)
public interface MultilineTextEditorAccessor {
    /**
     * Mixin generates this getter; callers cast the screen to this interface.
     */
    @Accessor("textBox")
    MultilineTextBox wellevo$getTextBox();
}
