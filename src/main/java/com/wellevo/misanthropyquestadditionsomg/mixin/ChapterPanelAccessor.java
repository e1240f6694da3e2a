/*
 * Exposes ChapterPanel's questScreen field through a generated getter, so code that casts a
 * ChapterPanel to this interface can reach its QuestScreen.
 */
package com.wellevo.misanthropyquestadditionsomg.mixin;

import dev.ftb.mods.ftbquests.client.gui.quests.ChapterPanel;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = ChapterPanel.class, remap = false)
public interface ChapterPanelAccessor
{
	@Accessor("questScreen")
	QuestScreen wellevo$getQuestScreen();
}
