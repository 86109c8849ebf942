/*
 * Checks behavior across the whole server: registration of the token item and its creative tab,
 * what login does, persistence of auction data across restarts, player-name completion and console
 * refusals. Each test drives Console.run and reads the printed lines.
 */
package com.ralvanex;

import static com.ralvanex.Console.DAY_MS;
import static com.ralvanex.Console.assertPrinted;
import static com.ralvanex.Console.assertPrintedTimes;
import static com.ralvanex.Console.run;
import static com.ralvanex.Console.saveListing;
import static com.ralvanex.Console.screens;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerTest {

    @Test
    void loadingRegistersThePaleoTokenAndItsCreativeTab(@TempDir Path world) throws Exception {
        // The creative line prints the tab title, its icon and its items.
        List<String> out = run(world, "creative", "join Alice", "give Alice ralvanex:paleo_token 2", "Alice inv");
        assertPrinted(out, "[Server] Creative tab: Paleo Auction House, icon: 1 ralvanex:paleo_token Paleo Token",
                "[Server]   1 ralvanex:paleo_token Paleo Token", "[Alice]   slot 0: 2 ralvanex:paleo_token Paleo Token");
    }

    @Test
    void loginRemembersTheNameDeliversKeptSalesOnceAndCountsExpiredListings(@TempDir Path world) throws Exception {
        saveListing(world, "Carol", System.currentTimeMillis() - 8 * DAY_MS);
        // Bob buys while Alice is offline. With no tax she gets the full $40.00 and hears of the
        // sale only at her next login, not again after rejoining.
        List<String> out = run(world, "join Alice", "join Bob", "/money give Bob 100",
                "give Alice minecraft:diamond 1", "Alice /ah sell 40", "leave Alice", "Bob /ah", "Bob click 0", "Bob click 11",
                "join Alice", "leave Alice", "join Alice", "join Carol", "Bob /moneytop");
        assertPrintedTimes(out, "[Alice] [Sold] Bob bought your Diamond for $40.00. You received $40.00.", 1);
        // Bob ends with 100 - 40 = $60, Alice with $40 and Carol with $0, each listed by name.
        assertPrinted(out, "[Carol] You have 1 expired auction listing to claim.",
                "[Bob] #1 Bob - $60.00", "[Bob] #2 Alice - $40.00", "[Bob] #3 Carol - $0.00");
    }

    @Test
    void savedAuctionDataSurvivesARestart(@TempDir Path world) throws Exception {
        // The first run sets the tax, leaves a listing and blacklists the diamond, and the second
        // run on the same world must still see all three.
        run(world, "join Alice", "op Alice", "Alice /ah admin tax 10", "give Alice minecraft:emerald 2",
                "Alice /ah sell 50", "give Alice minecraft:diamond 1", "Alice /ah admin blacklist");
        List<String> out = run(world, "/moneytop", "join Bob", "Bob /ah", "Bob click 0", "Bob screen",
                "give Bob minecraft:diamond 1", "Bob /ah sell 50");
        // 10% of $50.00 leaves $45.00 for the seller, which shows the tax setting survived.
        assertTrue(screens(out, "Bob").get(0).get(13).startsWith("2 minecraft:emerald Emerald | Price: $50.00 | Seller: Alice"
                + " | Auction Tax: 10.00% | Seller Receives: $45.00"));
        // Alice's name appears in the console's list even though she never joins in this run.
        assertPrinted(out, "[Server] #1 Alice - $0.00", "[Bob] This item cannot be sold on the auction house.");
    }

    @Test
    void playerNamesAreCompleted(@TempDir Path world) throws Exception {
        List<String> out = run(world, "join Alice", "join Bob", "join Bert", "op Alice",
                "Bob tab /pay b", "Bob tab /trade ", "Alice tab /money give B", "Alice tab /money ", "Bob tab /money ");
        assertPrinted(out, "[Bob] tab: Bert, Bob", "[Bob] tab: Alice, Bert", "[Alice] tab: Bert, Bob",
                "[Alice] tab: Alice, Bert, Bob, give, reset, set, take", "[Bob] tab: ");
    }

    @Test
    void commandsThatNeedAPlayerRefuseTheConsole(@TempDir Path world) throws Exception {
        // Eight commands, each refused once.
        List<String> out = run(world, "/ah", "/ah sell 5", "/ah admin tax 5", "/show", "/money", "/redeem 1", "/convert", "/trade");
        assertPrintedTimes(out, "[Server] Only players can use this command.", 8);
    }
}
