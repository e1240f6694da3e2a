// Stand-in for Minecraft's HoverEvent: text, item or entity shown when hovering a piece of text.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;

public class HoverEvent {
    public static class Action<T> {
        public static final Action<Component> f_130831_ = new Action<>("show_text");
        public static final Action<ItemStackInfo> f_130832_ = new Action<>("show_item");
        public static final Action<EntityTooltipInfo> f_130833_ = new Action<>("show_entity");
        private final String name;
        private Action(String name) { this.name = name; }
        public String getName() { return name; }
        @Override public String toString() { return name; }
    }

    /**
     * Has no equals, so two item hover events are equal only when they share this object;
     * Minecraft's compares item, count and tag.
     */
    public static class ItemStackInfo {
        private final ItemStack stack;
        public ItemStackInfo(ItemStack stack) { this.stack = stack.copy(); }
        /** getItemStack */
        public ItemStack m_130898_() { return stack; }
        @Override public String toString() { return stack.toString(); }
    }

    public static class EntityTooltipInfo {
        public final EntityType<?> type;
        public final UUID id;
        public final Component name;
        public EntityTooltipInfo(EntityType<?> type, UUID id, Component name) { this.type = type; this.id = id; this.name = name; }
        /** getTooltipLines: name, type id, uuid */
        public List<Component> m_130884_() {
            List<Component> l = new ArrayList<>();
            if (name != null) l.add(name);
            // The type line is the bare registry key here, while Minecraft uses a translated type
            // line built from the type's description.
            l.add(Component.m_237113_(String.valueOf(type.getKey())));
            l.add(Component.m_237113_(id.toString()));
            return l;
        }
        @Override public String toString() { return type.getKey() + " " + (name == null ? id : name.getString()); }
    }

    private final Action<?> action;
    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) { this.action = action; this.value = value; }

    public Action<?> getAction() { return action; }

    /** getValue: the value when the action matches, else null */
    @SuppressWarnings("unchecked")
    public <T> T m_130823_(Action<T> a) { return action == a ? (T) value : null; }

    /** Plain text for printing: the text, item or entity shown. */
    @Override public String toString() { return value instanceof Component c ? c.getString() : action + " " + value; }
    @Override public boolean equals(Object o) { return o instanceof HoverEvent h && h.action == action && Objects.equals(h.value, value); }
    @Override public int hashCode() { return Objects.hash(action, value); }
}
