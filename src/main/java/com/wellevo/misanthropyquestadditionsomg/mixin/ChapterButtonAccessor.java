/*
 * Mixin accessor that lets other code read the chapter field of an FTB Quests chapter-panel button
 * through a generated getter.
 */
package com.wellevo.misanthropyquestadditionsomg.mixin;

import dev.ftb.mods.ftbquests.client.gui.quests.ChapterPanel;
import dev.ftb.mods.ftbquests.quest.Chapter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the chapter a {@link ChapterPanel.ChapterButton} belongs to.
 */
@Mixin(value = ChapterPanel.ChapterButton.class, remap = false)
public interface ChapterButtonAccessor {
    /**
     * With remap set to false the name is used as written, so it must match the target class's
     * field exactly.
     */
    @Accessor("chapter")
    Chapter wellevo$getChapter();
}
