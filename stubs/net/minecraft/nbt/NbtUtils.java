// Stand-in for Minecraft's NbtUtils (the host): only what RalvaNex calls.
package net.minecraft.nbt;

import com.mojang.authlib.GameProfile;

public class NbtUtils {
    // writeGameProfile
    public static CompoundTag m_129230_(CompoundTag tag, GameProfile profile) {
        tag.m_128359_("Name", profile.getName());
        tag.m_128362_("Id", profile.getId());
        return tag;
    }
}
