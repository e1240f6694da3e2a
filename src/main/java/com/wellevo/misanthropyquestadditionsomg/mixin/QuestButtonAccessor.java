/*
 * Mixin accessor reading QuestButton's private quest field.
 */
package com.wellevo.misanthropyquestadditionsomg.mixin;

import dev.ftb.mods.ftbquests.client.gui.quests.QuestButton;
import dev.ftb.mods.ftbquests.quest.Quest;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the button's quest. */
@Mixin(value = QuestButton.class, remap = false)
public interface QuestButtonAccessor {
    /**
     * Cast a QuestButton to this interface to obtain its quest.
     */
    @Accessor("quest")
    Quest wellevo$getQuest();
}
