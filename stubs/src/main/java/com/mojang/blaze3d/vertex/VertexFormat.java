// Stand-in for Minecraft's VertexFormat: a named vertex layout (whether it carries colour and texture coordinates) and the primitive modes.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    private final String name;
    final boolean hasColour;
    final boolean hasUv;

    VertexFormat(String name, boolean hasColour, boolean hasUv) {
        this.name = name;
        this.hasColour = hasColour;
        this.hasUv = hasUv;
    }

    @Override
    public String toString() {
        return name;
    }

    public enum Mode {
        LINES, LINE_STRIP, TRIANGLES, TRIANGLE_STRIP, TRIANGLE_FAN, QUADS
    }
}
