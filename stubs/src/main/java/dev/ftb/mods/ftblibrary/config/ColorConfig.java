// Stand-in for FTB Library's ColorConfig: a colour value, typed as #RRGGBB or #AARRGGBB.
package dev.ftb.mods.ftblibrary.config;

import dev.ftb.mods.ftblibrary.icon.Color4I;

public class ColorConfig extends ConfigValue<Color4I> {
    @Override
    public Color4I parse(String text) {
        String t = text.trim();
        if (t.startsWith("#")) t = t.substring(1);
        try {
            long v = Long.parseLong(t, 16);
            if (t.length() == 6) return Color4I.rgb((int) v);
            if (t.length() == 8) return Color4I.rgba((int) v);
        } catch (NumberFormatException ignored) {
        }
        throw new IllegalArgumentException("not a colour: " + text);
    }
}
