// Stand-in for Forge's ForgeRegistries: plain registries knowing a fixed set of vanilla ids and tags read from host/registries.txt.
package net.minecraftforge.registries;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.registries.tags.ITagManager;

public class ForgeRegistries {
    private static final Map<String, Set<String>> IDS = new HashMap<>();
    private static final Map<String, Set<String>> TAGS = new HashMap<>();

    static {
        try (InputStream in = ForgeRegistries.class.getResourceAsStream("/host/registries.txt")) {
            if (in == null) throw new IllegalStateException("host/registries.txt missing from the classpath");
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String line; (line = reader.readLine()) != null; ) {
                line = line.strip();
                if (line.isEmpty() || line.startsWith("//")) continue;
                String[] parts = line.split("\\s+");
                String registry = parts[0];
                for (int i = 1; i < parts.length; i++) {
                    String id = parts[i].startsWith("#") ? parts[i].substring(1) : parts[i];
                    if (id.indexOf(':') < 0) id = "minecraft:" + id;
                    (parts[i].startsWith("#") ? TAGS : IDS).computeIfAbsent(registry, k -> new HashSet<>()).add(id);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static final IForgeRegistry<Item> ITEMS = new Plain<>("item");
    public static final IForgeRegistry<Block> BLOCKS = new Plain<>("block");
    public static final IForgeRegistry<Fluid> FLUIDS = new Plain<>("fluid");
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = new Plain<>("entity_type");
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = new Plain<>("mob_effect");
    // Enchantment and Potion have no stand-in class (the mod only asks for their ids).
    public static final IForgeRegistry<?> ENCHANTMENTS = new Plain<>("enchantment");
    public static final IForgeRegistry<?> POTIONS = new Plain<>("potion");

    private record Plain<V>(String name) implements IForgeRegistry<V> {
        @Override
        public boolean containsKey(ResourceLocation key) {
            // Only ids listed in host/registries.txt count, whereas Forge's registry holds every
            // registered object, those of mods included.
            return key != null && IDS.getOrDefault(name, Set.of()).contains(key.toString());
        }

        @Override
        public ITagManager<V> tags() {
            Set<String> tags = TAGS.getOrDefault(name, Set.of());
            // A tag counts only if the file lists it with # under this registry, whereas Forge's
            // tag manager follows the tags loaded from data packs.
            return tag -> tag != null && tags.contains(tag.location().toString());
        }
    }
}
