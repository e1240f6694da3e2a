// Stand-in for FTB Quests' TaskTypes: the registry of task types (the item task only).
package dev.ftb.mods.ftbquests.quest.task;

import dev.ftb.mods.ftblibrary.icon.Icon;
import net.minecraft.resources.ResourceLocation;

import java.util.LinkedHashMap;
import java.util.Map;

public final class TaskTypes {
    public static final Map<ResourceLocation, TaskType> TYPES = new LinkedHashMap<>();

    public static final TaskType ITEM = register(new TaskType(new ResourceLocation("ftbquests", "item"), ItemTask::new,
            Icon.getIcon("ftbquests:textures/tasks/item.png"), "Item"));

    private TaskTypes() {
    }

    private static TaskType register(TaskType type) {
        TYPES.put(type.id, type);
        return type;
    }
}
