/*
 * Registers the /ah auction-house command tree and the separate /show command with a Brigadier
 * dispatcher, and implements each branch as a static handler that returns 1 on success and 0 on a
 * rejected request. Most handlers first resolve the calling player and answer non-player sources
 * with an error. Many then load the world's AuctionSavedData, which holds the listings, the
 * blacklist, the price bounds, the tax and fee settings and the id-visibility flag. Player sales
 * pass through validatePrice, a per-seller cap, the blacklist and a listing fee before the held
 * stack is moved into a new listing and announced to everyone online. Admin sales skip the cap and
 * the fee and list under a fixed server seller id, and the other admin branches edit the same
 * saved data directly. Chat feedback is paired with success or fail sounds, and amounts are
 * printed through formatMoney.
 */
package com.ralvanex.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.ralvanex.auction.AuctionListing;
import com.ralvanex.auction.AuctionSavedData;
import com.ralvanex.menu.AuctionHouseMenu;

import dicemc.money.MoneyMod;
import dicemc.money.api.MoneyManager;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class AuctionCommand {
    /**
     * Per-seller cap on active listings, checked only by sell; adminSell lists without consulting
     * it.
     */
    private static final int MAX_LISTINGS_PER_PLAYER = 10;
    // Fixed seller id used for admin-created server listings
    private static final UUID SERVER_SELLER_ID = UUID.nameUUIDFromBytes("PALEO_AUCTION_HOUSE_SERVER".getBytes(StandardCharsets.UTF_8));

    /**
     * Builds the whole tree in one call. Brigadier enforces the argument bounds before any handler
     * runs, so sell and the min/max setters never see a price below 0.01, tax and sellfee stay
     * within 0 to 100, and remove ids start at 1. The requires predicate on the admin node gates
     * every admin subcommand with the level-2 check, so the admin handlers do no permission checks
     * of their own.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("ah")
                .executes(context -> openGui(context.getSource()))
                .then(Commands.m_82127_("help")
                        .executes(context -> help(context.getSource())))
                .then(Commands.m_82127_("sell")
                        .then(Commands.m_82129_("price", DoubleArgumentType.doubleArg(0.01D))
                                .executes(context -> sell(context.getSource(), DoubleArgumentType.getDouble(context, "price")))))
                .then(Commands.m_82127_("admin")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82127_("sell")
                                .then(Commands.m_82129_("price", DoubleArgumentType.doubleArg(0.01D))
                                        .executes(context -> adminSell(context.getSource(), DoubleArgumentType.getDouble(context, "price")))))
                        .then(Commands.m_82127_("tax")
                                .then(Commands.m_82129_("percentage", DoubleArgumentType.doubleArg(0.0D, 100.0D))
                                        .executes(context -> setTax(context.getSource(), DoubleArgumentType.getDouble(context, "percentage")))))
                        .then(Commands.m_82127_("sellfee")
                                .then(Commands.m_82129_("percentage", DoubleArgumentType.doubleArg(0.0D, 100.0D))
                                        .executes(context -> setSellFee(context.getSource(), DoubleArgumentType.getDouble(context, "percentage")))))
                        .then(Commands.m_82127_("max")
                                .then(Commands.m_82129_("price", DoubleArgumentType.doubleArg(0.01D))
                                        .executes(context -> setMaxPrice(context.getSource(), DoubleArgumentType.getDouble(context, "price")))))
                        .then(Commands.m_82127_("min")
                                .then(Commands.m_82129_("price", DoubleArgumentType.doubleArg(0.01D))
                                        .executes(context -> setMinPrice(context.getSource(), DoubleArgumentType.getDouble(context, "price")))))
                        .then(Commands.m_82127_("remove")
                                .then(Commands.m_82129_("id", IntegerArgumentType.integer(1))
                                        .executes(context -> removeListing(context.getSource(), IntegerArgumentType.getInteger(context, "id")))))
                        .then(Commands.m_82127_("clear")
                                .executes(context -> clearListings(context.getSource())))
                        .then(Commands.m_82127_("identify")
                                .executes(context -> toggleIdentify(context.getSource())))
                        .then(Commands.m_82127_("blacklist")
                                .executes(context -> blacklistHeldItem(context.getSource()))))
        );

        // Registered as its own top-level command, so it sits outside the admin requirement and
        // any player can use it.
        dispatcher.register(Commands.m_82127_("show")
                .executes(context -> showItem(context.getSource())));
    }

    /**
     * Opens the auction menu for the caller. The menu factory ignores its own player parameter and
     * passes the already resolved ServerPlayer, with false, to AuctionHouseMenu.
     */
    private static int openGui(CommandSourceStack source) {
        ServerPlayer player;
        // Resolving the player throws for sources that are not players, such as the console. The
        // catch turns that into an error message and a 0 result. The same guard begins every
        // handler below except help.
        try {
            player = source.m_81375_();
        } catch (Exception e) {
            source.m_81352_(Component.m_237113_("Only players can use this command."));
            return 0;
        }

        // A null excluded player lets both the caller and anyone nearby hear the sound at the
        // caller's position.
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12490_.get(), SoundSource.PLAYERS, 0.8F, 1.2F);

        player.m_5893_(new SimpleMenuProvider(
                (containerId, playerInventory, menuPlayer) -> new AuctionHouseMenu(containerId, playerInventory, player, false),
                Component.m_237113_("Paleo Auction House")
        ));
        return 1;
    }

    /**
     * Prints fixed usage lines. The false flag sends each line only to the caller.
     */
    private static int help(CommandSourceStack source) {
        source.m_288197_(() -> Component.m_237113_("Paleo Auction House Commands").m_130940_(ChatFormatting.GOLD), false);
        source.m_288197_(() -> Component.m_237113_("/ah").m_130940_(ChatFormatting.YELLOW)
                .m_7220_(Component.m_237113_(" - Opens the auction house.").m_130940_(ChatFormatting.GRAY)), false);
        source.m_288197_(() -> Component.m_237113_("/ah sell <price>").m_130940_(ChatFormatting.YELLOW)
                .m_7220_(Component.m_237113_(" - Lists the item in your hand.").m_130940_(ChatFormatting.GRAY)), false);
        source.m_288197_(() -> Component.m_237113_("/show").m_130940_(ChatFormatting.YELLOW)
                .m_7220_(Component.m_237113_(" - Showcases the item in your hand in chat.").m_130940_(ChatFormatting.GRAY)), false);
        source.m_288197_(() -> Component.m_237113_("/pay <player> <amount>").m_130940_(ChatFormatting.YELLOW)
                .m_7220_(Component.m_237113_(" - Sends money to another player.").m_130940_(ChatFormatting.GRAY)), false);
        source.m_288197_(() -> Component.m_237113_("/balance").m_130940_(ChatFormatting.YELLOW)
                .m_7220_(Component.m_237113_(" - Shows your current balance. Also usable as /bal.").m_130940_(ChatFormatting.GRAY)), false);
        source.m_288197_(() -> Component.m_237113_("/moneytop").m_130940_(ChatFormatting.YELLOW)
                .m_7220_(Component.m_237113_(" - Shows the top 10 richest players. Also usable as /baltop.").m_130940_(ChatFormatting.GRAY)), false);
        source.m_288197_(() -> Component.m_237113_("/redeem <amount>").m_130940_(ChatFormatting.YELLOW)
                .m_7220_(Component.m_237113_(" - Converts $100 per Paleo Token (e.g. /redeem 5 costs $500).").m_130940_(ChatFormatting.GRAY)), false);
        source.m_288197_(() -> Component.m_237113_("/convert").m_130940_(ChatFormatting.YELLOW)
                .m_7220_(Component.m_237113_(" - Converts all Paleo Tokens in your hand back into money ($100 each).").m_130940_(ChatFormatting.GRAY)), false);
        source.m_288197_(() -> Component.m_237113_("/trade <player>").m_130940_(ChatFormatting.YELLOW)
                .m_7220_(Component.m_237113_(" - Sends a trade request to another player.").m_130940_(ChatFormatting.GRAY)), false);

        // Uses the same level-2 check that gates /ah admin, so players without that level never
        // see the admin lines.
        if (source.m_6761_(2)) {
            source.m_288197_(() -> Component.m_237113_("Admin Commands").m_130940_(ChatFormatting.RED), false);
            source.m_288197_(() -> Component.m_237113_("/ah admin sell <price>").m_130940_(ChatFormatting.YELLOW)
                    .m_7220_(Component.m_237113_(" - Lists the held item as a server listing. Money is voided when bought.").m_130940_(ChatFormatting.GRAY)), false);
            source.m_288197_(() -> Component.m_237113_("/ah admin tax <percentage>").m_130940_(ChatFormatting.YELLOW)
                    .m_7220_(Component.m_237113_(" - Sets the auction sale tax.").m_130940_(ChatFormatting.GRAY)), false);
            source.m_288197_(() -> Component.m_237113_("/ah admin sellfee <percentage>").m_130940_(ChatFormatting.YELLOW)
                    .m_7220_(Component.m_237113_(" - Sets the fee charged when listing an item.").m_130940_(ChatFormatting.GRAY)), false);
            source.m_288197_(() -> Component.m_237113_("/ah admin min <price>").m_130940_(ChatFormatting.YELLOW)
                    .m_7220_(Component.m_237113_(" - Sets the minimum auction price.").m_130940_(ChatFormatting.GRAY)), false);
            source.m_288197_(() -> Component.m_237113_("/ah admin max <price>").m_130940_(ChatFormatting.YELLOW)
                    .m_7220_(Component.m_237113_(" - Sets the maximum auction price.").m_130940_(ChatFormatting.GRAY)), false);
            source.m_288197_(() -> Component.m_237113_("/ah admin remove <id>").m_130940_(ChatFormatting.YELLOW)
                    .m_7220_(Component.m_237113_(" - Removes a listing by ID.").m_130940_(ChatFormatting.GRAY)), false);
            source.m_288197_(() -> Component.m_237113_("/ah admin clear").m_130940_(ChatFormatting.YELLOW)
                    .m_7220_(Component.m_237113_(" - Clears all auction listings.").m_130940_(ChatFormatting.GRAY)), false);
            source.m_288197_(() -> Component.m_237113_("/ah admin identify").m_130940_(ChatFormatting.YELLOW)
                    .m_7220_(Component.m_237113_(" - Toggles auction ID visibility.").m_130940_(ChatFormatting.GRAY)), false);
            source.m_288197_(() -> Component.m_237113_("/ah admin blacklist").m_130940_(ChatFormatting.YELLOW)
                    .m_7220_(Component.m_237113_(" - Toggles blacklist for the item in your hand.").m_130940_(ChatFormatting.GRAY)), false);

            source.m_288197_(() -> Component.m_237113_("Money Admin Commands").m_130940_(ChatFormatting.RED), false);
            source.m_288197_(() -> Component.m_237113_("/money <player>").m_130940_(ChatFormatting.YELLOW)
                    .m_7220_(Component.m_237113_(" - Check another player's balance.").m_130940_(ChatFormatting.GRAY)), false);
            source.m_288197_(() -> Component.m_237113_("/money give <player> <amount>").m_130940_(ChatFormatting.YELLOW)
                    .m_7220_(Component.m_237113_(" - Give a player money.").m_130940_(ChatFormatting.GRAY)), false);
            source.m_288197_(() -> Component.m_237113_("/money take <player> <amount>").m_130940_(ChatFormatting.YELLOW)
                    .m_7220_(Component.m_237113_(" - Remove money from a player (clamped at $0).").m_130940_(ChatFormatting.GRAY)), false);
            source.m_288197_(() -> Component.m_237113_("/money set <player> <amount>").m_130940_(ChatFormatting.YELLOW)
                    .m_7220_(Component.m_237113_(" - Set a player's balance to an exact amount.").m_130940_(ChatFormatting.GRAY)), false);
            source.m_288197_(() -> Component.m_237113_("/money reset <player>").m_130940_(ChatFormatting.YELLOW)
                    .m_7220_(Component.m_237113_(" - Reset a player's balance to $0.").m_130940_(ChatFormatting.GRAY)), false);
        }

        return 1;
    }

    /**
     * Checks run in order and none changes any state until all have passed: price bounds, the
     * listing cap, a non-empty hand, then the blacklist. Only after that is the fee charged and
     * the item moved into a listing, so a refused request costs the player nothing.
     */
    private static int sell(CommandSourceStack source, double price) {
        ServerPlayer player;
        try {
            player = source.m_81375_();
        } catch (Exception e) {
            source.m_81352_(Component.m_237113_("Only players can use this command."));
            return 0;
        }

        AuctionSavedData data = AuctionSavedData.get(player.m_284548_());
        if (!validatePrice(player, data, price)) return 0;

        // Counted before the new listing is added. A seller with 9 listings passes (9 < 10) and
        // ends at 10/10, while a seller with 10 is refused.
        int activeListings = data.countPlayerActiveListings(player.m_20148_());
        if (activeListings >= MAX_LISTINGS_PER_PLAYER) {
            player.m_213846_(Component.m_237113_("You can only have " + MAX_LISTINGS_PER_PLAYER + " active listings at a time.")
                    .m_130940_(ChatFormatting.RED));
            playFailSound(player);
            return 0;
        }

        ItemStack heldItem = player.m_21205_();
        if (heldItem.m_41619_()) {
            player.m_213846_(Component.m_237113_("You must hold an item to sell.").m_130940_(ChatFormatting.RED));
            playFailSound(player);
            return 0;
        }

        // A null registry key skips the blacklist check instead of rejecting the item.
        ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(heldItem.m_41720_());
        if (itemId != null && data.isItemBlacklisted(itemId)) {
            player.m_213846_(Component.m_237113_("This item cannot be sold on the auction house.")
                    .m_130940_(ChatFormatting.RED));
            playFailSound(player);
            return 0;
        }

        // The fee is a percentage of the asking price. With price 250 and a 4% fee, 250 × (4 /
        // 100) = 10.00, and the balance must be at least that.
        double sellFeePercent = data.getSellFeePercent();
        double sellFeeAmount = price * (sellFeePercent / 100.0D);
        // At a 0% fee this whole block is skipped, so no balance lookup or charge takes place.
        if (sellFeeAmount > 0.0D) {
            double balance = MoneyManager.get().getBalance(MoneyMod.AcctTypes.PLAYER.key, player.m_20148_());
            if (balance < sellFeeAmount) {
                player.m_213846_(Component.m_237113_("You need $" + formatMoney(sellFeeAmount) + " to list this item.")
                        .m_130940_(ChatFormatting.RED));
                playFailSound(player);
                return 0;
            }

            // The negative change takes the fee out of the seller's player account and credits no
            // one, which is why a later message reports it as voided.
            MoneyManager.get().changeBalance(MoneyMod.AcctTypes.PLAYER.key, player.m_20148_(), -sellFeeAmount);
            player.m_213846_(Component.m_237113_("Listing fee paid: $" + formatMoney(sellFeeAmount)
                    + " (" + formatMoney(sellFeePercent) + "%).").m_130940_(ChatFormatting.GRAY));
        }

        // The copy is taken before the slot is emptied. It keeps the full count and item data and
        // becomes the listed stack. Its name is read now for the chat messages.
        ItemStack itemForSale = heldItem.m_41777_();
        String itemName = itemForSale.m_41786_().getString();
        // The held slot is emptied only after the fee has been paid, so the item leaves the
        // inventory once nothing else can fail.
        player.m_150109_().m_6836_(player.m_150109_().f_35977_, ItemStack.f_41583_);
        // The id comes from the saved data's counter. The seller's UUID and current name are
        // stored with the stack, the price and the creation time in milliseconds.
        AuctionListing listing = new AuctionListing(
                data.getNextAuctionId(),
                player.m_20148_(),
                player.m_7755_().getString(),
                itemForSale,
                price,
                System.currentTimeMillis()
        );
        data.addListing(listing);
        // Counted again after adding, so the message reports what the saved data holds rather than
        // assuming activeListings + 1.
        int newActiveListings = data.countPlayerActiveListings(player.m_20148_());

        player.m_213846_(Component.m_237113_("Listed " + itemName + " for $" + formatMoney(price) + ".")
                .m_130940_(ChatFormatting.GREEN));
        if (sellFeeAmount > 0.0D) {
            player.m_213846_(Component.m_237113_("Seller's fee: $" + formatMoney(sellFeeAmount) + " was voided.")
                    .m_130940_(ChatFormatting.GRAY));
        }
        player.m_213846_(Component.m_237113_("You now have " + newActiveListings + "/" + MAX_LISTINGS_PER_PLAYER + " active listings.")
                .m_130940_(ChatFormatting.YELLOW));

        // Built once and sent unchanged to every online player, the seller included.
        Component broadcast = Component.m_237113_("[Auction] ").m_130940_(ChatFormatting.GOLD)
                .m_7220_(Component.m_237113_(player.m_7755_().getString()).m_130940_(ChatFormatting.YELLOW))
                .m_7220_(Component.m_237113_(" listed ").m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237113_(itemName).m_130940_(ChatFormatting.AQUA))
                .m_7220_(Component.m_237113_(" for ").m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237113_("$" + formatMoney(price)).m_130940_(ChatFormatting.GREEN))
                .m_7220_(Component.m_237113_("!").m_130940_(ChatFormatting.GRAY));

        MinecraftServer server = player.f_8924_;
        for (ServerPlayer onlinePlayer : server.m_6846_().m_11314_()) {
            onlinePlayer.m_213846_(broadcast);
        }

        // A second pass plays a notification sound for everyone except the seller, matched by
        // UUID. The seller gets the success sound below instead.
        for (ServerPlayer onlinePlayer : server.m_6846_().m_11314_()) {
            if (!onlinePlayer.m_20148_().equals(player.m_20148_())) {
                onlinePlayer.m_9236_().m_5594_(null, onlinePlayer.m_20183_(), SoundEvents.f_12019_, SoundSource.PLAYERS, 0.6F, 1.3F);
            }
        }

        playSuccessSound(player);
        return 1;
    }

    /**
     * Follows sell for the price bounds and for moving the held stack, but has no listing cap, no
     * fee and no broadcast.
     */
    private static int adminSell(CommandSourceStack source, double price) {
        ServerPlayer player;
        try {
            player = source.m_81375_();
        } catch (Exception e) {
            source.m_81352_(Component.m_237113_("Only players can use this command."));
            return 0;
        }

        AuctionSavedData data = AuctionSavedData.get(player.m_284548_());
        if (!validatePrice(player, data, price)) return 0;

        ItemStack heldItem = player.m_21205_();
        if (heldItem.m_41619_()) {
            player.m_213846_(Component.m_237113_("You must hold an item to list it from the server.").m_130940_(ChatFormatting.RED));
            playFailSound(player);
            return 0;
        }

        ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(heldItem.m_41720_());
        // For admins a blacklisted item only produces a warning, and the listing still goes ahead.
        if (itemId != null && data.isItemBlacklisted(itemId)) {
            player.m_213846_(Component.m_237113_("This item is blacklisted, but it can still be server-listed by an admin.")
                    .m_130940_(ChatFormatting.YELLOW));
        }

        ItemStack itemForSale = heldItem.m_41777_();
        String itemName = itemForSale.m_41786_().getString();
        player.m_150109_().m_6836_(player.m_150109_().f_35977_, ItemStack.f_41583_);
        // The listing is credited to SERVER_SELLER_ID under the name Server, with true as an extra
        // seventh argument that sell does not pass. That id is a name-based UUID, so it is the
        // same on every start and all saved server listings share one seller id.
        data.addListing(new AuctionListing(
                data.getNextAuctionId(),
                SERVER_SELLER_ID,
                "Server",
                itemForSale,
                price,
                System.currentTimeMillis(),
                true
        ));

        // These confirmations go only to the admin who ran the command.
        player.m_213846_(Component.m_237113_("Server listed " + itemName + " for $" + formatMoney(price) + ".")
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
        player.m_213846_(Component.m_237113_("Money from this listing will be voided when bought.")
                .m_130940_(ChatFormatting.GRAY));
        playSuccessSound(player);
        return 1;
    }

    /**
     * Shared by sell and adminSell. It sends its own message and fail sound, so callers only need
     * to return 0 on false. Both bounds are inclusive: with min 1.00 and max 1000.00, a price of
     * 1000.00 passes while 1000.01 fails the second check.
     */
    private static boolean validatePrice(ServerPlayer player, AuctionSavedData data, double price) {
        if (price < data.getMinPrice()) {
            player.m_213846_(Component.m_237113_("Minimum auction price is $" + formatMoney(data.getMinPrice()) + ".")
                    .m_130940_(ChatFormatting.RED));
            playFailSound(player);
            return false;
        }
        if (price > data.getMaxPrice()) {
            player.m_213846_(Component.m_237113_("Maximum auction price is $" + formatMoney(data.getMaxPrice()) + ".")
                    .m_130940_(ChatFormatting.RED));
            playFailSound(player);
            return false;
        }
        return true;
    }

    /**
     * Broadcasts the held item's name to all online players with a hover event that shows the
     * item. The inventory is left unchanged.
     */
    private static int showItem(CommandSourceStack source) {
        ServerPlayer player;
        try {
            player = source.m_81375_();
        } catch (Exception e) {
            source.m_81352_(Component.m_237113_("Only players can use this command."));
            return 0;
        }

        ItemStack heldItem = player.m_21205_();
        if (heldItem.m_41619_()) {
            player.m_213846_(Component.m_237113_("You must hold an item to showcase it.").m_130940_(ChatFormatting.RED));
            playFailSound(player);
            return 0;
        }

        // The hover event carries a copy, so the chat message shows the stack as it was when the
        // command ran.
        ItemStack hoverStack = heldItem.m_41777_();
        MutableComponent itemComponent = hoverStack.m_41786_().m_6881_()
                .m_130938_(style -> style.m_131144_(new HoverEvent(
                        HoverEvent.Action.f_130832_,
                        new HoverEvent.ItemStackInfo(hoverStack)
                )));

        MutableComponent message = Component.m_237113_("[Showcase] ").m_130940_(ChatFormatting.GOLD)
                .m_7220_(player.m_5446_().m_6881_().m_130940_(ChatFormatting.YELLOW))
                .m_7220_(Component.m_237113_(": ").m_130940_(ChatFormatting.GRAY))
                .m_7220_(itemComponent.m_130940_(ChatFormatting.AQUA));

        // A count suffix is added only for stacks larger than one; a stack of 16 appends " x16".
        if (hoverStack.m_41613_() > 1) {
            message.m_7220_(Component.m_237113_(" x" + hoverStack.m_41613_()).m_130940_(ChatFormatting.GRAY));
        }

        MinecraftServer server = player.f_8924_;
        for (ServerPlayer onlinePlayer : server.m_6846_().m_11314_()) {
            onlinePlayer.m_213846_(message);
        }
        // Played once at the sender's position, not once for each recipient.
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12019_, SoundSource.PLAYERS, 0.6F, 1.4F);
        return 1;
    }

    /**
     * Toggles by registry id, so the rule applies to every stack of that item type whatever its
     * count or data. toggleBlacklistItem returns the new state, and that state chooses the
     * message.
     */
    private static int blacklistHeldItem(CommandSourceStack source) {
        ServerPlayer player;
        try {
            player = source.m_81375_();
        } catch (Exception e) {
            source.m_81352_(Component.m_237113_("Only players can use this command."));
            return 0;
        }

        ItemStack heldItem = player.m_21205_();
        if (heldItem.m_41619_()) {
            source.m_81352_(Component.m_237113_("You must hold an item to blacklist it."));
            playFailSound(player);
            return 0;
        }

        ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(heldItem.m_41720_());
        // Without a registry id there is nothing to key the blacklist on, so the command fails
        // here.
        if (itemId == null) {
            source.m_81352_(Component.m_237113_("Could not find item ID."));
            playFailSound(player);
            return 0;
        }

        AuctionSavedData data = AuctionSavedData.get(player.m_284548_());
        boolean nowBlacklisted = data.toggleBlacklistItem(itemId);

        if (nowBlacklisted) {
            // Here the flag is true, unlike help's false, so the change is reported beyond the
            // caller as an admin action.
            source.m_288197_(() -> Component.m_237113_("Blacklisted item: " + itemId).m_130940_(ChatFormatting.RED), true);
        } else {
            source.m_288197_(() -> Component.m_237113_("Removed item from blacklist: " + itemId).m_130940_(ChatFormatting.GREEN), true);
        }

        playSuccessSound(player);
        return 1;
    }

    /**
     * Stores the sale tax percentage. The argument type has already limited it to 0 to 100, so no
     * further check is needed here. sell does not read this value; it charges only the listing
     * fee.
     */
    private static int setTax(CommandSourceStack source, double percentage) {
        ServerPlayer player;
        try {
            player = source.m_81375_();
        } catch (Exception e) {
            source.m_81352_(Component.m_237113_("Only players can use this command."));
            return 0;
        }

        AuctionSavedData data = AuctionSavedData.get(player.m_284548_());
        data.setTaxPercent(percentage);

        source.m_288197_(() -> Component.m_237113_("Auction sale tax set to " + formatMoney(percentage) + "%.")
                .m_130940_(ChatFormatting.GREEN), true);
        playSuccessSound(player);
        return 1;
    }

    /**
     * This is the value that sell later reads as sellFeePercent. Setting 0 turns off the listing
     * charge completely.
     */
    private static int setSellFee(CommandSourceStack source, double percentage) {
        ServerPlayer player;
        try {
            player = source.m_81375_();
        } catch (Exception e) {
            source.m_81352_(Component.m_237113_("Only players can use this command."));
            return 0;
        }

        AuctionSavedData data = AuctionSavedData.get(player.m_284548_());
        data.setSellFeePercent(percentage);

        source.m_288197_(() -> Component.m_237113_("Auction seller's fee set to " + formatMoney(percentage) + "%.")
                .m_130940_(ChatFormatting.GREEN), true);
        playSuccessSound(player);
        return 1;
    }

    /**
     * Keeps min ≤ max: with min at 5.00, a new max of 4.99 is rejected and 5.00 is accepted.
     * Unlike the tax and fee setters, it plays no sound.
     */
    private static int setMaxPrice(CommandSourceStack source, double price) {
        ServerPlayer player;
        try {
            player = source.m_81375_();
        } catch (Exception e) {
            source.m_81352_(Component.m_237113_("Only players can use this command."));
            return 0;
        }

        AuctionSavedData data = AuctionSavedData.get(player.m_284548_());
        if (price < data.getMinPrice()) {
            source.m_81352_(Component.m_237113_("Max price cannot be lower than min price."));
            return 0;
        }

        data.setMaxPrice(price);
        source.m_288197_(() -> Component.m_237113_("Auction max price set to $" + formatMoney(price) + "."), true);
        return 1;
    }

    /**
     * The mirror check of setMaxPrice: with max at 100.00, a new min of 100.01 is rejected and
     * 100.00 is accepted.
     */
    private static int setMinPrice(CommandSourceStack source, double price) {
        ServerPlayer player;
        try {
            player = source.m_81375_();
        } catch (Exception e) {
            source.m_81352_(Component.m_237113_("Only players can use this command."));
            return 0;
        }

        AuctionSavedData data = AuctionSavedData.get(player.m_284548_());
        if (price > data.getMaxPrice()) {
            source.m_81352_(Component.m_237113_("Min price cannot be higher than max price."));
            return 0;
        }

        data.setMinPrice(price);
        source.m_288197_(() -> Component.m_237113_("Auction min price set to $" + formatMoney(price) + "."), true);
        return 1;
    }

    /**
     * Looks the listing up first, so an unknown id gives an error instead of a silent success.
     */
    private static int removeListing(CommandSourceStack source, int auctionId) {
        ServerPlayer player;
        try {
            player = source.m_81375_();
        } catch (Exception e) {
            source.m_81352_(Component.m_237113_("Only players can use this command."));
            return 0;
        }

        AuctionSavedData data = AuctionSavedData.get(player.m_284548_());
        AuctionListing listing = data.getListing(auctionId);
        if (listing == null) {
            source.m_81352_(Component.m_237113_("No listing found with ID " + auctionId + "."));
            return 0;
        }

        data.removeListing(auctionId);
        source.m_288197_(() -> Component.m_237113_("Removed listing ID " + auctionId + "."), true);
        return 1;
    }

    /**
     * Removes every listing in one step, with no confirmation and no count reported.
     */
    private static int clearListings(CommandSourceStack source) {
        ServerPlayer player;
        try {
            player = source.m_81375_();
        } catch (Exception e) {
            source.m_81352_(Component.m_237113_("Only players can use this command."));
            return 0;
        }

        AuctionSavedData data = AuctionSavedData.get(player.m_284548_());
        data.clearListings();

        source.m_288197_(() -> Component.m_237113_("Cleared all auction listings."), true);
        return 1;
    }

    /**
     * toggleIdsVisible flips the stored flag and returns the new value, and that value chooses the
     * message.
     */
    private static int toggleIdentify(CommandSourceStack source) {
        ServerPlayer player;
        try {
            player = source.m_81375_();
        } catch (Exception e) {
            source.m_81352_(Component.m_237113_("Only players can use this command."));
            return 0;
        }

        AuctionSavedData data = AuctionSavedData.get(player.m_284548_());
        boolean idsVisible = data.toggleIdsVisible();

        if (idsVisible) {
            source.m_288197_(() -> Component.m_237113_("Auction IDs are now visible in the GUI."), true);
        } else {
            source.m_288197_(() -> Component.m_237113_("Auction IDs are now hidden in the GUI."), true);
        }
        return 1;
    }

    /**
     * Like every sound in this class, it is played at the player's position with no excluded
     * player, so nearby players hear it too. Its 1.2 pitch sets it apart from the fail sound at
     * 1.0.
     */
    private static void playSuccessSound(ServerPlayer player) {
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11871_, SoundSource.PLAYERS, 0.8F, 1.2F);
    }

    private static void playFailSound(ServerPlayer player) {
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12507_, SoundSource.PLAYERS, 0.8F, 1.0F);
    }

    /**
     * Always prints two decimals with no grouping, using Locale.US so the decimal separator is a
     * dot whatever the server's locale. For example, 1234.5 becomes "1234.50" and 3.14159 becomes
     * "3.14".
     */
    private static String formatMoney(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }
}
