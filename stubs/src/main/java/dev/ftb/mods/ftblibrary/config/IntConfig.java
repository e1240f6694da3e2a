// Stand-in for FTB Library's IntConfig: a whole number within bounds.
package dev.ftb.mods.ftblibrary.config;

public class IntConfig extends ConfigValue<Integer> {
    public final int min, max;

    public IntConfig(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public Integer parse(String text) {
        int v;
        try {
            v = Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("not a whole number: " + text);
        }
        if (v < min || v > max) throw new IllegalArgumentException(v + " is outside " + min + ".." + max);
        return v;
    }
}
