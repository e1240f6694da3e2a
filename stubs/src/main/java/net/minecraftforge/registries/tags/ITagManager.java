// Stand-in for Forge's ITagManager: whether a registry knows a tag.
package net.minecraftforge.registries.tags;

import net.minecraft.tags.TagKey;

public interface ITagManager<V> {
    boolean isKnownTagName(TagKey<V> name);
}
