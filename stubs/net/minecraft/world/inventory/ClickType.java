// Stand-in for Minecraft's ClickType (the host): only the plain click and a double click's gathering.
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP,
    PICKUP_ALL
}
