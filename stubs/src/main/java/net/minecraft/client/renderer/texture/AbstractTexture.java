// Stand-in for Minecraft's AbstractTexture: base of textures registered with the TextureManager (nothing is uploaded).
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    @Override
    public void close() {
    }
}
