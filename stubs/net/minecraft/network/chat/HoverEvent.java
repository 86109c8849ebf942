// Stand-in for Minecraft's HoverEvent (the host): only what RalvaNex calls.
package net.minecraft.network.chat;

import net.minecraft.world.item.ItemStack;

public class HoverEvent {
    private final Action<?> action;
    private final Object value;

    /**
     * No getters for action or value here, unlike Minecraft's.
     */
    public <T> HoverEvent(Action<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    public static class Action<T> {
        // SHOW_ITEM
        public static final Action<ItemStackInfo> f_130832_ = new Action<>();
    }

    public static class ItemStackInfo {
        private final ItemStack stack;

        public ItemStackInfo(ItemStack stack) {
            this.stack = stack;
        }
    }
}
