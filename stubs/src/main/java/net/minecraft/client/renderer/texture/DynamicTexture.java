// Stand-in for Minecraft's DynamicTexture: a texture holding a NativeImage.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

/**
 * close here leaves the NativeImage open, unlike Minecraft's.
 */
public class DynamicTexture extends AbstractTexture {
    private final NativeImage pixels;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
    }

    public NativeImage getPixels() {
        return pixels;
    }

    @Override
    public String toString() {
        return "DynamicTexture " + pixels.getWidth() + "x" + pixels.getHeight();
    }
}
