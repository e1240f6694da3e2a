// Stand-in for Minecraft's LocalPlayer: the client's own player (a Player in the client level).
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, String name, UUID id) {
        super(level, name, id);
    }
}
