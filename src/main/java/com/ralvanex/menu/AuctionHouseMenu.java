/*
 * A paged auction browser built on a chest menu, backed by AuctionSavedData, with two modes fixed
 * at construction: browse (every non-expired listing) and own listings (only the viewer's
 * listings, expired ones included). refreshMenu rebuilds the view each time it runs. It re-reads
 * and sorts the listings, clamps currentPage, writes one page of display stacks into the top rows
 * and rebuilds the bottom control row. m_150399_ turns slot clicks into control actions that
 * change sortMode or currentPage and refresh, or reads the AuctionId tag from a listing stack to
 * open a ConfirmationMenu. Switching modes opens a new AuctionHouseMenu because viewingOwnListings
 * is final and also fixes the container size.
 */
package com.ralvanex.menu;

import com.ralvanex.auction.AuctionListing;
import com.ralvanex.auction.AuctionSavedData;

import dicemc.money.MoneyMod;
import dicemc.money.api.MoneyManager;

import java.util.ArrayList;
import java.util.Comparator;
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
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class AuctionHouseMenu extends ChestMenu {

    /**
     * Used only as the limit shown in the book item's lore text.
     */
    private static final int MAX_LISTINGS_PER_PLAYER = 10;

    private static final int MAIN_ROWS = 6;
    private static final int YOUR_ROWS = 3;

    /**
     * 54 slots in browse mode and 27 in own-listings mode, nine per row.
     */
    private static final int MAIN_SIZE = 9 * MAIN_ROWS;
    private static final int YOUR_SIZE = 9 * YOUR_ROWS;

    /**
     * The last row of nine is kept for controls, so a page holds 45 listings in browse mode and 18
     * in own-listings mode.
     */
    private static final int MAIN_PAGE_SIZE = MAIN_SIZE - 9;
    private static final int YOUR_PAGE_SIZE = YOUR_SIZE - 9;

    private final SimpleContainer auctionContainer;
    private final ServerPlayer serverPlayer;
    private final boolean viewingOwnListings;

    /**
     * Zero-based page index, pulled back into range by refreshMenu.
     */
    private int currentPage = 0;
    private SortMode sortMode = SortMode.NEWEST;

    private enum SortMode {
        NEWEST,
        CHEAPEST,
        EXPENSIVE,
        NAME
    }

    /**
     * Builds the container with the size for the chosen mode before delegating, because the
     * superclass constructor needs the container and a row count that agrees with it.
     */
    public AuctionHouseMenu(int containerId, Inventory playerInventory, ServerPlayer serverPlayer, boolean viewingOwnListings) {
        this(containerId, playerInventory, new SimpleContainer(viewingOwnListings ? YOUR_SIZE : MAIN_SIZE), serverPlayer, viewingOwnListings);
    }

    private AuctionHouseMenu(int containerId, Inventory playerInventory, Container container, ServerPlayer serverPlayer, boolean viewingOwnListings) {
        super(viewingOwnListings ? MenuType.f_39959_ : MenuType.f_39962_, containerId, playerInventory, container, viewingOwnListings ? YOUR_ROWS : MAIN_ROWS);
        this.auctionContainer = (SimpleContainer) container;
        this.serverPlayer = serverPlayer;
        this.viewingOwnListings = viewingOwnListings;
        // Runs during construction so the menu is filled before it is first shown.
        refreshMenu();
    }

    private int getContainerSize() {
        return viewingOwnListings ? YOUR_SIZE : MAIN_SIZE;
    }

    private int getPageSize() {
        return viewingOwnListings ? YOUR_PAGE_SIZE : MAIN_PAGE_SIZE;
    }

    /**
     * The control row begins right after the listing area, so this equals the page size: slots 45
     * to 53 in browse mode, 18 to 26 in own-listings mode.
     */
    private int getControlRowStart() {
        return viewingOwnListings ? YOUR_PAGE_SIZE : MAIN_PAGE_SIZE;
    }

    /*
     * Control row layout:
     * First slot: Your Listings / Browse Auctions
     * Second/third slots: sort newest first / cheapest first
     * Fourth slot: previous
     * Fifth slot: balance
     * Sixth slot: next
     * Seventh/eighth slots: sort most expensive first / by name
     * Last slot: filler
     */

    private int getSlotYourListings() {
        return getControlRowStart();
    }

    private int getSlotSortNewest() {
        return getControlRowStart() + 1;
    }

    private int getSlotSortCheapest() {
        return getControlRowStart() + 2;
    }

    private int getSlotPrevious() {
        return getControlRowStart() + 3;
    }

    private int getSlotBalance() {
        return getControlRowStart() + 4;
    }

    private int getSlotNext() {
        return getControlRowStart() + 5;
    }

    private int getSlotSortExpensive() {
        return getControlRowStart() + 6;
    }

    private int getSlotSortName() {
        return getControlRowStart() + 7;
    }

    /**
     * Listings are fetched again from saved data on every call, so purchases or cancellations made
     * elsewhere show up at the next refresh.
     */
    private void refreshMenu() {
        auctionContainer.m_6211_();

        List<AuctionListing> listings = getVisibleListings();
        int totalPages = getTotalPages(listings);

        // Both clamps run in this order; since totalPages is at least 1, currentPage ends in
        // 0..totalPages-1. Example: on page index 1 of own listings when only 3 remain, totalPages
        // is 1 and currentPage becomes 0.
        if (currentPage < 0) {
            currentPage = 0;
        }

        if (currentPage >= totalPages) {
            currentPage = totalPages - 1;
        }

        // Example: browse mode on page index 2 covers list indexes 90 to 134, cut short at the
        // list size.
        int startIndex = currentPage * getPageSize();
        int endIndex = Math.min(startIndex + getPageSize(), listings.size());

        // Listings go into slots 0 upward; a page holds at most getPageSize() entries, so they
        // never reach the control row.
        int slot = 0;
        for (int i = startIndex; i < endIndex; i++) {
            AuctionListing listing = listings.get(i);
            auctionContainer.m_6836_(slot, createListingDisplayItem(listing));
            slot++;
        }

        fillControlRow(totalPages);
        m_38946_();
    }

    /**
     * Works on a new ArrayList, so the filtering and sorting below leave the saved data's list
     * untouched.
     */
    private List<AuctionListing> getVisibleListings() {
        AuctionSavedData data = AuctionSavedData.get(serverPlayer.m_284548_());
        List<AuctionListing> allListings = new ArrayList<>(data.getListings());

        // Browse mode drops expired listings but keeps the viewer's own. Own-listings mode keeps
        // expired ones so they can be claimed, matching sellerId against the player's m_20148_
        // value.
        if (!viewingOwnListings) {
            allListings.removeIf(AuctionListing::isExpired);
        } else {
            allListings.removeIf(listing -> !listing.sellerId.equals(serverPlayer.m_20148_()));
        }

        sortListings(allListings);
        return allListings;
    }

    /**
     * List.sort is stable, so listings with equal keys keep the order that getListings returned.
     * NEWEST treats a higher auctionId as newer. NAME compares names lowercased in Locale.US, so
     * capital letters do not change the order.
     */
    private void sortListings(List<AuctionListing> listings) {
        switch (sortMode) {
            case CHEAPEST -> listings.sort(Comparator.comparingDouble(listing -> listing.price));
            case EXPENSIVE -> listings.sort(Comparator.comparingDouble((AuctionListing listing) -> listing.price).reversed());
            case NAME -> listings.sort(Comparator.comparing(listing -> listing.item.m_41786_().getString().toLowerCase(Locale.US)));
            case NEWEST -> listings.sort(Comparator.comparingInt((AuctionListing listing) -> listing.auctionId).reversed());
        }
    }

    private int getTotalPages(List<AuctionListing> listings) {
        // Ceiling division with a floor of one page. Example with a page size of 45: 46 listings
        // give (46 + 44) / 45 = 2 pages, and 0 listings give 0, which becomes 1.
        return Math.max(1, (listings.size() + getPageSize() - 1) / getPageSize());
    }

    /**
     * Every control slot gets filler first, then the controls overwrite their slots. Previous and
     * next appear only when that page exists, so filler stays in their place otherwise, and the
     * ninth slot is always filler.
     */
    private void fillControlRow(int totalPages) {
        int controlStart = getControlRowStart();

        for (int i = controlStart; i < controlStart + 9; i++) {
            auctionContainer.m_6836_(i, createFiller());
        }

        auctionContainer.m_6836_(getSlotYourListings(), createBookItem());
        auctionContainer.m_6836_(getSlotSortNewest(), createSortItem(Items.f_42524_, "Newest First", SortMode.NEWEST));
        auctionContainer.m_6836_(getSlotSortCheapest(), createSortItem(Items.f_42616_, "Cheapest First", SortMode.CHEAPEST));

        if (currentPage > 0) {
            // Page labels are one-based. Previous shows currentPage, and next shows currentPage +
            // 2. Example: on index 1, previous reads "Page 1" and next reads "Page 3".
            auctionContainer.m_6836_(getSlotPrevious(), createPageItem(currentPage));
        }

        auctionContainer.m_6836_(getSlotBalance(), createBalanceItem());

        if (currentPage < totalPages - 1) {
            auctionContainer.m_6836_(getSlotNext(), createPageItem(currentPage + 2));
        }

        auctionContainer.m_6836_(getSlotSortExpensive(), createSortItem(Items.f_42417_, "Most Expensive First", SortMode.EXPENSIVE));
        auctionContainer.m_6836_(getSlotSortName(), createSortItem(Items.f_42656_, "Item Name A-Z", SortMode.NAME));
    }

    private ItemStack createListingDisplayItem(AuctionListing listing) {
        // The AuctionId written into the tag is what m_150399_ reads back, so a click names a
        // listing by id and not by its slot position.
        ItemStack display = listing.item.m_41777_();
        CompoundTag tag = display.m_41784_();
        tag.m_128405_("AuctionId", listing.auctionId);

        List<Component> lore = new ArrayList<>();

        AuctionSavedData data = AuctionSavedData.get(serverPlayer.m_284548_());
        if (data.areIdsVisible()) {
            lore.add(Component.m_237113_("ID: " + listing.auctionId).m_130940_(ChatFormatting.DARK_GRAY));
        }

        lore.add(Component.m_237113_("Price: $" + String.format(Locale.US, "%.2f", listing.price)).m_130940_(ChatFormatting.GOLD));

        if (listing.serverListing) {
            lore.add(Component.m_237113_("Seller: Server").m_130940_(ChatFormatting.LIGHT_PURPLE));
        } else {
            lore.add(Component.m_237113_("Seller: " + listing.sellerName).m_130940_(ChatFormatting.AQUA));
        }

        // Red when the listing is expired, gray otherwise.
        lore.add(Component.m_237113_(formatExpirationTime(listing)).m_130940_(listing.isExpired() ? ChatFormatting.RED : ChatFormatting.GRAY));

        // The action hint has to match what the click handler does in this mode: cancel or claim
        // in own-listings mode, buy in browse mode.
        if (viewingOwnListings) {
            if (listing.isExpired()) {
                lore.add(Component.m_237113_("Click to claim this expired item").m_130940_(ChatFormatting.YELLOW));
            } else {
                lore.add(Component.m_237113_("Click to cancel this listing").m_130940_(ChatFormatting.RED));
            }
        } else {
            lore.add(Component.m_237113_("Click to buy").m_130940_(ChatFormatting.GREEN));
        }

        setNameAndLore(display, display.m_41786_(), lore);

        return display;
    }

    private String formatExpirationTime(AuctionListing listing) {
        if (listing.isExpired()) {
            return "Expired";
        }

        // Listings last seven days from creation
        long remainingMs = AuctionListing.EXPIRATION_TIME_MS - (System.currentTimeMillis() - listing.createdTime);

        // Keeps the text from showing negative hours or minutes.
        if (remainingMs < 0) {
            remainingMs = 0;
        }

        // Hours are not folded into days. Example: 90,061,000 ms is 1501 minutes, so 25 hours and
        // 1 minute, shown as "Expires in 25h:01m".
        long totalMinutes = remainingMs / 1000 / 60;
        long hours = totalMinutes / 60;
        long minutes = totalMinutes % 60;

        return "Expires in " + hours + "h:" + String.format(Locale.US, "%02d", minutes) + "m";
    }

    /**
     * Both modes show the same counts and differ only in the name and the first lore line, which
     * says where a click leads.
     */
    private ItemStack createBookItem() {
        ItemStack stack = new ItemStack(Items.f_42517_);
        AuctionSavedData data = AuctionSavedData.get(serverPlayer.m_284548_());

        int activeListings = data.countPlayerActiveListings(serverPlayer.m_20148_());
        int expiredListings = data.countPlayerExpiredListings(serverPlayer.m_20148_());

        if (viewingOwnListings) {
            setNameAndLore(
                    stack,
                    Component.m_237113_("Browse Auctions").m_130940_(ChatFormatting.GOLD),
                    List.of(
                            Component.m_237113_("Click to return to the auction house").m_130940_(ChatFormatting.GRAY),
                            Component.m_237113_("Active listings: " + activeListings + " / " + MAX_LISTINGS_PER_PLAYER).m_130940_(ChatFormatting.YELLOW),
                            Component.m_237113_("Expired listings: " + expiredListings).m_130940_(ChatFormatting.RED)
                    )
            );
        } else {
            setNameAndLore(
                    stack,
                    Component.m_237113_("Your Listings").m_130940_(ChatFormatting.GOLD),
                    List.of(
                            Component.m_237113_("Click to view and cancel your listings").m_130940_(ChatFormatting.GRAY),
                            Component.m_237113_("Active listings: " + activeListings + " / " + MAX_LISTINGS_PER_PLAYER).m_130940_(ChatFormatting.YELLOW),
                            Component.m_237113_("Expired listings: " + expiredListings).m_130940_(ChatFormatting.RED)
                    )
            );
        }

        return stack;
    }

    private ItemStack createSortItem(Item item, String name, SortMode mode) {
        ItemStack stack = new ItemStack(item);

        // The active sort is shown in green and the others in yellow, so the player can see the
        // current order.
        ChatFormatting color = sortMode == mode ? ChatFormatting.GREEN : ChatFormatting.YELLOW;

        setNameAndLore(
                stack,
                Component.m_237113_(name).m_130940_(color),
                List.of(Component.m_237113_("Click to sort").m_130940_(ChatFormatting.GRAY))
        );

        return stack;
    }

    private ItemStack createPageItem(int pageNumber) {
        ItemStack stack = new ItemStack(Items.f_42516_);

        // The calls in fillControlRow always pass at least 1, so this floor only matters for other
        // arguments.
        if (pageNumber < 1) {
            pageNumber = 1;
        }

        setNameAndLore(
                stack,
                Component.m_237113_("Page " + pageNumber).m_130940_(ChatFormatting.YELLOW),
                List.of(Component.m_237113_("Click to go to page " + pageNumber).m_130940_(ChatFormatting.GRAY))
        );

        return stack;
    }

    private ItemStack createBalanceItem() {
        ItemStack stack = new ItemStack(Items.f_42206_);
        // Read from the PLAYER account keyed by the viewer's m_20148_ value when the row is built,
        // so it changes only on the next refresh.
        double balance = MoneyManager.get().getBalance(MoneyMod.AcctTypes.PLAYER.key, serverPlayer.m_20148_());

        setNameAndLore(
                stack,
                Component.m_237113_("Balance: $" + String.format(Locale.US, "%.2f", balance)).m_130940_(ChatFormatting.GOLD),
                List.of()
        );

        return stack;
    }

    private ItemStack createFiller() {
        ItemStack stack = new ItemStack(Items.f_42183_);
        // A single-space name, so filler panes show no readable label.
        setNameAndLore(stack, Component.m_237113_(" "), List.of());
        return stack;
    }

    /**
     * Reuses an existing "display" compound, where tag type 10 is the NBT compound type, or else
     * makes a new one. Name and each lore line are stored as JSON text. Lore is replaced
     * completely, so any lore already on a listed item is not shown.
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
        // Writes the tag back so the changes to the compound end up on the stack.
        stack.m_41751_(tag);
    }

    /**
     * Only server-side players are handled. Ids outside this container, such as the player's
     * inventory slots, go to the default handling. Every slot inside the container returns without
     * calling super, so nothing can be taken from it. Controls are checked before the listing
     * area.
     */
    @Override
    public void m_150399_(int slotId, int button, ClickType clickType, Player player) {
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        if (slotId < 0 || slotId >= getContainerSize()) {
            super.m_150399_(slotId, button, clickType, player);
            return;
        }

        if (slotId == getSlotYourListings()) {
            playOpenSound(serverPlayer);

            if (viewingOwnListings) {
                openMainAuctionHouse(serverPlayer);
            } else {
                openYourListings(serverPlayer);
            }

            return;
        }

        // Each sort change goes back to page 0, because the old page index would point to
        // different listings under the new order.
        if (slotId == getSlotSortNewest()) {
            sortMode = SortMode.NEWEST;
            currentPage = 0;
            playPageSound(serverPlayer);
            refreshMenu();
            return;
        }

        if (slotId == getSlotSortCheapest()) {
            sortMode = SortMode.CHEAPEST;
            currentPage = 0;
            playPageSound(serverPlayer);
            refreshMenu();
            return;
        }

        if (slotId == getSlotSortExpensive()) {
            sortMode = SortMode.EXPENSIVE;
            currentPage = 0;
            playPageSound(serverPlayer);
            refreshMenu();
            return;
        }

        if (slotId == getSlotSortName()) {
            sortMode = SortMode.NAME;
            currentPage = 0;
            playPageSound(serverPlayer);
            refreshMenu();
            return;
        }

        // When on the first page this slot holds filler, and the guard makes a click there do
        // nothing.
        if (slotId == getSlotPrevious()) {
            if (currentPage > 0) {
                currentPage--;
                playPageSound(serverPlayer);
                refreshMenu();
            }
            return;
        }

        if (slotId == getSlotNext()) {
            // Counts pages from freshly fetched listings rather than from what is on screen, since
            // the list may have shrunk since the last refresh.
            int totalPages = getTotalPages(getVisibleListings());

            if (currentPage < totalPages - 1) {
                currentPage++;
                playPageSound(serverPlayer);
                refreshMenu();
            }

            return;
        }

        if (slotId == getSlotBalance()) {
            return;
        }

        // Catches the filler slots, including one standing in for an absent previous or next
        // button.
        if (slotId >= getControlRowStart() && slotId < getControlRowStart() + 9) {
            return;
        }

        if (slotId >= 0 && slotId < getPageSize()) {
            ItemStack clickedStack = auctionContainer.m_8020_(slotId);

            if (clickedStack.m_41619_()) {
                return;
            }

            // Empty slots, and stacks without an AuctionId such as leftover non-listing items, are
            // ignored.
            if (!clickedStack.m_41782_() || !clickedStack.m_41783_().m_128441_("AuctionId")) {
                return;
            }

            int auctionId = clickedStack.m_41783_().m_128451_("AuctionId");

            // Only the id is passed to ConfirmationMenu; the listing itself is not looked up here.
            if (viewingOwnListings) {
                openCancelConfirmation(serverPlayer, auctionId);
            } else {
                openBuyConfirmation(serverPlayer, auctionId);
            }
        }
    }

    private void openBuyConfirmation(ServerPlayer player, int auctionId) {
        playOpenSound(player);

        player.m_5893_(new SimpleMenuProvider(
                (containerId, playerInventory, menuPlayer) -> new ConfirmationMenu(
                        containerId,
                        playerInventory,
                        player,
                        auctionId,
                        ConfirmationMenu.ActionType.BUY
                ),
                Component.m_237113_("Confirm Purchase")
        ));
    }

    private void openCancelConfirmation(ServerPlayer player, int auctionId) {
        playOpenSound(player);

        AuctionSavedData data = AuctionSavedData.get(player.m_284548_());
        // May be null if the listing was removed since the last refresh; in that case the default
        // title is kept.
        AuctionListing listing = data.getListing(auctionId);

        String title = "Confirm Cancel";
        if (listing != null && listing.isExpired()) {
            title = "Claim Expired Item";
        }

        String finalTitle = title;
        player.m_5893_(new SimpleMenuProvider(
                (containerId, playerInventory, menuPlayer) -> new ConfirmationMenu(
                        containerId,
                        playerInventory,
                        player,
                        auctionId,
                        ConfirmationMenu.ActionType.CANCEL
                ),
                Component.m_237113_(finalTitle)
        ));
    }

    /**
     * Each switch builds a new menu, so page and sort order reset to page 0 and NEWEST rather than
     * carrying over.
     */
    private void openMainAuctionHouse(ServerPlayer player) {
        player.m_5893_(new SimpleMenuProvider(
                (containerId, playerInventory, menuPlayer) -> new AuctionHouseMenu(containerId, playerInventory, player, false),
                Component.m_237113_("Paleo Auction House")
        ));
    }

    private void openYourListings(ServerPlayer player) {
        player.m_5893_(new SimpleMenuProvider(
                (containerId, playerInventory, menuPlayer) -> new AuctionHouseMenu(containerId, playerInventory, player, true),
                Component.m_237113_("Your Listings")
        ));
    }

    /**
     * Same volume as the page sound but pitched higher (1.2 against 1.0), so opening sounds
     * different from paging.
     */
    private void playOpenSound(ServerPlayer player) {
        player.m_9236_().m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_12490_.get(),
                SoundSource.PLAYERS,
                0.8f,
                1.2f
        );
    }

    private void playPageSound(ServerPlayer player) {
        player.m_9236_().m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_11713_,
                SoundSource.PLAYERS,
                0.8f,
                1.0f
        );
    }

    /**
     * Returns the same constant for every index without moving anything, so this override never
     * transfers stacks between the container and the inventory.
     */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }
}
