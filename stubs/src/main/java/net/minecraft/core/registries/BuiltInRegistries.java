// Stand-in for Minecraft's BuiltInRegistries: the item and entity type registries, filled with the vanilla ids
// listed in the host's host/registries.txt (the same list the ForgeRegistries stand-in reads).
package net.minecraft.core.registries;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;

public final class BuiltInRegistries {
    private BuiltInRegistries() { }
    /** ITEM (defaults to air) */
    public static final Registry<Item> f_257033_ = new Registry<>(Registries.f_256913_, new ResourceLocation("air"));
    /** ENTITY_TYPE (defaults to pig) */
    public static final Registry<EntityType<?>> f_256780_ = new Registry<>(Registries.f_256939_, new ResourceLocation("pig"));

    static {
        // A missing file leaves both registries empty; Minecraft fills them in its bootstrap.
        try (InputStream in = BuiltInRegistries.class.getResourceAsStream("/host/registries.txt")) {
            if (in != null) {
                BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                for (String line; (line = r.readLine()) != null; ) {
                    String[] p = line.strip().split("\\s+");
                    if (p.length < 2 || p[0].startsWith("//")) continue;
                    for (int i = 1; i < p.length; i++) {
                        if (p[i].startsWith("#")) continue;
                        ResourceLocation id = new ResourceLocation(p[i]);
                        if (p[0].equals("item")) f_257033_.computeIfAbsent(id, BuiltInRegistries::newItem);
                        else if (p[0].equals("entity_type")) f_256780_.computeIfAbsent(id, EntityType::new);
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not read host/registries.txt", e);
        }
    }

    /**
     * Spawn eggs here get the entity id from their path minus its 10-character _spawn_egg suffix,
     * e.g. pig_spawn_egg gives pig.
     */
    private static Item newItem(ResourceLocation id) {
        return id.getPath().endsWith("_spawn_egg")
            ? new SpawnEggItem(new ResourceLocation(id.getNamespace(), id.getPath().substring(0, id.getPath().length() - 10)))
            : new Item();
    }
}
