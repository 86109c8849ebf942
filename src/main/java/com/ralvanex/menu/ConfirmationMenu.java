/*
 * Shows a three-row chest screen that asks a player to confirm either buying an auction listing or
 * withdrawing one of their own, picked out by auction id. On construction every slot is filled
 * with blank panes, and then the confirm button, a preview of the listing and a back button are
 * placed. The preview is read from the world's auction saved data. A confirm click re-reads the
 * listing and checks it again, then moves money through MoneyManager and gives the item before
 * removing the listing. Both the confirm and back buttons end by opening an AuctionHouseMenu in
 * place of this screen.
 */
package com.ralvanex.menu;

import com.ralvanex.auction.AuctionListing;
import com.ralvanex.auction.AuctionSavedData;

import dicemc.money.MoneyMod;
import dicemc.money.api.MoneyManager;

import java.util.ArrayList;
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class ConfirmationMenu extends ChestMenu {
    /**
     * These are the second, fifth and eighth columns of the middle row of the 27-slot grid
     * (indices 9–17), so the three controls sit spaced apart across it.
     */
    private static final int SLOT_CONFIRM = 11;
    private static final int SLOT_ITEM = 13;
    private static final int SLOT_CANCEL = 15;

    /**
     * Kept as the concrete SimpleContainer type so buildMenu can clear it and set its slots
     * directly.
     */
    private final SimpleContainer container;
    private final ServerPlayer serverPlayer;
    private final int auctionId;
    /**
     * Sets the confirm button text, the last line of the preview lore, which handler a confirm
     * click runs, and which screen the back button returns to.
     */
    private final ActionType actionType;

    /**
     * BUY pays for someone else's or a server listing. CANCEL hands a player's own listing back to
     * them, and is also how an expired listing is claimed.
     */
    public enum ActionType {
        BUY,
        CANCEL
    }

    public ConfirmationMenu(int containerId, Inventory playerInventory, ServerPlayer serverPlayer, int auctionId, ActionType actionType) {
        // Each menu gets its own fresh 27-slot container, so the button stacks are never shared
        // between open screens.
        this(containerId, playerInventory, new SimpleContainer(27), serverPlayer, auctionId, actionType);
    }

    private ConfirmationMenu(int containerId, Inventory playerInventory, Container container, ServerPlayer serverPlayer, int auctionId, ActionType actionType) {
        // Three rows matches the 27 slots of the container built by the public constructor.
        super(MenuType.f_39959_, containerId, playerInventory, container, 3);

        // This cast holds because the only caller passes the new SimpleContainer.
        this.container = (SimpleContainer) container;
        this.serverPlayer = serverPlayer;
        this.auctionId = auctionId;
        this.actionType = actionType;

        // Runs last because createCenterItem needs serverPlayer and auctionId, which are only set
        // just above.
        buildMenu();
    }

    private void buildMenu() {
        container.m_6211_();

        for (int i = 0; i < 27; i++) {
            // Every slot gets a filler first; the three controls then overwrite slots 11, 13 and
            // 15.
            container.m_6836_(i, createFiller());
        }

        container.m_6836_(SLOT_CONFIRM, createConfirmButton());
        container.m_6836_(SLOT_ITEM, createCenterItem());
        container.m_6836_(SLOT_CANCEL, createCancelButton());

        // Sends the new slot contents to the client so the buttons appear at once.
        m_38946_();
    }

    private ItemStack createConfirmButton() {
        ItemStack stack = new ItemStack(Items.f_41875_);

        String text = actionType == ActionType.BUY ? "Confirm Purchase" : "Confirm Cancel";

        setNameAndLore(
                stack,
                Component.m_237113_(text).m_130940_(ChatFormatting.GREEN),
                List.of(Component.m_237113_("Click to confirm").m_130940_(ChatFormatting.GRAY))
        );

        return stack;
    }

    private ItemStack createCancelButton() {
        ItemStack stack = new ItemStack(Items.f_41937_);

        setNameAndLore(
                stack,
                Component.m_237113_("Cancel").m_130940_(ChatFormatting.RED),
                List.of(Component.m_237113_("Click to go back").m_130940_(ChatFormatting.GRAY))
        );

        return stack;
    }

    /**
     * Builds a snapshot of the listing as it is when the menu opens; the lore is not updated if
     * the listing changes while the screen stays open.
     */
    private ItemStack createCenterItem() {
        AuctionSavedData data = AuctionSavedData.get(serverPlayer.m_284548_());
        AuctionListing listing = data.getListing(auctionId);

        if (listing == null) {
            ItemStack missing = new ItemStack(Items.f_42127_);

            setNameAndLore(
                    missing,
                    Component.m_237113_("Listing Not Found").m_130940_(ChatFormatting.RED),
                    List.of(Component.m_237113_("This listing no longer exists.").m_130940_(ChatFormatting.GRAY))
            );

            return missing;
        }

        // Works on a copy so the lore written below never changes the item stored in the listing.
        ItemStack display = listing.item.m_41777_();
        List<Component> lore = new ArrayList<>();

        lore.add(Component.m_237113_("Price: $" + formatMoney(listing.price)).m_130940_(ChatFormatting.GOLD));

        if (listing.serverListing) {
            lore.add(Component.m_237113_("Seller: Server").m_130940_(ChatFormatting.LIGHT_PURPLE));
            lore.add(Component.m_237113_("Money from this purchase is voided").m_130940_(ChatFormatting.LIGHT_PURPLE));
        } else {
            lore.add(Component.m_237113_("Seller: " + listing.sellerName).m_130940_(ChatFormatting.AQUA));

            double taxPercent = data.getTaxPercent();

            if (taxPercent > 0.0D) {
                // Example: a price of 100.00 with a 5% tax gives a tax of 5.00 and leaves 95.00
                // for the seller, shown as "Auction Tax: 5.00%".
                double taxAmount = listing.price * (taxPercent / 100.0D);
                double sellerAmount = listing.price - taxAmount;

                lore.add(Component.m_237113_("Auction Tax: " + formatMoney(taxPercent) + "%")
                        .m_130940_(ChatFormatting.RED));

                lore.add(Component.m_237113_("Seller Receives: $" + formatMoney(sellerAmount))
                        .m_130940_(ChatFormatting.GREEN));

                lore.add(Component.m_237113_("Tax Voided: $" + formatMoney(taxAmount))
                        .m_130940_(ChatFormatting.DARK_GRAY));
            }
        }

        // The expiry line turns red once the listing reports itself expired.
        lore.add(Component.m_237113_(formatExpirationTime(listing))
                .m_130940_(listing.isExpired() ? ChatFormatting.RED : ChatFormatting.GRAY));

        if (actionType == ActionType.BUY) {
            lore.add(Component.m_237113_("Confirm to buy this item").m_130940_(ChatFormatting.GREEN));
        } else if (listing.isExpired()) {
            lore.add(Component.m_237113_("Confirm to claim this expired item").m_130940_(ChatFormatting.YELLOW));
        } else {
            lore.add(Component.m_237113_("Confirm to cancel this listing").m_130940_(ChatFormatting.YELLOW));
        }

        // Passes the item's current display name back in, so only the lore changes and the listed
        // name stays as it was.
        setNameAndLore(display, display.m_41786_(), lore);
        return display;
    }

    private String formatExpirationTime(AuctionListing listing) {
        if (listing.isExpired()) {
            return "Expired";
        }

        // Listings last seven days from creation
        long remainingMs = AuctionListing.EXPIRATION_TIME_MS - (System.currentTimeMillis() - listing.createdTime);

        // Clamps at zero so a listing past its window never shows negative hours.
        if (remainingMs < 0L) {
            remainingMs = 0L;
        }

        // Example: 5,430,000 ms left is 90 whole minutes, giving 1 hour and 30 minutes, shown as
        // "Expires in 1h:30m". Leftover seconds are dropped.
        long totalMinutes = remainingMs / 1000L / 60L;
        long hours = totalMinutes / 60L;
        long minutes = totalMinutes % 60L;

        return "Expires in " + hours + "h:" + String.format(Locale.US, "%02d", minutes) + "m";
    }

    @Override
    public void m_150399_(int slotId, int button, ClickType clickType, Player player) {
        // Clicks only act on the server side; on the client this returns without moving anything.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        if (slotId == SLOT_CONFIRM) {
            if (actionType == ActionType.BUY) {
                confirmPurchase(serverPlayer);
            } else {
                confirmCancel(serverPlayer);
            }

            return;
        }

        if (slotId == SLOT_CANCEL) {
            playPageSound(serverPlayer);

            if (actionType == ActionType.BUY) {
                openMainAuctionHouse(serverPlayer);
            } else {
                openYourListings(serverPlayer);
            }

            return;
        }

        // Other menu slots are display-only
        if (slotId >= 0 && slotId < 27) {
            return;
        }

        // Ids outside the 27 menu slots, such as the player's own inventory slots, get ChestMenu's
        // normal click handling.
        super.m_150399_(slotId, button, clickType, player);
    }

    /**
     * Checks run in this order: the listing exists, it has not expired, the buyer is not the
     * seller, and the buyer has enough money. Any failure sends a red message, plays the fail
     * sound and goes back to the main auction house without changing anything.
     */
    private void confirmPurchase(ServerPlayer buyer) {
        AuctionSavedData data = AuctionSavedData.get(buyer.m_284548_());
        AuctionListing listing = data.getListing(auctionId);

        if (listing == null) {
            buyer.m_213846_(Component.m_237113_("That listing no longer exists.").m_130940_(ChatFormatting.RED));
            playFailSound(buyer);
            openMainAuctionHouse(buyer);
            return;
        }

        if (listing.isExpired()) {
            buyer.m_213846_(Component.m_237113_("That listing has expired.").m_130940_(ChatFormatting.RED));
            playFailSound(buyer);
            openMainAuctionHouse(buyer);
            return;
        }

        if (listing.sellerId.equals(buyer.m_20148_())) {
            buyer.m_213846_(Component.m_237113_("You cannot buy your own listing.").m_130940_(ChatFormatting.RED));
            playFailSound(buyer);
            openMainAuctionHouse(buyer);
            return;
        }

        // The listing is looked up again here rather than trusting the preview, so a listing that
        // was sold or removed since the menu opened is caught by the checks above.
        double buyerBalance = MoneyManager.get().getBalance(MoneyMod.AcctTypes.PLAYER.key, buyer.m_20148_());

        if (buyerBalance < listing.price) {
            buyer.m_213846_(Component.m_237113_("You do not have enough money.").m_130940_(ChatFormatting.RED));
            playFailSound(buyer);
            openMainAuctionHouse(buyer);
            return;
        }

        // The full price is taken from the buyer before the seller's share is worked out.
        MoneyManager.get().changeBalance(MoneyMod.AcctTypes.PLAYER.key, buyer.m_20148_(), -listing.price);

        double taxPercent = data.getTaxPercent();
        // Example: a price of 200.00 at a 10% tax gives a tax of 20.00 and 180.00 to the seller.
        // The tax is paid to no one, so it leaves the economy.
        double taxAmount = listing.price * (taxPercent / 100.0D);
        double sellerAmount = listing.price - taxAmount;

        // A server listing pays no one, so the whole price is voided, as the preview lore warns.
        if (!listing.serverListing) {
            MoneyManager.get().changeBalance(MoneyMod.AcctTypes.PLAYER.key, listing.sellerId, sellerAmount);
        }

        ItemStack itemToGive = listing.item.m_41777_();

        // If the inventory cannot take the whole copy, it is dropped in the world at the buyer
        // instead.
        if (!buyer.m_150109_().m_36054_(itemToGive)) {
            buyer.m_36176_(itemToGive, false);
        }

        // The listing is removed only after the money has moved and the item has been handed over.
        data.removeListing(auctionId);

        if (!listing.serverListing) {
            notifySeller(data, buyer, listing, sellerAmount, taxPercent);
        }

        buyer.m_213846_(Component.m_237113_("Purchase successful! You paid $" + formatMoney(listing.price) + ".")
                .m_130940_(ChatFormatting.GREEN));

        playSuccessSound(buyer);
        openMainAuctionHouse(buyer);
    }

    private void notifySeller(
            AuctionSavedData data,
            ServerPlayer buyer,
            AuctionListing listing,
            double sellerAmount,
            double taxPercent
    ) {
        // The seller is looked up among the players online now; if none is found, the message is
        // kept until later.
        ServerPlayer seller = buyer.f_8924_.m_6846_().m_11259_(listing.sellerId);
        String itemName = listing.item.m_41786_().getString();
        String buyerName = buyer.m_7755_().getString();

        if (seller != null) {
            seller.m_213846_(Component.m_237113_("[Sold] ").m_130940_(ChatFormatting.GOLD)
                    .m_7220_(Component.m_237113_(buyerName).m_130940_(ChatFormatting.YELLOW))
                    .m_7220_(Component.m_237113_(" bought your ").m_130940_(ChatFormatting.GRAY))
                    .m_7220_(Component.m_237113_(itemName).m_130940_(ChatFormatting.AQUA))
                    .m_7220_(Component.m_237113_(" for $" + formatMoney(listing.price) + ".")
                            .m_130940_(ChatFormatting.GRAY))
                    .m_7220_(Component.m_237113_(" You received $" + formatMoney(sellerAmount) + ".")
                            .m_130940_(ChatFormatting.GREEN)));

            seller.m_9236_().m_5594_(
                    null,
                    seller.m_20183_(),
                    SoundEvents.f_11871_,
                    SoundSource.PLAYERS,
                    0.8F,
                    1.2F
            );
        } else {
            // Plain text without colours, saved in the auction data as a pending notification for
            // the seller's id.
            String offlineMsg = "[Sold] " + buyerName + " bought your " + itemName
                    + " for $" + formatMoney(listing.price) + ". You received $" + formatMoney(sellerAmount) + ".";

            data.addPendingNotification(listing.sellerId, offlineMsg);
        }
    }

    /**
     * Unlike a purchase, this does not reject expired listings: an expired listing goes down the
     * same path and only the final message differs.
     */
    private void confirmCancel(ServerPlayer player) {
        AuctionSavedData data = AuctionSavedData.get(player.m_284548_());
        AuctionListing listing = data.getListing(auctionId);

        if (listing == null) {
            player.m_213846_(Component.m_237113_("That listing no longer exists.").m_130940_(ChatFormatting.RED));
            playFailSound(player);
            openYourListings(player);
            return;
        }

        // Only the player who listed the item can take it back.
        if (!listing.sellerId.equals(player.m_20148_())) {
            player.m_213846_(Component.m_237113_("That is not your listing.").m_130940_(ChatFormatting.RED));
            playFailSound(player);
            openYourListings(player);
            return;
        }

        ItemStack itemToReturn = listing.item.m_41777_();

        // As with a purchase, anything the inventory cannot hold is dropped at the player.
        if (!player.m_150109_().m_36054_(itemToReturn)) {
            player.m_36176_(itemToReturn, false);
        }

        data.removeListing(auctionId);

        if (listing.isExpired()) {
            player.m_213846_(Component.m_237113_("Expired listing claimed.").m_130940_(ChatFormatting.YELLOW));
        } else {
            player.m_213846_(Component.m_237113_("Listing cancelled.").m_130940_(ChatFormatting.YELLOW));
        }

        playCancelSound(player);
        openYourListings(player);
    }

    private void openMainAuctionHouse(ServerPlayer player) {
        // The false flag opens the general auction house view; openYourListings passes true for
        // the player's own listings.
        player.m_5893_(new SimpleMenuProvider(
                (id, inv, p) -> new AuctionHouseMenu(id, inv, player, false),
                Component.m_237113_("Paleo Auction House")
        ));
    }

    private void openYourListings(ServerPlayer player) {
        player.m_5893_(new SimpleMenuProvider(
                (id, inv, p) -> new AuctionHouseMenu(id, inv, player, true),
                Component.m_237113_("Your Listings")
        ));
    }

    private ItemStack createFiller() {
        ItemStack stack = new ItemStack(Items.f_42183_);
        // The name is a single space, so hovering over a filler pane shows no readable name.
        setNameAndLore(stack, Component.m_237113_(" "), List.of());
        return stack;
    }

    /**
     * Replaces the Name and Lore entries completely and leaves any other entries in the existing
     * display tag alone. Each component is stored as serialized JSON text, one string tag per lore
     * line.
     */
    private void setNameAndLore(ItemStack stack, Component name, List<Component> loreComponents) {
        CompoundTag tag = stack.m_41784_();
        CompoundTag displayTag = tag.m_128425_("display", 10) ? tag.m_128469_("display") : new CompoundTag();

        displayTag.m_128359_("Name", Component.Serializer.m_130703_(name));

        ListTag lore = new ListTag();

        for (Component line : loreComponents) {
            lore.add(StringTag.m_129297_(Component.Serializer.m_130703_(line)));
        }

        displayTag.m_128365_("Lore", lore);
        tag.m_128365_("display", displayTag);
        stack.m_41751_(tag);
    }

    private void playSuccessSound(ServerPlayer player) {
        player.m_9236_().m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_12275_,
                SoundSource.PLAYERS,
                0.7F,
                1.5F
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

    private void playCancelSound(ServerPlayer player) {
        player.m_9236_().m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_11713_,
                SoundSource.PLAYERS,
                0.8F,
                1.0F
        );
    }

    private void playPageSound(ServerPlayer player) {
        player.m_9236_().m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_12490_.get(),
                SoundSource.PLAYERS,
                0.8F,
                1.0F
        );
    }

    private String formatMoney(double amount) {
        // Locale.US always uses a dot for the decimal point, and the value is rounded to two
        // places; for example 12.5 shows as "12.50".
        return String.format(Locale.US, "%.2f", amount);
    }

    /**
     * Shift-clicking never moves a stack in either direction, so the buttons cannot be pulled out
     * of the menu.
     */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }
}
