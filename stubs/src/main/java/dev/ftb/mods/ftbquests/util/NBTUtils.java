// Stand-in for FTB Quests' NBTUtils: item stacks in quest NBT ("ns:id" for a single plain item, else {id, Count, tag}).
package dev.ftb.mods.ftbquests.util;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class NBTUtils {
    private NBTUtils() {
    }

    public static void write(CompoundTag nbt, String key, ItemStack stack) {
        if (stack.m_41619_()) return;
        if (stack.m_41613_() == 1 && stack.getTag() == null) {
            nbt.m_128359_(key, BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString());
        } else {
            nbt.m_128365_(key, stack.save(new CompoundTag()));
        }
    }

    public static ItemStack read(CompoundTag nbt, String key) {
        Tag tag = nbt.m_128423_(key);
        if (tag instanceof CompoundTag c) return ItemStack.of(c);
        if (tag instanceof StringTag s) {
            ResourceLocation id = ResourceLocation.m_135820_(s.getAsString());
            if (id == null || !BuiltInRegistries.f_257033_.m_7804_(id)) return ItemStack.f_41583_;
            return new ItemStack(BuiltInRegistries.f_257033_.m_7745_(id));
        }
        return ItemStack.f_41583_;
    }
}
