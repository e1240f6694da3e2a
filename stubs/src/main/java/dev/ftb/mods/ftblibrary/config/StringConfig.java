// Stand-in for FTB Library's StringConfig: a text value, optionally restricted to a pattern.
package dev.ftb.mods.ftblibrary.config;

import java.util.regex.Pattern;
import org.jetbrains.annotations.Nullable;

public class StringConfig extends ConfigValue<String> {
    @Nullable
    public final Pattern pattern;

    public StringConfig() {
        this(null);
    }

    public StringConfig(@Nullable Pattern pattern) {
        this.pattern = pattern;
    }

    @Override
    public String parse(String text) {
        if (pattern != null && !pattern.matcher(text).matches()) throw new IllegalArgumentException("does not match " + pattern.pattern() + ": " + text);
        return text;
    }
}
