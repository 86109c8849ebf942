// Stand-in for Minecraft's Slot (the host): one slot of a container, as a menu shows it.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Slot {
    private final Container container;
    private final int slot;

    public Slot(Container container, int slot) {
        this.container = container;
        this.slot = slot;
    }

    public ItemStack getItem() {
        return container.m_8020_(slot);
    }

    public void set(ItemStack stack) {
        container.m_6836_(slot, stack);
    }
}
