/*
 * Plays whole auction-house sessions through Console.run, each on a fresh temporary world, and
 * checks the printed chat lines and the menus that Console.screens rebuilds from the output.
 * Together the tests pin paging and sorting, selling with fees and price bounds, buying with tax,
 * cancelling and claiming expired listings, the seven-day expiry, the operator commands, help and
 * /show. A slot string is the item count, id and name followed by its lore lines joined with " |
 * ", and key -1 holds the menu title. The startsWith and contains checks therefore match text
 * counted from the front of that joined form.
 */
package com.ralvanex;

import static com.ralvanex.Console.DAY_MS;
import static com.ralvanex.Console.assertNotPrinted;
import static com.ralvanex.Console.assertPrinted;
import static com.ralvanex.Console.lastScreen;
import static com.ralvanex.Console.run;
import static com.ralvanex.Console.saveListing;
import static com.ralvanex.Console.screens;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AuctionHouseTest {

    @Test
    void auctionHouseListsPagesSortsAndSwitchesToYourListings(@TempDir Path world) throws Exception {
        // Alice lists first, then Admin lists 46 single emeralds priced $1 to $46. The house then
        // holds 47 listings, and the $46 emerald is the newest.
        List<String> lines = new ArrayList<>(List.of("join Alice", "join Admin", "join Bob", "op Admin", "/money give Bob 250",
                "give Alice minecraft:diamond 1", "Alice /ah sell 300"));
        for (int price = 1; price <= 46; price++) {
            lines.addAll(List.of("give Admin minecraft:emerald 1", "Admin /ah admin sell " + price));
        }
        // Bob moves to the next page with slot 50, then clicks 47, 51 and 52, printing a screen
        // after each. Alice opens her own listings with slot 45 and leaves them with slot 18.
        lines.addAll(List.of("Bob /ah", "Bob screen", "Bob click 50", "Bob screen", "Bob click 47", "Bob screen",
                "Bob click 51", "Bob screen", "Bob click 52", "Bob screen",
                "Alice /ah", "Alice click 45", "Alice screen", "Alice click 18", "Alice screen"));
        List<String> out = run(world, lines.toArray(String[]::new));

        List<TreeMap<Integer, String>> bob = screens(out, "Bob");
        assertEquals("Paleo Auction House", bob.get(0).get(-1));
        // The default order is newest first, so the $46 emerald, listed last, fills slot 0, and
        // Admin's listings name Server as the seller.
        assertTrue(bob.get(0).get(0).startsWith("1 minecraft:emerald Emerald | Price: $46.00 | Seller: Server"));
        assertEquals("1 minecraft:sunflower Balance: $250.00", bob.get(0).get(49));
        assertTrue(bob.get(0).get(50).startsWith("1 minecraft:paper Page 2"));
        // A page fills slots 0 to 44 with 45 listings. On page 1 slot 48 carries no page button,
        // while slot 50 points to page 2.
        assertTrue(bob.get(0).containsKey(44) && !bob.get(0).get(48).contains("Page"));
        // Page 2 holds the two oldest listings
        assertTrue(bob.get(1).get(0).startsWith("1 minecraft:emerald Emerald | Price: $1.00"));
        // The two listings left over (47 - 45) keep newest-first order, so the $1 emerald, listed
        // after Alice's diamond, comes before it.
        assertTrue(bob.get(1).get(1).startsWith("1 minecraft:diamond Diamond | Price: $300.00 | Seller: Alice"));
        assertFalse(bob.get(1).containsKey(2));
        // On page 2, slot 48 becomes the way back to page 1.
        assertTrue(bob.get(1).get(48).startsWith("1 minecraft:paper Page 1"));
        // Cheapest, most expensive, then by name
        assertTrue(bob.get(2).get(0).contains("Price: $1.00") && bob.get(2).get(1).contains("Price: $2.00"));
        assertTrue(bob.get(2).get(47).startsWith("1 minecraft:emerald Cheapest First"));
        // In descending price, Alice's $300 diamond comes before the $46 emerald.
        assertTrue(bob.get(3).get(0).contains("Price: $300.00") && bob.get(3).get(1).contains("Price: $46.00"));
        // By name, Diamond sorts before every Emerald, so Alice's single diamond comes first.
        assertTrue(bob.get(4).get(0).startsWith("1 minecraft:diamond Diamond"));

        List<TreeMap<Integer, String>> alice = screens(out, "Alice");
        // Slot 45 opens the player's own listings, and only Alice's one listing appears; Admin's
        // 46 are left out.
        assertEquals("Your Listings", alice.get(0).get(-1));
        assertTrue(alice.get(0).get(0).startsWith("1 minecraft:diamond Diamond | Price: $300.00"));
        // The last lore line of an own listing is the cancel hint.
        assertTrue(alice.get(0).get(0).endsWith("Click to cancel this listing"));
        assertFalse(alice.get(0).containsKey(1));
        // Slot 18 of this view leads back and shows the count against the limit of 10.
        assertTrue(alice.get(0).get(18).startsWith("1 minecraft:book Browse Auctions | Click to return to the auction house | Active listings: 1 / 10"));
        assertEquals("Paleo Auction House", alice.get(1).get(-1));
    }

    @Test
    void sellListsTheHeldItemBroadcastsAndChargesTheFee(@TempDir Path world) throws Exception {
        // The give to Carol runs before she joins, so she holds at most $5.00, below the $12.00
        // fee she will need.
        List<String> out = run(world, "join Alice", "join Bob", "/money give Alice 50", "/money give Carol 5",
                "join Carol", "op Alice", "Alice /ah admin sellfee 10",
                "give Alice minecraft:diamond 3", "Alice /ah sell 120", "Alice inv", "Alice /bal",
                "give Carol minecraft:diamond 1", "Carol /ah sell 120", "Carol inv");
        // A 10% seller's fee on a $120.00 price costs $12.00 up front, so Alice's $50.00 drops to
        // $38.00.
        assertPrinted(out, "[Alice] Auction seller's fee set to 10.00%.",
                "[Alice] Listing fee paid: $12.00 (10.00%).",
                "[Alice] Listed Diamond for $120.00.",
                "[Alice] Seller's fee: $12.00 was voided.",
                "[Alice] You now have 1/10 active listings.",
                "[Bob] [Auction] Alice listed Diamond for $120.00!",
                "[Alice] Your balance: $38.00",
                // A fee the seller cannot pay keeps the item in hand
                "[Carol] You need $12.00 to list this item.",
                "[Carol]   slot 0: 1 minecraft:diamond Diamond");
        // Alice's stack of three went into the listing whole, so her inventory no longer shows it
        // in slot 0.
        assertNotPrinted(out, "[Alice]   slot 0: 3 minecraft:diamond Diamond");
    }

    @Test
    void buyingPaysTheSellerLessTaxAndGivesTheBuyerTheItem(@TempDir Path world) throws Exception {
        // The 10% tax is taken from the seller's side: the buyer still pays the full price.
        List<String> out = run(world, "join Alice", "join Bob", "op Alice", "/money give Bob 500", "Alice /ah admin tax 10",
                "give Alice minecraft:diamond 3", "Alice /ah sell 120",
                "Bob /ah", "Bob click 0", "Bob screen", "Bob click 11", "Bob screen", "Bob inv", "Bob /bal", "Alice /bal");
        // Bob's first printed screen is the confirmation opened by clicking the listing in slot 0,
        // and slot 11 then confirms.
        TreeMap<Integer, String> confirm = screens(out, "Bob").get(0);
        assertEquals("Confirm Purchase", confirm.get(-1));
        // With a $120.00 price and 10% tax the seller gets 120 - 12 = $108.00. All three diamonds
        // travel as one listing.
        assertTrue(confirm.get(13).startsWith("3 minecraft:diamond Diamond | Price: $120.00 | Seller: Alice | Auction Tax: 10.00%"
                + " | Seller Receives: $108.00 | Tax Voided: $12.00"));
        // Bob ends with 500 - 120 = $380.00, and Alice, who was given no money before, ends with
        // $108.00.
        assertPrinted(out, "[Alice] [Sold] Bob bought your Diamond for $120.00. You received $108.00.",
                "[Bob] Purchase successful! You paid $120.00.",
                "[Bob]   slot 0: 3 minecraft:diamond Diamond",
                "[Bob] Your balance: $380.00", "[Alice] Your balance: $108.00");
        // Back on the auction house, which is now empty
        assertEquals("Paleo Auction House", lastScreen(out, "Bob").get(-1));
        assertFalse(lastScreen(out, "Bob").containsKey(0));
    }

    @Test
    void ownListingsAreCancelledAndExpiredOnesClaimed(@TempDir Path world) throws Exception {
        // The eight-day-old listing is past the seven-day limit, so it shows as expired in Alice's
        // own view, next to her fresh emerald listing.
        saveListing(world, "Alice", System.currentTimeMillis() - 8 * DAY_MS);
        // Alice first cancels the new emerald listing with slot 0 and then slot 11 on Confirm
        // Cancel. The expired listing then moves up to slot 0 and is claimed the same way.
        List<String> out = run(world, "join Alice", "give Alice minecraft:emerald 4", "Alice /ah sell 10",
                "Alice /ah", "Alice click 45", "Alice screen", "Alice click 0", "Alice screen", "Alice click 11",
                "Alice click 0", "Alice screen", "Alice click 11", "Alice screen", "Alice inv");
        List<TreeMap<Integer, String>> screens = screens(out, "Alice");
        // Newest first puts the fresh emerald listing in slot 0 and the saved expired one in slot
        // 1.
        assertTrue(screens.get(0).get(1).endsWith("| Expired | Click to claim this expired item"));
        assertEquals("Confirm Cancel", screens.get(1).get(-1));
        assertEquals("Claim Expired Item", screens.get(2).get(-1));
        assertPrinted(out, "[Alice] Listing cancelled.", "[Alice] Expired listing claimed.",
                "[Alice]   slot 0: 4 minecraft:emerald Emerald", "[Alice]   slot 1: 2 minecraft:diamond Diamond");
        // With both handled, Alice is back on an empty own view.
        assertEquals("Your Listings", screens.get(3).get(-1));
        assertFalse(screens.get(3).containsKey(0));
    }

    @Test
    void expiryHidesListingsAfterSevenDaysAndFreesTheirPlace(@TempDir Path world) throws Exception {
        // At six days old the listing has one day left, minus the time the run takes, so the
        // countdown reads 23h and some minutes.
        saveListing(world, "Alice", System.currentTimeMillis() - 6 * DAY_MS);
        List<String> fresh = run(world, "join Bob", "Bob /ah", "Bob screen");
        assertTrue(lastScreen(fresh, "Bob").get(0).contains("| Expires in 23h:"));

        // saveListing rewrites the auction file, so this run starts from a single listing that is
        // already at the seven-day mark.
        saveListing(world, "Alice", System.currentTimeMillis() - 7 * DAY_MS);
        List<String> lines = new ArrayList<>(List.of("join Alice", "Bob /ah", "join Bob", "Bob /ah", "Bob screen"));
        // Ten new listings fit under the limit of 10 only because the expired listing no longer
        // counts as active.
        for (int i = 0; i < 10; i++) {
            lines.addAll(List.of("give Alice minecraft:paper 1", "Alice /ah sell 5"));
        }
        List<String> out = run(world, lines.toArray(String[]::new));
        assertPrinted(out, "[Alice] You have 1 expired auction listing to claim.", "[Alice] You now have 10/10 active listings.");
        // Bob's first screen has no slot 0, because the expired listing is hidden from buyers.
        assertFalse(screens(out, "Bob").get(0).containsKey(0));
    }

    @Test
    void sellingRulesPriceBoundsListingLimitAndBlacklist(@TempDir Path world) throws Exception {
        // Each bound is checked against the other, so max 4 (below min 5) and min 101 (above max
        // 100) are refused and 5 and 100 stay in place. A price of 0 fails argument parsing at the
        // 0.01 minimum, and a second blacklist on the same item removes it again.
        List<String> lines = new ArrayList<>(List.of("join Admin", "join Alice", "op Admin",
                "Admin /ah admin min 5", "Admin /ah admin max 100", "Admin /ah admin max 4", "Admin /ah admin min 101",
                "give Alice minecraft:diamond 1", "Alice /ah sell 4", "Alice /ah sell 101", "Alice /ah sell 0",
                "give Admin minecraft:diamond 1", "Admin /ah admin blacklist", "Alice /ah sell 50",
                "Admin /ah admin blacklist", "Admin /ah admin sell 100"));
        // Alice still holds the first diamond because every earlier sell was refused, so each
        // round sells one diamond and then receives the next. Sells 1 to 10 succeed and the 11th
        // hits the limit; Admin's Server listing does not count against Alice.
        for (int i = 0; i < 11; i++) {
            lines.addAll(List.of("Alice /ah sell 50", "give Alice minecraft:diamond 1"));
        }
        List<String> out = run(world, lines.toArray(String[]::new));
        assertPrinted(out, "[Admin] Auction min price set to $5.00.", "[Admin] Auction max price set to $100.00.",
                "[Admin] Max price cannot be lower than min price.", "[Admin] Min price cannot be higher than max price.",
                "[Alice] Minimum auction price is $5.00.", "[Alice] Maximum auction price is $100.00.",
                "[Alice] Double must not be less than 0.01, found 0.0",
                "[Admin] Blacklisted item: minecraft:diamond", "[Alice] This item cannot be sold on the auction house.",
                "[Admin] Removed item from blacklist: minecraft:diamond", "[Admin] Server listed Diamond for $100.00.",
                "[Alice] You now have 10/10 active listings.", "[Alice] You can only have 10 active listings at a time.");
    }

    @Test
    void buyingRulesOwnListingNotEnoughMoneyAndAListingThatIsGone(@TempDir Path world) throws Exception {
        // Alice's attempt to buy her own listing is refused, and Bob, still at $0, is refused for
        // money. After the console gives Bob $20, his confirmation is open when the listing is
        // removed. The console's own remove is refused, so the operator Alice removes it.
        List<String> out = run(world, "join Alice", "join Bob", "give Alice minecraft:diamond 1", "Alice /ah sell 20",
                "Alice /ah", "Alice click 0", "Alice click 11",
                "Bob /ah", "Bob click 0", "Bob click 11", "/money give Bob 20",
                "Bob click 0", "Bob click 15", "Bob click 0", "/ah admin remove 1", "op Alice", "Alice /ah admin remove 1",
                "Bob click 11", "Bob /bal");
        // Bob's $20.00 stays untouched because the listing is gone by the time he confirms with
        // slot 11.
        assertPrinted(out, "[Alice] You cannot buy your own listing.", "[Bob] You do not have enough money.",
                "[Server] Only players can use this command.", "[Alice] Removed listing ID 1.",
                "[Bob] That listing no longer exists.", "[Bob] Your balance: $20.00");
    }

    @Test
    void adminSellMakesAServerListingWhosePriceIsVoided(@TempDir Path world) throws Exception {
        // The Server listing leaves Bob with 100 - 60 = $40.00, while Admin, who created it, still
        // has $0.00.
        List<String> out = run(world, "join Admin", "join Bob", "op Admin", "/money give Bob 100",
                "give Admin minecraft:emerald 5", "Admin /ah admin sell 60",
                "Bob /ah", "Bob screen", "Bob click 0", "Bob click 11", "Bob inv", "Bob /bal", "Admin /bal");
        assertPrinted(out, "[Admin] Server listed Emerald for $60.00.", "[Admin] Money from this listing will be voided when bought.",
                "[Bob]   slot 0: 5 minecraft:emerald Emerald", "[Bob] Your balance: $40.00", "[Admin] Your balance: $0.00");
        assertTrue(screens(out, "Bob").get(0).get(0).contains("| Seller: Server |"));
    }

    @Test
    void adminRemoveClearIdentifyAndBlacklist(@TempDir Path world) throws Exception {
        // The three listings get IDs 1, 2 and 3 in listing order, so ID 2 is the emerald.
        List<String> out = run(world, "join Admin", "op Admin", "join Alice",
                "give Alice minecraft:diamond 1", "Alice /ah sell 10", "give Alice minecraft:emerald 1", "Alice /ah sell 10",
                "give Alice minecraft:paper 1", "Alice /ah sell 10",
                "Admin /ah admin identify", "Admin /ah", "Admin screen", "Admin /ah admin identify",
                "Admin /ah admin remove 2", "Admin /ah admin remove 2", "Admin /ah", "Admin screen",
                "Admin /ah admin clear", "Admin /ah", "Admin screen",
                "Admin /ah admin blacklist", "give Admin minecraft:paper 1", "Admin /ah admin blacklist",
                "give Alice minecraft:paper 1", "Alice /ah sell 10", "Alice /ah admin clear");
        List<TreeMap<Integer, String>> screens = screens(out, "Admin");
        // A non-operator's admin subcommand gets the generic unknown-command reply.
        assertPrinted(out, "[Admin] Auction IDs are now visible in the GUI.", "[Admin] Auction IDs are now hidden in the GUI.",
                "[Admin] Removed listing ID 2.", "[Admin] No listing found with ID 2.", "[Admin] Cleared all auction listings.",
                "[Admin] You must hold an item to blacklist it.", "[Admin] Blacklisted item: minecraft:paper",
                "[Alice] This item cannot be sold on the auction house.", "[Alice] Unknown or incomplete command");
        // With IDs shown, newest first puts the paper, ID 3, in slot 0.
        assertTrue(screens.get(0).get(0).startsWith("1 minecraft:paper Paper | ID: 3 | Price: $10.00"));
        // IDs are hidden again and the emerald, ID 2, is gone, so the diamond follows the paper
        // directly.
        assertTrue(screens.get(1).get(0).startsWith("1 minecraft:paper Paper | Price: $10.00"));
        assertTrue(screens.get(1).get(1).startsWith("1 minecraft:diamond Diamond"));
        // After the clear the house has no slot 0.
        assertFalse(screens.get(2).containsKey(0));
    }

    @Test
    void helpShowsTheAdminPartOnlyToOperators(@TempDir Path world) throws Exception {
        // Alice asks for help while not yet an operator. The lines marked [Server] come from the
        // console, whose help includes the admin and money-admin parts.
        List<String> out = run(world, "join Alice", "Alice /ah help", "op Alice", "/ah help");
        assertPrinted(out, "[Alice] Paleo Auction House Commands", "[Alice] /ah sell <price> - Lists the item in your hand.",
                "[Server] Admin Commands", "[Server] /ah admin clear - Clears all auction listings.",
                "[Server] /money reset <player> - Reset a player's balance to $0.");
        assertNotPrinted(out, "[Alice] Admin Commands", "[Alice] Money Admin Commands");
    }

    @Test
    void showTellsEveryPlayerTheHeldItem(@TempDir Path world) throws Exception {
        // /show with an empty hand is refused. With three diamonds in hand, the name and count go
        // to every player, the sender included.
        List<String> out = run(world, "join Alice", "join Bob", "Alice /show", "give Alice minecraft:diamond 3", "Alice /show");
        assertPrinted(out, "[Alice] You must hold an item to showcase it.",
                "[Alice] [Showcase] Alice: Diamond x3", "[Bob] [Showcase] Alice: Diamond x3");
    }
}
