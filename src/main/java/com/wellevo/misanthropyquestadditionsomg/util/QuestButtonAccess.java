package com.wellevo.misanthropyquestadditionsomg.util;

import dev.ftb.mods.ftbquests.quest.Quest;

/**
 * Bridges a quest button back to the quest it displays.
 */
public interface QuestButtonAccess {
    /** The quest this button displays. */
    Quest wellevo$quest();
}
