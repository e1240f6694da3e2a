// Stand-in for FTB Library's ConfigValue: one editable value of a config group (current value, default, setter).
package dev.ftb.mods.ftblibrary.config;

import java.util.function.Consumer;
import net.minecraft.network.chat.Component;

public abstract class ConfigValue<T> {
    public ConfigGroup group;
    public String id = "";
    protected T value;
    protected T defaultValue;
    private String nameKey;
    private Consumer<T> setter = v -> {
    };

    /** Binds this value into a group (called by ConfigGroup.add). */
    public ConfigValue<T> init(ConfigGroup group, String id, T value, Consumer<T> setter, T defaultValue) {
        this.group = group;
        this.id = id;
        this.value = value == null ? null : copy(value);
        this.setter = setter;
        this.defaultValue = defaultValue;
        return this;
    }

    public T getValue() {
        return value;
    }

    public T getDefaultValue() {
        return defaultValue;
    }

    /** Changes the edited value; the setter only sees it when the editor is accepted. */
    public boolean setCurrentValue(T v) {
        value = v;
        return true;
    }

    /** Hands the edited value to the setter. */
    public void applyValue() {
        setter.accept(value);
    }

    public T copy(T v) {
        return v;
    }

    /** Parses text typed for this value; throws IllegalArgumentException when it is not valid. */
    public T parse(String text) {
        throw new IllegalArgumentException("cannot be set from text");
    }

    public String getStringForGUI(T v) {
        return String.valueOf(v);
    }

    public String getPath() {
        return group == null ? id : group.getPath() + "." + id;
    }

    public ConfigValue<T> setNameKey(String key) {
        nameKey = key;
        return this;
    }

    public Component getName() {
        return Component.m_237115_(nameKey != null ? nameKey : getPath());
    }

    @Override
    public String toString() {
        return id + " = " + getStringForGUI(value);
    }
}
