// Stand-in for Minecraft's AbstractContainerMenu (the host): a screen's slots, the stack on the cursor and plain clicks.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    private ItemStack carried = ItemStack.f_41583_;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
    }

    protected Slot addSlot(Slot slot) {
        slots.add(slot);
        return slot;
    }

    // broadcastChanges: nothing to send
    public void m_38946_() {
    }

    // clicked: a plain left click takes the slot's stack onto the cursor, puts the cursor's stack into the slot,
    // merges them when they are the same item, else swaps them; a double click's gathering (PICKUP_ALL on an
    // empty slot) fills the cursor from the slots that hold its item, part-filled stacks first
    public void m_150399_(int slotId, int button, ClickType clickType, Player player) {
        // The button is ignored, so a right click acts as a left click here, while Minecraft takes
        // half or places one.
        if (slotId < 0 || slotId >= slots.size()) {
            return;
        }
        Slot slot = slots.get(slotId);
        ItemStack inSlot = slot.getItem();
        if (clickType == ClickType.PICKUP_ALL) {
            for (int pass = 0; pass < 2 && !carried.m_41619_() && inSlot.m_41619_(); pass++) {
                for (Slot other : slots) {
                    ItemStack stack = other.getItem();
                    if (!stack.m_41619_() && ItemStack.isSameItemSameTags(stack, carried) && m_5882_(carried, other)
                            && (pass == 1 || stack.m_41613_() < stack.m_41741_())) {
                        stack.moveInto(carried);
                    }
                }
            }
        } else if (!inSlot.m_41619_() && !carried.m_41619_() && ItemStack.isSameItemSameTags(inSlot, carried)) {
            carried.moveInto(inSlot);
            if (carried.m_41619_()) {
                carried = ItemStack.f_41583_;
            }
        } else {
            slot.set(carried);
            carried = inSlot;
        }
    }

    // canTakeItemForPickAll: whether a double click may gather from the slot
    public boolean m_5882_(ItemStack carried, Slot slot) {
        return true;
    }

    // quickMoveStack
    public abstract ItemStack m_7648_(Player player, int index);

    // removed: a stack left on the cursor goes back into the inventory, or is dropped when it is full
    public void m_6877_(Player player) {
        if (!carried.m_41619_()) {
            player.m_150109_().m_36054_(carried);
            if (!carried.m_41619_()) {
                player.m_36176_(carried, false);
            }
            carried = ItemStack.f_41583_;
        }
    }

    // getCarried
    public ItemStack m_142621_() {
        return carried;
    }

    // setCarried
    public void m_142503_(ItemStack stack) {
        carried = stack;
    }
}
