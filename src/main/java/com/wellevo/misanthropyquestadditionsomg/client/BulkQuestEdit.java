package com.wellevo.misanthropyquestadditionsomg.client;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftblibrary.config.ui.EditConfigScreen;
import dev.ftb.mods.ftblibrary.icon.Icons;
import dev.ftb.mods.ftblibrary.ui.Button;
import dev.ftb.mods.ftblibrary.ui.ContextMenuItem;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;
import dev.ftb.mods.ftbquests.net.CreateObjectMessage;
import dev.ftb.mods.ftbquests.net.EditObjectMessage;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.task.Task;
import dev.ftb.mods.ftbquests.quest.task.TaskType;
import dev.ftb.mods.ftbquests.quest.task.TaskTypes;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;

/**
 * Bulk editing for several selected quests: one context-menu entry opens the quest
 * config GUI pre-loaded from the first quest and writes the same edits to every quest
 * in the selection, and one opens the task-creation GUI and adds the resulting task to
 * each. Changed fields are found by diffing the edited scratch quest's data against the
 * first quest's (x/y are never forced, so relative placement survives).
 */
public final class BulkQuestEdit {

    /** Inherently per-quest: applying them would stack every selected quest. */
    private static final Set<String> PER_QUEST = Set.of("x", "y");

    private BulkQuestEdit() {}

    /** Inserts the bulk entries before the first separator of the context menu. */
    public static void addMenuItems(List<ContextMenuItem> items, QuestScreen screen, List<Quest> quests) {
        // With no separator, the entries go at the end.
        int at = items.size();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == ContextMenuItem.SEPARATOR) {
                at = i;
                break;
            }
        }
        items.add(at, new ContextMenuItem(
                Component.m_237110_("misanthropyquestadditionsomg.bulk.edit", quests.size()),
                Icons.SETTINGS, (Button b) -> edit(screen, quests)));
        // The at + 1 position keeps "edit" directly above "add task".
        items.add(at + 1, new ContextMenuItem(
                Component.m_237110_("misanthropyquestadditionsomg.bulk.add_task", quests.size()),
                Icons.ADD, (Button b) -> addTask(screen, quests)));
    }

    private static void edit(QuestScreen screen, List<Quest> quests) {
        // The edits go to this id-0 copy, so no selected quest changes unless the screen is
        // accepted.
        Quest scratch = new Quest(0L, quests.get(0).getChapter());
        CompoundTag seed = new CompoundTag();
        quests.get(0).writeData(seed);
        scratch.readData(seed);
        // The diff baseline comes from the scratch copy after its own read/write round trip.
        // Fields that readData normalises therefore never show up as edits.
        CompoundTag before = new CompoundTag();
        scratch.writeData(before);

        // The previous screen is restored on both accept and cancel.
        Screen back = Minecraft.m_91087_().f_91080_;
        ConfigGroup group = new ConfigGroup("ftbquests.quest", accepted -> {
            if (accepted) {
                apply(quests, before, scratch);
            }
            Minecraft.m_91087_().m_91152_(back);
        });
        group.setNameKey("misanthropyquestadditionsomg.bulk.title");
        scratch.fillConfigGroup(group);
        new EditConfigScreen(group).openGui();
    }

    private static void apply(List<Quest> quests, CompoundTag before, Quest scratch) {
        CompoundTag after = new CompoundTag();
        scratch.writeData(after);
        Set<String> changed = new LinkedHashSet<>();
        for (String key : after.m_128431_()) {
            if (!after.m_128423_(key).equals(before.m_128423_(key))) {
                changed.add(key);
            }
        }
        // A key missing from after but present before means the field was reset. It is removed
        // from every quest.
        for (String key : before.m_128431_()) {
            if (!after.m_128441_(key)) {
                changed.add(key); // edited to the field's default
            }
        }
        // x and y are dropped even when they were edited.
        changed.removeAll(PER_QUEST);
        if (changed.isEmpty()) {
            return;
        }

        for (Quest quest : quests) {
            CompoundTag tag = new CompoundTag();
            quest.writeData(tag);
            for (String key : changed) {
                Tag value = after.m_128423_(key);
                // Null marks a reset key, so it is deleted from the quest's data.
                if (value == null) {
                    tag.m_128473_(key);
                } else {
                    tag.m_128365_(key, value.m_6426_());
                }
            }
            // Each quest is updated locally and sent separately; five selected quests send five
            // edit messages.
            quest.readData(tag);
            new EditObjectMessage(quest).sendToServer();
        }
    }

    private static void addTask(QuestScreen screen, List<Quest> quests) {
        List<ContextMenuItem> types = new ArrayList<>();
        for (TaskType type : TaskTypes.TYPES.values()) {
            // The creation GUI runs against the first quest only; the resulting template is then
            // copied to the whole selection.
            types.add(new ContextMenuItem(type.getDisplayName(), type.getIconSupplier(), (Button b) ->
                    type.getGuiProvider().openCreationGui(screen.questPanel, quests.get(0),
                            template -> create(quests, template))));
        }
        screen.openContextMenu(types);
    }

    /** Adds a copy of the template task to every selected quest. */
    private static void create(List<Quest> quests, Task template) {
        // The template is serialised once, and a copy of it is read into each new task.
        CompoundTag data = new CompoundTag();
        template.writeData(data);
        CompoundTag extra = new CompoundTag();
        extra.m_128359_("type", template.getType().getTypeForNBT());
        for (Quest quest : quests) {
            // A fresh task is created per quest so each one belongs to its own quest.
            Task task = template.getType().createTask(0L, quest);
            task.readData(data.m_6426_());
            new CreateObjectMessage(task, extra).sendToServer();
        }
    }
}
