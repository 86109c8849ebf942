// Stand-in for Minecraft's Slot (the host): one slot of a container, as a menu shows it.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Slot {
    // container
    public final Container f_40218_;
    private final int slot;

    public Slot(Container container, int slot) {
        this.f_40218_ = container;
        this.slot = slot;
    }

    public ItemStack getItem() {
        return f_40218_.m_8020_(slot);
    }

    public void set(ItemStack stack) {
        f_40218_.m_6836_(slot, stack);
    }
}
