// Stand-in for FTB Library's DoubleConfig: a decimal number within bounds.
package dev.ftb.mods.ftblibrary.config;

public class DoubleConfig extends ConfigValue<Double> {
    public final double min, max;

    public DoubleConfig(double min, double max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public Double parse(String text) {
        double v;
        try {
            v = Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("not a number: " + text);
        }
        if (v < min || v > max) throw new IllegalArgumentException(v + " is outside " + min + ".." + max);
        return v;
    }
}
