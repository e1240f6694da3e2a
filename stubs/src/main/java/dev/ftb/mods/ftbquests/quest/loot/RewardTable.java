// Stand-in for FTB Quests' RewardTable: a weighted list of item rewards in reward_tables/<name>.snbt.
package dev.ftb.mods.ftbquests.quest.loot;

import dev.ftb.mods.ftbquests.quest.BaseQuestFile;
import dev.ftb.mods.ftbquests.quest.QuestObjectBase;
import dev.ftb.mods.ftbquests.quest.QuestObjectType;
import dev.ftb.mods.ftbquests.util.NBTUtils;
import dev.ftb.mods.ftbquests.util.NbtHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import java.util.ArrayList;
import java.util.List;

public class RewardTable extends QuestObjectBase {
    /**
     * Entries hold an item stack, a count and a weight here, whereas FTB Quests' table entries
     * wrap a whole reward of any type with a weight, and the table also has an empty weight.
     */
    public record WeightedReward(ItemStack item, int count, double weight) {
        @Override
        public String toString() {
            return count + "x " + NbtHelper.itemName(item);
        }
    }

    public final BaseQuestFile file;
    public String filename = "";
    public final List<WeightedReward> rewards = new ArrayList<>();
    public int lootSize = 1;

    public RewardTable(long id, BaseQuestFile file) {
        super(id);
        this.file = file;
    }

    @Override
    public QuestObjectType getObjectType() {
        return QuestObjectType.REWARD_TABLE;
    }

    @Override
    public BaseQuestFile getQuestFile() {
        return file;
    }

    @Override
    public Component getAltTitle() {
        return Component.m_237113_(filename.isEmpty() ? "Reward table " + getCodeString() : filename);
    }

    public List<WeightedReward> getWeightedRewards() {
        return rewards;
    }

    @Override
    public void onCreated() {
        if (filename.isEmpty()) filename = getCodeString().toLowerCase();
        if (!file.getRewardTables().contains(this)) file.getRewardTables().add(this);
    }

    @Override
    public void deleteSelf() {
        file.getRewardTables().remove(this);
        super.deleteSelf();
    }

    @Override
    public void writeData(CompoundTag nbt) {
        super.writeData(nbt);
        if (lootSize != 1) nbt.putInt("loot_size", lootSize);
        ListTag list = new ListTag();
        for (WeightedReward reward : rewards) {
            CompoundTag tag = new CompoundTag();
            NBTUtils.write(tag, "item", reward.item());
            if (reward.count() > 1) tag.putInt("count", reward.count());
            if (reward.weight() != 1D) tag.m_128347_("weight", reward.weight());
            list.add(tag);
        }
        nbt.m_128365_("rewards", list);
    }

    @Override
    public void readData(CompoundTag nbt) {
        super.readData(nbt);
        lootSize = nbt.m_128441_("loot_size") ? nbt.getInt("loot_size") : 1;
        rewards.clear();
        for (CompoundTag tag : NbtHelper.compounds(nbt, "rewards")) {
            rewards.add(new WeightedReward(NBTUtils.read(tag, "item"),
                    tag.m_128441_("count") ? Math.max(1, tag.getInt("count")) : 1,
                    tag.m_128441_("weight") ? tag.m_128459_("weight") : 1D));
        }
    }
}
