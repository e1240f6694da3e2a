// Stand-in for FTB Quests' ChapterImage: an image placed on a chapter's canvas (position, size, rotation, texture, hover, click, editors-only flag).
package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftblibrary.icon.IResourceIcon;
import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftbquests.util.NbtHelper;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

import java.util.ArrayList;
import java.util.List;

public class ChapterImage implements Movable {
    private Chapter chapter;
    public double x, y;
    public double width = 1D, height = 1D;
    public double rotation;
    private Icon image = Icon.empty();
    public final List<String> hover = new ArrayList<>();
    public String click = "";
    public boolean editorsOnly;

    public ChapterImage(Chapter chapter) {
        this.chapter = chapter;
    }

    @Override
    public long getMovableID() {
        return 0L;
    }

    @Override
    public Chapter getChapter() {
        return chapter;
    }

    public void setChapter(Chapter chapter) {
        this.chapter = chapter;
    }

    public Icon getImage() {
        return image;
    }

    public ChapterImage setImage(Icon image) {
        this.image = image == null ? Icon.empty() : image;
        return this;
    }

    public void setPosition(double x, double y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public double getX() {
        return x;
    }

    @Override
    public double getY() {
        return y;
    }

    @Override
    public double getWidth() {
        return width;
    }

    @Override
    public double getHeight() {
        return height;
    }

    @Override
    public String getShape() {
        return "square";
    }

    @Override
    public void onMoved(double newX, double newY, long chapterId) {
        x = newX;
        y = newY;
        if (chapterId != 0L && chapterId != chapter.id && chapter.file.getChapter(chapterId) != null) {
            Chapter target = chapter.file.getChapter(chapterId);
            chapter.removeImage(this);
            chapter = target;
            target.addImage(this);
        }
    }

    @Override
    public void drawMoved(GuiGraphics graphics) {
        image.withColor(Color4I.WHITE.withAlpha(140)).draw(graphics, 0, 0, 1, 1);
    }

    /** The image's texture id as the chapter file stores it. */
    public static String imageId(Icon icon) {
        if (icon == null || icon.isEmpty()) return "";
        return icon instanceof IResourceIcon r ? String.valueOf(r.getResourceLocation()) : icon.toString();
    }

    public CompoundTag writeData(CompoundTag nbt) {
        nbt.m_128347_("x", x);
        nbt.m_128347_("y", y);
        nbt.m_128347_("width", width);
        nbt.m_128347_("height", height);
        nbt.m_128347_("rotation", rotation);
        nbt.m_128359_("image", imageId(image));
        if (!hover.isEmpty()) NbtHelper.putStrings(nbt, "hover", hover);
        if (!click.isEmpty()) nbt.m_128359_("click", click);
        if (editorsOnly) nbt.m_128379_("dev", true);
        return nbt;
    }

    public void readData(CompoundTag nbt) {
        x = nbt.m_128459_("x");
        y = nbt.m_128459_("y");
        width = nbt.m_128441_("width") ? nbt.m_128459_("width") : 1D;
        height = nbt.m_128441_("height") ? nbt.m_128459_("height") : 1D;
        rotation = nbt.m_128459_("rotation");
        image = Icon.getIcon(nbt.m_128461_("image"));
        hover.clear();
        hover.addAll(NbtHelper.strings(nbt, "hover"));
        click = nbt.m_128461_("click");
        editorsOnly = nbt.getBoolean("dev");
    }

    public void writeNetData(FriendlyByteBuf buffer) {
        buffer.writeDouble(x);
        buffer.writeDouble(y);
        buffer.writeDouble(width);
        buffer.writeDouble(height);
        buffer.writeDouble(rotation);
        buffer.m_130070_(imageId(image));
        buffer.m_130130_(hover.size());
        for (String line : hover) buffer.m_130070_(line);
        buffer.m_130070_(click);
        buffer.writeByte(editorsOnly ? 1 : 0);
    }

    public void readNetData(FriendlyByteBuf buffer) {
        x = buffer.readDouble();
        y = buffer.readDouble();
        width = buffer.readDouble();
        height = buffer.readDouble();
        rotation = buffer.readDouble();
        image = Icon.getIcon(buffer.m_130136_(Short.MAX_VALUE));
        hover.clear();
        int n = buffer.m_130242_();
        for (int i = 0; i < n; i++) hover.add(buffer.m_130136_(Short.MAX_VALUE));
        click = buffer.m_130136_(Short.MAX_VALUE);
        editorsOnly = buffer.readByte() != 0;
    }

    @Override
    public String toString() {
        return "image " + imageId(image) + " @" + x + "," + y;
    }
}
