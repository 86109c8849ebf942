// Stand-in for Minecraft's SavedData (the host): data of the world, saved when marked dirty.
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
    private boolean dirty;

    // save
    public abstract CompoundTag m_7176_(CompoundTag tag);

    // setDirty
    public void m_77762_() {
        dirty = true;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }
}
