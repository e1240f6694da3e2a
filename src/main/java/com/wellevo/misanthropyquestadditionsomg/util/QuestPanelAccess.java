package com.wellevo.misanthropyquestadditionsomg.util;

import com.wellevo.misanthropyquestadditionsomg.client.DependencyLines;

import dev.ftb.mods.ftbquests.quest.ChapterImage;

import org.jetbrains.annotations.Nullable;

/**
 * Bridges a quest panel to the dependency line routing it computed.
 */
public interface QuestPanelAccess {
    /** The routed path for {@code node}, or null if there is none. */
    @Nullable
    DependencyLines.Routed wellevo$route(ChapterImage node);
}
