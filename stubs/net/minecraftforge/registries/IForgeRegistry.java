// Stand-in for Forge's IForgeRegistry (the host): only what RalvaNex and the stand-in server call.
package net.minecraftforge.registries;

import java.util.Collection;

import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    void register(ResourceLocation key, V value);

    ResourceLocation getKey(V value);

    V getValue(ResourceLocation key);

    Collection<V> getValues();
}
