// Stand-in for FTB Quests' RandomReward: gives a random entry of a reward table (table_id: "HEX" in the quest file).
package dev.ftb.mods.ftbquests.quest.reward;

import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.loot.RewardTable;
import dev.ftb.mods.ftbquests.util.NbtHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;

public class RandomReward extends Reward {
    private long tableId;

    public RandomReward(long id, Quest quest) {
        super(id, quest);
    }

    /** The table in the book, or null when none is set or the id names no table. */
    @Nullable
    public RewardTable getTable() {
        return tableId == 0L ? null : getQuestFile().getRewardTable(tableId);
    }

    public void setTable(@Nullable RewardTable table) {
        tableId = table == null ? 0L : table.id;
    }

    @Override
    public String getTypeForNBT() {
        return "random";
    }

    @Override
    public Component getAltTitle() {
        RewardTable table = getTable();
        return table == null ? Component.m_237113_("Random reward") : Component.m_237113_("Random: ").m_7220_(table.getTitle());
    }

    @Override
    public void writeData(CompoundTag nbt) {
        super.writeData(nbt);
        if (tableId != 0L) NbtHelper.putId(nbt, "table_id", tableId);
    }

    @Override
    public void readData(CompoundTag nbt) {
        super.readData(nbt);
        tableId = NbtHelper.getId(nbt, "table_id");
    }

    @Override
    public void writeNetData(FriendlyByteBuf buffer) {
        super.writeNetData(buffer);
        buffer.writeLong(tableId);
    }

    @Override
    public void readNetData(FriendlyByteBuf buffer) {
        super.readNetData(buffer);
        tableId = buffer.readLong();
    }
}
