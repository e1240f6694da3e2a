// Stand-in for Minecraft's Tag: base of the plain NBT values (members the mod and the SNBT stand-in use).
package net.minecraft.nbt;

public interface Tag {
    byte TAG_END = 0, TAG_BYTE = 1, TAG_SHORT = 2, TAG_INT = 3, TAG_LONG = 4, TAG_FLOAT = 5, TAG_DOUBLE = 6,
        TAG_BYTE_ARRAY = 7, TAG_STRING = 8, TAG_LIST = 9, TAG_COMPOUND = 10, TAG_INT_ARRAY = 11, TAG_LONG_ARRAY = 12;

    /** Deep copy. */
    Tag m_6426_();

    /** NBT type id (TAG_*). */
    byte getId();

    /** Plain value as text (numbers, strings); SNBT text for containers. */
    default String getAsString() { return toString(); }
}
