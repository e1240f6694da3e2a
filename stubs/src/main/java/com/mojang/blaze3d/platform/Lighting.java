// Stand-in for Minecraft's Lighting: light setups for GUI item/entity drawing; nothing is lit here, so they do nothing.
package com.mojang.blaze3d.platform;

public class Lighting {
    /** setupForEntityInInventory */
    public static void m_166384_() {
    }

    /** setupFor3DItems */
    public static void m_84931_() {
    }
}
