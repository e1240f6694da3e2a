// Stand-in for FTB Library's NameMap: the values of an enum-like choice with their ids and display names.
package dev.ftb.mods.ftblibrary.config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;

public class NameMap<E> {
    public final E defaultValue;
    public final List<E> values;
    public final List<String> keys;
    private final Function<E, String> idProvider;
    private final Function<E, Component> nameProvider;

    private NameMap(Builder<E> b) {
        defaultValue = b.defaultValue;
        values = List.copyOf(b.values);
        idProvider = b.idProvider;
        nameProvider = b.nameProvider;
        List<String> k = new ArrayList<>();
        for (E v : values) k.add(idProvider.apply(v));
        keys = List.copyOf(k);
    }

    @SafeVarargs
    public static <T> Builder<T> of(T defaultValue, T... values) {
        return new Builder<>(defaultValue, List.of(values));
    }

    public String getName(E value) {
        return idProvider.apply(value);
    }

    public Component getDisplayName(E value) {
        return nameProvider.apply(value);
    }

    @Nullable
    public E getNullable(String id) {
        for (E v : values) {
            if (idProvider.apply(v).equals(id)) return v;
        }
        return null;
    }

    public E get(String id) {
        E v = getNullable(id);
        return v == null ? defaultValue : v;
    }

    public int size() {
        return values.size();
    }

    public static class Builder<T> {
        private final T defaultValue;
        private final List<T> values;
        private Function<T, String> idProvider = String::valueOf;
        private Function<T, Component> nameProvider;

        private Builder(T defaultValue, List<T> values) {
            this.defaultValue = defaultValue;
            this.values = values;
            this.nameProvider = v -> Component.m_237113_(idProvider.apply(v));
        }

        public Builder<T> id(Function<T, String> provider) {
            idProvider = provider;
            return this;
        }

        public Builder<T> name(Function<T, Component> provider) {
            nameProvider = provider;
            return this;
        }

        public NameMap<T> create() {
            return new NameMap<>(this);
        }
    }
}
