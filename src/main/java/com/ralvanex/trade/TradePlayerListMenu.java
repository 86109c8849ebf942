/*
 * Lets a player choose a trade partner from the other players online, shown as one head per player
 * in a paged six-row chest grid. The list is taken once at open time and sorted by name. The top
 * five rows show up to 45 heads for the current page, and the bottom row holds page controls. A
 * click on a head looks that player up again on the server. If they are still there, a trade
 * request is sent through TradeManager; if they left, the list is rebuilt.
 */
package com.ralvanex.trade;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class TradePlayerListMenu extends ChestMenu {

    /**
     * Five rows of nine head slots per page.
     */
    private static final int PAGE_SIZE = 45;
    /**
     * The control row starts right after the last head slot, so both constants equal 45.
     */
    private static final int CONTROL_ROW_START = 45;

    /**
     * Previous and next flank the page indicator in the middle of the bottom row.
     */
    private static final int SLOT_PREV = 48;
    private static final int SLOT_INFO = 49;
    private static final int SLOT_NEXT = 50;

    private final SimpleContainer container;
    private final ServerPlayer viewer;
    /**
     * List of the other players, rebuilt only on open and after a click on a player who has left.
     */
    private final List<ServerPlayer> players = new ArrayList<>();

    /**
     * Zero-based; the labels shown to the player add one.
     */
    private int currentPage = 0;

    public TradePlayerListMenu(int containerId, Inventory playerInventory, ServerPlayer viewer) {
        this(containerId, playerInventory, new SimpleContainer(54), viewer);
    }

    private TradePlayerListMenu(int containerId, Inventory playerInventory, Container container, ServerPlayer viewer) {
        super(MenuType.f_39962_, containerId, playerInventory, container, 6);
        this.container = (SimpleContainer) container;
        this.viewer = viewer;

        populatePlayers();
        refreshMenu();
    }

    /**
     * Drops the viewer by id, then sorts by display name ignoring case.
     */
    private void populatePlayers() {
        this.players.clear();

        for (ServerPlayer p : viewer.f_8924_.m_6846_().m_11314_()) {
            if (!p.m_20148_().equals(viewer.m_20148_())) {
                players.add(p);
            }
        }

        players.sort((a, b) -> a.m_7755_().getString().compareToIgnoreCase(b.m_7755_().getString()));
    }

    /**
     * Ceiling division with a minimum of one page: 0 players give 1 page, 45 give 1, and 46 give
     * 2.
     */
    private int getTotalPages() {
        return Math.max(1, (players.size() + PAGE_SIZE - 1) / PAGE_SIZE);
    }

    /**
     * Every slot gets filler first, so slots past the end of the list show filler. With nobody
     * online, a barrier item sits in centre slot 22.
     */
    private void refreshMenu() {
        container.m_6211_();

        for (int i = 0; i < 54; i++) {
            container.m_6836_(i, createFiller());
        }

        if (players.isEmpty()) {
            ItemStack barrier = new ItemStack(Items.f_42127_);
            setNameAndLore(
                    barrier,
                    Component.m_237113_("No other players online").m_130940_(ChatFormatting.RED),
                    List.of(Component.m_237113_("There's nobody to trade with right now.").m_130940_(ChatFormatting.GRAY))
            );
            container.m_6836_(22, barrier);
        } else {
            // With 50 players on page index 1, start is 45 and end is 50, so heads land in slots
            // 0–4.
            int start = currentPage * PAGE_SIZE;
            int end = Math.min(start + PAGE_SIZE, players.size());

            for (int i = start; i < end; i++) {
                container.m_6836_(i - start, createPlayerHead(players.get(i)));
            }
        }

        container.m_6836_(SLOT_INFO, createPageIndicator());

        // Arrows appear only when that page exists. Labels are one-based, so on page index 1 the
        // previous arrow says page 1 and the next says page 3.
        if (currentPage > 0) {
            container.m_6836_(SLOT_PREV, createArrowButton("← Previous Page", currentPage));
        }
        if (currentPage < getTotalPages() - 1) {
            container.m_6836_(SLOT_NEXT, createArrowButton("Next Page →", currentPage + 2));
        }

        m_38946_();
    }

    private ItemStack createPlayerHead(ServerPlayer p) {
        ItemStack head = new ItemStack(Items.f_42680_);

        // The player's profile is stored under SkullOwner so the head item carries that player.
        GameProfile profile = p.m_36316_();
        CompoundTag profileNbt = NbtUtils.m_129230_(new CompoundTag(), profile);
        head.m_41784_().m_128365_("SkullOwner", profileNbt);

        setNameAndLore(
                head,
                Component.m_237113_(p.m_7755_().getString()).m_130940_(ChatFormatting.YELLOW),
                List.of(
                        Component.m_237113_("Click to send a trade request")
                                .m_130940_(ChatFormatting.GREEN)
                )
        );

        return head;
    }

    private ItemStack createPageIndicator() {
        ItemStack stack = new ItemStack(Items.f_42516_);
        setNameAndLore(
                stack,
                Component.m_237113_("Page " + (currentPage + 1) + " / " + getTotalPages())
                        .m_130940_(ChatFormatting.YELLOW),
                List.of(
                        Component.m_237113_("Online players: " + players.size())
                                .m_130940_(ChatFormatting.GRAY)
                )
        );
        return stack;
    }

    private ItemStack createArrowButton(String label, int pageNumber) {
        ItemStack stack = new ItemStack(Items.f_42412_);
        setNameAndLore(
                stack,
                Component.m_237113_(label).m_130940_(ChatFormatting.YELLOW),
                List.of(Component.m_237113_("Go to page " + pageNumber).m_130940_(ChatFormatting.GRAY))
        );
        return stack;
    }

    private ItemStack createFiller() {
        ItemStack stack = new ItemStack(Items.f_42183_);
        setNameAndLore(
                stack,
                Component.m_237113_(" "),
                List.of()
        );
        return stack;
    }

    private void setNameAndLore(ItemStack stack, Component name, List<Component> loreComponents) {
        CompoundTag tag = stack.m_41784_();
        CompoundTag displayTag = tag.m_128425_("display", 10)
                ? tag.m_128469_("display")
                : new CompoundTag();

        displayTag.m_128359_("Name", Component.Serializer.m_130703_(name));

        ListTag lore = new ListTag();
        for (Component line : loreComponents) {
            lore.add(StringTag.m_129297_(Component.Serializer.m_130703_(line)));
        }

        displayTag.m_128365_("Lore", lore);
        tag.m_128365_("display", displayTag);
        stack.m_41751_(tag);
    }

    @Override
    public void m_150399_(int slotId, int button, ClickType clickType, Player player) {
        if (!(player instanceof ServerPlayer serverPlayer)) return;

        if (slotId >= CONTROL_ROW_START && slotId < 54) {
            if (slotId == SLOT_PREV && currentPage > 0) {
                currentPage--;
                playPageSound(serverPlayer);
                refreshMenu();
            } else if (slotId == SLOT_NEXT && currentPage < getTotalPages() - 1) {
                currentPage++;
                playPageSound(serverPlayer);
                refreshMenu();
            }
            return;
        }

        // Converts a head slot to a list index. Filler slots past the end of the list do nothing.
        if (slotId >= 0 && slotId < PAGE_SIZE) {
            int playerIndex = currentPage * PAGE_SIZE + slotId;
            if (playerIndex >= players.size()) {
                return;
            }

            ServerPlayer target = players.get(playerIndex);
            // Look the target up again, since they may have logged out while the menu was open.
            ServerPlayer liveTarget = serverPlayer.f_8924_.m_6846_().m_11259_(target.m_20148_());

            // If the player has left, the list is rebuilt and the page clamped. For example, 46
            // players on page index 1 with one leaving gives 45 players, one page, and page index
            // 0.
            if (liveTarget == null) {
                serverPlayer.m_213846_(
                        Component.m_237113_(target.m_7755_().getString() + " is no longer online.")
                                .m_130940_(ChatFormatting.RED)
                );
                playFailSound(serverPlayer);
                populatePlayers();
                if (currentPage >= getTotalPages()) {
                    currentPage = Math.max(0, getTotalPages() - 1);
                }
                refreshMenu();
                return;
            }

            serverPlayer.m_6915_();
            // The fresh lookup result, not the stored list entry, is passed on.
            TradeManager.sendRequest(serverPlayer, liveTarget);
            return;
        }

        // Only ids outside the grid fall through to ChestMenu.
        super.m_150399_(slotId, button, clickType, player);
    }

    /**
     * Returns an empty stack for every index, so this override never moves anything.
     */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }

    private void playPageSound(ServerPlayer player) {
        player.m_9236_().m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_11713_,
                SoundSource.PLAYERS,
                0.8F,
                1.0F
        );
    }

    private void playFailSound(ServerPlayer player) {
        player.m_9236_().m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_12507_,
                SoundSource.PLAYERS,
                0.8F,
                1.0F
        );
    }
}
