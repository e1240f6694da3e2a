// Stand-in for FTB Quests' BaseQuestFile: the quest book (id map, groups, chapters, reward tables, team data), read from and written to its SNBT folder.
package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftblibrary.snbt.SNBT;
import dev.ftb.mods.ftblibrary.snbt.SNBTCompoundTag;
import dev.ftb.mods.ftbquests.quest.loot.RewardTable;
import dev.ftb.mods.ftbquests.quest.reward.Reward;
import dev.ftb.mods.ftbquests.quest.task.Task;
import dev.ftb.mods.ftbquests.util.NbtHelper;
import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

public abstract class BaseQuestFile extends QuestObject {
    public static final long FILE_ID = 1L;
    private static final Random RANDOM = new Random();

    protected final Long2ObjectLinkedOpenHashMap<QuestObjectBase> objectMap = new Long2ObjectLinkedOpenHashMap<>();
    private final ChapterGroup defaultChapterGroup;
    private final List<ChapterGroup> chapterGroups = new ArrayList<>();
    private final List<RewardTable> rewardTables = new ArrayList<>();
    protected final Map<UUID, TeamData> teamDataMap = new LinkedHashMap<>();
    protected Path folder;
    public int version = 13;

    protected BaseQuestFile() {
        super(FILE_ID);
        defaultChapterGroup = new ChapterGroup(0L, this);
        chapterGroups.add(defaultChapterGroup);
    }

    public abstract boolean isServerSide();

    @Override
    public QuestObjectType getObjectType() {
        return QuestObjectType.FILE;
    }

    @Override
    public BaseQuestFile getQuestFile() {
        return this;
    }

    @Override
    public Component getAltTitle() {
        return Component.m_237113_("Quests");
    }

    /** The quest folder this book was read from (config/ftbquests/quests), or null. */
    public Path getFolder() {
        return folder;
    }

    // ---- lookup ----

    public QuestObjectBase getBase(long id) {
        return id == 0L ? null : objectMap.get(id);
    }

    public QuestObject get(long id) {
        return getBase(id) instanceof QuestObject o ? o : null;
    }

    public Quest getQuest(long id) {
        return getBase(id) instanceof Quest q ? q : null;
    }

    public Chapter getChapter(long id) {
        return getBase(id) instanceof Chapter c ? c : null;
    }

    public Task getTask(long id) {
        return getBase(id) instanceof Task t ? t : null;
    }

    public ChapterGroup getChapterGroup(long id) {
        return getBase(id) instanceof ChapterGroup g ? g : null;
    }

    public RewardTable getRewardTable(long id) {
        return getBase(id) instanceof RewardTable t ? t : null;
    }

    public Collection<QuestObjectBase> getAllObjects() {
        return List.copyOf(objectMap.values());
    }

    public ChapterGroup getDefaultChapterGroup() {
        return defaultChapterGroup;
    }

    public List<ChapterGroup> getChapterGroups() {
        return chapterGroups;
    }

    public List<Chapter> getAllChapters() {
        List<Chapter> list = new ArrayList<>();
        for (ChapterGroup group : chapterGroups) list.addAll(group.chapters);
        return list;
    }

    public List<Chapter> getVisibleChapters(TeamData data) {
        List<Chapter> list = new ArrayList<>();
        for (ChapterGroup group : chapterGroups) list.addAll(group.getVisibleChapters(data));
        return list;
    }

    @Override
    public List<Chapter> getChildren() {
        return getAllChapters();
    }

    public List<RewardTable> getRewardTables() {
        return rewardTables;
    }

    public Stream<Task> streamAllTasks() {
        return getAllChapters().stream().flatMap(c -> c.getQuests().stream()).flatMap(q -> q.getTasks().stream());
    }

    // ---- objects ----

    public long newID() {
        long id;
        do {
            id = RANDOM.nextLong();
        } while (id == 0L || id == FILE_ID || objectMap.containsKey(id));
        return id;
    }

    public void register(QuestObjectBase object) {
        objectMap.put(object.id, object);
    }

    public void remove(QuestObjectBase object) {
        objectMap.remove(object.id);
    }

    /** Makes a new object of the type under its parent (not yet registered nor read). */
    public QuestObjectBase create(long id, QuestObjectType type, long parent, CompoundTag extra) {
        switch (type) {
            case CHAPTER_GROUP:
                return new ChapterGroup(id, this);
            case CHAPTER: {
                ChapterGroup group = getChapterGroup(parent);
                String filename = extra != null && extra.m_128441_("filename") ? extra.m_128461_("filename") : getCodeString(id).toLowerCase();
                return new Chapter(id, this, group == null ? defaultChapterGroup : group, filename);
            }
            case QUEST: {
                Chapter chapter = getChapter(parent);
                if (chapter == null) throw new IllegalArgumentException("Parent chapter not found: " + getCodeString(parent));
                return new Quest(id, chapter);
            }
            case QUEST_LINK: {
                Chapter chapter = getChapter(parent);
                if (chapter == null) throw new IllegalArgumentException("Parent chapter not found: " + getCodeString(parent));
                return new QuestLink(id, chapter, 0L);
            }
            case TASK: {
                Quest quest = getQuest(parent);
                if (quest == null) throw new IllegalArgumentException("Parent quest not found: " + getCodeString(parent));
                return Task.create(extra == null ? "" : extra.m_128461_("type"), id, quest);
            }
            case REWARD: {
                Quest quest = getQuest(parent);
                if (quest == null) throw new IllegalArgumentException("Parent quest not found: " + getCodeString(parent));
                return Reward.create(extra == null ? "" : extra.m_128461_("type"), id, quest);
            }
            case REWARD_TABLE:
                return new RewardTable(id, this);
            default:
                throw new IllegalArgumentException("Cannot create " + type);
        }
    }

    @Override
    public void clearCachedData() {
        super.clearCachedData();
        for (QuestObjectBase object : objectMap.values()) object.clearCachedData();
    }

    // ---- team data ----

    public TeamData getNullableTeamData(UUID teamId) {
        return teamDataMap.get(teamId);
    }

    public TeamData getOrCreateTeamData(UUID teamId) {
        return teamDataMap.computeIfAbsent(teamId, id -> new TeamData(id, this));
    }

    public Collection<TeamData> getAllTeamData() {
        return teamDataMap.values();
    }

    // ---- reading and writing the folder ----

    private static long idOf(CompoundTag tag, BaseQuestFile file) {
        long id = NbtHelper.getId(tag, "id");
        return id == 0L || file.objectMap.containsKey(id) ? file.newID() : id;
    }

    private static List<Path> snbtFiles(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(p -> p.getFileName().toString().endsWith(".snbt")).sorted().toList();
        }
    }

    private static String baseName(Path p) {
        String n = p.getFileName().toString();
        return n.substring(0, n.length() - ".snbt".length());
    }

    /** Reads data.snbt, chapter_groups.snbt, reward_tables/*.snbt and chapters/*.snbt through readData. */
    public void readDataFull(Path folder) throws IOException {
        this.folder = folder;
        objectMap.clear();
        chapterGroups.clear();
        defaultChapterGroup.chapters.clear();
        chapterGroups.add(defaultChapterGroup);
        rewardTables.clear();

        CompoundTag data = SNBT.read(folder.resolve("data.snbt"));
        if (data != null) readData(data);

        CompoundTag groups = SNBT.read(folder.resolve("chapter_groups.snbt"));
        if (groups != null) {
            for (CompoundTag tag : NbtHelper.compounds(groups, "chapter_groups")) {
                ChapterGroup group = new ChapterGroup(idOf(tag, this), this);
                register(group);
                group.readData(tag);
                chapterGroups.add(group);
            }
        }

        for (Path path : snbtFiles(folder.resolve("reward_tables"))) {
            CompoundTag tag = SNBT.read(path);
            if (tag == null) continue;
            RewardTable table = new RewardTable(idOf(tag, this), this);
            table.filename = baseName(path);
            register(table);
            table.readData(tag);
            rewardTables.add(table);
        }

        for (Path path : snbtFiles(folder.resolve("chapters"))) {
            CompoundTag tag = SNBT.read(path);
            if (tag == null) continue;
            Chapter chapter = new Chapter(idOf(tag, this), this, defaultChapterGroup, baseName(path));
            register(chapter);
            chapter.readData(tag);
            chapter.onCreated();

            for (CompoundTag questTag : NbtHelper.compounds(tag, "quests")) {
                Quest quest = new Quest(idOf(questTag, this), chapter);
                register(quest);
                quest.readData(questTag);
                chapter.quests.add(quest);
                for (CompoundTag taskTag : NbtHelper.compounds(questTag, "tasks")) {
                    Task task = Task.create(taskTag.m_128461_("type"), idOf(taskTag, this), quest);
                    register(task);
                    task.readData(taskTag);
                    quest.getTasks().add(task);
                }
                for (CompoundTag rewardTag : NbtHelper.compounds(questTag, "rewards")) {
                    Reward reward = Reward.create(rewardTag.m_128461_("type"), idOf(rewardTag, this), quest);
                    register(reward);
                    reward.readData(rewardTag);
                    quest.getRewards().add(reward);
                }
            }

            for (CompoundTag linkTag : NbtHelper.compounds(tag, "quest_links")) {
                QuestLink link = new QuestLink(idOf(linkTag, this), chapter, 0L);
                register(link);
                link.readData(linkTag);
                chapter.questLinks.add(link);
            }
        }

        for (ChapterGroup group : chapterGroups) group.chapters.sort(Comparator.comparingInt(c -> c.orderIndex));
        clearCachedData();
    }

    /** Writes the book back to its folder in the same layout; removes chapter/table files no longer in the book. */
    public void writeDataFull(Path folder) throws IOException {
        Files.createDirectories(folder.resolve("chapters"));
        Files.createDirectories(folder.resolve("reward_tables"));

        CompoundTag data = new CompoundTag();
        writeData(data);
        SNBT.write(folder.resolve("data.snbt"), SNBTCompoundTag.of(data));

        CompoundTag groups = new CompoundTag();
        ListTag groupList = new ListTag();
        for (ChapterGroup group : chapterGroups) {
            if (group.isDefaultGroup()) continue;
            CompoundTag tag = new CompoundTag();
            group.writeData(tag);
            groupList.add(tag);
        }
        groups.m_128365_("chapter_groups", groupList);
        SNBT.write(folder.resolve("chapter_groups.snbt"), SNBTCompoundTag.of(groups));

        Set<String> chapterFiles = new HashSet<>();
        for (ChapterGroup group : chapterGroups) {
            for (int i = 0; i < group.chapters.size(); i++) group.chapters.get(i).orderIndex = i;
        }
        for (Chapter chapter : getAllChapters()) {
            CompoundTag tag = new CompoundTag();
            chapter.writeData(tag);
            ListTag quests = new ListTag();
            for (Quest quest : chapter.getQuests()) {
                CompoundTag questTag = new CompoundTag();
                quest.writeData(questTag);
                if (!quest.getTasks().isEmpty()) {
                    ListTag list = new ListTag();
                    for (Task task : quest.getTasks()) {
                        CompoundTag t = new CompoundTag();
                        task.writeData(t);
                        t.m_128359_("type", task.getType().getTypeForNBT());
                        list.add(t);
                    }
                    questTag.m_128365_("tasks", list);
                }
                if (!quest.getRewards().isEmpty()) {
                    ListTag list = new ListTag();
                    for (Reward reward : quest.getRewards()) {
                        CompoundTag r = new CompoundTag();
                        reward.writeData(r);
                        r.m_128359_("type", reward.getTypeForNBT());
                        list.add(r);
                    }
                    questTag.m_128365_("rewards", list);
                }
                quests.add(questTag);
            }
            tag.m_128365_("quests", quests);
            ListTag links = new ListTag();
            for (QuestLink link : chapter.getQuestLinks()) {
                CompoundTag l = new CompoundTag();
                link.writeData(l);
                links.add(l);
            }
            tag.m_128365_("quest_links", links);
            String name = chapter.getFilename() + ".snbt";
            chapterFiles.add(name);
            SNBT.write(folder.resolve("chapters").resolve(name), SNBTCompoundTag.of(tag));
        }

        Set<String> tableFiles = new HashSet<>();
        for (RewardTable table : rewardTables) {
            CompoundTag tag = new CompoundTag();
            table.writeData(tag);
            String name = table.filename + ".snbt";
            tableFiles.add(name);
            SNBT.write(folder.resolve("reward_tables").resolve(name), SNBTCompoundTag.of(tag));
        }

        for (Path path : snbtFiles(folder.resolve("chapters"))) {
            if (!chapterFiles.contains(path.getFileName().toString())) Files.deleteIfExists(path);
        }
        for (Path path : snbtFiles(folder.resolve("reward_tables"))) {
            if (!tableFiles.contains(path.getFileName().toString())) Files.deleteIfExists(path);
        }
    }

    @Override
    public void writeData(CompoundTag nbt) {
        nbt.putInt("version", version);
        if (!rawTitle.isEmpty()) nbt.m_128359_("title", rawTitle);
    }

    @Override
    public void readData(CompoundTag nbt) {
        version = nbt.m_128441_("version") ? nbt.getInt("version") : version;
        rawTitle = nbt.m_128461_("title");
    }
}
