package com.wellevo.misanthropyquestadditionsomg.mixin;

import com.wellevo.misanthropyquestadditionsomg.client.DescriptionComponents;

import dev.ftb.mods.ftblibrary.icon.Icons;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.SimpleButton;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftblibrary.ui.WidgetType;
import dev.ftb.mods.ftbquests.client.gui.MultilineTextEditorScreen;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds a component insertion button to the multiline text editor's toolbar. The button opens the
 * shared insertion menu for this editor.
 */
@Mixin(targets = "dev.ftb.mods.ftbquests.client.gui.MultilineTextEditorScreen$ToolbarPanel", remap = false)
public abstract class MultilineTextEditorToolbarMixin extends Panel {
    /** Width of the band on the right edge that the button column stays out of. */
    @Unique
    private static final int wellevo$RIGHT_GUARD = 40;
    @Unique
    private SimpleButton wellevo$componentButton;

    /**
     * Set when the button opens the component menu; while the menu is still open the button
     * renders as hovered.
     */
    @Unique
    private boolean wellevo$menuOpen;

    /**
     * Exists only so the class compiles against Panel's constructor.
     */
    private MultilineTextEditorToolbarMixin(Panel parent) {
        super(parent);
    }

    @Inject(method = "addWidgets", at = @At("TAIL"))
    private void wellevo$addComponentButton(CallbackInfo ci) {
        // Outside the editor screen no button is made. The field stays null, and
        // alignComponentButton then returns early.
        if (!(getGui() instanceof MultilineTextEditorScreen editor)) return;

        wellevo$componentButton = new SimpleButton(this,
                List.of(Component.m_237115_("misanthropyquestadditionsomg.component.insert"),
                        Component.m_237115_("misanthropyquestadditionsomg.component.insert.desc")
                                .m_130940_(ChatFormatting.GRAY)),
                Icons.ADD, (widget, button) -> {
                    wellevo$menuOpen = true;
                    DescriptionComponents.openMenu(editor);
                }) {
            @Override
            public WidgetType getWidgetType() {
                // The flag is cleared the first time the button renders after the context menu has
                // closed, not when the menu closes.
                if (MultilineTextEditorToolbarMixin.this.wellevo$menuOpen) {
                    if (editor.getContextMenu().isPresent()) {
                        return WidgetType.MOUSE_OVER;
                    }
                    MultilineTextEditorToolbarMixin.this.wellevo$menuOpen = false; // menu closed — render normally again
                }
                return super.getWidgetType();
            }
        };
        add(wellevo$componentButton);
    }

    // Place the button at the rightmost widget slot left of the guard band, shifting the widgets
    // from that slot onward 16px to the right.
    @Inject(method = "alignWidgets", at = @At("TAIL"))
    private void wellevo$alignComponentButton(CallbackInfo ci) {
        if (wellevo$componentButton == null) return;
        int bandLeft = width - wellevo$RIGHT_GUARD;
        // Starts at 1, so with no widget left of the guard band the button goes to x=1.
        int column = 1;
        for (Widget w : getWidgets()) {
            if (w != wellevo$componentButton && w.posX < bandLeft) column = Math.max(column, w.posX);
        }
        for (Widget w : getWidgets()) {
            // Example: widgets at x=1, 17 and 33 with bandLeft 160 give column 33. The widget at
            // 33 moves to 49, and the button takes 33.
            if (w != wellevo$componentButton && w.posX >= column && w.posX < bandLeft) w.setX(w.posX + 16);
        }
        // The clamp keeps the 16px button from reaching into the guard band.
        wellevo$componentButton.setPosAndSize(Math.min(column, bandLeft - 16), 1, 16, 16);
    }
}
