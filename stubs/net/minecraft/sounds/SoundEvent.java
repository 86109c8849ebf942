// Stand-in for Minecraft's SoundEvent (the host): a sound; the stand-in plays none.
package net.minecraft.sounds;

public class SoundEvent {
}
