// Stand-in for Minecraft's Level: a world holding its players; sounds played in it are printed with their hearers.
package net.minecraft.world.level;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

public class Level {
    private final ResourceLocation dimension;
    private final boolean clientSide;
    private final List<Player> players = new CopyOnWriteArrayList<>();

    public Level(ResourceLocation dimension, boolean clientSide) { this.dimension = dimension; this.clientSide = clientSide; }
    public Level(boolean clientSide) { this(new ResourceLocation("overworld"), clientSide); }

    public ResourceLocation dimension() { return dimension; }
    public boolean isClientSide() { return clientSide; }
    public List<Player> players() { return players; }
    public void addPlayer(Player p) { if (!players.contains(p)) players.add(p); }
    public void removePlayer(Player p) { players.remove(p); }

    /** playSound: heard by the players of this level within range (16 blocks, times the volume when louder), except {@code except}. */
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        double range = 16.0 * Math.max(1.0F, volume);
        StringBuilder to = new StringBuilder();
        for (Player p : players) {
            if (p == except) continue;
            double dx = p.m_20185_() - x, dy = p.m_20186_() - y, dz = p.m_20189_() - z;
            if (dx * dx + dy * dy + dz * dz > range * range) continue;
            if (to.length() > 0) to.append(", ");
            to.append(p.getScoreboardName());
        }
        synchronized (System.out) {
            System.out.printf("[sound] %s (%s, volume %.2f, pitch %.2f) at (%.1f, %.1f, %.1f) to %s%n", sound, source, volume, pitch, x, y, z,
                to.length() == 0 ? "nobody" : to);
        }
    }
}
