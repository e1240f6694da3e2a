// Stand-in for FTB Quests' Chapter: a chapter file (filename, group, quests, links, images), its data/net/config hooks.
package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.icon.ItemIcon;
import dev.ftb.mods.ftbquests.events.QuestProgressEventData;
import dev.ftb.mods.ftbquests.util.NBTUtils;
import dev.ftb.mods.ftbquests.util.NbtHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class Chapter extends QuestObject {
    public final BaseQuestFile file;
    private ChapterGroup group;
    public String filename;
    public final List<Quest> quests = new ArrayList<>();
    public final List<QuestLink> questLinks = new ArrayList<>();
    private final List<ChapterImage> images = new ArrayList<>();
    public final List<String> subtitle = new ArrayList<>();
    public boolean alwaysInvisible;
    public String defaultQuestShape = "";
    public int orderIndex;
    public ItemStack icon = ItemStack.f_41583_;

    public Chapter(long id, BaseQuestFile file, ChapterGroup group, String filename) {
        super(id);
        this.file = file;
        this.group = group;
        this.filename = filename;
    }

    @Override
    public QuestObjectType getObjectType() {
        return QuestObjectType.CHAPTER;
    }

    @Override
    public BaseQuestFile getQuestFile() {
        return file;
    }

    @Override
    public long getParentID() {
        return group == null ? 0L : group.id;
    }

    public ChapterGroup getGroup() {
        return group;
    }

    public void setGroup(ChapterGroup newGroup) {
        if (newGroup == null) newGroup = file.getDefaultChapterGroup();
        if (group == newGroup) return;
        if (group != null) group.chapters.remove(this);
        group = newGroup;
        if (!group.chapters.contains(this)) group.chapters.add(this);
    }

    public String getFilename() {
        return filename;
    }

    /** Path of the chapter's file relative to the quest folder. */
    public Optional<String> getPath() {
        return filename == null || filename.isEmpty() ? Optional.empty() : Optional.of("chapters/" + filename + ".snbt");
    }

    public List<Quest> getQuests() {
        return quests;
    }

    public List<QuestLink> getQuestLinks() {
        return questLinks;
    }

    public List<ChapterImage> getImages() {
        return images;
    }

    public void addImage(ChapterImage image) {
        images.add(image);
    }

    public void removeImage(ChapterImage image) {
        images.remove(image);
    }

    public boolean isAlwaysInvisible() {
        return alwaysInvisible;
    }

    public boolean hasAnyVisibleChildren() {
        return !quests.isEmpty() || !questLinks.isEmpty();
    }

    @Override
    public List<Quest> getChildren() {
        return quests;
    }

    @Override
    public boolean isVisible(TeamData data) {
        if (alwaysInvisible) return false;
        if (quests.isEmpty()) return true;
        for (Quest quest : quests) {
            if (quest.isVisible(data)) return true;
        }
        return false;
    }

    @Override
    public Component getAltTitle() {
        return Component.m_237113_(filename == null ? getCodeString() : filename);
    }

    @Override
    public Icon getIcon() {
        if (!icon.m_41619_()) return ItemIcon.getItemIcon(icon);
        return quests.isEmpty() ? Icon.empty() : quests.get(0).getIcon();
    }

    @Override
    public void clearCachedData() {
        super.clearCachedData();
    }

    @Override
    public void onCompleted(QuestProgressEventData<?> data) {
        data.getTeamData().markDirty();
    }

    @Override
    public void onCreated() {
        if (group == null) group = file.getDefaultChapterGroup();
        if (!group.chapters.contains(this)) group.chapters.add(this);
    }

    @Override
    public void deleteChildren() {
        for (Quest quest : new ArrayList<>(quests)) {
            quest.deleteChildren();
            quest.deleteSelf();
        }
        for (QuestLink link : new ArrayList<>(questLinks)) link.deleteSelf();
    }

    @Override
    public void deleteSelf() {
        if (group != null) group.chapters.remove(this);
        super.deleteSelf();
    }

    @Override
    public void writeData(CompoundTag nbt) {
        super.writeData(nbt);
        nbt.m_128359_("filename", filename == null ? "" : filename);
        nbt.m_128359_("group", group == null || group.isDefaultGroup() ? "" : group.getCodeString());
        nbt.putInt("order_index", orderIndex);
        if (!icon.m_41619_()) NBTUtils.write(nbt, "icon", icon);
        if (!subtitle.isEmpty()) NbtHelper.putStrings(nbt, "subtitle", subtitle);
        if (alwaysInvisible) nbt.putBoolean("always_invisible", true);
        nbt.m_128359_("default_quest_shape", defaultQuestShape);
        if (!images.isEmpty()) {
            ListTag list = new ListTag();
            for (ChapterImage image : images) list.add(image.writeData(new CompoundTag()));
            nbt.m_128365_("images", list);
        }
    }

    @Override
    public void readData(CompoundTag nbt) {
        super.readData(nbt);
        String newFilename = nbt.m_128461_("filename");
        if (!newFilename.isEmpty()) filename = newFilename;
        long groupId = NbtHelper.getId(nbt, "group");
        ChapterGroup newGroup = groupId == 0L ? null : file.getChapterGroup(groupId);
        setGroup(newGroup);
        orderIndex = nbt.getInt("order_index");
        icon = nbt.m_128441_("icon") ? NBTUtils.read(nbt, "icon") : ItemStack.f_41583_;
        subtitle.clear();
        subtitle.addAll(NbtHelper.strings(nbt, "subtitle"));
        alwaysInvisible = nbt.getBoolean("always_invisible");
        defaultQuestShape = nbt.m_128461_("default_quest_shape");
        images.clear();
        for (CompoundTag tag : NbtHelper.compounds(nbt, "images")) {
            ChapterImage image = new ChapterImage(this);
            image.readData(tag);
            images.add(image);
        }
    }

    @Override
    public void writeNetData(FriendlyByteBuf buffer) {
        super.writeNetData(buffer);
        buffer.m_130070_(filename == null ? "" : filename);
        buffer.writeLong(group == null || group.isDefaultGroup() ? 0L : group.id);
        buffer.m_130130_(orderIndex);
        buffer.m_130055_(icon);
        buffer.m_130130_(subtitle.size());
        for (String s : subtitle) buffer.m_130070_(s);
        buffer.writeByte(alwaysInvisible ? 1 : 0);
        buffer.m_130070_(defaultQuestShape);
        buffer.m_130130_(images.size());
        for (ChapterImage image : images) image.writeNetData(buffer);
    }

    @Override
    public void readNetData(FriendlyByteBuf buffer) {
        super.readNetData(buffer);
        filename = buffer.m_130136_(Short.MAX_VALUE);
        long groupId = buffer.readLong();
        setGroup(groupId == 0L ? null : file.getChapterGroup(groupId));
        orderIndex = buffer.m_130242_();
        icon = buffer.m_130267_();
        subtitle.clear();
        int n = buffer.m_130242_();
        for (int i = 0; i < n; i++) subtitle.add(buffer.m_130136_(Short.MAX_VALUE));
        alwaysInvisible = buffer.readByte() != 0;
        defaultQuestShape = buffer.m_130136_(Short.MAX_VALUE);
        images.clear();
        n = buffer.m_130242_();
        for (int i = 0; i < n; i++) {
            ChapterImage image = new ChapterImage(this);
            image.readNetData(buffer);
            images.add(image);
        }
    }

    @Override
    public void fillConfigGroup(ConfigGroup config) {
        super.fillConfigGroup(config);
        config.addItemStack("icon", icon, v -> icon = v, ItemStack.f_41583_, true, false).setNameKey("ftbquests.icon");
        config.addString("default_quest_shape", defaultQuestShape, v -> defaultQuestShape = v, "").setNameKey("ftbquests.chapter.default_quest_shape");
    }
}
