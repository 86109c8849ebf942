// Stand-in for Minecraft's Style (the host): a colour and a hover event.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class Style {
    public static final Style EMPTY = new Style(null, null);

    private final ChatFormatting color;
    private final HoverEvent hoverEvent;

    private Style(ChatFormatting color, HoverEvent hoverEvent) {
        this.color = color;
        this.hoverEvent = hoverEvent;
    }

    public ChatFormatting getColor() {
        return color;
    }

    public HoverEvent getHoverEvent() {
        return hoverEvent;
    }

    /**
     * Keeps any format; Minecraft's turns non-colour formats into a null colour.
     */
    public Style withColor(ChatFormatting color) {
        return new Style(color, hoverEvent);
    }

    // withHoverEvent
    public Style m_131144_(HoverEvent hoverEvent) {
        return new Style(color, hoverEvent);
    }
}
