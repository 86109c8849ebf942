// Stand-in for Forge's ForgeRegistries (the host): only what RalvaNex calls.
package net.minecraftforge.registries;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;

public class ForgeRegistries {
    public static final IForgeRegistry<Item> ITEMS = ForgeRegistry.get(Registries.ITEM);
}
