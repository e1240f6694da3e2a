// Stand-in for FTB Library's MouseButton: the mouse buttons by GLFW id.
package dev.ftb.mods.ftblibrary.ui.input;

public enum MouseButton {
    LEFT(0), RIGHT(1), MIDDLE(2), BACK(3), NEXT(4);

    public final int id;

    MouseButton(int id) {
        this.id = id;
    }

    public static MouseButton get(int id) {
        for (MouseButton b : values()) {
            if (b.id == id) return b;
        }
        return LEFT;
    }

    public boolean isLeft() {
        return this == LEFT;
    }

    public boolean isRight() {
        return this == RIGHT;
    }

    public boolean isMiddle() {
        return this == MIDDLE;
    }
}
