// Stand-in for Minecraft's CommandSource: something that receives command messages (console, player).
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
    void sendSystemMessage(Component message);
}
