// Stand-in for Minecraft's MinecraftServer: commands, players, one level, the world folder and a task queue
// run on the server thread (the host's tick loop calls runTasks()).
package net.minecraft.server;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer implements CommandSource, Executor {
    private final boolean dedicated;
    private final Commands commands = new Commands();
    private final PlayerList playerList = new PlayerList(this);
    private final Level overworld = new Level(false);
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Path gameDir = Paths.get("").toAbsolutePath();
    private volatile Thread serverThread;

    public MinecraftServer(boolean dedicated) { this.dedicated = dedicated; }
    /** A dedicated server. */
    public MinecraftServer() { this(true); }

    public Commands getCommands() { return commands; }
    public com.mojang.brigadier.CommandDispatcher<CommandSourceStack> getDispatcher() { return commands.getDispatcher(); }

    /** The console: op level 4, messages printed to standard output. */
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this, 4, "Server", this, null); }

    @Override public void sendSystemMessage(Component message) { CommandSourceStack.print(message); }

    /** isDedicatedServer */
    public boolean m_6982_() { return dedicated; }
    public boolean isDedicatedServer() { return dedicated; }

    /** getPlayerList */
    public PlayerList m_6846_() { return playerList; }
    public PlayerList getPlayerList() { return playerList; }
    public Level overworld() { return overworld; }

    /** getWorldPath: &lt;game dir&gt;/world/&lt;resource id&gt; */
    public Path m_129843_(LevelResource resource) { return gameDir.resolve("world").resolve(resource.getId()).normalize(); }

    /** The thread the tick loop runs on (set it before ticking; runTasks() also takes the calling thread when unset). */
    public void setServerThread(Thread t) { serverThread = t; }
    public Thread getServerThread() { return serverThread; }
    public boolean isSameThread() { return Thread.currentThread() == serverThread; }

    /** Runs the task at once on the server thread, else queues it for the next runTasks(). */
    @Override public void execute(Runnable task) {
        if (isSameThread()) task.run(); else tasks.add(task);
    }

    /** Runs the queued tasks (called by the host's tick loop on the server thread). */
    public void runTasks() {
        if (serverThread == null) serverThread = Thread.currentThread();
        for (Runnable r; (r = tasks.poll()) != null; ) {
            try { r.run(); } catch (RuntimeException e) { System.err.println("[server] task failed: " + e); e.printStackTrace(); }
        }
    }
}
