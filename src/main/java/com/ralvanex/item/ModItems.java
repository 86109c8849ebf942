/*
 * Declares the mod's deferred item register under "ralvanex" with a single plain item, the Paleo
 * token, built from default properties.
 */
package com.ralvanex.item;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModItems {

     public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "ralvanex");

    
    public static final RegistryObject<Item> PALEO_TOKEN = ITEMS.register("paleo_token",
            () -> new Item(new Item.Properties()));


}
