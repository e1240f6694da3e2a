// Stand-in for Minecraft's CommandSourceStack: who runs a command (output, permission level, server, entity).
// Every message sent to it is printed to System.out as plain translated text, with hover/click details.
package net.minecraft.commands;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final CommandSource source;
    private final int permissionLevel;
    private final MinecraftServer server;
    private final Entity entity;
    private final String name;

    public CommandSourceStack(CommandSource source, int permissionLevel, String name, MinecraftServer server, Entity entity) {
        this.source = source; this.permissionLevel = permissionLevel; this.name = name; this.server = server; this.entity = entity;
    }

    public CommandSourceStack withPermission(int level) { return new CommandSourceStack(source, level, name, server, entity); }

    /** hasPermission */
    public boolean m_6761_(int level) { return permissionLevel >= level; }
    public int getPermissionLevel() { return permissionLevel; }
    /** getServer */
    public MinecraftServer m_81377_() { return server; }
    public Entity getEntity() { return entity; }
    public String getTextName() { return name; }

    /** sendSuccess */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) { source.sendSystemMessage(message.get()); }
    /** sendFailure */
    public void m_81352_(Component message) { source.sendSystemMessage(message); }
    /** sendSystemMessage */
    public void m_243053_(Component message) { source.sendSystemMessage(message); }

    /** Plain text of a message plus " [hover: ...]" / " [click: ACTION value]" for each event its runs carry. */
    public static String describe(Component message) {
        StringBuilder b = new StringBuilder(message.getString());
        Set<Object> events = new LinkedHashSet<>();
        message.m_7451_((style, text) -> {
            if (style.m_131186_() != null) events.add(style.m_131186_());
            if (style.m_131182_() != null) events.add(style.m_131182_());
            return Optional.empty();
        }, net.minecraft.network.chat.Style.f_131099_);
        for (Object e : events) b.append(e instanceof net.minecraft.network.chat.HoverEvent ? " [hover: " : " [click: ").append(e).append(']');
        return b.toString();
    }

    /** Prints a message to standard output as described above. */
    public static void print(Component message) {
        synchronized (System.out) { System.out.println(describe(message)); System.out.flush(); }
    }
}
