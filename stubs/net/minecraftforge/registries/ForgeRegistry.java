// Stand-in for Forge's ForgeRegistry (the host): entries by id, one registry per registry key.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private static final Map<ResourceLocation, ForgeRegistry<?>> REGISTRIES = new HashMap<>();

    private final Map<ResourceLocation, V> entries = new LinkedHashMap<>();

    // The registry of that key
    @SuppressWarnings("unchecked")
    public static synchronized <V> ForgeRegistry<V> get(ResourceKey<? extends Registry<V>> key) {
        return (ForgeRegistry<V>) REGISTRIES.computeIfAbsent(key.location(), k -> new ForgeRegistry<>());
    }

    @Override
    public void register(ResourceLocation key, V value) {
        if (entries.putIfAbsent(key, value) != null) {
            throw new IllegalStateException("Duplicate registration " + key);
        }
    }

    @Override
    public ResourceLocation getKey(V value) {
        for (Map.Entry<ResourceLocation, V> entry : entries.entrySet()) {
            if (entry.getValue() == value) {
                return entry.getKey();
            }
        }
        // Forge's item registry gives its default key instead.
        return null;
    }

    @Override
    public V getValue(ResourceLocation key) {
        // A missing id gives null here, unlike Forge's item registry, which gives its default,
        // air.
        return entries.get(key);
    }

    @Override
    public Collection<V> getValues() {
        return entries.values();
    }
}
