package com.wellevo.misanthropyquestadditionsomg.client;

import com.wellevo.misanthropyquestadditionsomg.config.Config;
import com.wellevo.misanthropyquestadditionsomg.util.QuestAccess;

import dev.ftb.mods.ftblibrary.icon.Icon;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Draws quest/chapter background textures for client code. Handles the master
 * switch and caches one {@link Icon} per texture, so callers can paint every
 * frame without allocating.
 */
public final class BackgroundImages {

    /**
     * A plain HashMap with no eviction: one Icon per distinct texture is kept for the game's
     * lifetime. Calls must stay on a single thread.
     */
    private static final Map<ResourceLocation, Icon> CACHE = new HashMap<>();

    private BackgroundImages() {}

    /** Draws nothing when background images are disabled, the texture is absent or {@link QuestAccess#NO_IMAGE}, or the box is empty. */
    public static void draw(GuiGraphics graphics, @Nullable ResourceLocation texture, int x, int y, int w, int h) {
        if (!Config.ENABLE_BACKGROUND_IMAGES || texture == null
                || QuestAccess.NO_IMAGE.equals(texture) || w <= 0 || h <= 0) {
            return;
        }

        // The Icon is built only on the first draw of a texture; later frames reuse it.
        CACHE.computeIfAbsent(texture, Icon::getIcon).draw(graphics, x, y, w, h);
    }
}
