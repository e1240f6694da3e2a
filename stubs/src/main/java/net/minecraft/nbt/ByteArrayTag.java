// Stand-in for Minecraft's ByteArrayTag: an NBT byte array.
package net.minecraft.nbt;

import java.util.Arrays;

public class ByteArrayTag implements Tag {
    private byte[] data;
    public ByteArrayTag(byte[] data) { this.data = data; }
    public byte[] getAsByteArray() { return data; }
    @Override public Tag m_6426_() { return new ByteArrayTag(data.clone()); }
    @Override public byte getId() { return TAG_BYTE_ARRAY; }
    @Override public String toString() {
        StringBuilder b = new StringBuilder("[B;");
        // Each byte gets a lowercase b here, e.g. [B;1b,2b], while Minecraft writes [B;1B,2B].
        for (int i = 0; i < data.length; i++) b.append(i == 0 ? "" : ",").append(data[i]).append("B".equals("I") ? "" : "B".toLowerCase());
        return b.append(']').toString();
    }
    @Override public boolean equals(Object o) { return o instanceof ByteArrayTag t && Arrays.equals(t.data, data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }
}
