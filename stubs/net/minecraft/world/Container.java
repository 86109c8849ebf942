// Stand-in for Minecraft's Container (the host): numbered slots of item stacks.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    // setItem
    void m_6836_(int slot, ItemStack stack);

    // getItem
    ItemStack m_8020_(int slot);

    // getContainerSize
    int m_6643_();
}
