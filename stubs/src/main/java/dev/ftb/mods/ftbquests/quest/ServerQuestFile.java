// Stand-in for FTB Quests' ServerQuestFile: the server's quest book, loaded from config/ftbquests/quests, team progress under world/ftbquests, and FTB Quests' change_progress command.
package dev.ftb.mods.ftbquests.quest;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.logging.LogUtils;
import dev.architectury.networking.simple.BaseC2SMessage;
import dev.ftb.mods.ftblibrary.snbt.SNBT;
import dev.ftb.mods.ftbquests.net.CopyChapterImageMessage;
import dev.ftb.mods.ftbquests.net.CopyQuestMessage;
import dev.ftb.mods.ftbquests.net.CreateObjectMessage;
import dev.ftb.mods.ftbquests.net.DeleteObjectMessage;
import dev.ftb.mods.ftbquests.net.EditObjectMessage;
import dev.ftb.mods.ftbquests.net.MoveMovableMessage;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import org.slf4j.Logger;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

public class ServerQuestFile extends BaseQuestFile {
    private static final Logger LOGGER = LogUtils.getLogger();
    public static final LevelResource FTBQUESTS_DATA = new LevelResource("ftbquests");
    public static ServerQuestFile INSTANCE;

    public final MinecraftServer server;

    public ServerQuestFile(MinecraftServer server) {
        this.server = server;
    }

    @Override
    public boolean isServerSide() {
        return true;
    }

    /** The quest folder under the game directory (the working directory). */
    public static Path defaultFolder() {
        return Paths.get("").toAbsolutePath().resolve("config").resolve("ftbquests").resolve("quests");
    }

    /** Reads the book from config/ftbquests/quests (none without data.snbt), makes a team for each online player and reads world/ftbquests/*.snbt. */
    public static void load(MinecraftServer server) {
        Path folder = defaultFolder();
        // No data.snbt means there is no book: INSTANCE stays null.
        if (!Files.isRegularFile(folder.resolve("data.snbt"))) {
            INSTANCE = null;
            LOGGER.warn("No quest book in {} (no data.snbt)", folder);
            return;
        }
        ServerQuestFile file = new ServerQuestFile(server);
        try {
            file.readDataFull(folder);
        } catch (IOException e) {
            LOGGER.error("Could not read the quest book from {}", folder, e);
        }
        INSTANCE = file;
        file.loadTeamData();
        BaseC2SMessage.serverHandler = message -> server.execute(() -> file.handleMessage(message));
        LOGGER.info("Loaded quest book {}: {} chapters, {} quests, {} team(s)", folder, file.getAllChapters().size(),
                file.getAllChapters().stream().mapToInt(c -> c.getQuests().size()).sum(), file.teamDataMap.size());
    }

    public Path getTeamDataFolder() {
        return server.m_129843_(FTBQUESTS_DATA);
    }

    /** One team per online player (team id = player UUID), then every saved team file. */
    public void loadTeamData() {
        for (ServerPlayer player : server.m_6846_().getPlayers()) {
            TeamData data = getOrCreateTeamData(player.m_20148_());
            data.addMember(player.m_20148_());
            if (data.getName().isEmpty()) data.setName(player.getScoreboardName());
        }
        Path dir = getTeamDataFolder();
        if (!Files.isDirectory(dir)) return;
        try (Stream<Path> files = Files.list(dir)) {
            for (Path path : files.filter(p -> p.getFileName().toString().endsWith(".snbt")).sorted().toList()) {
                String name = path.getFileName().toString();
                UUID teamId;
                try {
                    teamId = UUID.fromString(name.substring(0, name.length() - ".snbt".length()));
                } catch (IllegalArgumentException e) {
                    continue;
                }
                CompoundTag tag = SNBT.read(path);
                if (tag == null) continue;
                TeamData data = getOrCreateTeamData(teamId);
                data.deserializeNBT(tag);
                if (server.m_6846_().m_11259_(teamId) != null) data.addMember(teamId);
            }
        } catch (IOException e) {
            LOGGER.error("Could not read team data from {}", dir, e);
        }
    }

    public TeamData getTeamData(ServerPlayer player) {
        TeamData data = getOrCreateTeamData(player.m_20148_());
        data.addMember(player.m_20148_());
        return data;
    }

    /** Writes the quest book back to its folder (after an edit). */
    public void saveNow() {
        if (folder == null) return;
        try {
            writeDataFull(folder);
        } catch (IOException e) {
            LOGGER.error("Could not save the quest book to {}", folder, e);
        }
    }

    /** Applies a client's message to this book; the sender is the first online player. */
    public void handleMessage(BaseC2SMessage message) {
        // Each message is handled with the first online player as its sender, or null when nobody
        // is online; Architectury's networking instead gives a handler the player who sent the
        // packet.
        List<ServerPlayer> players = server.m_6846_().getPlayers();
        ServerPlayer sender = players.isEmpty() ? null : players.get(0);
        if (message instanceof EditObjectMessage m) m.handle(sender);
        else if (message instanceof CreateObjectMessage m) m.handle(sender);
        else if (message instanceof DeleteObjectMessage m) m.handle(sender);
        else if (message instanceof MoveMovableMessage m) m.handle(sender);
        else if (message instanceof CopyQuestMessage m) m.handle(sender);
        else if (message instanceof CopyChapterImageMessage m) m.handle(sender);
        else LOGGER.warn("Unhandled message {}", message.getClass().getName());
    }

    // ---- /ftbquests change_progress <player> complete|reset <id> ----

    /** Registers FTB Quests' own command; players and object ids are literal nodes, taken from the loaded book. */
    public static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        ServerQuestFile file = INSTANCE;
        LiteralArgumentBuilder<CommandSourceStack> changeProgress = Commands.m_82127_("change_progress");
        if (file != null) {
            // Player names and object ids become fixed literal nodes, built once from the players
            // online and the objects in the book at registration, so a player who joins later or
            // an object created later cannot be named; FTB Quests' own change_progress command
            // takes a player selector and a quest object id as arguments instead.
            for (ServerPlayer player : file.server.m_6846_().getPlayers()) {
                LiteralArgumentBuilder<CommandSourceStack> playerNode = Commands.m_82127_(player.getScoreboardName());
                for (String mode : new String[]{"complete", "reset"}) {
                    LiteralArgumentBuilder<CommandSourceStack> modeNode = Commands.m_82127_(mode);
                    for (QuestObject object : file.progressObjects()) {
                        modeNode.then(Commands.m_82127_(object.getCodeString()).executes(ServerQuestFile::changeProgress));
                    }
                    playerNode.then(modeNode);
                }
                changeProgress.then(playerNode);
            }
        }
        dispatcher.register(Commands.m_82127_("ftbquests").requires(s -> s.m_6761_(2)).then(changeProgress));
    }

    private List<QuestObject> progressObjects() {
        List<QuestObject> list = new ArrayList<>();
        list.add(this);
        for (ChapterGroup group : getChapterGroups()) if (!group.isDefaultGroup()) list.add(group);
        for (Chapter chapter : getAllChapters()) {
            list.add(chapter);
            for (Quest quest : chapter.getQuests()) {
                list.add(quest);
                list.addAll(quest.getTasks());
            }
        }
        return list;
    }

    private static int changeProgress(CommandContext<CommandSourceStack> ctx) {
        List<String> path = ctx.getPath();
        String playerName = path.get(2);
        boolean complete = "complete".equals(path.get(3));
        String code = path.get(4);
        CommandSourceStack source = ctx.getSource();
        ServerQuestFile file = INSTANCE;
        ServerPlayer player = null;
        for (ServerPlayer p : file.server.m_6846_().getPlayers()) {
            if (p.getScoreboardName().equals(playerName)) player = p;
        }
        QuestObject object = file.get(Long.parseUnsignedLong(code, 16));
        if (player == null || object == null) {
            source.m_81352_(Component.m_237113_("Unknown " + (player == null ? "player " + playerName : "object " + code)));
            return 0;
        }
        TeamData data = file.getTeamData(player);
        if (complete) data.complete(object);
        else data.reset(object);
        // A chapter's line names the group it sits in (Chapter.getGroup()).
        String title = object.getTitle().getString() + (!(object instanceof Chapter chapter) ? ""
                : chapter.getGroup() == null || chapter.getGroup().isDefaultGroup() ? ", in the default group"
                : ", in group " + chapter.getGroup().getTitle().getString());
        source.m_288197_(() -> Component.m_237113_((complete ? "Completed " : "Reset ") + object.getObjectType().getId()
                + " " + code + " (" + title + ") for " + playerName), true);
        return 1;
    }
}
