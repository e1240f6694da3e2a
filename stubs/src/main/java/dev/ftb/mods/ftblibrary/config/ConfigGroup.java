// Stand-in for FTB Library's ConfigGroup: a named tree of editable config values with a save callback on the root.
package dev.ftb.mods.ftblibrary.config;

import dev.ftb.mods.ftblibrary.icon.Color4I;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Pattern;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

public class ConfigGroup {
    public final String id;
    @Nullable
    public final ConfigGroup parent;
    private final Consumer<Boolean> savedCallback;
    private final List<ConfigValue<?>> values = new ArrayList<>();
    private final Map<String, ConfigGroup> subgroups = new LinkedHashMap<>();
    private String nameKey;

    /** A root group; the callback gets true when the editor is accepted, false when cancelled. */
    public ConfigGroup(String id, Consumer<Boolean> savedCallback) {
        this(id, null, savedCallback);
    }

    private ConfigGroup(String id, @Nullable ConfigGroup parent, Consumer<Boolean> savedCallback) {
        this.id = id;
        this.parent = parent;
        this.savedCallback = savedCallback;
    }

    public String getId() {
        return id;
    }

    public String getPath() {
        return parent == null ? id : parent.getPath() + "." + id;
    }

    public ConfigGroup setNameKey(String key) {
        nameKey = key;
        return this;
    }

    public Component getName() {
        return Component.m_237115_(nameKey != null ? nameKey : getPath());
    }

    public ConfigGroup getOrCreateSubgroup(String id) {
        return subgroups.computeIfAbsent(id, k -> new ConfigGroup(k, this, savedCallback));
    }

    public List<ConfigValue<?>> getValues() {
        return values;
    }

    public List<ConfigGroup> getSubgroups() {
        return new ArrayList<>(subgroups.values());
    }

    /** Every value of this group and its subgroups, in order. */
    public List<ConfigValue<?>> getAllValues() {
        List<ConfigValue<?>> all = new ArrayList<>(values);
        for (ConfigGroup g : subgroups.values()) all.addAll(g.getAllValues());
        return all;
    }

    public <T, CV extends ConfigValue<T>> CV add(String id, CV type, T value, Consumer<T> setter, T defaultValue) {
        type.init(this, id, value, setter, defaultValue);
        values.add(type);
        return type;
    }

    public BooleanConfig addBool(String id, boolean value, Consumer<Boolean> setter, boolean def) {
        return add(id, new BooleanConfig(), value, setter, def);
    }

    public IntConfig addInt(String id, int value, Consumer<Integer> setter, int def, int min, int max) {
        return add(id, new IntConfig(min, max), value, setter, def);
    }

    public DoubleConfig addDouble(String id, double value, Consumer<Double> setter, double def, double min, double max) {
        return add(id, new DoubleConfig(min, max), value, setter, def);
    }

    public StringConfig addString(String id, String value, Consumer<String> setter, String def) {
        return add(id, new StringConfig(), value, setter, def);
    }

    public StringConfig addString(String id, String value, Consumer<String> setter, String def, @Nullable Pattern pattern) {
        return add(id, new StringConfig(pattern), value, setter, def);
    }

    public ColorConfig addColor(String id, Color4I value, Consumer<Color4I> setter, Color4I def) {
        return add(id, new ColorConfig(), value, setter, def);
    }

    public <E> EnumConfig<E> addEnum(String id, E value, Consumer<E> setter, NameMap<E> nameMap, E def) {
        return add(id, new EnumConfig<>(nameMap), value, setter, def);
    }

    public <E> EnumConfig<E> addEnum(String id, E value, Consumer<E> setter, NameMap<E> nameMap) {
        return addEnum(id, value, setter, nameMap, nameMap.defaultValue);
    }

    public <E, CV extends ConfigValue<E>> ListConfig<E, CV> addList(String id, List<E> value, CV type, Consumer<List<E>> setter, E newValue) {
        return add(id, new ListConfig<>(type, newValue), value, setter, List.of());
    }

    public ItemStackConfig addItemStack(String id, ItemStack value, Consumer<ItemStack> setter, ItemStack def, boolean singleItemOnly, boolean allowEmpty) {
        return add(id, new ItemStackConfig(singleItemOnly, allowEmpty), value, setter, def);
    }

    public ImageResourceConfig addImage(String id, ResourceLocation value, Consumer<ResourceLocation> setter, ResourceLocation def) {
        return add(id, new ImageResourceConfig(), value, setter, def);
    }

    /** The value at a path relative to this group ("sub.id"), or the only value whose id is the last part. */
    @Nullable
    public ConfigValue<?> findValue(String path) {
        for (ConfigValue<?> v : getAllValues()) {
            if (v.getPath().equals(getPath() + "." + path)) return v;
        }
        ConfigValue<?> found = null;
        for (ConfigValue<?> v : getAllValues()) {
            if (v.getPath().endsWith("." + path)) {
                if (found != null) return null;
                found = v;
            }
        }
        return found;
    }

    /** Ends an edit: accepted hands every value to its setter, then the callback runs either way. */
    public void save(boolean accepted) {
        if (accepted) {
            for (ConfigValue<?> v : getAllValues()) v.applyValue();
        }
        savedCallback.accept(accepted);
    }
}
