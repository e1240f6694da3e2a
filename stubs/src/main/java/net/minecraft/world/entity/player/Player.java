// Stand-in for Minecraft's Player: a named living entity with a UUID.
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final String name;

    @SuppressWarnings("unchecked")
    public Player(Level level, String name, UUID id) {
        super((EntityType<? extends LivingEntity>) BuiltInRegistries.f_256780_.m_7745_(new ResourceLocation("player")), level);
        this.name = name;
        this.uuid = id != null ? id : offlineId(name);
    }

    /** The UUID an offline-mode player of this name gets. */
    public static UUID offlineId(String name) { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)); }

    @Override public Component getName() { return Component.m_237113_(name); }
    public String getScoreboardName() { return name; }
    @Override public String toString() { return "Player[" + name + "]"; }
}
