// Stand-in for Minecraft's ItemStack: an item, a count and an optional NBT tag.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public final class ItemStack {
    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack((Item) null, 0);

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(Item item) { this(item, 1); }
    public ItemStack(Item item, int count) { this.item = item; this.count = count; }

    /** isEmpty */
    public boolean m_41619_() { return this == f_41583_ || item == null || item == Items.AIR || count <= 0; }
    public boolean isEmpty() { return m_41619_(); }
    /** getItem */
    public Item m_41720_() { return m_41619_() ? Items.AIR : item; }
    /** getCount */
    public int m_41613_() { return m_41619_() ? 0 : count; }
    public int getCount() { return m_41613_(); }
    public void setCount(int count) { if (this != f_41583_) this.count = count; }
    public CompoundTag getTag() { return tag; }
    public void setTag(CompoundTag tag) { if (this != f_41583_) this.tag = tag; }
    public ItemStack copy() {
        if (m_41619_()) return f_41583_;
        ItemStack s = new ItemStack(item, count);
        s.tag = tag == null ? null : tag.m_6426_();
        return s;
    }
    public Component getHoverName() {
        return tag != null && tag.getCompound("display").contains("Name") ? Component.m_237113_(tag.getCompound("display").getString("Name")) : m_41720_().getDescription();
    }

    /** getTooltipLines: the name, then the id and count when advanced */
    public List<Component> m_41651_(Player player, TooltipFlag flag) {
        List<Component> l = new ArrayList<>();
        l.add(getHoverName());
        if (flag != null && flag.m_7050_()) l.add(Component.m_237113_(m_41720_().getId().toString()).m_130940_(ChatFormatting.DARK_GRAY));
        return l;
    }

    /** {id:"ns:path", Count:Nb, tag:{...}} */
    public CompoundTag save(CompoundTag nbt) {
        nbt.putString("id", m_41720_().getId().toString());
        nbt.putByte("Count", (byte) m_41613_());
        if (tag != null) nbt.put("tag", tag.m_6426_());
        return nbt;
    }

    /** Reads the form written by save; unknown ids give an empty stack. */
    public static ItemStack of(CompoundTag nbt) {
        ResourceLocation id = ResourceLocation.m_135820_(nbt.getString("id"));
        if (id == null || !BuiltInRegistries.f_257033_.m_7804_(id)) return f_41583_;
        ItemStack s = new ItemStack(BuiltInRegistries.f_257033_.m_7745_(id), nbt.contains("Count") ? nbt.getByte("Count") : 1);
        if (nbt.get("tag") instanceof CompoundTag t) s.tag = t.m_6426_();
        return s.m_41619_() ? f_41583_ : s;
    }

    @Override public String toString() { return m_41613_() + " " + m_41720_(); }
}
