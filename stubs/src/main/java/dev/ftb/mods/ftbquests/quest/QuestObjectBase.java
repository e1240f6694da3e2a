// Stand-in for FTB Quests' QuestObjectBase: id, raw title, tags and the data/net/config hooks of every quest object.
package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftbquests.util.NbtHelper;
import dev.ftb.mods.ftbquests.util.TextUtils;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class QuestObjectBase {
    public final long id;
    protected String rawTitle = "";
    protected final Set<String> tags = new LinkedHashSet<>();
    private Component cachedTitle;

    public QuestObjectBase(long id) {
        this.id = id;
    }

    /** The 16-digit upper-case hex form ids have in the quest files. */
    public static String getCodeString(long id) {
        return String.format("%016X", id);
    }

    public final String getCodeString() {
        return getCodeString(id);
    }

    public abstract QuestObjectType getObjectType();

    public abstract BaseQuestFile getQuestFile();

    /** Id of the object this one belongs to (quest of a task, chapter of a quest ...), 0 for none. */
    public long getParentID() {
        return 0L;
    }

    public String getRawTitle() {
        return rawTitle;
    }

    public Component getTitle() {
        if (cachedTitle == null) {
            cachedTitle = rawTitle.isEmpty() ? getAltTitle() : TextUtils.parseRawText(rawTitle);
        }
        return cachedTitle;
    }

    /** Title used when no raw title is set. */
    public Component getAltTitle() {
        return Component.m_237113_(getObjectType().getId() + " " + getCodeString());
    }

    public Icon getIcon() {
        return Icon.empty();
    }

    public Set<String> getTags() {
        return tags;
    }

    public void clearCachedData() {
        cachedTitle = null;
    }

    /** Adds a freshly created/read object to its parent's lists. */
    public void onCreated() {
    }

    /** Removes this object from its parent and from the file. */
    public void deleteSelf() {
        getQuestFile().remove(this);
    }

    /** Deletes owned objects (tasks of a quest, quests of a chapter ...), then this one. */
    public void deleteChildren() {
    }

    public void writeData(CompoundTag nbt) {
        NbtHelper.putId(nbt, "id", id);
        if (!rawTitle.isEmpty()) nbt.m_128359_("title", rawTitle);
        if (!tags.isEmpty()) NbtHelper.putStrings(nbt, "tags", List.copyOf(tags));
    }

    public void readData(CompoundTag nbt) {
        rawTitle = nbt.m_128461_("title");
        tags.clear();
        tags.addAll(NbtHelper.strings(nbt, "tags"));
        cachedTitle = null;
    }

    public void writeNetData(FriendlyByteBuf buffer) {
        buffer.m_130070_(rawTitle);
        buffer.m_130130_(tags.size());
        for (String tag : tags) buffer.m_130070_(tag);
    }

    public void readNetData(FriendlyByteBuf buffer) {
        rawTitle = buffer.m_130136_(Short.MAX_VALUE);
        tags.clear();
        int n = buffer.m_130242_();
        for (int i = 0; i < n; i++) tags.add(buffer.m_130136_(Short.MAX_VALUE));
        cachedTitle = null;
    }

    public void fillConfigGroup(ConfigGroup config) {
        config.addString("title", rawTitle, v -> rawTitle = v, "").setNameKey("ftbquests.title");
    }

    @Override
    public String toString() {
        return getObjectType().getId() + "#" + getCodeString();
    }
}
