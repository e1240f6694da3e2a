// Stand-in for Minecraft's ServerPlayer: a player on the server with an op level; a command source whose messages are printed.
package net.minecraft.server.level;

import java.util.UUID;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player implements CommandSource {
    public final MinecraftServer server;
    private int opLevel;

    public ServerPlayer(MinecraftServer server, String name, UUID id, int opLevel) {
        super(server.overworld(), name, id);
        this.server = server;
        this.opLevel = opLevel;
    }

    /** Offline-mode UUID from the name. */
    public ServerPlayer(MinecraftServer server, String name, int opLevel) { this(server, name, null, opLevel); }

    public MinecraftServer getServer() { return server; }
    public int getOpLevel() { return opLevel; }
    public void setOpLevel(int level) { opLevel = level; }

    /** Messages to the player are printed like the console's. */
    @Override public void sendSystemMessage(Component message) {
        synchronized (System.out) { CommandSourceStack.print(message); }
    }

    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this, opLevel, getScoreboardName(), server, this); }
}
