// Stand-in for Minecraft's SoundSource (the host): only what RalvaNex calls.
package net.minecraft.sounds;

public enum SoundSource {
    PLAYERS
}
