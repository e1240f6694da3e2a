// Stand-in for Forge's IForgeRegistry: which ids a registry holds, and its tags.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.tags.ITagManager;

public interface IForgeRegistry<V> {
    boolean containsKey(ResourceLocation key);

    ITagManager<V> tags();
}
