// Stand-in for Minecraft's ChestMenu (the host): the container's rows, then the player's inventory and hotbar.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ChestMenu extends AbstractContainerMenu {

    public ChestMenu(MenuType<?> menuType, int containerId, Inventory playerInventory, Container container, int rows) {
        super(menuType, containerId);
        for (int i = 0; i < rows * 9; i++) {
            addSlot(new Slot(container, i));
        }
        for (int i = 9; i < 36; i++) {
            addSlot(new Slot(playerInventory, i));
        }
        for (int i = 0; i < 9; i++) {
            addSlot(new Slot(playerInventory, i));
        }
    }

    /**
     * Shift-click moves nothing here; Minecraft's ChestMenu shifts the stack between chest and
     * inventory.
     */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }
}
