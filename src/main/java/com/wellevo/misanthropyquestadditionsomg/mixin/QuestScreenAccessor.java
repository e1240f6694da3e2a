/*
 * Gives other code read access to private QuestScreen fields and a way to call its getSnappedXY
 * method, reached by casting a QuestScreen to this interface; Mixin generates the method bodies.
 */
package com.wellevo.misanthropyquestadditionsomg.mixin;

import com.mojang.datafixers.util.Pair;

import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.client.gui.quests.ChapterPanel;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;
import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.Movable;

import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(value = QuestScreen.class, remap = false)
public interface QuestScreenAccessor {
    @Accessor("selectedChapter")
    Chapter wellevo$getSelectedChapter();

    @Accessor("file")
    ClientQuestFile wellevo$getFile();

    @Accessor("chapterPanel")
    ChapterPanel wellevo$getChapterPanel();

    @Accessor("scrollWidth")
    double wellevo$getScrollWidth();

    @Accessor("scrollHeight")
    double wellevo$getScrollHeight();

    @Accessor("grabbed")
    MouseButton wellevo$getGrabbed();

    @Accessor("selectedObjects")
    List<Movable> wellevo$getSelectedObjects();

    @Accessor("movingObjects")
    boolean wellevo$isMovingObjects();

    /**
     * Returns the snapped position as a pair of x then y, as the image paste hotkey in
     * QuestScreenMixin reads it.
     */
    @Invoker("getSnappedXY")
    Pair<Double, Double> wellevo$snappedXY();
}
