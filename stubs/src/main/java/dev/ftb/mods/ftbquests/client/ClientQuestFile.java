// Stand-in for FTB Quests' ClientQuestFile: the client's copy of the quest book, its team data and edit mode.
package dev.ftb.mods.ftbquests.client;

import com.mojang.logging.LogUtils;
import dev.ftb.mods.ftblibrary.ui.ScreenWrapper;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;
import dev.ftb.mods.ftbquests.quest.BaseQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import net.minecraft.client.Minecraft;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.util.Optional;
import java.util.UUID;

public class ClientQuestFile extends BaseQuestFile {
    @Nullable
    public static ClientQuestFile INSTANCE;

    /** The local player's team progress (the integrated server's own TeamData, so it is always current). */
    @Nullable
    public TeamData selfTeamData;
    private boolean editorMode;

    @Override
    public boolean isServerSide() {
        return false;
    }

    /** Makes the client's copy of the server's book (read from the same folder) and takes the player's team data. */
    public static void syncFromServer(BaseQuestFile server) {
        ClientQuestFile file = new ClientQuestFile();
        boolean editor = INSTANCE != null && INSTANCE.editorMode;
        if (server.getFolder() != null) {
            try {
                file.readDataFull(server.getFolder());
            } catch (IOException e) {
                LogUtils.getLogger().error("Could not sync the quest book: {}", e.toString());
            }
        }
        file.editorMode = editor;
        file.selfTeamData = findTeam(server);
        file.clearCachedData();
        ClientQuestFile old = INSTANCE;
        INSTANCE = file;
        if (old != null && old.getQuestScreen().isPresent()) {
            file.openQuestGui();
        }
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
