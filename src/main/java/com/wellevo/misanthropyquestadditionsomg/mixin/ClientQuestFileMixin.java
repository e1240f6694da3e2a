/*
 * Calls EditHistory.forget at the end of every ClientQuestFile.syncFromServer. Because the hook
 * sits at RETURN, the call runs only after a sync has finished normally, not when the sync throws.
 */
package com.wellevo.misanthropyquestadditionsomg.mixin;

import com.wellevo.misanthropyquestadditionsomg.client.EditHistory;

import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.quest.BaseQuestFile;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ClientQuestFile.class, remap = false)
public abstract class ClientQuestFileMixin
{
	@Inject(method = "syncFromServer", at = @At("RETURN"))
	private static void wellevo$forgetHistory(BaseQuestFile file, CallbackInfo ci)
	{
		EditHistory.forget();
	}
}
