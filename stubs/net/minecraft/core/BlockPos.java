// Stand-in for Minecraft's BlockPos (the host): a position in the level.
package net.minecraft.core;

public record BlockPos(int x, int y, int z) {
}
