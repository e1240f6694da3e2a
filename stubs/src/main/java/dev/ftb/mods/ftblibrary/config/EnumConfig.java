// Stand-in for FTB Library's EnumConfig: one of the values of a NameMap.
package dev.ftb.mods.ftblibrary.config;

public class EnumConfig<E> extends ConfigValue<E> {
    public final NameMap<E> nameMap;

    public EnumConfig(NameMap<E> nameMap) {
        this.nameMap = nameMap;
    }

    @Override
    public E parse(String text) {
        E v = nameMap.getNullable(text.trim());
        if (v == null) throw new IllegalArgumentException("not one of " + nameMap.keys + ": " + text);
        return v;
    }

    @Override
    public String getStringForGUI(E v) {
        return v == null ? "null" : nameMap.getName(v);
    }
}
