// Stand-in for Minecraft's Inventory (the host): the player's 36 slots, hotbar 0-8 first.
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public class Inventory extends SimpleContainer {
    // selected: the hotbar slot in hand (0-8)
    public int f_35977_;

    public Inventory() {
        // Minecraft's inventory also holds 4 armor slots and the offhand, so it has 41 slots.
        super(36);
    }

    // add: fills matching stacks, then empty slots; shrinks the stack by what went in;
    // true when anything went in
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        int before = stack.m_41613_();
        for (int slot = 0; slot < m_6643_() && !stack.m_41619_(); slot++) {
            ItemStack inSlot = m_8020_(slot);
            if (!inSlot.m_41619_() && ItemStack.isSameItemSameTags(inSlot, stack)) {
                stack.moveInto(inSlot);
            }
        }
        for (int slot = 0; slot < m_6643_() && !stack.m_41619_(); slot++) {
            if (m_8020_(slot).m_41619_()) {
                ItemStack placed = stack.m_41777_();
                placed.setCount(Math.min(stack.m_41613_(), stack.m_41741_()));
                m_6836_(slot, placed);
                stack.setCount(stack.m_41613_() - placed.m_41613_());
            }
        }
        return stack.m_41613_() < before;
    }
}
