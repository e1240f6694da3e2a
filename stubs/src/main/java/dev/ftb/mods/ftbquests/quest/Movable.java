// Stand-in for FTB Quests' Movable: things placed on a chapter's canvas (quests, links, images).
package dev.ftb.mods.ftbquests.quest;

import net.minecraft.client.gui.GuiGraphics;

public interface Movable {
    /** Id used by MoveMovableMessage; 0 for objects without an id of their own (images). */
    long getMovableID();

    Chapter getChapter();

    double getX();

    double getY();

    double getWidth();

    double getHeight();

    String getShape();

    /** Places the object at x/y in the chapter with that id (same chapter when unchanged). */
    void onMoved(double x, double y, long chapterId);

    /** Draws the object while it is being moved on the canvas. */
    void drawMoved(GuiGraphics graphics);
}
