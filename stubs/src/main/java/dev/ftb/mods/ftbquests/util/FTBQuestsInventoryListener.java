// Stand-in for FTB Quests' FTBQuestsInventoryListener: item detection, run for a player when items change or a task completes.
package dev.ftb.mods.ftbquests.util;

import com.mojang.logging.LogUtils;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.Task;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import org.slf4j.Logger;

import java.util.ArrayList;
import java.util.List;

public final class FTBQuestsInventoryListener {
    private static final Logger LOGGER = LogUtils.getLogger();

    private FTBQuestsInventoryListener() {
    }

    /**
     * Lets every startable, unfinished task of the player's team check the player's items (and the
     * crafted stack); sourceTask is skipped (the task whose completion asked for this scan).
     */
    public static void detect(ServerPlayer player, ItemStack craftedItem, long sourceTask) {
        ServerQuestFile file = ServerQuestFile.INSTANCE;
        if (file == null || player == null) return;
        TeamData data = file.getTeamData(player);
        LOGGER.info("Item detection for {} (source task {})", player.getScoreboardName(),
                sourceTask == 0L ? "none" : Task.getCodeString(sourceTask));
        List<Task> tasks = new ArrayList<>();
        file.streamAllTasks().forEach(tasks::add);
        for (Task task : tasks) {
            if (task.id == sourceTask || data.isCompleted(task)) continue;
            Quest quest = task.getQuest();
            if (!data.canStartTasks(quest)) continue;
            task.submitTask(data, player, craftedItem);
        }
    }
}
