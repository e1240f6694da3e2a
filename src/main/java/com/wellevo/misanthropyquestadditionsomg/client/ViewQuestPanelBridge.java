package com.wellevo.misanthropyquestadditionsomg.client;

import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;
import dev.ftb.mods.ftbquests.quest.Quest;

import org.jetbrains.annotations.Nullable;

/**
 * Accessor interface for the quest view panel, exposing its quest, its screen and
 * description-line editing.
 */
public interface ViewQuestPanelBridge {
    /**
     * Returns the quest whose details the panel shows, alongside the quest screen that hosts the
     * panel.
     */
    Quest linggango$getQuest();

    QuestScreen linggango$getQuestScreen();

    /** Edits the description line shown by {@code line} at {@code index}. */
    void linggango$editDescLine(Widget line, int index, boolean context, @Nullable Object type);
}
