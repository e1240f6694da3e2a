// Stand-in for FTB Quests' QuestLink: a quest shown again, as a link, on another position or chapter.
package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftbquests.util.NbtHelper;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;

import java.util.Optional;

public class QuestLink extends QuestObject implements Movable {
    private Chapter chapter;
    private long linkId;
    private double x, y;
    private double size = 1D;
    private String shape = "";

    public QuestLink(long id, Chapter chapter, long linkId) {
        super(id);
        this.chapter = chapter;
        this.linkId = linkId;
    }

    @Override
    public QuestObjectType getObjectType() {
        return QuestObjectType.QUEST_LINK;
    }

    @Override
    public BaseQuestFile getQuestFile() {
        return chapter.file;
    }

    @Override
    public long getParentID() {
        return chapter.id;
    }

    public Optional<Quest> getQuest() {
        return Optional.ofNullable(getQuestFile().getQuest(linkId));
    }

    @Override
    public long getMovableID() {
        return id;
    }

    @Override
    public Chapter getChapter() {
        return chapter;
    }

    @Override
    public double getX() {
        return x;
    }

    @Override
    public double getY() {
        return y;
    }

    public void setPosition(double x, double y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public double getWidth() {
        return size;
    }

    @Override
    public double getHeight() {
        return size;
    }

    @Override
    public String getShape() {
        return shape.isEmpty() ? getQuest().map(Quest::getShape).orElse("") : shape;
    }

    @Override
    public void onMoved(double newX, double newY, long chapterId) {
        x = newX;
        y = newY;
        if (chapterId != 0L && chapterId != chapter.id && getQuestFile().getChapter(chapterId) != null) {
            Chapter target = getQuestFile().getChapter(chapterId);
            chapter.questLinks.remove(this);
            chapter = target;
            target.questLinks.add(this);
        }
    }

    @Override
    public void drawMoved(GuiGraphics graphics) {
        getIcon().draw(graphics, 0, 0, 1, 1);
    }

    @Override
    public Component getAltTitle() {
        return getQuest().map(Quest::getTitle).orElse(Component.m_237113_("Link " + getCodeString()));
    }

    @Override
    public Icon getIcon() {
        return getQuest().map(Quest::getIcon).orElse(Icon.empty());
    }

    @Override
    public void onCreated() {
        if (!chapter.questLinks.contains(this)) chapter.questLinks.add(this);
    }

    @Override
    public void deleteSelf() {
        chapter.questLinks.remove(this);
        super.deleteSelf();
    }

    @Override
    public void writeData(CompoundTag nbt) {
        super.writeData(nbt);
        NbtHelper.putId(nbt, "linked_quest", linkId);
        nbt.m_128347_("x", x);
        nbt.m_128347_("y", y);
        if (!shape.isEmpty()) nbt.m_128359_("shape", shape);
        if (size != 1D) nbt.m_128347_("size", size);
    }

    @Override
    public void readData(CompoundTag nbt) {
        super.readData(nbt);
        linkId = NbtHelper.getId(nbt, "linked_quest");
        x = nbt.m_128459_("x");
        y = nbt.m_128459_("y");
        shape = nbt.m_128461_("shape");
        size = nbt.m_128441_("size") ? nbt.m_128459_("size") : 1D;
    }

    @Override
    public void writeNetData(FriendlyByteBuf buffer) {
        super.writeNetData(buffer);
        buffer.writeLong(linkId);
        buffer.writeDouble(x);
        buffer.writeDouble(y);
        buffer.m_130070_(shape);
        buffer.writeDouble(size);
    }

    @Override
    public void readNetData(FriendlyByteBuf buffer) {
        super.readNetData(buffer);
        linkId = buffer.readLong();
        x = buffer.readDouble();
        y = buffer.readDouble();
        shape = buffer.m_130136_(Short.MAX_VALUE);
        size = buffer.readDouble();
    }
}
