// Stand-in for Minecraft's Options: the key mappings (a few vanilla ones) and the advanced-tooltips flag.
package net.minecraft.client;

import org.lwjgl.glfw.GLFW;

/**
 * The key mappings hold only ten vanilla ones at their default keys, where Minecraft holds every
 * vanilla mapping plus those mods register.
 */
public class Options {
    private static final String MOVEMENT = "key.categories.movement";
    private static final String INVENTORY = "key.categories.inventory";
    private static final String MULTIPLAYER = "key.categories.multiplayer";

    /** keyMappings */
    public KeyMapping[] f_92059_ = {
            new KeyMapping("key.forward", GLFW.GLFW_KEY_W, MOVEMENT),
            new KeyMapping("key.left", GLFW.GLFW_KEY_A, MOVEMENT),
            new KeyMapping("key.back", GLFW.GLFW_KEY_S, MOVEMENT),
            new KeyMapping("key.right", GLFW.GLFW_KEY_D, MOVEMENT),
            new KeyMapping("key.jump", GLFW.GLFW_KEY_SPACE, MOVEMENT),
            new KeyMapping("key.sneak", GLFW.GLFW_KEY_LEFT_SHIFT, MOVEMENT),
            new KeyMapping("key.inventory", GLFW.GLFW_KEY_E, INVENTORY),
            new KeyMapping("key.drop", GLFW.GLFW_KEY_Q, INVENTORY),
            new KeyMapping("key.chat", GLFW.GLFW_KEY_T, MULTIPLAYER),
            new KeyMapping("key.command", GLFW.GLFW_KEY_SLASH, MULTIPLAYER),
    };

    /** advancedItemTooltips */
    public boolean f_92125_;
}
