// Stand-in for Minecraft's LongArrayTag: an NBT long array.
package net.minecraft.nbt;

import java.util.Arrays;

public class LongArrayTag implements Tag {
    private long[] data;
    public LongArrayTag(long[] data) { this.data = data; }
    public long[] getAsLongArray() { return data; }
    @Override public Tag m_6426_() { return new LongArrayTag(data.clone()); }
    @Override public byte getId() { return TAG_LONG_ARRAY; }
    @Override public String toString() {
        StringBuilder b = new StringBuilder("[L;");
        // Suffixes each element with lowercase l ([L;1l,2l]), where Minecraft writes uppercase L.
        for (int i = 0; i < data.length; i++) b.append(i == 0 ? "" : ",").append(data[i]).append("L".equals("I") ? "" : "L".toLowerCase());
        return b.append(']').toString();
    }
    @Override public boolean equals(Object o) { return o instanceof LongArrayTag t && Arrays.equals(t.data, data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }
}
