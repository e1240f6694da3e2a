// Host-side helper of the FTB Quests stand-in (not FTB API): hex ids, string/compound lists and item names in quest NBT.
package dev.ftb.mods.ftbquests.util;

import dev.ftb.mods.ftbquests.quest.QuestObjectBase;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

import java.util.ArrayList;
import java.util.List;

public final class NbtHelper {
    private NbtHelper() {
    }

    /** "0A1B2C3D4E5F6071" (optionally with a leading '#') as an unsigned 64-bit id; 0 when not an id. */
    public static long parseId(String s) {
        if (s == null) return 0L;
        s = s.trim();
        if (s.startsWith("#")) s = s.substring(1);
        if (s.isEmpty() || s.length() > 16) return 0L;
        try {
            return Long.parseUnsignedLong(s, 16);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** An id stored as a hex string or, in older files, as a number. */
    public static long getId(CompoundTag nbt, String key) {
        Tag tag = nbt.m_128423_(key);
        if (tag instanceof NumericTag n) return n.getAsLong();
        return tag instanceof StringTag ? parseId(tag.getAsString()) : 0L;
    }

    public static void putId(CompoundTag nbt, String key, long id) {
        nbt.m_128359_(key, QuestObjectBase.getCodeString(id));
    }

    public static List<String> strings(CompoundTag nbt, String key) {
        List<String> list = new ArrayList<>();
        Tag tag = nbt.m_128423_(key);
        if (tag instanceof ListTag l) {
            for (Tag t : l) list.add(t.getAsString());
        } else if (tag instanceof StringTag s) {
            list.add(s.getAsString());
        }
        return list;
    }

    public static void putStrings(CompoundTag nbt, String key, List<String> values) {
        ListTag list = new ListTag();
        for (String v : values) list.add(StringTag.valueOf(v));
        nbt.m_128365_(key, list);
    }

    public static List<CompoundTag> compounds(CompoundTag nbt, String key) {
        List<CompoundTag> list = new ArrayList<>();
        if (nbt != null && nbt.m_128423_(key) instanceof ListTag l) {
            for (Tag t : l) if (t instanceof CompoundTag c) list.add(c);
        }
        return list;
    }

    /** The item's display name, "" for an empty stack. */
    public static String itemName(ItemStack stack) {
        return stack.m_41619_() ? "" : stack.getHoverName().getString();
    }
}
