// Stand-in for Minecraft's TextureManager: a map of registered textures by name.
package net.minecraft.client.renderer.texture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new ConcurrentHashMap<>();

    /** register(name, texture): replaces (and closes) a texture already under that name */
    public void m_118495_(ResourceLocation name, AbstractTexture texture) {
        AbstractTexture old = textures.put(name, texture);
        if (old != null && old != texture) old.close();
    }

    /** The texture registered under the name, or null. */
    public AbstractTexture getTexture(ResourceLocation name) {
        return textures.get(name);
    }
}
