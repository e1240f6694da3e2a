// Stand-in for Minecraft's ShaderInstance: a named shader (nothing is compiled); the name goes into the drawing record.
package net.minecraft.client.renderer;

public class ShaderInstance {
    private final String name;

    public ShaderInstance(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
