// Stand-in for Minecraft's ResourceKey (the host): only the registry keys.
package net.minecraft.resources;

import net.minecraft.core.Registry;

public class ResourceKey<T> {
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation location) {
        this.location = location;
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(String name) {
        return new ResourceKey<>(new ResourceLocation("minecraft", name));
    }

    public ResourceLocation location() {
        return location;
    }
}
