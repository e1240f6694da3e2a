/*
 * Builds a nested context menu of description markup kinds for the quest description editor and
 * turns each choice into a bracketed marker typed into the editor's text box. Leaves that need
 * input open a temporary config screen whose fields write into small local arrays; when the screen
 * closes, its callback reads those arrays and inserts a marker only if the dialog was accepted and
 * the required value is present, then reopens the editor. Key-binding entries insert their marker
 * directly with no dialog. Every marker goes through marker and strip, which remove characters
 * that would break the bracket syntax.
 */
package com.wellevo.misanthropyquestadditionsomg.client;

import com.wellevo.misanthropyquestadditionsomg.mixin.MultilineTextEditorAccessor;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftblibrary.config.ui.EditConfigScreen;
import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.icon.Icons;
import dev.ftb.mods.ftblibrary.ui.Button;
import dev.ftb.mods.ftblibrary.ui.ContextMenuItem;
import dev.ftb.mods.ftblibrary.ui.MultilineTextBox;
import dev.ftb.mods.ftbquests.client.gui.MultilineTextEditorScreen;
import dev.ftb.mods.ftbquests.client.gui.quests.TooltipContextMenuItem;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestObjectBase;
import dev.ftb.mods.ftbquests.quest.task.Task;
import dev.ftb.mods.ftbquests.util.ConfigQuestObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

// Context menu of quest-description component types. Leaves that need input collect their arguments
// through an on-the-fly FTB config dialog and insert the finished marker into the description
// editor (reopened afterwards).
public final class DescriptionComponents {
    private static final String ROOT = "misanthropyquestadditionsomg.component";
    /**
     * Validates the entity id field: an optional lowercase namespace with a colon, then a
     * non-empty path that may also contain slashes, so "minecraft:zombie" and "zombie" pass while
     * "Minecraft:Zombie" or an empty value fail.
     */
    private static final Pattern RESOURCE_LOCATION = Pattern.compile("^[a-z0-9_.-]*:?[a-z0-9_./-]+$");

    private DescriptionComponents() {}

    /**
     * Every leaf action ignores the clicked button and works on the editor passed in here, so the
     * menu must be rebuilt for each editor.
     */
    public static void openMenu(MultilineTextEditorScreen editor) {
        editor.openContextMenu(List.of(
                ContextMenuItem.subMenu(title("group_navigation"), Icons.GLOBE, List.of(
                        leaf("link", Icons.GLOBE, $ -> promptText(editor, "link", "url", "text")),
                        leaf("copy", Icons.NOTES, $ -> promptText(editor, "copy", "value", "text")),
                        leaf("cmd", Icons.CHAT, $ -> promptText(editor, "cmd", "command", "text")),
                        leaf("quest", Icons.BOOK, $ -> promptQuestObject(editor, "quest", Quest.class)))),
                ContextMenuItem.subMenu(title("group_text"), Icons.ART, List.of(
                        leaf("hover", Icons.INFO, $ -> promptText(editor, "hover", "text", "tooltip")),
                        ContextMenuItem.subMenu(title("key"), Icons.CONTROLLER, keyBindingMenu(editor)),
                        leaf("lang", Icons.ART, $ -> promptText(editor, "lang", "translation_key", "text")))),
                ContextMenuItem.subMenu(title("group_media"), Icons.DIAMOND, List.of(
                        leaf("item", Icons.DIAMOND, $ -> promptItem(editor)),
                        leaf("entity", Icons.PLAYER, $ -> promptEntity(editor)),
                        leaf("task", Icons.CHECK, $ -> promptQuestObject(editor, "task", Task.class))))
        ));
    }

    private static Component title(String key) {
        return Component.m_237115_(ROOT + "." + key);
    }

    // A leaf shows its tooltip from the translation key + ".desc".
    private static ContextMenuItem leaf(String key, Icon icon, Consumer<Button> action) {
        // The tooltip is a separate translation key, shown in gray under the title.
        return new TooltipContextMenuItem(title(key), icon, action,
                Component.m_237115_(ROOT + "." + key + ".desc").m_130940_(ChatFormatting.GRAY));
    }

    // Keys grouped by KeyMapping category, labeled by their translated names; the marker holds
    // the mapping name.
    private static List<ContextMenuItem> keyBindingMenu(MultilineTextEditorScreen editor) {
        Minecraft mc = Minecraft.m_91087_();
        // Without the game options there are no mappings to list, so the key submenu is empty.
        if (mc.f_91066_ == null) {
            return List.of();
        }

        // The options array is copied into a mutable list so it can be sorted by translated
        // category, then by translated mapping name.
        List<KeyMapping> sorted = new ArrayList<>(List.of(mc.f_91066_.f_92059_));
        sorted.sort(Comparator
                .<KeyMapping, String>comparing(k -> I18n.m_118938_(k.m_90858_()))
                .thenComparing(k -> I18n.m_118938_(k.m_90860_())));

        // LinkedHashMap keeps categories in first-seen order, which after the sort is their
        // translated alphabetical order.
        Map<String, List<ContextMenuItem>> byCategory = new LinkedHashMap<>();
        for (KeyMapping keymapping : sorted) {
            String name = keymapping.m_90860_();
            byCategory.computeIfAbsent(keymapping.m_90858_(), $ -> new ArrayList<>())
                    .add(new TooltipContextMenuItem(Component.m_237115_(name), Icons.CONTROLLER,
                            $ -> insert(editor, marker("key", name, 0, "")),
                            keymapping.m_90863_().m_6881_().m_130940_(ChatFormatting.GRAY)));
        }

        List<ContextMenuItem> categories = new ArrayList<>();
        for (Map.Entry<String, List<ContextMenuItem>> entry : byCategory.entrySet()) {
            categories.add(ContextMenuItem.subMenu(Component.m_237115_(entry.getKey()), Icons.CONTROLLER, entry.getValue()));
        }
        return categories;
    }

    // Simple text-ish component: one required field plus an optional label.
    private static void promptText(MultilineTextEditorScreen editor, String kind, String payloadKey, @Nullable String labelKey) {
        // Single-slot arrays hold the field values because the config setters and the close
        // callback are lambdas and cannot assign captured locals; slot 0 is the payload, slot 1
        // the label.
        String[] values = {"", ""};
        ConfigGroup group = group(editor, accepted -> {
            // A cancelled dialog or a blank payload inserts nothing; e.g. kind "cmd", command "say
            // hi" and label "Run" insert "[cmd:say hi|Run]".
            if (accepted && !values[0].isBlank()) {
                insert(editor, marker(kind, values[0], 0, labelKey == null ? "" : values[1]));
            }
        });

        group.addString(payloadKey, "", v -> values[0] = v, "");
        if (labelKey != null) {
            group.addString(labelKey, "", v -> values[1] = v, "");
        }
        new EditConfigScreen(group).openGui();
    }

    private static <T extends QuestObjectBase> void promptQuestObject(
            MultilineTextEditorScreen editor, String kind, Class<T> type) {
        // The picker's setter stores whatever it selects; the isInstance check below also rejects
        // null, so accepting with nothing picked inserts nothing.
        Object[] picked = {null};
        String[] label = {""};
        ConfigGroup group = group(editor, accepted -> {
            if (accepted && type.isInstance(picked[0])) {
                // The payload is the object's id in code-string form, not its title.
                insert(editor, marker(kind, QuestObjectBase.getCodeString(type.cast(picked[0]).id), 0, label[0]));
            }
        });
        // The picker only offers objects of the requested class, and the field key is derived from
        // the kind, e.g. "quest_id" or "task_id".
        ConfigQuestObject<T> picker = new ConfigQuestObject<>(type::isInstance);
        group.add(kind + "_id", picker, null, v -> picked[0] = v, null);
        group.addString("text", "", v -> label[0] = v, "");
        new EditConfigScreen(group).openGui();
    }

    private static void promptItem(MultilineTextEditorScreen editor) {
        ItemStack[] stack = {ItemStack.f_41583_};
        String[] label = {""};
        ConfigGroup group = group(editor, accepted -> {
            if (accepted && !stack[0].m_41619_()) {
                // The item's registry id becomes the payload, and the stack's count is passed as
                // the marker count, so a count of 3 gives "[item:<id>*3]" while 1 is left out.
                String id = BuiltInRegistries.f_257033_.m_7981_(stack[0].m_41720_()).toString();
                insert(editor, marker("item", id, stack[0].m_41613_(), label[0]));
            }
        });
        group.addItemStack("item_id", new ItemStack(Items.f_41905_), v -> stack[0] = v, ItemStack.f_41583_, true, false);
        group.addString("text", "", v -> label[0] = v, "");
        new EditConfigScreen(group).openGui();
    }

    private static void promptEntity(MultilineTextEditorScreen editor) {
        String[] values = {"", ""};
        ConfigGroup group = group(editor, accepted -> {
            if (accepted && !values[0].isBlank()) {
                insert(editor, marker("entity", values[0], 0, values[1]));
            }
        });
        // The id must match RESOURCE_LOCATION before it can be stored; the label field has no
        // pattern.
        group.addString("entity_id", "", v -> values[0] = v, "", RESOURCE_LOCATION);
        group.addString("text", "", v -> values[1] = v, "");
        new EditConfigScreen(group).openGui();
    }

    /**
     * Wraps the caller's callback so the editor is reopened after the dialog closes whether it was
     * accepted or cancelled; the callback runs first, so any insertion happens before that reopen.
     */
    private static ConfigGroup group(MultilineTextEditorScreen editor, Consumer<Boolean> onClose) {
        return new ConfigGroup(ROOT, accepted -> {
            onClose.accept(accepted);
            editor.openGui();
        });
    }

    // Builds [kind:payload*count|label]; count and label are optional.
    static String marker(String kind, String payload, int count, String label) {
        // The payload loses brackets, pipes and asterisks because those delimit the marker, the
        // label and the count.
        StringBuilder sb = new StringBuilder("[").append(kind).append(':').append(strip(payload, "[]|*"));
        // Counts of 0 and 1 both write no count, so only counts above one are recorded.
        if (count > 1) {
            sb.append('*').append(count);
        }
        // The label keeps asterisks because nothing after the pipe is parsed as a count; e.g.
        // marker("item", "minecraft:apple", 3, " Apples ") gives
        // "[item:minecraft:apple*3|Apples]".
        String cleanLabel = strip(label, "[]|");
        if (!cleanLabel.isBlank()) {
            sb.append('|').append(cleanLabel);
        }
        return sb.append(']').toString();
    }

    /**
     * Removes every character listed in forbidden, then trims the result, e.g. strip(" a[b]|c ",
     * "[]|") gives "abc"; a string made only of forbidden characters becomes empty.
     */
    private static String strip(String s, String forbidden) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (forbidden.indexOf(c) < 0) {
                sb.append(c);
            }
        }
        return sb.toString().trim();
    }

    private static void insert(MultilineTextEditorScreen editor, String markup) {
        // The editor is opened before its text box is fetched through the accessor, and the text
        // is inserted only when that box is non-null.
        editor.openGui();
        MultilineTextBox textbox = ((MultilineTextEditorAccessor) editor).wellevo$getTextBox();
        if (textbox != null) {
            textbox.insertText(markup);
        }
    }
}
