// Stand-in for FTB Quests' Quest: a quest on a chapter's canvas with tasks, rewards, dependencies and description.
package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.icon.ItemIcon;
import dev.ftb.mods.ftbquests.quest.reward.Reward;
import dev.ftb.mods.ftbquests.quest.task.Task;
import dev.ftb.mods.ftbquests.util.NBTUtils;
import dev.ftb.mods.ftbquests.util.NbtHelper;
import dev.ftb.mods.ftbquests.util.TextUtils;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

public class Quest extends QuestObject implements Movable {
    private Chapter chapter;
    private double x, y;
    private double size = 1D;
    private String shape = "";
    private String rawSubtitle = "";
    private final List<String> rawDescription = new ArrayList<>();
    /** Dependency ids as stored; resolved against the file on use, so dangling ids are skipped. */
    private final LongArrayList dependencies = new LongArrayList();
    private final List<Task> tasks = new ArrayList<>();
    private final List<Reward> rewards = new ArrayList<>();
    private ItemStack icon = ItemStack.f_41583_;
    private boolean invisible;
    private boolean hideUntilDepsComplete;
    private boolean optional;
    private List<Component> cachedDescription;

    public Quest(long id, Chapter chapter) {
        super(id);
        this.chapter = chapter;
    }

    @Override
    public QuestObjectType getObjectType() {
        return QuestObjectType.QUEST;
    }

    @Override
    public BaseQuestFile getQuestFile() {
        return chapter.file;
    }

    @Override
    public long getParentID() {
        return chapter.id;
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
        return shape.isEmpty() ? chapter.defaultQuestShape : shape;
    }

    @Override
    public void onMoved(double newX, double newY, long chapterId) {
        x = newX;
        y = newY;
        if (chapterId != 0L && chapterId != chapter.id && getQuestFile().getChapter(chapterId) != null) {
            Chapter target = getQuestFile().getChapter(chapterId);
            chapter.quests.remove(this);
            chapter = target;
            target.quests.add(this);
        }
    }

    @Override
    public void drawMoved(GuiGraphics graphics) {
        getIcon().draw(graphics, 0, 0, 1, 1);
    }

    public List<Task> getTasks() {
        return tasks;
    }

    public List<Reward> getRewards() {
        return rewards;
    }

    public boolean isOptional() {
        return optional;
    }

    @Override
    public List<Task> getChildren() {
        return tasks;
    }

    /** The dependencies that exist in the file, in stored order. */
    public Stream<QuestObject> streamDependencies() {
        BaseQuestFile file = getQuestFile();
        return dependencies.longStream().mapToObj(file::get).filter(Objects::nonNull);
    }

    public LongArrayList getDependencyIds() {
        return dependencies;
    }

    public boolean hasDependency(QuestObject object) {
        return dependencies.contains(object.id);
    }

    public void addDependency(QuestObject object) {
        if (object != this && !dependencies.contains(object.id)) dependencies.add(object.id);
    }

    public void removeDependency(QuestObject object) {
        dependencies.rem(object.id);
    }

    public List<String> getRawDescription() {
        return rawDescription;
    }

    public List<Component> getDescription() {
        if (cachedDescription == null) {
            List<Component> list = new ArrayList<>();
            for (String line : rawDescription) list.add(TextUtils.parseRawText(line));
            cachedDescription = list;
        }
        return cachedDescription;
    }

    public String getRawSubtitle() {
        return rawSubtitle;
    }

    public Component getSubtitle() {
        return rawSubtitle.isEmpty() ? Component.m_237119_() : TextUtils.parseRawText(rawSubtitle);
    }

    @Override
    public Component getAltTitle() {
        return tasks.isEmpty() ? Component.m_237113_("Quest " + getCodeString()) : tasks.get(0).getTitle();
    }

    @Override
    public Icon getIcon() {
        if (!icon.m_41619_()) return ItemIcon.getItemIcon(icon);
        return tasks.isEmpty() ? Icon.empty() : tasks.get(0).getIcon();
    }

    @Override
    public void clearCachedData() {
        super.clearCachedData();
        cachedDescription = null;
        for (Task task : tasks) task.clearCachedData();
        for (Reward reward : rewards) reward.clearCachedData();
    }

    public boolean isVisible(TeamData data) {
        if (data == null) return !invisible;
        if (data.isCompleted(this)) return true;
        if (invisible) return false;
        if (hideUntilDepsComplete && !data.areDependenciesComplete(this)) return false;
        return true;
    }

    @Override
    public void onCreated() {
        if (!chapter.quests.contains(this)) chapter.quests.add(this);
    }

    @Override
    public void deleteChildren() {
        for (Task task : new ArrayList<>(tasks)) task.deleteSelf();
        for (Reward reward : new ArrayList<>(rewards)) reward.deleteSelf();
    }

    @Override
    public void deleteSelf() {
        chapter.quests.remove(this);
        super.deleteSelf();
    }

    public void writeData(CompoundTag nbt) {
        super.writeData(nbt);
        nbt.m_128347_("x", x);
        nbt.m_128347_("y", y);
        if (!shape.isEmpty()) nbt.m_128359_("shape", shape);
        if (size != 1D) nbt.m_128347_("size", size);
        if (!rawSubtitle.isEmpty()) nbt.m_128359_("subtitle", rawSubtitle);
        if (!rawDescription.isEmpty()) NbtHelper.putStrings(nbt, "description", rawDescription);
        if (!dependencies.isEmpty()) {
            List<String> ids = new ArrayList<>();
            for (long dep : dependencies) ids.add(getCodeString(dep));
            NbtHelper.putStrings(nbt, "dependencies", ids);
        }
        if (!icon.m_41619_()) NBTUtils.write(nbt, "icon", icon);
        if (invisible) nbt.m_128379_("invisible", true);
        if (hideUntilDepsComplete) nbt.m_128379_("hide_until_deps_complete", true);
        if (optional) nbt.m_128379_("optional", true);
    }

    public void readData(CompoundTag nbt) {
        super.readData(nbt);
        x = nbt.m_128459_("x");
        y = nbt.m_128459_("y");
        shape = nbt.m_128461_("shape");
        size = nbt.m_128441_("size") ? nbt.m_128459_("size") : 1D;
        rawSubtitle = nbt.m_128461_("subtitle");
        rawDescription.clear();
        rawDescription.addAll(NbtHelper.strings(nbt, "description"));
        dependencies.clear();
        for (String dep : NbtHelper.strings(nbt, "dependencies")) {
            long depId = NbtHelper.parseId(dep);
            if (depId != 0L && !dependencies.contains(depId)) dependencies.add(depId);
        }
        icon = nbt.m_128441_("icon") ? NBTUtils.read(nbt, "icon") : ItemStack.f_41583_;
        invisible = nbt.getBoolean("invisible");
        hideUntilDepsComplete = nbt.getBoolean("hide_until_deps_complete");
        optional = nbt.getBoolean("optional");
        cachedDescription = null;
    }

    public void writeNetData(FriendlyByteBuf buffer) {
        super.writeNetData(buffer);
        buffer.writeDouble(x);
        buffer.writeDouble(y);
        buffer.m_130070_(shape);
        buffer.writeDouble(size);
        buffer.m_130070_(rawSubtitle);
        buffer.m_130130_(rawDescription.size());
        for (String line : rawDescription) buffer.m_130070_(line);
        buffer.m_130130_(dependencies.size());
        for (long dep : dependencies) buffer.writeLong(dep);
        buffer.m_130055_(icon);
        buffer.writeByte((invisible ? 1 : 0) | (hideUntilDepsComplete ? 2 : 0) | (optional ? 4 : 0));
    }

    public void readNetData(FriendlyByteBuf buffer) {
        super.readNetData(buffer);
        x = buffer.readDouble();
        y = buffer.readDouble();
        shape = buffer.m_130136_(Short.MAX_VALUE);
        size = buffer.readDouble();
        rawSubtitle = buffer.m_130136_(Short.MAX_VALUE);
        rawDescription.clear();
        int n = buffer.m_130242_();
        for (int i = 0; i < n; i++) rawDescription.add(buffer.m_130136_(Short.MAX_VALUE));
        dependencies.clear();
        n = buffer.m_130242_();
        for (int i = 0; i < n; i++) dependencies.add(buffer.readLong());
        icon = buffer.m_130267_();
        int flags = buffer.readByte();
        invisible = (flags & 1) != 0;
        hideUntilDepsComplete = (flags & 2) != 0;
        optional = (flags & 4) != 0;
        cachedDescription = null;
    }

    public void fillConfigGroup(ConfigGroup config) {
        super.fillConfigGroup(config);
        config.addString("subtitle", rawSubtitle, v -> rawSubtitle = v, "").setNameKey("ftbquests.quest.subtitle");
        config.addItemStack("icon", icon, v -> icon = v, ItemStack.f_41583_, true, false).setNameKey("ftbquests.icon");
        ConfigGroup appearance = config.getOrCreateSubgroup("appearance").setNameKey("ftbquests.quest.appearance");
        appearance.addString("shape", shape, v -> shape = v, "").setNameKey("ftbquests.quest.appearance.shape");
        appearance.addDouble("size", size, v -> size = v, 1D, 0.0625D, 8D).setNameKey("ftbquests.quest.appearance.size");
        ConfigGroup misc = config.getOrCreateSubgroup("misc").setNameKey("ftbquests.quest.misc");
        misc.addString("description", String.join("\n", rawDescription), v -> {
            rawDescription.clear();
            if (!v.isEmpty()) rawDescription.addAll(List.of(v.split("\n", -1)));
            cachedDescription = null;
        }, "").setNameKey("ftbquests.quest.description");
    }
}
