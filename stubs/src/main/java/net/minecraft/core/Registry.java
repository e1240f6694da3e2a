// Stand-in for Minecraft's Registry: id <-> value map of one kind (items, entity types ...).
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * A class here, where Minecraft's Registry is an interface.
 */
public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> ids = new LinkedHashMap<>();
    private final ResourceLocation defaultId;

    public Registry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) { this.key = key; this.defaultId = defaultId; }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    /**
     * Never frozen here, so registering works at any time, unlike Minecraft's frozen registries.
     */
    public synchronized <V extends T> V register(ResourceLocation id, V value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + key.location());
        byId.put(id, value);
        ids.put(value, id);
        return value;
    }

    /** The entry under id, registering factory(id) when absent. */
    public synchronized T computeIfAbsent(ResourceLocation id, Function<ResourceLocation, ? extends T> factory) {
        T v = byId.get(id);
        return v != null ? v : register(id, factory.apply(id));
    }

    /** getKey */
    public synchronized ResourceLocation m_7981_(T value) { return ids.getOrDefault(value, defaultId); }
    /** containsKey */
    public synchronized boolean m_7804_(ResourceLocation id) { return byId.containsKey(id); }
    /** get: the default entry (if any) when absent */
    public synchronized T m_7745_(ResourceLocation id) {
        T v = id == null ? null : byId.get(id);
        return v != null || defaultId == null ? v : byId.get(defaultId);
    }
    public synchronized Set<ResourceLocation> keySet() { return Set.copyOf(byId.keySet()); }
}
