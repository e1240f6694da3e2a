// Stand-in for FTB Library's ListConfig: a list of values of one config type, typed comma-separated.
package dev.ftb.mods.ftblibrary.config;

import java.util.ArrayList;
import java.util.List;

public class ListConfig<E, CV extends ConfigValue<E>> extends ConfigValue<List<E>> {
    public final CV type;
    public final E newValue;

    public ListConfig(CV type, E newValue) {
        this.type = type;
        this.newValue = newValue;
    }

    @Override
    public List<E> copy(List<E> v) {
        return new ArrayList<>(v);
    }

    @Override
    public List<E> parse(String text) {
        List<E> list = new ArrayList<>();
        if (text.isBlank()) return list;
        for (String part : text.split(",")) list.add(type.parse(part.trim()));
        return list;
    }
}
