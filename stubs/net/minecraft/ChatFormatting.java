// Stand-in for Minecraft's ChatFormatting (the host): only the colours RalvaNex names.
package net.minecraft;

import java.util.Locale;

public enum ChatFormatting {
    GOLD, YELLOW, GRAY, DARK_GRAY, RED, GREEN, AQUA, LIGHT_PURPLE, WHITE;

    // The colour's name in component JSON, e.g. "light_purple"
    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
