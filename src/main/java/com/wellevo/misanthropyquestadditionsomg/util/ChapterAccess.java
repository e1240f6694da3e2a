package com.wellevo.misanthropyquestadditionsomg.util;

import dev.ftb.mods.ftbquests.quest.Chapter;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Contract for chapter fields and behavior added by this mod's mixins onto {@code Chapter}.
 */
public interface ChapterAccess {
    // Parent chapter, forming the chapter hierarchy.
    long wellevo$getParentChapterId();
    void wellevo$setParentChapterId(long id);

    boolean wellevo$areChildrenExpanded();
    void wellevo$setChildrenExpanded(boolean expanded);

    /**
     * Null when the chapter has no parent.
     */
    @Nullable Chapter wellevo$getParentChapter();
    int wellevo$getDepth();
    /**
     * Accepts a null parent, per its annotation.
     */
    boolean wellevo$wouldCycle(@Nullable Chapter parent);

    // 'Chapter Complete' texts, raw (unparsed/untranslated).
    String wellevo$getCompletedTitle();
    String wellevo$getCompletedSubtitle();
    /**
     * The completed and locked texts are raw strings, so any parsing or translation is up to the
     * caller.
     */
    ItemStack wellevo$getCompletedIcon();

    // The 'Locked Title' text shown for a locked chapter.
    String wellevo$getLockedTitle();

    // Runtime chapter-panel title override, null otherwise.
    @Nullable Component wellevo$getDisplayTitleOverride();

    // The image to render behind the quest canvas.
    ResourceLocation wellevo$getCanvasBackground();

    // The image to render behind the chapter list row.
    ResourceLocation wellevo$getSidebarBackground();
}
