// Stand-in for Minecraft's ListTag: plain NBT list, members the other stand-ins call.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    @Override public byte getId() { return TAG_LIST; }
    public byte getElementType() { return list.isEmpty() ? 0 : list.get(0).getId(); }

    @Override
    public ListTag m_6426_() {
        ListTag l = new ListTag();
        for (Tag t : list) l.list.add(t.m_6426_());
        return l;
    }

    @Override public Tag get(int i) { return list.get(i); }
    @Override public int size() { return list.size(); }
    @Override public Tag set(int i, Tag t) { check(t, list.size() == 1); return list.set(i, t); }
    @Override public void add(int i, Tag t) { check(t, list.isEmpty()); list.add(i, t); }

    /** Every element of a list has the same type. */
    private void check(Tag t, boolean alone) {
        if (t == null) throw new NullPointerException("null element in ListTag");
        if (!alone && !list.isEmpty() && t.getId() != list.get(0).getId())
            throw new UnsupportedOperationException("Trying to add tag of type " + t.getId() + " to list of " + list.get(0).getId());
    }
    @Override public Tag remove(int i) { return list.remove(i); }

    /**
     * An out-of-range index throws here, where Minecraft's ListTag getters return an empty or zero
     * value.
     */
    public CompoundTag getCompound(int i) { return list.get(i) instanceof CompoundTag c ? c : new CompoundTag(); }
    public String getString(int i) { Tag t = list.get(i); return t instanceof StringTag || t instanceof NumericTag ? t.getAsString() : ""; }
    /**
     * Any numeric tag converts here; Minecraft's getInt reads only int tags.
     */
    public int getInt(int i) { return list.get(i) instanceof NumericTag n ? n.getAsInt() : 0; }
    public long getLong(int i) { return list.get(i) instanceof NumericTag n ? n.getAsLong() : 0; }
    public double getDouble(int i) { return list.get(i) instanceof NumericTag n ? n.getAsDouble() : 0; }
    public ListTag getList(int i) { return list.get(i) instanceof ListTag l ? l : new ListTag(); }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("[");
        for (Tag t : list) { if (b.length() > 1) b.append(','); b.append(t); }
        return b.append(']').toString();
    }
    @Override public String getAsString() { return toString(); }
}
