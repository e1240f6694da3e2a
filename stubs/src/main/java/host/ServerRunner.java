// Host part (stands in for Minecraft's server start, tick loop and stop): used by the dedicated server and by an integrated one.
package host;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import java.util.concurrent.CompletableFuture;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/** Load only after {@link Host#start}: it names classes the mixins change. */
public final class ServerRunner {
    private static volatile boolean running;
    private static MinecraftServer server;
    private static Thread thread;

    private ServerRunner() {}

    /**
     * Makes the server with one online player (system properties {@code host.player}, default
     * Dev, and {@code host.op_level}, default 4), loads the quest book, fires ServerStartingEvent,
     * registers the commands (RegisterCommandsEvent, then FTB Quests' own) and starts the server
     * thread, which ticks every 50 ms: ServerTickEvent START, queued tasks, END.
     */
    public static synchronized MinecraftServer start(boolean dedicated) {
        if (server != null) return server;
        MinecraftServer created = new MinecraftServer(dedicated);
        ServerLifecycleHooks.setCurrentServer(created);
        String name = System.getProperty("host.player", "Dev");
        int opLevel = Integer.getInteger("host.op_level", 4);
        ServerPlayer player = new ServerPlayer(created, name, opLevel);
        // Standing at the world's spawn point.
        player.setPos(8.5, 64.0, -3.5);
        created.m_6846_().add(player);

        ServerQuestFile.load(created);
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(created));
        CommandDispatcher<CommandSourceStack> dispatcher = created.getDispatcher();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        ServerQuestFile.registerCommands(dispatcher);

        server = created;
        running = true;
        thread = new Thread(() -> tickLoop(created), "Server thread");
        created.setServerThread(thread);
        thread.start();
        return created;
    }

    /** Runs the task on the server thread and waits for it, so output keeps its order. */
    public static void runOnServer(Runnable task) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        server.execute(() -> {
            try {
                task.run();
            } finally {
                done.complete(null);
            }
        });
        done.join();
    }

    /** Runs a command line (no leading slash) as the source, on the server thread; errors are printed plainly. */
    public static void command(String command, CommandSourceStack source) {
        runOnServer(() -> {
            try {
                server.getDispatcher().execute(command, source);
            } catch (CommandSyntaxException e) {
                System.out.println(e.getMessage());
            } catch (RuntimeException e) {
                System.out.println("An unexpected error occurred trying to execute that command: " + e);
                e.printStackTrace();
            }
        });
    }

    /** "<player> <command>": runs the command as that online player's source (its op level), as if typed in chat. */
    public static void commandAs(String line) {
        String[] parts = line.split("\\s+", 2);
        ServerPlayer player = server.m_6846_().getPlayerByName(parts[0]);
        if (player == null || parts.length < 2) {
            System.out.println(player == null ? "No online player " + parts[0] : "No command for " + parts[0]);
            return;
        }
        String command = parts[1].startsWith("/") ? parts[1].substring(1).strip() : parts[1];
        command(command, player.createCommandSourceStack());
    }

    /** Saves every team's progress that changed (call on the server thread). */
    public static void saveTeams() {
        ServerQuestFile file = ServerQuestFile.INSTANCE;
        if (file == null) return;
        for (TeamData data : file.getAllTeamData()) data.saveIfChanged();
    }

    /** Stops ticking; the server thread saves team progress and fires ServerStoppedEvent, then ends. */
    public static synchronized void stop() throws InterruptedException {
        if (server == null) return;
        running = false;
        thread.join();
        server = null;
    }

    private static void tickLoop(MinecraftServer server) {
        while (running) {
            long tickStart = System.nanoTime();
            try {
                MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
                server.runTasks();
                MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
            } catch (RuntimeException e) {
                System.err.println("[server] exception while ticking: " + e);
                e.printStackTrace();
            }
            long sleep = 50 - (System.nanoTime() - tickStart) / 1_000_000;
            if (sleep > 0) {
                try {
                    Thread.sleep(sleep);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        server.runTasks();
        // Like the game, stopping saves the world (team progress) before ServerStoppedEvent.
        saveTeams();
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        ServerLifecycleHooks.setCurrentServer(null);
    }
}
