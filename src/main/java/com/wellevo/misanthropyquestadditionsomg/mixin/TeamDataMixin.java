/*
 * Hooks FTB Quests' TeamData to change three behaviours, each gated by its own Config flag so the
 * original code runs when the flag is off. The save hook reads the shadowed teamId, file and
 * shouldSave fields and calls serializeNBT, then hands the snapshot to AsyncTeamSave. The detect
 * redirect sends markTaskCompleted's inventory scan to DeferredTaskDetection, which queues the
 * player for a later scan. The two remove redirects wrap the Long2LongMap removals inside
 * setStarted and setCompleted.
 */
package com.wellevo.misanthropyquestadditionsomg.mixin;

import com.wellevo.misanthropyquestadditionsomg.config.Config;
import com.wellevo.misanthropyquestadditionsomg.perf.AsyncTeamSave;
import com.wellevo.misanthropyquestadditionsomg.perf.DeferredTaskDetection;

import dev.ftb.mods.ftblibrary.snbt.SNBTCompoundTag;
import dev.ftb.mods.ftbquests.quest.BaseQuestFile;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.util.FTBQuestsInventoryListener;

import it.unimi.dsi.fastutil.longs.Long2LongMap;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = TeamData.class, remap = false)
public abstract class TeamDataMixin {
    @Shadow
    @Final
    private UUID teamId;
    @Shadow
    @Final
    private BaseQuestFile file;
    @Shadow
    private boolean shouldSave;

    @Shadow
    public abstract SNBTCompoundTag serializeNBT();

    /**
     * Replaces the synchronous team progress file write in saveIfChanged()
     * (data/<teamId>.snbt) with an asynchronous one when enabled.
     */
    @Inject(method = "saveIfChanged", at = @At("HEAD"), cancellable = true)
    private void wellevo$asyncSave(CallbackInfo ci) {
        if (!Config.ASYNC_PROGRESS_SAVE) {
            return;
        }
        // Only a server-side TeamData writes.
        if (this.shouldSave && this.file instanceof ServerQuestFile serverFile) {
            // The file sits in the server's FTBQUESTS_DATA folder and is named by the team UUID,
            // so each team has one file that each save overwrites.
            Path path = serverFile.server
                    .m_129843_(ServerQuestFile.FTBQUESTS_DATA)
                    .resolve(this.teamId + ".snbt");
            // Serialize the tag on the server thread, write it off-thread.
            AsyncTeamSave.enqueue(path, this.serializeNBT());
            // The original body is cancelled and never clears this flag, so the hook must clear
            // it. Without that, every later call would enqueue the same state again.
            this.shouldSave = false;
        }
        // Cancels even when nothing was enqueued, so with the flag on a client-side or unchanged
        // TeamData does nothing here.
        ci.cancel();
    }

    /**
     * When enabled, the inventory detection scan triggered by markTaskCompleted()
     * is deferred to the end of the server tick instead of running immediately.
     */
    @Redirect(method = "markTaskCompleted",
            at = @At(value = "INVOKE",
                    target = "Ldev/ftb/mods/ftbquests/util/FTBQuestsInventoryListener;detect(Lnet/minecraft/server/level/ServerPlayer;Lnet/minecraft/world/item/ItemStack;J)V"))
    private void wellevo$deferDetect(ServerPlayer player, ItemStack craftedItem, long sourceTask) {
        if (Config.DEFER_TASK_DETECTION) {
            // The deferred scan drops craftedItem and sourceTask. DeferredTaskDetection later
            // calls detect with an empty stack and 0.
            DeferredTaskDetection.schedule(player);
        } else {
            FTBQuestsInventoryListener.detect(player, craftedItem, sourceTask);
        }
    }

    /**
     * When enabled, setStarted/setCompleted only call remove() for keys that
     * are present; an absent key returns -1 without calling remove().
     */
    @Redirect(method = "setStarted",
            at = @At(value = "INVOKE",
                    target = "Lit/unimi/dsi/fastutil/longs/Long2LongMap;remove(J)J"))
    private long wellevo$fixStartedRemove(Long2LongMap map, long key) {
        if (!Config.FIX_PROGRESS_RESET_SPAM) {
            return map.remove(key);
        }
        // Absent keys yield -1 without calling remove at all. Present keys return the removed
        // value.
        return map.containsKey(key) ? map.remove(key) : -1L;
    }

    @Redirect(method = "setCompleted",
            at = @At(value = "INVOKE",
                    target = "Lit/unimi/dsi/fastutil/longs/Long2LongMap;remove(J)J"))
    private long wellevo$fixCompletedRemove(Long2LongMap map, long key) {
        if (!Config.FIX_PROGRESS_RESET_SPAM) {
            return map.remove(key);
        }
        // Same rule as setStarted, applied to the remove call in setCompleted.
        return map.containsKey(key) ? map.remove(key) : -1L;
    }
}
