// Stand-in for FTB Quests' QuestPositionableButton: a map widget placed at quest-space coordinates.
package dev.ftb.mods.ftbquests.client.gui.quests;

public interface QuestPositionableButton {
    /** Centre x/y and size in quest units. */
    record Position(double x, double y, double w, double h) {}

    Position getPosition();
}
