// Stand-in for Minecraft's SoundEvents (the host): only the sounds RalvaNex plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

public class SoundEvents {
    // BOOK_PAGE_TURN
    public static final SoundEvent f_11713_ = new SoundEvent();
    // EXPERIENCE_ORB_PICKUP
    public static final SoundEvent f_11871_ = new SoundEvent();
    // ITEM_PICKUP
    public static final SoundEvent f_12019_ = new SoundEvent();
    // PLAYER_LEVELUP
    public static final SoundEvent f_12275_ = new SoundEvent();
    // UI_BUTTON_CLICK
    public static final Holder.Reference<SoundEvent> f_12490_ = new Holder.Reference<>(new SoundEvent());
    // VILLAGER_NO
    public static final SoundEvent f_12507_ = new SoundEvent();
}
