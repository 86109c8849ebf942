// Stand-in for Minecraft's MenuType (the host): only the chest screens RalvaNex opens.
package net.minecraft.world.inventory;

public class MenuType<T extends AbstractContainerMenu> {
    // GENERIC_9x3
    public static final MenuType<ChestMenu> f_39959_ = new MenuType<>();
    // GENERIC_9x6
    public static final MenuType<ChestMenu> f_39962_ = new MenuType<>();
}
