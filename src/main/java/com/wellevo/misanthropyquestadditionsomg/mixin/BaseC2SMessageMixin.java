package com.wellevo.misanthropyquestadditionsomg.mixin;

import com.wellevo.misanthropyquestadditionsomg.client.EditHistory;

import dev.architectury.networking.simple.BaseC2SMessage;
import dev.ftb.mods.ftbquests.net.CopyChapterImageMessage;
import dev.ftb.mods.ftbquests.net.CopyQuestMessage;
import dev.ftb.mods.ftbquests.net.CreateObjectMessage;
import dev.ftb.mods.ftbquests.net.DeleteObjectMessage;
import dev.ftb.mods.ftbquests.net.EditObjectMessage;
import dev.ftb.mods.ftbquests.net.MoveMovableMessage;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks every outbound client → server message. It captures the "before" state of the
 * structural-edit messages (see {@link EditHistory}).
 *
 * <p>The target is {@link BaseC2SMessage}, so one mixin here covers all the message classes
 * that go through {@code sendToServer}.
 */
@Mixin(value = BaseC2SMessage.class, remap = false)
public abstract class BaseC2SMessageMixin {
    /**
     * HEAD, so {@link EditHistory#beforeEdit} runs before the message is sent.
     */
    @Inject(method = "sendToServer", at = @At("HEAD"))
    private void wellevo$recordEdit(CallbackInfo ci) {
        // The cast goes through Object because the mixin class has no compile-time relation to
        // BaseC2SMessage.
        BaseC2SMessage self = (BaseC2SMessage) (Object) this;
        // Capture the "before" state only for structural edit messages, not every send.
        if (self instanceof EditObjectMessage
            || self instanceof CreateObjectMessage
            || self instanceof DeleteObjectMessage
            || self instanceof MoveMovableMessage
            || self instanceof CopyQuestMessage
            || self instanceof CopyChapterImageMessage) {
            // HEAD timing means the snapshot is taken before the server applies the edit. It runs
            // once per send, and other message types never record anything.
            EditHistory.beforeEdit();
        }
    }
}
