package com.wellevo.misanthropyquestadditionsomg.util;

import dev.ftb.mods.ftbquests.quest.Chapter;

/**
 * Lets other code query chapter nesting, visibility and search state on the chapter panel through
 * this interface.
 */
public interface ChapterPanelMixinAccess {
    boolean wellevo$hasChildChapters(Chapter chapter);
    boolean wellevo$isLastVisibleChild(Chapter chapter);
    int wellevo$getNestingDepth(Chapter chapter);
    boolean wellevo$shouldShowChapter(Chapter chapter);
    String wellevo$getSearchQuery();
    /** Focuses the search field. */
    void wellevo$focusSearch();
    /** Steps to the next/previous search match. */
    boolean wellevo$cycleSearch(boolean forward);
    /** Expands (or collapses) every parent chapter in the chapter panel. */
    void wellevo$setAllExpanded(boolean expanded);
}
