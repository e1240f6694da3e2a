// Stand-in for Minecraft's SpawnEggItem: the egg item of an entity type (registered as "<type>_spawn_egg").
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

public class SpawnEggItem extends Item {
    private final ResourceLocation entityId;

    public SpawnEggItem(ResourceLocation entityId) { this.entityId = entityId; }

    public ResourceLocation getEntityId() { return entityId; }

    /** byId: the egg registered for the type, or null */
    public static SpawnEggItem m_43213_(EntityType<?> type) {
        ResourceLocation id = new ResourceLocation(type.getKey().getNamespace(), type.getKey().getPath() + "_spawn_egg");
        return BuiltInRegistries.f_257033_.m_7804_(id) && BuiltInRegistries.f_257033_.m_7745_(id) instanceof SpawnEggItem egg ? egg : null;
    }
}
