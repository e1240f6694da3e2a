package com.wellevo.misanthropyquestadditionsomg.util;

import dev.ftb.mods.ftbquests.quest.Chapter;

import org.jetbrains.annotations.Nullable;

/**
 * Exposes the quest screen's canvas size and selected chapter through this interface.
 */
public interface QuestScreenAccess {
    /** Canvas scroll width. */
    double wellevo$scrollWidth();

    /** Canvas scroll height. */
    double wellevo$scrollHeight();

    /** The currently selected chapter, or null. */
    @Nullable Chapter wellevo$selectedChapter();
}
