// Stand-in for FTB Library's SNBTCompoundTag: a CompoundTag as read from / written to SNBT text files.
package dev.ftb.mods.ftblibrary.snbt;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

public class SNBTCompoundTag extends CompoundTag {
    public SNBTCompoundTag() {
    }

    /** A shallow copy of the tag's entries as an SNBTCompoundTag (the same object when it already is one). */
    public static SNBTCompoundTag of(CompoundTag tag) {
        if (tag instanceof SNBTCompoundTag s) return s;
        SNBTCompoundTag s = new SNBTCompoundTag();
        for (String key : tag.m_128431_()) s.m_128365_(key, tag.m_128423_(key));
        return s;
    }

    @Override
    public SNBTCompoundTag m_6426_() {
        SNBTCompoundTag c = new SNBTCompoundTag();
        for (String key : m_128431_()) {
            Tag t = m_128423_(key);
            c.m_128365_(key, t.m_6426_());
        }
        return c;
    }
}
