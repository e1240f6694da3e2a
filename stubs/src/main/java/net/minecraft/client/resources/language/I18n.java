// Stand-in for Minecraft's I18n: client-side translation through the shared lang-file lookup (TranslatableContents.translate).
package net.minecraft.client.resources.language;

import net.minecraft.network.chat.contents.TranslatableContents;

public class I18n {
    /** get(key, args): the filled translation, or the key when missing */
    public static String m_118938_(String key, Object... args) {
        return TranslatableContents.translate(key, args);
    }

    /** exists(key) */
    public static boolean m_118936_(String key) {
        return TranslatableContents.has(key);
    }
}
