// Stand-in for FML's ModList: which mod ids are loaded (the host's fixed set plus the mods it found).
package net.minecraftforge.fml;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Set<String> mods = ConcurrentHashMap.newKeySet();

    private ModList() {
        mods.addAll(Set.of("minecraft", "forge", "ftbquests", "ftblibrary", "misanthropyquestadditionsomg"));
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return mods.contains(modId);
    }

    /** Host: records a mod it loaded. */
    public void add(String modId) {
        mods.add(modId);
    }
}
