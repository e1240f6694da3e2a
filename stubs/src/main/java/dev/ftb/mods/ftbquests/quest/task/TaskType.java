// Stand-in for FTB Quests' TaskType: a registered kind of task (id, factory, name, icon, creation GUI: its config screen).
package dev.ftb.mods.ftbquests.quest.task;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftblibrary.config.ui.EditConfigScreen;
import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftbquests.quest.Quest;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import java.util.function.Consumer;

public final class TaskType {
    public interface Provider {
        Task create(long id, Quest quest);
    }

    public interface GuiProvider {
        void openCreationGui(Panel panel, Quest quest, Consumer<Task> callback);
    }

    public final ResourceLocation id;
    private final Provider provider;
    private final Icon icon;
    private final String name;
    private final GuiProvider guiProvider;

    TaskType(ResourceLocation id, Provider provider, Icon icon, String name) {
        this.id = id;
        this.provider = provider;
        this.icon = icon;
        this.name = name;
        // Creation GUI: the new task's config screen; accepting hands the task to the callback.
        this.guiProvider = (panel, quest, callback) -> {
            Task task = createTask(0L, quest);
            ConfigGroup group = new ConfigGroup("ftbquests.task", accepted -> {
                if (accepted) callback.accept(task);
            });
            task.fillConfigGroup(group);
            new EditConfigScreen(group).openGui();
        };
    }

    public String getTypeForNBT() {
        return "ftbquests".equals(id.m_135827_()) ? id.m_135815_() : id.toString();
    }

    public Task createTask(long id, Quest quest) {
        return provider.create(id, quest);
    }

    /**
     * Shows the fixed name as literal text, whereas FTB Quests builds a translatable name from the
     * type id.
     */
    public Component getDisplayName() {
        return Component.m_237113_(name);
    }

    public Icon getIconSupplier() {
        return icon;
    }

    public GuiProvider getGuiProvider() {
        return guiProvider;
    }
}
