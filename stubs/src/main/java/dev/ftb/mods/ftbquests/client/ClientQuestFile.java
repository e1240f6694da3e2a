// Stand-in for FTB Quests' ClientQuestFile: the client's copy of the quest book, its team data and edit mode.
package dev.ftb.mods.ftbquests.client;

import dev.ftb.mods.ftblibrary.ui.ScreenWrapper;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;
import dev.ftb.mods.ftbquests.quest.BaseQuestFile;
import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.ChapterGroup;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestLink;
import dev.ftb.mods.ftbquests.quest.QuestObjectBase;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.loot.RewardTable;
import dev.ftb.mods.ftbquests.quest.reward.Reward;
import dev.ftb.mods.ftbquests.quest.task.Task;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import org.jetbrains.annotations.Nullable;

import java.util.Comparator;
import java.util.Optional;
import java.util.UUID;

public class ClientQuestFile extends BaseQuestFile {
    @Nullable
    public static ClientQuestFile INSTANCE;

    /** The local player's team progress: the client's own copy (its file is this one), see syncTeamData. */
    @Nullable
    public TeamData selfTeamData;
    private boolean editorMode;

    @Override
    public boolean isServerSide() {
        return false;
    }

    /** Makes the client's copy of the server's book (same ids, each object read from the server object's data or net data). */
    public static void syncFromServer(BaseQuestFile server) {
        ClientQuestFile file = new ClientQuestFile();
        file.editorMode = INSTANCE != null && INSTANCE.editorMode;
        file.folder = server.getFolder();
        file.readData(dataOf(server));
        for (ChapterGroup group : server.getChapterGroups()) {
            if (!group.isDefaultGroup()) {
                ChapterGroup copy = new ChapterGroup(group.id, file);
                file.register(copy);
                copy.readData(dataOf(group));
                file.getChapterGroups().add(copy);
            }
        }
        for (RewardTable table : server.getRewardTables()) {
            RewardTable copy = new RewardTable(table.id, file);
            copy.filename = table.filename;
            file.register(copy);
            copy.readData(dataOf(table));
            file.getRewardTables().add(copy);
        }
        for (Chapter chapter : server.getAllChapters()) {
            Chapter copy = new Chapter(chapter.id, file, file.getDefaultChapterGroup(), chapter.getFilename());
            file.register(copy);
            copy.readNetData(netDataOf(chapter));
            copy.onCreated();
            for (Quest quest : chapter.getQuests()) {
                Quest q = new Quest(quest.id, copy);
                file.register(q);
                q.readNetData(netDataOf(quest));
                copy.quests.add(q);
                for (Task task : quest.getTasks()) {
                    Task t = task.getType().createTask(task.id, q);
                    file.register(t);
                    t.readData(dataOf(task));
                    q.getTasks().add(t);
                }
                for (Reward reward : quest.getRewards()) {
                    Reward r = Reward.create(reward.getTypeForNBT(), reward.id, q);
                    file.register(r);
                    r.readData(dataOf(reward));
                    q.getRewards().add(r);
                }
            }
            for (QuestLink link : chapter.getQuestLinks()) {
                QuestLink l = new QuestLink(link.id, copy, 0L);
                file.register(l);
                l.readData(dataOf(link));
                copy.questLinks.add(l);
            }
        }
        for (ChapterGroup group : file.getChapterGroups()) {
            group.chapters.sort(Comparator.comparingInt(c -> c.orderIndex));
        }
        TeamData team = findTeam(server);
        if (team != null) file.syncTeamData(team);
        file.clearCachedData();
        ClientQuestFile old = INSTANCE;
        INSTANCE = file;
        if (old != null && old.getQuestScreen().isPresent()) {
            file.openQuestGui();
        }
    }

    /** Chapters and quests reach the client as net data (writeNetData / readNetData), as in the real sync. */
    private static FriendlyByteBuf netDataOf(QuestObjectBase object) {
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        object.writeNetData(buffer);
        return new FriendlyByteBuf(buffer.toByteArray());
    }

    /** Takes the team's progress as the server sends it; the host calls this when the server's copy changed. */
    public void syncTeamData(TeamData server) {
        // -Dhost.team_data=false: a change of the team's progress leaves the client without team data
        // (as when the team sync breaks), so screens meet a missing team
        if (!Boolean.parseBoolean(System.getProperty("host.team_data", "true")) && selfTeamData != null) {
            if (!selfTeamData.serializeNBT().toString().equals(server.serializeNBT().toString())) selfTeamData = null;
            return;
        }
        if (selfTeamData == null || !selfTeamData.getTeamId().equals(server.getTeamId())) {
            selfTeamData = new TeamData(server.getTeamId(), this);
        }
        server.getMembers().forEach(selfTeamData::addMember);
        selfTeamData.deserializeNBT(server.serializeNBT());
        clearCachedData();
        // As FTB Quests' client does when told of a started or completed object: the open quest screen is rebuilt, on the client thread.
        if (INSTANCE == this) Minecraft.m_91087_().execute(() -> getQuestScreen().ifPresent(QuestScreen::refreshData));
    }

    private static CompoundTag dataOf(QuestObjectBase object) {
        CompoundTag tag = new CompoundTag();
        object.writeData(tag);
        return tag;
    }

    @Nullable
    private static TeamData findTeam(BaseQuestFile server) {
        Minecraft mc = Minecraft.m_91087_();
        UUID player = mc.f_91074_ == null ? null : mc.f_91074_.m_20148_();
        TeamData first = null;
        for (TeamData data : server.getAllTeamData()) {
            if (player != null && (data.getMembers().contains(player) || data.getTeamId().equals(player))) {
                return data;
            }
            if (first == null) {
                first = data;
            }
        }
        return first;
    }

    /** Edit mode (the real mod also asks for op rights; the stand-in's player always has them). */
    public boolean canEdit() {
        return editorMode;
    }

    public void setEditorMode(boolean editorMode) {
        this.editorMode = editorMode;
        getQuestScreen().ifPresent(QuestScreen::refreshData);
    }

    /** The quest screen currently shown, if any. */
    public Optional<QuestScreen> getQuestScreen() {
        if (Minecraft.m_91087_().f_91080_ instanceof ScreenWrapper wrapper && wrapper.getGui() instanceof QuestScreen screen) {
            return Optional.of(screen);
        }
        return Optional.empty();
    }

    /** Opens the quest book. */
    public void openQuestGui() {
        new QuestScreen(this).openGui();
    }
}
