// Stand-in for FTB Quests' QuestShape: named quest button shapes with outline/background icons.
package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.icon.ImageIcon;
import net.minecraft.resources.ResourceLocation;

import java.util.LinkedHashMap;
import java.util.Map;

public final class QuestShape {
    private static final Map<String, QuestShape> MAP = new LinkedHashMap<>();
    public static final QuestShape DEFAULT = register("circle");

    static {
        for (String s : new String[]{"square", "rsquare", "diamond", "pentagon", "hexagon", "octagon", "heart", "gear", "none"}) {
            register(s);
        }
    }

    private final String id;
    private final Icon outline;
    private final Icon background;

    private QuestShape(String id) {
        this.id = id;
        this.outline = new ImageIcon(new ResourceLocation("ftbquests", "textures/shapes/" + id + "/outline.png"));
        this.background = new ImageIcon(new ResourceLocation("ftbquests", "textures/shapes/" + id + "/background.png"));
    }

    private static QuestShape register(String id) {
        QuestShape shape = new QuestShape(id);
        MAP.put(id, shape);
        return shape;
    }

    /** The shape by id; an empty or unknown id gives the default circle. */
    public static QuestShape get(String id) {
        return MAP.getOrDefault(id == null ? "" : id, DEFAULT);
    }

    public String getId() {
        return id;
    }

    public boolean shouldDraw() {
        return !"none".equals(id);
    }

    public Icon getOutline() {
        return outline;
    }

    public Icon getBackground() {
        return background;
    }
}
