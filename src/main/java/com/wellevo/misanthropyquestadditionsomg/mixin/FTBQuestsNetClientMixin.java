/*
 * Hooks four static client network methods of FTB Quests so that EditHistory.settle runs as each
 * one returns. Each handler's parameters mirror its target's signature followed by CallbackInfo,
 * which Mixin needs in order to match the injection; the values are never read. If a target throws
 * before returning, the RETURN hook is not reached and settle is not called for that request.
 */
package com.wellevo.misanthropyquestadditionsomg.mixin;

import com.wellevo.misanthropyquestadditionsomg.client.EditHistory;

import dev.ftb.mods.ftbquests.client.FTBQuestsNetClient;
import dev.ftb.mods.ftbquests.quest.QuestObjectType;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Settles the edit history after each client edit, delete, create and move request has been sent.
 */
@Mixin(value = FTBQuestsNetClient.class, remap = false)
public abstract class FTBQuestsNetClientMixin {
    /**
     * RETURN injects before every return instruction of the target, so settle only sees state
     * after editObject has finished its own work.
     */
    @Inject(method = "editObject", at = @At("RETURN"))
    private static void wellevo$settleAfterEdit(long id, CompoundTag nbt, CallbackInfo ci) {
        EditHistory.settle();
    }

    @Inject(method = "deleteObject", at = @At("RETURN"))
    private static void wellevo$settleAfterDelete(long id, CallbackInfo ci) {
        EditHistory.settle();
    }

    /**
     * The long parameter list exists only to match createObject's signature; none of the arguments
     * are used.
     */
    @Inject(method = "createObject", at = @At("RETURN"))
    private static void wellevo$settleAfterCreate(long id, long parent, QuestObjectType type,
                                                      CompoundTag nbt, CompoundTag extra, UUID player,
                                                      CallbackInfo ci) {
        EditHistory.settle();
    }

    @Inject(method = "moveQuest", at = @At("RETURN"))
    private static void wellevo$settleAfterMove(long id, long chapterId, double x, double y,
                                                    CallbackInfo ci) {
        EditHistory.settle();
    }
}
