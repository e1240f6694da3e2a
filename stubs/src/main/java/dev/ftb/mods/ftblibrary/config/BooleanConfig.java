// Stand-in for FTB Library's BooleanConfig: a true/false config value.
package dev.ftb.mods.ftblibrary.config;

public class BooleanConfig extends ConfigValue<Boolean> {
    @Override
    public Boolean parse(String text) {
        if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("on")) return true;
        if (text.equalsIgnoreCase("false") || text.equalsIgnoreCase("off")) return false;
        throw new IllegalArgumentException("not a boolean: " + text);
    }
}
