// Stand-in for Minecraft's Player (the host), with what RalvaNex calls on Entity and LivingEntity:
// a profile, an inventory, the open menu and what the player dropped.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player {
    private final Level level;
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory();
    private final List<ItemEntity> dropped = new ArrayList<>();
    private AbstractContainerMenu containerMenu;
    private Component menuTitle;
    private int containerCounter;

    protected Player(Level level, GameProfile gameProfile) {
        this.level = level;
        this.gameProfile = gameProfile;
    }

    // getUUID
    public UUID m_20148_() {
        return gameProfile.getId();
    }

    // getName
    public Component m_7755_() {
        return Component.m_237113_(gameProfile.getName());
    }

    // getDisplayName
    public Component m_5446_() {
        return Component.m_237113_(gameProfile.getName());
    }

    // level
    public Level m_9236_() {
        return level;
    }

    // blockPosition: every player stands at the spawn
    public BlockPos m_20183_() {
        return new BlockPos(0, 64, 0);
    }

    // getMainHandItem
    public ItemStack m_21205_() {
        return inventory.m_8020_(inventory.f_35977_);
    }

    // getInventory
    public Inventory m_150109_() {
        return inventory;
    }

    // getGameProfile
    public GameProfile m_36316_() {
        return gameProfile;
    }

    // drop: the stack lies at the player's feet
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        if (stack.m_41619_()) {
            return null;
        }
        ItemEntity entity = new ItemEntity(stack.m_41777_());
        dropped.add(entity);
        return entity;
    }

    public List<ItemEntity> getDropped() {
        return dropped;
    }

    // openMenu: closes the open menu first, then makes and shows the new one
    public OptionalInt m_5893_(MenuProvider provider) {
        if (containerMenu != null) {
            m_6915_();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, inventory, this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        containerMenu = menu;
        menuTitle = provider.getDisplayName();
        return OptionalInt.of(containerCounter);
    }

    // closeContainer: the open menu is removed and none is open
    public void m_6915_() {
        if (containerMenu != null) {
            containerMenu.m_6877_(this);
        }
        containerMenu = null;
    }

    public AbstractContainerMenu getContainerMenu() {
        return containerMenu;
    }

    public Component getMenuTitle() {
        return menuTitle;
    }
}
