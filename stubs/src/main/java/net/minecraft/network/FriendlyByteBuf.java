// Stand-in for Minecraft's FriendlyByteBuf: a growable byte buffer with separate read and write positions
// (big-endian like netty), VarInts, UTF strings, ids, items and binary NBT.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;
import net.minecraft.nbt.*;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class FriendlyByteBuf {
    private byte[] data;
    private int readerIndex, writerIndex;

    public FriendlyByteBuf() { data = new byte[64]; }
    /** A buffer to read the given bytes from. */
    public FriendlyByteBuf(byte[] bytes) { data = bytes.clone(); writerIndex = bytes.length; }

    public int readableBytes() { return writerIndex - readerIndex; }
    public int readerIndex() { return readerIndex; }
    public int writerIndex() { return writerIndex; }
    public byte[] toByteArray() { return Arrays.copyOfRange(data, readerIndex, writerIndex); }

    private void ensure(int n) { if (writerIndex + n > data.length) data = Arrays.copyOf(data, Math.max(data.length * 2, writerIndex + n)); }
    private void need(int n) { if (readerIndex + n > writerIndex) throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(" + n + ") exceeds writerIndex(" + writerIndex + ")"); }

    public FriendlyByteBuf writeByte(int b) { ensure(1); data[writerIndex++] = (byte) b; return this; }
    public byte readByte() { need(1); return data[readerIndex++]; }
    public FriendlyByteBuf writeBytes(byte[] b) { ensure(b.length); System.arraycopy(b, 0, data, writerIndex, b.length); writerIndex += b.length; return this; }
    public FriendlyByteBuf readBytes(byte[] dst) { need(dst.length); System.arraycopy(data, readerIndex, dst, 0, dst.length); readerIndex += dst.length; return this; }
    public FriendlyByteBuf writeBoolean(boolean b) { return writeByte(b ? 1 : 0); }
    public boolean readBoolean() { return readByte() != 0; }
    public FriendlyByteBuf writeShort(int v) { writeByte(v >> 8); return writeByte(v); }
    public short readShort() { return (short) (((readByte() & 0xFF) << 8) | (readByte() & 0xFF)); }
    public FriendlyByteBuf writeInt(int v) { writeShort(v >> 16); return writeShort(v); }
    public int readInt() { return ((readShort() & 0xFFFF) << 16) | (readShort() & 0xFFFF); }
    public FriendlyByteBuf writeLong(long v) { writeInt((int) (v >> 32)); return writeInt((int) v); }
    public long readLong() { return ((long) readInt() << 32) | (readInt() & 0xFFFFFFFFL); }
    public FriendlyByteBuf writeFloat(float v) { return writeInt(Float.floatToIntBits(v)); }
    public float readFloat() { return Float.intBitsToFloat(readInt()); }
    public FriendlyByteBuf writeDouble(double v) { return writeLong(Double.doubleToLongBits(v)); }
    public double readDouble() { return Double.longBitsToDouble(readLong()); }

    /** writeVarInt */
    public FriendlyByteBuf m_130130_(int v) {
        while ((v & ~0x7F) != 0) { writeByte((v & 0x7F) | 0x80); v >>>= 7; }
        return writeByte(v);
    }
    /** readVarInt */
    public int m_130242_() {
        int v = 0, shift = 0;
        byte b;
        do {
            if (shift >= 35) throw new RuntimeException("VarInt too big");
            b = readByte();
            v |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return v;
    }
    public FriendlyByteBuf writeVarInt(int v) { return m_130130_(v); }
    public int readVarInt() { return m_130242_(); }

    /** writeUtf */
    public FriendlyByteBuf m_130070_(String s) {
        // Accepts any length, while Minecraft's writeUtf throws for strings over 32767 characters.
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        m_130130_(b.length);
        return writeBytes(b);
    }
    /** readUtf(maxLength) */
    public String m_130136_(int maxLength) {
        int n = m_130242_();
        // Minecraft also rejects a negative length with its own message; in this stub a negative
        // VarInt fails at the array allocation instead.
        if (n > maxLength * 3) throw new RuntimeException("The received encoded string buffer length is longer than maximum allowed (" + n + " > " + maxLength * 3 + ")");
        byte[] b = new byte[n];
        readBytes(b);
        String s = new String(b, StandardCharsets.UTF_8);
        if (s.length() > maxLength) throw new RuntimeException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        return s;
    }
    public FriendlyByteBuf writeUtf(String s) { return m_130070_(s); }
    public String readUtf() { return m_130136_(32767); }

    /** writeResourceLocation */
    public FriendlyByteBuf m_130085_(ResourceLocation id) { return m_130070_(id.toString()); }
    /** readResourceLocation */
    public ResourceLocation m_130281_() { return new ResourceLocation(m_130136_(32767)); }

    public FriendlyByteBuf writeUUID(UUID id) { writeLong(id.getMostSignificantBits()); return writeLong(id.getLeastSignificantBits()); }
    public UUID readUUID() { return new UUID(readLong(), readLong()); }

    /** writeItem: present flag, then the saved stack as NBT */
    public FriendlyByteBuf m_130055_(ItemStack stack) {
        if (stack.m_41619_()) return writeBoolean(false);
        writeBoolean(true);
        // Minecraft writes the item id, the count and only the stack's tag; this writes the whole
        // saved stack as one compound.
        return writeNbt(stack.save(new CompoundTag()));
    }
    /** readItem */
    public ItemStack m_130267_() { return readBoolean() ? ItemStack.of(readNbt()) : ItemStack.f_41583_; }

    /** Binary NBT (type id 0 for null). */
    public FriendlyByteBuf writeNbt(CompoundTag tag) {
        if (tag == null) return writeByte(0);
        writeByte(Tag.TAG_COMPOUND);
        writeTag(tag);
        return this;
    }
    public CompoundTag readNbt() {
        // There is no size budget here, while Minecraft's readNbt throws once a tag exceeds 2 MiB.
        byte t = readByte();
        return t == 0 ? null : (CompoundTag) readTag(t);
    }

    private void writeTag(Tag t) {
        switch (t.getId()) {
            case Tag.TAG_BYTE -> writeByte(((NumericTag) t).getAsByte());
            case Tag.TAG_SHORT -> writeShort(((NumericTag) t).getAsShort());
            case Tag.TAG_INT -> writeInt(((NumericTag) t).getAsInt());
            case Tag.TAG_LONG -> writeLong(((NumericTag) t).getAsLong());
            case Tag.TAG_FLOAT -> writeFloat(((NumericTag) t).getAsFloat());
            case Tag.TAG_DOUBLE -> writeDouble(((NumericTag) t).getAsDouble());
            // Strings and compound keys take a VarInt length and UTF-8 here, while Minecraft's NBT
            // uses a two-byte length and modified UTF-8, so these bytes differ from real NBT.
            case Tag.TAG_STRING -> m_130070_(t.getAsString());
            case Tag.TAG_BYTE_ARRAY -> { byte[] a = ((ByteArrayTag) t).getAsByteArray(); writeInt(a.length); writeBytes(a); }
            case Tag.TAG_INT_ARRAY -> { int[] a = ((IntArrayTag) t).getAsIntArray(); writeInt(a.length); for (int v : a) writeInt(v); }
            case Tag.TAG_LONG_ARRAY -> { long[] a = ((LongArrayTag) t).getAsLongArray(); writeInt(a.length); for (long v : a) writeLong(v); }
            case Tag.TAG_LIST -> {
                ListTag l = (ListTag) t;
                writeByte(l.getElementType());
                writeInt(l.size());
                for (Tag e : l) writeTag(e);
            }
            case Tag.TAG_COMPOUND -> {
                CompoundTag c = (CompoundTag) t;
                for (String k : c.getAllKeys()) { Tag v = c.get(k); writeByte(v.getId()); m_130070_(k); writeTag(v); }
                writeByte(0);
            }
            default -> throw new IllegalArgumentException("Unknown tag " + t);
        }
    }

    private Tag readTag(byte type) {
        switch (type) {
            case Tag.TAG_BYTE: return ByteTag.valueOf(readByte());
            case Tag.TAG_SHORT: return ShortTag.valueOf(readShort());
            case Tag.TAG_INT: return IntTag.valueOf(readInt());
            case Tag.TAG_LONG: return LongTag.valueOf(readLong());
            case Tag.TAG_FLOAT: return FloatTag.valueOf(readFloat());
            case Tag.TAG_DOUBLE: return DoubleTag.valueOf(readDouble());
            case Tag.TAG_STRING: return StringTag.valueOf(readUtf());
            case Tag.TAG_BYTE_ARRAY: { byte[] a = new byte[readInt()]; readBytes(a); return new ByteArrayTag(a); }
            case Tag.TAG_INT_ARRAY: { int[] a = new int[readInt()]; for (int i = 0; i < a.length; i++) a[i] = readInt(); return new IntArrayTag(a); }
            case Tag.TAG_LONG_ARRAY: { long[] a = new long[readInt()]; for (int i = 0; i < a.length; i++) a[i] = readLong(); return new LongArrayTag(a); }
            case Tag.TAG_LIST: {
                byte et = readByte();
                int n = readInt();
                ListTag l = new ListTag();
                for (int i = 0; i < n; i++) l.add(readTag(et));
                return l;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag c = new CompoundTag();
                for (byte t; (t = readByte()) != 0; ) { String k = readUtf(); c.put(k, readTag(t)); }
                return c;
            }
            default: throw new IllegalArgumentException("Unknown tag type " + type);
        }
    }
}
