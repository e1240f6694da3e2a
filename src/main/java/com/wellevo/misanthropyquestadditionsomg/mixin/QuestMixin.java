/*
 * Stores, per quest, line flags for each prerequisite and two background image locations, exposes
 * them through QuestAccess, and appends them to Quest's own save and network paths by injecting at
 * the return of writeData/readData and writeNetData/readNetData. The read injections reset the
 * fields and consume exactly what the matching write injections produce, so each pair must change
 * together. It also wraps isVisible with a client-only cache: the HEAD injection answers from
 * VisibilityCache and the RETURN injection fills it, both under the same three conditions. The two
 * backgrounds are also editable through the quest's config group.
 */
package com.wellevo.misanthropyquestadditionsomg.mixin;

import com.wellevo.misanthropyquestadditionsomg.client.VisibilityCache;
import com.wellevo.misanthropyquestadditionsomg.config.Config;
import com.wellevo.misanthropyquestadditionsomg.util.HexIds;
import com.wellevo.misanthropyquestadditionsomg.util.QuestAccess;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestObjectBase;
import dev.ftb.mods.ftbquests.quest.TeamData;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Adds the per-prerequisite line overrides and the per-quest map backgrounds,
 * and persists them.
 */
@Mixin(value = Quest.class, remap = false)
public abstract class QuestMixin implements QuestAccess {
    // prerequisite id -> line visibility flags. Null until one is set, so the
    // common case costs no map.
    @Unique
    private Map<Long, Integer> wellevo$lines = null;

    /**
     * Defaults to NO_IMAGE, the value writeData skips and readImage falls back to, so a quest
     * without a background adds nothing to the saved data.
     */
    @Unique
    private ResourceLocation wellevo$background = NO_IMAGE;

    @Unique
    private ResourceLocation wellevo$detailsBackground = NO_IMAGE;

    @Override
    public int wellevo$lineFlags(long prerequisiteId) {
        // A missing map and a missing entry both read as 0, the same value setLineFlags treats as
        // no override.
        if (wellevo$lines == null) return 0;
        Integer flags = wellevo$lines.get(prerequisiteId);
        return flags == null ? 0 : flags;
    }

    @Override
    public void wellevo$setLineFlags(long prerequisiteId, int flags) {
        // A 0 removes the entry rather than storing it, so the map never holds zeros; once
        // created, the map stays allocated even after its last entry is removed.
        if (flags == 0) {
            if (wellevo$lines != null) wellevo$lines.remove(prerequisiteId);
            return;
        }
        if (wellevo$lines == null) wellevo$lines = new HashMap<>();
        wellevo$lines.put(prerequisiteId, flags);
    }

    @Override
    public ResourceLocation wellevo$background() {
        return wellevo$background;
    }

    @Override
    public ResourceLocation wellevo$detailsBackground() {
        return wellevo$detailsBackground;
    }

    @Inject(method = "isVisible", at = @At("HEAD"), cancellable = true)
    private void wellevo$cachedIsVisible(TeamData data, CallbackInfoReturnable<Boolean> cir) {
        // Client-side quest files only, and only when the cache is enabled.
        if (FMLEnvironment.dist.isClient()
            && !data.getFile().isServerSide()
            && Config.CACHE_QUEST_VISIBILITY) {
            Boolean cached = VisibilityCache.lookup(((Quest) (Object) this).id, data);
            // A hit returns early with the cached value, so the RETURN injection below does not
            // run and the cache is written only after isVisible has computed a result itself.
            if (cached != null) cir.setReturnValue(cached);
        }
    }

    @Inject(method = "isVisible", at = @At("RETURN"))
    private void wellevo$storeIsVisible(TeamData data, CallbackInfoReturnable<Boolean> cir) {
        // The HEAD lookup's conditions, inverted, so values are stored only where they can later
        // be read back.
        if (!FMLEnvironment.dist.isClient()
            || data.getFile().isServerSide()
            || !Config.CACHE_QUEST_VISIBILITY)
            return;

        VisibilityCache.store(((Quest) (Object) this).id, data, cir.getReturnValueZ());
    }

    @Inject(method = "writeData", at = @At("RETURN"))
    private void wellevo$writeData(CompoundTag nbt, CallbackInfo ci) {
        // The isEmpty check covers a map emptied by zero flags, so no empty line_flags tag is
        // written.
        if (wellevo$lines != null && !wellevo$lines.isEmpty()) {
            CompoundTag lines = new CompoundTag();
            // Each key is the id's code string and each value the flags narrowed to a byte, so
            // only the low 8 bits of a flag value are saved.
            wellevo$lines.forEach((id, flags) ->
                lines.m_128344_(QuestObjectBase.getCodeString(id), flags.byteValue()));
            nbt.m_128365_("line_flags", lines);
        }

        // A NO_IMAGE background writes no key at all; readImage maps the missing key back to
        // NO_IMAGE.
        if (!NO_IMAGE.equals(wellevo$background)) nbt.m_128359_("background", wellevo$background.toString());
        if (!NO_IMAGE.equals(wellevo$detailsBackground)) nbt.m_128359_("details_background", wellevo$detailsBackground.toString());
    }

    @Inject(method = "readData", at = @At("RETURN"))
    private void wellevo$readData(CompoundTag nbt, CallbackInfo ci) {
        // Cleared first so overrides from an earlier load of the same quest do not survive a
        // reload whose data lacks them.
        wellevo$lines = null;

        if (nbt.m_128441_("line_flags")) {
            CompoundTag lines = nbt.m_128469_("line_flags");
            for (String key : lines.m_128431_()) {
                // Keys are turned back into ids through HexIds.parse; going through setLineFlags
                // drops any value that reads as 0.
                wellevo$setLineFlags(HexIds.parse(key), lines.m_128445_(key));
            }
        }

        wellevo$background = wellevo$readImage(nbt, "background");
        wellevo$detailsBackground = wellevo$readImage(nbt, "details_background");
    }

    @Unique
    private static ResourceLocation wellevo$readImage(CompoundTag nbt, String key) {
        // A missing key and a null parse result both give NO_IMAGE, so a load never leaves the
        // fields null.
        if (!nbt.m_128441_(key)) return NO_IMAGE;
        ResourceLocation parsed = ResourceLocation.m_135820_(nbt.m_128461_(key));
        return parsed == null ? NO_IMAGE : parsed;
    }

    @Inject(method = "writeNetData", at = @At("RETURN"))
    private void wellevo$writeNetData(FriendlyByteBuf buffer, CallbackInfo ci) {
        // Layout: count, then that many pairs of long id and byte flags, then both backgrounds;
        // readNetData consumes the same order. Unlike writeData, both backgrounds are sent even
        // when they equal NO_IMAGE.
        int size = wellevo$lines == null ? 0 : wellevo$lines.size();
        buffer.m_130130_(size);
        if (size > 0) {
            wellevo$lines.forEach((id, flags) -> {
                buffer.writeLong(id);
                buffer.writeByte(flags);
            });
        }

        buffer.m_130085_(wellevo$background);
        buffer.m_130085_(wellevo$detailsBackground);
    }

    @Inject(method = "readNetData", at = @At("RETURN"))
    private void wellevo$readNetData(FriendlyByteBuf buffer, CallbackInfo ci) {
        wellevo$lines = null;
        // Reset and refilled as in readData; the loop relies on writeNetData having sent exactly
        // this many id/flag pairs.
        int size = buffer.m_130242_();
        for (int i = 0; i < size; i++) {
            wellevo$setLineFlags(buffer.readLong(), buffer.readByte());
        }

        wellevo$background = buffer.m_130281_();
        wellevo$detailsBackground = buffer.m_130281_();
    }

    /**
     * require = 0 lets Mixin apply the class even when this injection matches no target, in which
     * case the background options do not appear.
     */
    @Inject(method = "fillConfigGroup", at = @At("RETURN"), require = 0)
    private void wellevo$fillConfigGroup(ConfigGroup config, CallbackInfo ci) {
        ConfigGroup group = config.getOrCreateSubgroup("misc").setNameKey("ftbquests.quest.misc");
        // The setters assign the fields directly, so an edit changes this quest object; NO_IMAGE
        // is passed as the default value.
        group.addImage("background", wellevo$background, v -> wellevo$background = v, NO_IMAGE)
            .setNameKey("misanthropyquestadditionsomg.quest.background");
        group.addImage("details_background", wellevo$detailsBackground, v -> wellevo$detailsBackground = v, NO_IMAGE)
            .setNameKey("misanthropyquestadditionsomg.quest.details_background");
    }
}
