// Stand-in for FTB Quests' TextUtils: raw quest text to a Component ("{lang.key}" translatable, otherwise the text as is).
package dev.ftb.mods.ftbquests.util;

import net.minecraft.network.chat.Component;

public final class TextUtils {
    private TextUtils() {
    }

    public static Component parseRawText(String raw) {
        if (raw == null || raw.isEmpty()) return Component.m_237119_();
        String s = raw.trim();
        if (s.length() > 2 && s.startsWith("{") && s.endsWith("}") && !s.contains(" ") && !s.contains("\"")) {
            return Component.m_237115_(s.substring(1, s.length() - 1));
        }
        return Component.m_237113_(raw);
    }
}
