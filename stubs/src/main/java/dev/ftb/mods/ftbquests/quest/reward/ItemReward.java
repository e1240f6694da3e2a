// Stand-in for FTB Quests' ItemReward: gives N of an item (item: "minecraft:iron_ingot", count: 4 in the quest file).
package dev.ftb.mods.ftbquests.quest.reward;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.icon.ItemIcon;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.util.NBTUtils;
import dev.ftb.mods.ftbquests.util.NbtHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class ItemReward extends Reward {
    private ItemStack item = ItemStack.f_41583_;
    /**
     * FTB Quests' item reward also has a random bonus added to the count and an only-one option,
     * and it gives the item when claimed; here the count is fixed and there is no claim step.
     */
    private int count = 1;

    public ItemReward(long id, Quest quest) {
        super(id, quest);
    }

    public ItemStack getItem() {
        return item;
    }

    public int getCount() {
        return count;
    }

    @Override
    public String getTypeForNBT() {
        return "item";
    }

    @Override
    public Component getAltTitle() {
        return Component.m_237113_((count > 1 ? count + "x " : "") + NbtHelper.itemName(item));
    }

    @Override
    public Icon getIcon() {
        return ItemIcon.getItemIcon(item);
    }

    @Override
    public void writeData(CompoundTag nbt) {
        super.writeData(nbt);
        NBTUtils.write(nbt, "item", item);
        if (count > 1) nbt.putInt("count", count);
    }

    @Override
    public void readData(CompoundTag nbt) {
        super.readData(nbt);
        item = NBTUtils.read(nbt, "item");
        count = nbt.m_128441_("count") ? Math.max(1, nbt.getInt("count")) : 1;
    }

    @Override
    public void writeNetData(FriendlyByteBuf buffer) {
        super.writeNetData(buffer);
        buffer.m_130055_(item);
        buffer.m_130130_(count);
    }

    @Override
    public void readNetData(FriendlyByteBuf buffer) {
        super.readNetData(buffer);
        item = buffer.m_130267_();
        count = buffer.m_130242_();
    }

    @Override
    public void fillConfigGroup(ConfigGroup config) {
        super.fillConfigGroup(config);
        config.addItemStack("item", item, v -> item = v, ItemStack.f_41583_, true, false).setNameKey("ftbquests.reward.ftbquests.item");
    }
}
