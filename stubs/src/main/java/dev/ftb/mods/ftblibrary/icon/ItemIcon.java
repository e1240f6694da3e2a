// Stand-in for FTB Library's ItemIcon: an item stack as an icon (drawing records nothing but the stack's slot).
package dev.ftb.mods.ftblibrary.icon;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

public class ItemIcon extends Icon {
    private final ItemStack stack;

    private ItemIcon(ItemStack stack) {
        this.stack = stack;
    }

    public static Icon getItemIcon(ItemStack stack) {
        return stack == null || stack.m_41619_() ? Icon.empty() : new ItemIcon(stack);
    }

    @Override
    public void draw(GuiGraphics graphics, int x, int y, int w, int h) {
        graphics.recordBox("item", x, y, x + w, y + h, 0xFFFFFFFF, stack.m_41720_().getId().toString());
    }

    @Override
    public String toString() {
        return "item:" + stack;
    }
}
