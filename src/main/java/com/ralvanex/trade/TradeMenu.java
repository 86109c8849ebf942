/*
 * Shows a two-player trade as a six-row chest grid and turns this player's clicks on it into
 * changes to a shared TradeSession. The grid holds only display items: refreshMenu rebuilds every
 * slot from the session, with the own offer on the left, the other player's offer on the right and
 * money controls on the bottom row. After each change, TradeManager.refreshSession is asked to
 * redraw the menus of both players. Clicks on grid slots never reach the default chest logic, and
 * closing the menu while the session is unfinished cancels the trade through TradeManager.
 */
package com.ralvanex.trade;

import dicemc.money.MoneyMod;
import dicemc.money.api.MoneyManager;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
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
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class TradeMenu extends ChestMenu {

    /**
     * Left three columns of rows one to four. Entry i shows offer position i of the viewer's own
     * session container. fillOfferSlots indexes this array for every i below
     * TradeSession.OFFER_SIZE, so that constant must not exceed these twelve entries.
     */
    private static final int[] LEFT_OFFER_SLOTS = {
            0, 1, 2,
            9, 10, 11,
            18, 19, 20,
            27, 28, 29
    };

    /**
     * Mirror of the left block in the right three columns, showing the other player's offer
     * position by position. Clicks on it are ignored.
     */
    private static final int[] RIGHT_OFFER_SLOTS = {
            6, 7, 8,
            15, 16, 17,
            24, 25, 26,
            33, 34, 35
    };

    /**
     * Middle columns of rows one to four, minus the cancel slot, plus all of row five. Together
     * with 12 left, 12 right, the cancel slot and the 9 bottom-row controls, this covers all 54
     * grid slots exactly once.
     */
    private static final int[] DIVIDER_SLOTS = {
            3, 4, 5,
            12, 13, 14,
            21, 23,
            30, 31, 32,
            36, 37, 38, 39, 40, 41, 42, 43, 44
    };

    private static final int SLOT_CANCEL = 22;

    /**
     * Bottom row: own offer at the far left and the other player's offer at the far right. Minus
     * buttons sit to the left of the centred confirm button and plus buttons to its right.
     */
    private static final int SLOT_OWN_MONEY = 45;
    private static final int SLOT_MINUS_1000 = 46;
    private static final int SLOT_MINUS_100 = 47;
    private static final int SLOT_MINUS_10 = 48;
    private static final int SLOT_CONFIRM = 49;
    private static final int SLOT_PLUS_10 = 50;
    private static final int SLOT_PLUS_100 = 51;
    private static final int SLOT_PLUS_1000 = 52;
    private static final int SLOT_OTHER_MONEY = 53;

    /**
     * Grid backing store for this menu alone; the real offered items stay in the session's
     * containers.
     */
    private final SimpleContainer displayContainer;
    private final ServerPlayer player;
    private final TradeSession session;

    /**
     * Creates the 54-slot container here so the private constructor can both hand it to ChestMenu
     * and keep it typed as a SimpleContainer.
     */
    public TradeMenu(int containerId, Inventory playerInventory, ServerPlayer player, TradeSession session) {
        this(containerId, playerInventory, new SimpleContainer(54), player, session);
    }

    private TradeMenu(int containerId, Inventory playerInventory, Container container, ServerPlayer player, TradeSession session) {
        super(MenuType.f_39962_, containerId, playerInventory, container, 6);

        this.displayContainer = (SimpleContainer) container;
        this.player = player;
        this.session = session;

        // Registration comes before the first draw so TradeManager can already reach this menu
        // when it refreshes the session.
        TradeManager.registerMenu(player, this);
        refreshMenu();
    }

    /**
     * Rebuilds the grid completely from the session. Runs on open and after every change,
     * including changes made by the partner, so the grid never carries state of its own.
     */
    public void refreshMenu() {
        displayContainer.m_6211_();

        fillDivider();
        fillOfferSlots();
        fillControls();

        m_38946_();
    }

    private void fillDivider() {
        for (int slot : DIVIDER_SLOTS) {
            displayContainer.m_6836_(slot, createFiller());
        }

        displayContainer.m_6836_(SLOT_CANCEL, createCancelButton());
    }

    /**
     * Offer positions are read from the session for both sides and written into the matching left
     * or right grid slot. The same index i is used for the session container and for both slot
     * arrays.
     */
    private void fillOfferSlots() {
        SimpleContainer ownItems = session.getItemsFor(player);
        SimpleContainer otherItems = session.getOtherItemsFor(player);

        for (int i = 0; i < TradeSession.OFFER_SIZE; i++) {
            ItemStack ownStack = ownItems.m_8020_(i);
            if (!ownStack.m_41619_()) {
                displayContainer.m_6836_(LEFT_OFFER_SLOTS[i], ownStack.m_41777_());
            }

            ItemStack otherStack = otherItems.m_8020_(i);
            if (!otherStack.m_41619_()) {
                displayContainer.m_6836_(RIGHT_OFFER_SLOTS[i], otherStack.m_41777_());
            }
        }
    }

    /**
     * Own offer is labelled generically; the other side's label carries the partner's name from
     * the session.
     */
    private void fillControls() {
        displayContainer.m_6836_(SLOT_OWN_MONEY,
                createMoneyItem("Your Money Offer", session.getMoneyFor(player), ChatFormatting.GOLD));

        displayContainer.m_6836_(SLOT_OTHER_MONEY,
                createMoneyItem(session.getOtherPlayerName(player) + "'s Money Offer",
                        session.getOtherMoneyFor(player),
                        ChatFormatting.YELLOW));

        displayContainer.m_6836_(SLOT_MINUS_1000, createMoneyButton("-$1000", ChatFormatting.RED));
        displayContainer.m_6836_(SLOT_MINUS_100, createMoneyButton("-$100", ChatFormatting.RED));
        displayContainer.m_6836_(SLOT_MINUS_10, createMoneyButton("-$10", ChatFormatting.RED));

        displayContainer.m_6836_(SLOT_PLUS_10, createMoneyButton("+$10", ChatFormatting.GREEN));
        displayContainer.m_6836_(SLOT_PLUS_100, createMoneyButton("+$100", ChatFormatting.GREEN));
        displayContainer.m_6836_(SLOT_PLUS_1000, createMoneyButton("+$1000", ChatFormatting.GREEN));

        displayContainer.m_6836_(SLOT_CONFIRM, createConfirmButton());
    }

    /**
     * The look depends only on this player's own flag. The lore warns that changes reset
     * confirmations, which the own-offer click path does through resetConfirmations.
     */
    private ItemStack createConfirmButton() {
        ItemStack stack;

        if (session.isConfirmed(player)) {
            stack = new ItemStack(Items.f_41875_);
            setNameAndLore(
                    stack,
                    Component.m_237113_("Confirmed").m_130940_(ChatFormatting.GREEN),
                    List.of(
                            Component.m_237113_("Waiting for " + session.getOtherPlayerName(player) + ".")
                                    .m_130940_(ChatFormatting.GRAY),
                            Component.m_237113_("Changing items or money resets confirmations.")
                                    .m_130940_(ChatFormatting.YELLOW)
                    )
            );
        } else {
            stack = new ItemStack(Items.f_41936_);
            setNameAndLore(
                    stack,
                    Component.m_237113_("Confirm Trade").m_130940_(ChatFormatting.GREEN),
                    List.of(
                            Component.m_237113_("Click when you are ready.").m_130940_(ChatFormatting.GRAY),
                            Component.m_237113_("Both players must confirm.").m_130940_(ChatFormatting.YELLOW)
                    )
            );
        }

        return stack;
    }

    private ItemStack createCancelButton() {
        ItemStack stack = new ItemStack(Items.f_41937_);
        setNameAndLore(
                stack,
                Component.m_237113_("Cancel Trade").m_130940_(ChatFormatting.RED),
                List.of(Component.m_237113_("Click to cancel and return all items.").m_130940_(ChatFormatting.GRAY))
        );
        return stack;
    }

    /**
     * The amount is shown with two decimals, so an offer of 1234.5 reads "Your Money Offer:
     * $1234.50".
     */
    private ItemStack createMoneyItem(String title, double amount, ChatFormatting color) {
        ItemStack stack = new ItemStack(Items.f_42206_);
        setNameAndLore(
                stack,
                Component.m_237113_(title + ": $" + formatMoney(amount)).m_130940_(color),
                List.of(Component.m_237113_("Use the buttons to adjust your offer.").m_130940_(ChatFormatting.GRAY))
        );
        return stack;
    }

    private ItemStack createMoneyButton(String text, ChatFormatting color) {
        ItemStack stack = new ItemStack(Items.f_42516_);
        setNameAndLore(
                stack,
                Component.m_237113_(text).m_130940_(color),
                List.of(Component.m_237113_("Click to adjust your money offer.").m_130940_(ChatFormatting.GRAY))
        );
        return stack;
    }

    /**
     * Uses a single space as its name so divider items show no readable label.
     */
    private ItemStack createFiller() {
        ItemStack stack = new ItemStack(Items.f_42183_);
        setNameAndLore(
                stack,
                Component.m_237113_(" "),
                List.of()
        );
        return stack;
    }

    /**
     * Clicks are acted on only if they come from a ServerPlayer whose id matches this menu's
     * owner, and only while the session is unfinished.
     */
    @Override
    public void m_150399_(int slotId, int button, ClickType clickType, Player clickingPlayer) {
        if (!(clickingPlayer instanceof ServerPlayer serverPlayer)) return;
        if (!serverPlayer.m_20148_().equals(player.m_20148_())) return;
        if (session.isFinished()) return;

        // All clicks inside the trade grid are handled here; only player inventory slots reach the default logic.
        if (slotId >= 0 && slotId < 54) {
            // Cancel returns at once; any cleanup of items and menus is left to
            // TradeManager.cancelTrade.
            if (slotId == SLOT_CANCEL) {
                playClickSound(player);
                TradeManager.cancelTrade(player, true);
                return;
            }

            // The flag is set and both menus redrawn first, so the partner sees the confirmation;
            // then TradeManager checks whether both sides have confirmed.
            if (slotId == SLOT_CONFIRM) {
                session.setConfirmed(player, true);
                playClickSound(player);
                refreshBothMenus();
                TradeManager.tryCompleteTrade(player);
                return;
            }

            // Minus buttons pass the full step to the session. Any floor at zero has to come from
            // TradeSession.removeMoneyFor.
            if (slotId == SLOT_MINUS_10) {
                session.removeMoneyFor(player, 10.0D);
                playClickSound(player);
                refreshBothMenus();
                return;
            }

            if (slotId == SLOT_MINUS_100) {
                session.removeMoneyFor(player, 100.0D);
                playClickSound(player);
                refreshBothMenus();
                return;
            }

            if (slotId == SLOT_MINUS_1000) {
                session.removeMoneyFor(player, 1000.0D);
                playClickSound(player);
                refreshBothMenus();
                return;
            }

            // Plus buttons go through tryAddMoney, which caps the step at the player's available
            // balance.
            if (slotId == SLOT_PLUS_10) {
                tryAddMoney(10.0D);
                return;
            }

            if (slotId == SLOT_PLUS_100) {
                tryAddMoney(100.0D);
                return;
            }

            if (slotId == SLOT_PLUS_1000) {
                tryAddMoney(1000.0D);
                return;
            }

            // A click on an own offer slot swaps it with the cursor. Confirmations are then reset
            // so neither player can complete on an offer changed after confirming.
            int ownOfferIndex = getOwnOfferIndex(slotId);
            if (ownOfferIndex >= 0) {
                swapCarriedWithOfferSlot(ownOfferIndex);
                session.resetConfirmations();
                playClickSound(player);
                refreshBothMenus();
                return;
            }

            // Right-side slots and the remaining divider and filler slots are swallowed, so
            // display items can't be picked up.
            if (isOtherOfferSlot(slotId)) {
                return;
            }

            return;
        }

        // Only ids outside the 0–53 grid, such as the player's inventory slots below it, reach
        // ChestMenu's handling.
        super.m_150399_(slotId, button, clickType, clickingPlayer);
    }

    /**
     * Whatever the cursor holds goes into the session position, and the former offer goes to the
     * cursor. Placing, taking and swapping are thus one operation, and the click button and type
     * are not consulted.
     */
    private void swapCarriedWithOfferSlot(int offerIndex) {
        SimpleContainer ownItems = session.getItemsFor(player);

        ItemStack carried = this.m_142621_();
        ItemStack offered = ownItems.m_8020_(offerIndex);

        ownItems.m_6836_(offerIndex, carried.m_41777_());
        this.m_142503_(offered.m_41777_());
    }

    /**
     * Maps a grid slot to its own-offer index, for example slot 19 to 7, or returns -1 when the
     * slot is not in the left block.
     */
    private int getOwnOfferIndex(int slotId) {
        for (int i = 0; i < LEFT_OFFER_SLOTS.length; i++) {
            if (LEFT_OFFER_SLOTS[i] == slotId) {
                return i;
            }
        }
        return -1;
    }

    private boolean isOtherOfferSlot(int slotId) {
        for (int slot : RIGHT_OFFER_SLOTS) {
            if (slot == slotId) return true;
        }
        return false;
    }

    /**
     * Headroom is the balance minus what is already offered. With a balance of 250 and an offer of
     * 200, a +100 click adds only 50. At 250 the headroom is 0, so nothing changes, no sound plays
     * and nothing is redrawn.
     */
    private void tryAddMoney(double amount) {
        double balance = MoneyManager.get().getBalance(
                MoneyMod.AcctTypes.PLAYER.key,
                player.m_20148_()
        );

        double currentOffer = session.getMoneyFor(player);
        double headroom = balance - currentOffer;

        if (headroom <= 0.0D) {
            return;
        }

        // Never offer more than the player's balance covers.
        double toAdd = Math.min(amount, headroom);
        session.addMoneyFor(player, toAdd);
        playClickSound(player);
        refreshBothMenus();
    }

    private void refreshBothMenus() {
        TradeManager.refreshSession(session);
    }

    /**
     * Returns an empty stack for every index, so this override never moves anything.
     */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }

    /**
     * Refuses every slot backed by the display container, so none of the grid's display items
     * qualify. Other slots defer to ChestMenu.
     */
    @Override
    public boolean m_5882_(ItemStack carried, Slot slot) {
        return slot.f_40218_ != displayContainer && super.m_5882_(carried, slot);
    }

    /**
     * Unregisters first, then cancels only if the session is not yet finished. A menu closed after
     * a completed or already cancelled trade therefore triggers no second cancel.
     */
    @Override
    public void m_6877_(Player removedPlayer) {
        super.m_6877_(removedPlayer);

        if (removedPlayer instanceof ServerPlayer serverPlayer) {
            TradeManager.unregisterMenu(serverPlayer, this);

            if (!session.isFinished()) {
                TradeManager.cancelTrade(serverPlayer, true);
            }
        }
    }

    /**
     * Reuses an existing "display" compound (NBT type 10) if the stack has one. Name is written as
     * serialized text, and Lore is replaced by a fresh list, which stays empty when no lines are
     * given.
     */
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

    /**
     * Plays at the player's position with volume 0.8 and pitch 1.2.
     */
    private void playClickSound(ServerPlayer player) {
        player.m_9236_().m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_12490_.get(),
                SoundSource.PLAYERS,
                0.8F,
                1.2F
        );
    }

    /**
     * Locale.US keeps a dot as the decimal separator whatever the server locale, so 10 becomes
     * "10.00".
     */
    private String formatMoney(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }
}
