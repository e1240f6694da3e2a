package com.wellevo.misanthropyquestadditionsomg.util;

import net.minecraft.resources.ResourceLocation;

public interface QuestAccess {
    /**
     * Flags for the dependency line from a prerequisite: hidden, or revealed on hover.
     * No bits set shows the line normally.
     */
    int LINE_HIDDEN = 1;
    /**
     * These are bit flags and can be combined; 3 means hidden and reveal on hover.
     */
    int LINE_REVEAL_ON_HOVER = 2;

    /**
     * The "no image" sentinel, used when no pasted image is assigned.
     */
    ResourceLocation NO_IMAGE = new ResourceLocation("ftblibrary", "none");

    /**
     * Returns a combination of the flag bits above for the line coming from that prerequisite.
     */
    int wellevo$lineFlags(long parentPrereqId);

    void wellevo$setLineFlags(long parentPrereqId, int flags);

    /** The pasted page backdrop image. */
    ResourceLocation wellevo$background();

    /** The pasted details-panel backdrop image. */
    ResourceLocation wellevo$detailsBackground();
}
