// Stand-in for FTB Quests' ItemTask: have N of an item (item: "minecraft:oak_log", count: 16L in the quest file).
package dev.ftb.mods.ftbquests.quest.task;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.icon.ItemIcon;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.util.NBTUtils;
import dev.ftb.mods.ftbquests.util.NbtHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public class ItemTask extends Task {
    private ItemStack item = ItemStack.f_41583_;
    private long count = 1L;

    public ItemTask(long id, Quest quest) {
        super(id, quest);
    }

    @Override
    public TaskType getType() {
        return TaskTypes.ITEM;
    }

    public ItemStack getItemStack() {
        return item;
    }

    public long getCount() {
        return count;
    }

    @Override
    public long getMaxProgress() {
        return count;
    }

    /**
     * Compares the item type alone and ignores the stack's NBT, whereas FTB Quests' item task can
     * also match by NBT and accept item filters or tags.
     */
    public boolean test(ItemStack stack) {
        return !item.m_41619_() && !stack.m_41619_() && stack.m_41720_() == item.m_41720_();
    }

    @Override
    public Component getAltTitle() {
        return Component.m_237113_((count > 1L ? count + "x " : "") + (item.m_41619_() ? "Any item" : NbtHelper.itemName(item)));
    }

    @Override
    public Icon getIcon() {
        return ItemIcon.getItemIcon(item);
    }

    /** A matching crafted/picked-up stack adds its count to the progress (the stand-in player carries no inventory to scan). */
    @Override
    public void submitTask(TeamData data, ServerPlayer player, ItemStack craftedItem) {
        if (data.isCompleted(this) || !test(craftedItem)) return;
        data.setProgress(this, Math.min(count, data.getProgress(this) + craftedItem.m_41613_()));
    }

    @Override
    public void writeData(CompoundTag nbt) {
        super.writeData(nbt);
        NBTUtils.write(nbt, "item", item);
        if (count > 1L) nbt.putLong("count", count);
    }

    @Override
    public void readData(CompoundTag nbt) {
        super.readData(nbt);
        item = NBTUtils.read(nbt, "item");
        count = nbt.m_128441_("count") ? Math.max(1L, nbt.getLong("count")) : 1L;
    }

    @Override
    public void writeNetData(FriendlyByteBuf buffer) {
        super.writeNetData(buffer);
        buffer.m_130055_(item);
        buffer.writeLong(count);
    }

    @Override
    public void readNetData(FriendlyByteBuf buffer) {
        super.readNetData(buffer);
        item = buffer.m_130267_();
        count = buffer.readLong();
    }

    @Override
    public void fillConfigGroup(ConfigGroup config) {
        super.fillConfigGroup(config);
        config.addItemStack("item", item, v -> item = v, ItemStack.f_41583_, true, false).setNameKey("ftbquests.task.ftbquests.item");
        config.addDouble("count", count, v -> count = Math.max(1L, (long) (double) v), 1D, 1D, Long.MAX_VALUE).setNameKey("ftbquests.task.count");
    }
}
