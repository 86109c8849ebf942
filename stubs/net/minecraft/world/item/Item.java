// Stand-in for Minecraft's Item (the host): only what RalvaNex and the stand-in server call.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

public class Item implements ItemLike {

    public Item(Item.Properties properties) {
    }

    @Override
    public Item asItem() {
        return this;
    }

    // getDefaultInstance: one of the item
    public ItemStack m_7968_() {
        return new ItemStack(this);
    }

    // The translation of item.<namespace>.<path>
    public Component getDescription() {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        return Component.m_237115_("item." + id.getNamespace() + "." + id.getPath());
    }

    public static class Properties {
    }
}
