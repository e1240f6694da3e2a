// Stand-in for Minecraft's Lighting: light setups for GUI item/entity drawing; nothing is lit here, so they only note the current setup.
package com.mojang.blaze3d.platform;

public class Lighting {
    private static String current = "items";

    /** setupForEntityInInventory */
    public static void m_166384_() {
        current = "entity_in_inventory";
    }

    /** setupFor3DItems */
    public static void m_84931_() {
        current = "items";
    }

    public static String current() {
        return current;
    }
}
