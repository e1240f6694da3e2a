// Stand-in for FTB Library's ItemStackConfig: an item stack, typed as an item id with an optional count ("minecraft:stone 4").
package dev.ftb.mods.ftblibrary.config;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class ItemStackConfig extends ConfigValue<ItemStack> {
    public final boolean singleItemOnly;
    public final boolean allowEmpty;

    public ItemStackConfig(boolean singleItemOnly, boolean allowEmpty) {
        this.singleItemOnly = singleItemOnly;
        this.allowEmpty = allowEmpty;
    }

    @Override
    public ItemStack copy(ItemStack v) {
        return v.copy();
    }

    @Override
    public ItemStack parse(String text) {
        String[] parts = text.trim().split("\\s+");
        if (parts[0].isEmpty() || parts[0].equals("minecraft:air")) {
            if (allowEmpty) return ItemStack.f_41583_;
            throw new IllegalArgumentException("an item is required");
        }
        ResourceLocation id = ResourceLocation.m_135820_(parts[0].contains(":") ? parts[0] : "minecraft:" + parts[0]);
        if (id == null || !BuiltInRegistries.f_257033_.m_7804_(id)) throw new IllegalArgumentException("unknown item: " + parts[0]);
        int count = singleItemOnly || parts.length < 2 ? 1 : Integer.parseInt(parts[1]);
        return new ItemStack(BuiltInRegistries.f_257033_.m_7745_(id), count);
    }

    @Override
    public String getStringForGUI(ItemStack v) {
        return v == null || v.m_41619_() ? "empty" : BuiltInRegistries.f_257033_.m_7981_(v.m_41720_()) + (v.m_41613_() > 1 ? " x" + v.m_41613_() : "");
    }
}
