// Stand-in for Minecraft's CompoundTag: plain NBT compound (ordered map), members the mod and the other stand-ins call.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    /**
     * A LinkedHashMap keeps insertion order, which toString follows; Minecraft's compound uses a
     * hash map.
     */
    protected final Map<String, Tag> tags;

    public CompoundTag() { this(new LinkedHashMap<>()); }
    protected CompoundTag(Map<String, Tag> tags) { this.tags = tags; }

    @Override public byte getId() { return TAG_COMPOUND; }

    @Override
    public CompoundTag m_6426_() {
        CompoundTag c = new CompoundTag();
        tags.forEach((k, v) -> c.tags.put(k, v.m_6426_()));
        return c;
    }

    // --- as src calls them ---
    /** contains */
    public boolean m_128441_(String key) { return tags.containsKey(key); }
    /** get */
    public Tag m_128423_(String key) { return tags.get(key); }
    /** put */
    public Tag m_128365_(String key, Tag value) { return tags.put(key, value); }
    /** remove */
    public void m_128473_(String key) { tags.remove(key); }
    /** getAllKeys */
    public Set<String> m_128431_() { return tags.keySet(); }
    /** putString */
    public void m_128359_(String key, String value) { tags.put(key, StringTag.valueOf(value)); }
    /** getString: "" when absent or not a string/number */
    public String m_128461_(String key) { Tag t = tags.get(key); return t instanceof StringTag || t instanceof NumericTag ? t.getAsString() : ""; }
    /** getCompound: an empty, detached compound when absent */
    public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }
    /** putByte */
    public void m_128344_(String key, byte value) { tags.put(key, ByteTag.valueOf(value)); }
    /** getByte */
    public byte m_128445_(String key) { return num(key) == null ? 0 : num(key).getAsByte(); }
    /** putDouble */
    public void m_128347_(String key, double value) { tags.put(key, DoubleTag.valueOf(value)); }
    /** getDouble */
    public double m_128459_(String key) { return num(key) == null ? 0 : num(key).getAsDouble(); }
    /** putBoolean */
    public void m_128379_(String key, boolean value) { m_128344_(key, (byte) (value ? 1 : 0)); }

    // --- plain names for the other stand-ins ---
    public void put(String key, Tag value) { tags.put(key, value); }
    public Tag get(String key) { return tags.get(key); }
    public boolean contains(String key) { return tags.containsKey(key); }
    public void remove(String key) { tags.remove(key); }
    public Set<String> getAllKeys() { return tags.keySet(); }
    public int size() { return tags.size(); }
    public boolean isEmpty() { return tags.isEmpty(); }
    public byte getTagType(String key) { Tag t = tags.get(key); return t == null ? 0 : t.getId(); }
    public void putString(String key, String value) { m_128359_(key, value); }
    /**
     * A numeric tag yields its text here, where Minecraft's getString gives an empty string for
     * anything but a string tag.
     */
    public String getString(String key) { return m_128461_(key); }
    public void putBoolean(String key, boolean value) { m_128379_(key, value); }
    public boolean getBoolean(String key) { return getByte(key) != 0; }
    public void putByte(String key, byte value) { m_128344_(key, value); }
    public byte getByte(String key) { return m_128445_(key); }
    public void putShort(String key, short value) { tags.put(key, ShortTag.valueOf(value)); }
    public short getShort(String key) { return num(key) == null ? 0 : num(key).getAsShort(); }
    public void putInt(String key, int value) { tags.put(key, IntTag.valueOf(value)); }
    public int getInt(String key) { return num(key) == null ? 0 : num(key).getAsInt(); }
    public void putLong(String key, long value) { tags.put(key, LongTag.valueOf(value)); }
    public long getLong(String key) { return num(key) == null ? 0 : num(key).getAsLong(); }
    public void putFloat(String key, float value) { tags.put(key, FloatTag.valueOf(value)); }
    public float getFloat(String key) { return num(key) == null ? 0 : num(key).getAsFloat(); }
    public void putDouble(String key, double value) { m_128347_(key, value); }
    public double getDouble(String key) { return m_128459_(key); }
    public CompoundTag getCompound(String key) { return m_128469_(key); }
    /** The list under key when its elements are of elementType (or it is empty); else an empty list. */
    public ListTag getList(String key, int elementType) {
        return tags.get(key) instanceof ListTag l && (l.isEmpty() || l.getElementType() == elementType) ? l : new ListTag();
    }
    /**
     * Stored as a string tag here, where Minecraft writes a four-int array, so getUUID reads only
     * what this putUUID wrote and throws IllegalArgumentException for an absent key.
     */
    public void putUUID(String key, UUID id) { putString(key, id.toString()); }
    public UUID getUUID(String key) { return UUID.fromString(getString(key)); }

    private NumericTag num(String key) { return tags.get(key) instanceof NumericTag n ? n : null; }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("{");
        tags.forEach((k, v) -> {
            if (b.length() > 1) b.append(',');
            b.append(k.matches("[A-Za-z0-9._+-]+") ? k : StringTag.quote(k)).append(':').append(v);
        });
        return b.append('}').toString();
    }
    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }
}
