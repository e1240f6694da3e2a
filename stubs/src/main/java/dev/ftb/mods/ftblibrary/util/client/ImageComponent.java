// Stand-in for FTB Library's ImageComponent: an image embedded in quest description text (icon, size, alignment, fit).
package dev.ftb.mods.ftblibrary.util.client;

import dev.ftb.mods.ftblibrary.icon.Icon;
import java.util.Optional;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

public class ImageComponent implements ComponentContents {
    public enum ImageAlign {
        LEFT, CENTER, RIGHT
    }

    public Icon image = Icon.empty();
    public int width = 100;
    public int height = 100;
    public ImageAlign align = ImageAlign.CENTER;
    public boolean fit;

    /** An image has no text of its own. */
    @Override
    public <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> consumer, Style style) {
        return Optional.empty();
    }

    @Override
    public String toString() {
        return "{image:" + image + " width:" + width + " height:" + height + " align:" + align.name().toLowerCase() + (fit ? " fit" : "") + "}";
    }
}
