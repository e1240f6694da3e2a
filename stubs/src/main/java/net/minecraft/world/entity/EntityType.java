// Stand-in for Minecraft's EntityType: an entity kind by id; creates living entities except for the few non-living ids.
package net.minecraft.world.entity;

import java.util.Set;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    private static final Set<String> NOT_LIVING = Set.of("item", "experience_orb", "arrow", "boat", "minecart", "painting", "item_frame", "falling_block", "tnt");
    private final ResourceLocation id;

    public EntityType(ResourceLocation id) { this.id = id; }

    public ResourceLocation getKey() { return id; }
    public float getWidth() { return id.getPath().equals("ender_dragon") ? 16F : id.getPath().equals("ghast") ? 4F : 0.6F; }
    public float getHeight() { return id.getPath().equals("ender_dragon") ? 8F : id.getPath().equals("ghast") ? 4F : 1.8F; }

    /** getDescription: the display name made from the id ("iron_golem" -> "Iron Golem") */
    public Component m_20676_() { return Component.m_237113_(prettyName(id)); }

    /** create */
    @SuppressWarnings("unchecked")
    public T m_20615_(Level level) {
        return (T) (NOT_LIVING.contains(id.getPath()) ? new Entity(this, level) : new LivingEntity((EntityType<? extends LivingEntity>) this, level));
    }

    public static String prettyName(ResourceLocation id) {
        StringBuilder b = new StringBuilder();
        for (String w : id.getPath().substring(id.getPath().lastIndexOf('/') + 1).split("_")) {
            if (w.isEmpty()) continue;
            if (b.length() > 0) b.append(' ');
            b.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        }
        return b.toString();
    }

    @Override public String toString() { return "EntityType[" + id + "]"; }
}
