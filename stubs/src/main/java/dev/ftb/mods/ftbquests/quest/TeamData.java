// Stand-in for FTB Quests' TeamData: one team's quest progress (started/completed times, task progress, claimed rewards), saved as SNBT.
package dev.ftb.mods.ftbquests.quest;

import com.mojang.logging.LogUtils;
import dev.ftb.mods.ftblibrary.snbt.SNBT;
import dev.ftb.mods.ftblibrary.snbt.SNBTCompoundTag;
import dev.ftb.mods.ftbquests.events.QuestProgressEventData;
import dev.ftb.mods.ftbquests.quest.reward.Reward;
import dev.ftb.mods.ftbquests.quest.task.Task;
import dev.ftb.mods.ftbquests.util.FTBQuestsInventoryListener;
import it.unimi.dsi.fastutil.longs.Long2LongMap;
import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

public class TeamData {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final UUID teamId;
    private final BaseQuestFile file;
    private boolean shouldSave;
    private String name = "";
    private final Set<UUID> members = new LinkedHashSet<>();
    private final Long2LongMap started = new Long2LongOpenHashMap();
    private final Long2LongMap completed = new Long2LongOpenHashMap();
    private final Long2LongMap taskProgress = new Long2LongOpenHashMap();
    /** "playerUUID/REWARDHEX" -> claim time. */
    private final java.util.Map<String, Long> claimedRewards = new java.util.LinkedHashMap<>();

    /** "playerUUID/QUESTHEX" of quests a member pinned. */
    private final Set<String> pinnedQuests = new LinkedHashSet<>();

    public TeamData(UUID teamId, BaseQuestFile file) {
        this.teamId = teamId;
        this.file = file;
    }

    public UUID getTeamId() {
        return teamId;
    }

    public BaseQuestFile getFile() {
        return file;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Set<UUID> getMembers() {
        return members;
    }

    public void addMember(UUID player) {
        members.add(player);
    }

    public void markDirty() {
        shouldSave = true;
    }

    /** Writes world/ftbquests/<team uuid>.snbt when something changed since the last save. */
    public void saveIfChanged() {
        if (!shouldSave || !(file instanceof ServerQuestFile serverFile)) return;
        Path path = serverFile.server.m_129843_(ServerQuestFile.FTBQUESTS_DATA).resolve(teamId + ".snbt");
        SNBT.write(path, serializeNBT());
        shouldSave = false;
    }

    public SNBTCompoundTag serializeNBT() {
        SNBTCompoundTag nbt = new SNBTCompoundTag();
        nbt.putInt("version", 1);
        nbt.m_128359_("uuid", teamId.toString());
        nbt.m_128359_("name", name);
        nbt.m_128365_("task_progress", idMap(taskProgress));
        nbt.m_128365_("started", idMap(started));
        nbt.m_128365_("completed", idMap(completed));
        CompoundTag claimed = new CompoundTag();
        claimedRewards.forEach(claimed::putLong);
        nbt.m_128365_("claimed_rewards", claimed);
        dev.ftb.mods.ftbquests.util.NbtHelper.putStrings(nbt, "pinned_quests", List.copyOf(pinnedQuests));
        return nbt;
    }

    private static CompoundTag idMap(Long2LongMap map) {
        CompoundTag tag = new CompoundTag();
        map.long2LongEntrySet().stream()
                .sorted((a, b) -> Long.compareUnsigned(a.getLongKey(), b.getLongKey()))
                .forEach(e -> tag.putLong(QuestObjectBase.getCodeString(e.getLongKey()), e.getLongValue()));
        return tag;
    }

    private static void readIdMap(CompoundTag tag, Long2LongMap map) {
        map.clear();
        for (String key : tag.m_128431_()) {
            try {
                map.put(Long.parseUnsignedLong(key, 16), tag.getLong(key));
            } catch (NumberFormatException ignored) {
                // not an id key
            }
        }
    }

    public void deserializeNBT(CompoundTag nbt) {
        name = nbt.m_128461_("name");
        readIdMap(nbt.m_128469_("task_progress"), taskProgress);
        readIdMap(nbt.m_128469_("started"), started);
        readIdMap(nbt.m_128469_("completed"), completed);
        claimedRewards.clear();
        CompoundTag claimed = nbt.m_128469_("claimed_rewards");
        for (String key : claimed.m_128431_()) claimedRewards.put(key, claimed.getLong(key));
        pinnedQuests.clear();
        pinnedQuests.addAll(dev.ftb.mods.ftbquests.util.NbtHelper.strings(nbt, "pinned_quests"));
    }

    // ---- state ----

    public boolean isStarted(QuestObject object) {
        return started.containsKey(object.id);
    }

    public boolean isCompleted(QuestObject object) {
        return completed.containsKey(object.id);
    }

    public Optional<Date> getStartedTime(long id) {
        return started.containsKey(id) ? Optional.of(new Date(started.get(id))) : Optional.empty();
    }

    public Optional<Date> getCompletedTime(long id) {
        return completed.containsKey(id) ? Optional.of(new Date(completed.get(id))) : Optional.empty();
    }

    /**
     * Marks the object started at the time, or clears it when time is null; true when changed.
     * Clearing takes remove()'s answer as the old time: times are never negative, so a negative
     * answer means nothing was there. The map answers 0 for a missing key, so a clear of an id
     * never started still counts as a change (logged, team marked dirty).
     */
    public boolean setStarted(long id, @Nullable Date time) {
        if (time == null) {
            long old = started.remove(id);
            if (old < 0L) return false;
            cleared("started", id, old);
            return true;
        }
        if (!started.containsKey(id)) {
            started.put(id, time.getTime());
            markDirty();
            return true;
        }
        return false;
    }

    /** Marks the object completed at the time, or clears it when time is null (as setStarted); true when changed. */
    public boolean setCompleted(long id, @Nullable Date time) {
        if (time == null) {
            long old = completed.remove(id);
            if (old < 0L) return false;
            cleared("completed", id, old);
            return true;
        }
        if (!completed.containsKey(id)) {
            completed.put(id, time.getTime());
            markDirty();
            return true;
        }
        return false;
    }

    private void cleared(String what, long id, long old) {
        markDirty();
        LOGGER.info("Team {}: cleared {} time of {} (was {})", name, what, QuestObjectBase.getCodeString(id), old);
    }

    public long getProgress(Task task) {
        return taskProgress.get(task.id);
    }

    public int getRelativeProgress(QuestObject object) {
        if (isCompleted(object)) return 100;
        if (object instanceof Task task) {
            long max = task.getMaxProgress();
            return max <= 0L ? 0 : (int) Math.max(0L, Math.min(100L, getProgress(task) * 100L / max));
        }
        List<? extends QuestObject> children = object.getChildren();
        if (children.isEmpty()) return 0;
        long sum = 0L;
        for (QuestObject child : children) sum += getRelativeProgress(child);
        return (int) (sum / children.size());
    }

    /**
     * Every dependency must be completed here, whereas FTB Quests also applies a quest's
     * dependency requirement setting, such as one completed or all started, and its minimum
     * required count.
     */
    public boolean areDependenciesComplete(Quest quest) {
        return quest.streamDependencies().allMatch(this::isCompleted);
    }

    /**
     * Only the dependencies decide here, whereas FTB Quests also lets a quest in flexible
     * progression mode start its tasks before its dependencies are done.
     */
    public boolean canStartTasks(Quest quest) {
        return areDependenciesComplete(quest);
    }

    // ---- rewards ----

    private static String claimKey(UUID player, Reward reward) {
        // Every claim is keyed by the player here, whereas FTB Quests keys a team reward by a
        // shared nil UUID so that one member's claim counts for the whole team.
        return player + "/" + reward.getCodeString();
    }

    public boolean isRewardClaimed(UUID player, Reward reward) {
        return claimedRewards.containsKey(claimKey(player, reward));
    }

    /** Whether the object (quest, or any quest under a chapter/group/file) is completed with a reward the player has not claimed. */
    public boolean hasUnclaimedRewards(UUID player, QuestObject object) {
        if (object instanceof Quest quest) {
            if (!isCompleted(quest)) return false;
            for (Reward reward : quest.getRewards()) {
                if (!isRewardClaimed(player, reward)) return true;
            }
            return false;
        }
        for (QuestObject child : object.getChildren()) {
            if (child instanceof Quest || child instanceof Chapter || child instanceof ChapterGroup) {
                if (hasUnclaimedRewards(player, child)) return true;
            }
        }
        return false;
    }

    public boolean isQuestPinned(Player player, long questId) {
        return pinnedQuests.contains(player.m_20148_() + "/" + QuestObjectBase.getCodeString(questId));
    }

    // ---- members ----

    public List<ServerPlayer> getOnlineMembers() {
        List<ServerPlayer> list = new ArrayList<>();
        if (file instanceof ServerQuestFile serverFile && serverFile.server != null) {
            for (UUID member : members) {
                ServerPlayer player = serverFile.server.m_6846_().m_11259_(member);
                if (player != null) list.add(player);
            }
        }
        return list;
    }

    // ---- progress changes ----

    /** Sets a task's progress (clamped to 0..max) and runs the started/completed cascade. */
    public void setProgress(Task task, long progress) {
        long max = task.getMaxProgress();
        progress = Math.max(0L, Math.min(max, progress));
        long old = taskProgress.get(task.id);
        if (old == progress) return;
        if (progress == 0L) taskProgress.remove(task.id);
        else taskProgress.put(task.id, progress);
        // Changes stay on the server here, whereas FTB Quests also sends new progress and started
        // or completed times to the team's online clients.
        markDirty();

        Date now = new Date();
        Quest quest = task.getQuest();
        if (progress > 0L) {
            setStarted(task.id, now);
            setStarted(quest.id, now);
            setStarted(quest.getChapter().id, now);
            setStarted(file.id, now);
        }

        if (progress >= max) {
            if (setCompleted(task.id, now)) {
                task.onCompleted(new QuestProgressEventData<>(now, this, task, getOnlineMembers()));
                checkQuestCompleted(quest, now);
                markTaskCompleted(task);
            }
        } else if (isCompleted(task)) {
            uncomplete(task);
        }
    }

    private void checkQuestCompleted(Quest quest, Date now) {
        if (isCompleted(quest)) return;
        for (Task t : quest.getTasks()) {
            if (!isCompleted(t)) return;
        }
        setCompleted(quest.id, now);
        List<ServerPlayer> online = getOnlineMembers();
        quest.onCompleted(new QuestProgressEventData<>(now, this, quest, online));

        Chapter chapter = quest.getChapter();
        if (isCompleted(chapter)) return;
        for (Quest q : chapter.getQuests()) {
            if (!q.isOptional() && !isCompleted(q)) return;
        }
        setCompleted(chapter.id, now);
        chapter.onCompleted(new QuestProgressEventData<>(now, this, chapter, online));

        for (Chapter c : file.getAllChapters()) {
            if (!isCompleted(c)) return;
        }
        if (setCompleted(file.id, now)) file.onCompleted(new QuestProgressEventData<>(now, this, file, online));
    }

    /** After a task completes, scans the members' items again: tasks that just became startable may already be done. */
    public void markTaskCompleted(Task task) {
        for (ServerPlayer player : getOnlineMembers()) {
            FTBQuestsInventoryListener.detect(player, ItemStack.f_41583_, task.id);
        }
    }

    /** Clears completion of the object and the objects above it. */
    private void uncomplete(QuestObject object) {
        setCompleted(object.id, null);
        if (object instanceof Task task) {
            setCompleted(task.getQuest().id, null);
            setCompleted(task.getQuest().getChapter().id, null);
        } else if (object instanceof Quest quest) {
            setCompleted(quest.getChapter().id, null);
        }
        setCompleted(file.id, null);
    }

    /** Completes the object: every task under it reaches its max progress. */
    public void complete(QuestObject object) {
        if (object instanceof Task task) {
            setProgress(task, task.getMaxProgress());
        } else {
            for (QuestObject child : new ArrayList<QuestObject>(object.getChildren())) complete(child);
            if (object instanceof Quest quest && quest.getTasks().isEmpty()) checkQuestCompleted(quest, new Date());
        }
    }

    /** Resets the object: progress, started and completed of it and everything under it, claims of its rewards. */
    public void reset(QuestObject object) {
        for (QuestObject child : new ArrayList<QuestObject>(object.getChildren())) reset(child);
        if (object instanceof Task task && taskProgress.containsKey(task.id)) {
            taskProgress.remove(task.id);
            markDirty();
        }
        if (object instanceof Quest quest) {
            for (Reward reward : quest.getRewards()) {
                if (claimedRewards.keySet().removeIf(k -> k.endsWith("/" + reward.getCodeString()))) markDirty();
            }
        }
        setStarted(object.id, null);
        uncomplete(object);
        LOGGER.debug("Reset {} for team {}", object, teamId);
    }

    @Override
    public String toString() {
        return "TeamData[" + teamId + (name.isEmpty() ? "" : " " + name) + "]";
    }
}
