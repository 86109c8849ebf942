/*
 * Runs trade sessions through Console: choosing a partner from a list of player heads, answering a
 * request, offering items and money, confirming on both sides, and cancelling. Clicks at 81 and
 * above reach the player's own inventory below the 54-slot trade menu, where inventory slot 0,
 * holding the given item, is menu slot 81.
 */
package com.ralvanex;

import static com.ralvanex.Console.assertPrinted;
import static com.ralvanex.Console.assertPrintedTimes;
import static com.ralvanex.Console.lastScreen;
import static com.ralvanex.Console.run;
import static com.ralvanex.Console.screens;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TradeTest {

    @Test
    void playerListSendsARequestWhenAHeadIsClicked(@TempDir Path world) throws Exception {
        // The first /trade, with Alice alone, shows the barrier. After Carol and Bob join, the
        // heads come in name order, Bob before Carol, even though Carol joined first.
        List<String> out = run(world, "join Alice", "Alice /trade", "Alice screen", "join Carol", "join Bob",
                "Alice /trade", "Alice screen", "Alice click 0", "Bob screen");
        List<TreeMap<Integer, String>> screens = screens(out, "Alice");
        assertEquals("Trade — Select a Player", screens.get(0).get(-1));
        assertTrue(screens.get(0).get(22).startsWith("1 minecraft:barrier No other players online"));
        assertTrue(screens.get(1).get(0).startsWith("1 minecraft:player_head Bob | Click to send a trade request"));
        assertTrue(screens.get(1).get(1).startsWith("1 minecraft:player_head Carol"));
        assertTrue(screens.get(1).get(49).startsWith("1 minecraft:paper Page 1 / 1 | Online players: 2"));
        // Clicking a head sends the request and opens a request screen for the target.
        assertPrinted(out, "[Alice] Trade request sent to Bob.", "[Bob] Alice wants to trade with you.");
        assertEquals("Trade Request", lastScreen(out, "Bob").get(-1));
    }

    @Test
    void requestScreenAcceptsOrRefuses(@TempDir Path world) throws Exception {
        // Bob refuses once with slot 15 and once by closing the screen, and Alice is told "denied"
        // both times. Slot 11 accepts and opens the trade screen for both players.
        List<String> out = run(world, "join Alice", "join Bob", "Alice /trade Bob", "Bob screen", "Bob click 15",
                "Alice /trade Bob", "Bob close", "Alice /trade Bob", "Bob click 11", "Alice screen", "Bob screen");
        assertTrue(screens(out, "Bob").get(0).get(13).startsWith("1 minecraft:paper Trade Request | Alice wants to trade with you."));
        assertPrintedTimes(out, "[Alice] Bob denied your trade request.", 2);
        assertPrinted(out, "[Alice] Bob accepted your trade request.", "[Bob] Trade request accepted.");
        assertEquals("Trade with Bob", lastScreen(out, "Alice").get(-1));
        assertEquals("Trade with Alice", lastScreen(out, "Bob").get(-1));
    }

    @Test
    void bothConfirmAndEverythingChangesHands(@TempDir Path world) throws Exception {
        // Alice puts her 5 diamonds in slot 0 and offers $100.00 through slot 51. Bob puts his 7
        // emeralds in slot 2 and offers money through slot 52, capped at his $50.00.
        List<String> out = run(world, "join Alice", "join Bob", "/money give Alice 1000", "/money give Bob 50",
                "give Alice minecraft:diamond 5", "give Bob minecraft:emerald 7", "Alice /trade Bob", "Bob click 11",
                "Alice click 81", "Alice click 0", "Alice click 51", "Bob click 81", "Bob click 2", "Bob click 52",
                "Alice click 49", "Bob screen", "Bob click 49", "Alice inv", "Bob inv", "Alice /bal", "Bob /bal");
        TreeMap<Integer, String> bob = lastScreen(out, "Bob");
        // Bob's view mirrors the trade: his offer sits in slot 2 and Alice's diamonds in slot 6.
        assertTrue(bob.get(2).startsWith("7 minecraft:emerald Emerald") && bob.get(6).startsWith("5 minecraft:diamond Diamond"));
        // Bob's offer is capped at his balance
        assertTrue(bob.get(45).startsWith("1 minecraft:sunflower Your Money Offer: $50.00"));
        assertTrue(bob.get(53).startsWith("1 minecraft:sunflower Alice's Money Offer: $100.00"));
        assertTrue(bob.get(49).startsWith("1 minecraft:green_wool Confirm Trade"));
        // Alice confirmed first; the trade completes after Bob's confirm and is reported to her
        // once.
        assertPrintedTimes(out, "[Alice] Trade completed successfully.", 1);
        // Alice ends with 1000 - 100 + 50 = $950.00 and Bob with 50 - 50 + 100 = $100.00.
        assertPrinted(out, "[Bob] Trade completed successfully.", "[Alice]   slot 0: 7 minecraft:emerald Emerald",
                "[Bob]   slot 0: 5 minecraft:diamond Diamond", "[Alice] Your balance: $950.00", "[Bob] Your balance: $100.00");
    }

    @Test
    void cancellingOrClosingGivesTheItemsBack(@TempDir Path world) throws Exception {
        // The first trade is cancelled with slot 22 and the second by Alice closing her screen. In
        // each case both sides get the cancel message and the offered items back.
        List<String> out = run(world, "join Alice", "join Bob", "give Alice minecraft:diamond 5", "give Bob minecraft:emerald 7",
                "Alice /trade Bob", "Bob click 11", "Alice click 81", "Alice click 0", "Alice click 22", "Alice inv",
                "Alice /trade Bob", "Bob click 11", "Bob click 81", "Bob click 0", "Bob click 82", "Alice close", "Bob inv", "Bob screen");
        assertPrintedTimes(out, "[Alice] Trade cancelled.", 2);
        assertPrintedTimes(out, "[Bob] Trade cancelled.", 2);
        // Alice closing her screen also leaves Bob with no menu open.
        assertPrinted(out, "[Alice]   slot 0: 5 minecraft:diamond Diamond", "[Bob]   slot 0: 7 minecraft:emerald Emerald",
                "[Bob] no menu is open");
    }

    @Test
    void doubleClickGathersNoDisplayedOffers(@TempDir Path world) throws Exception {
        // Both players offer diamonds, then Alice gets 2 more in hand and double-clicks them. Only
        // those 2 reach the cursor; the 5 and 4 in the offer slots are not gathered.
        List<String> out = run(world, "join Alice", "join Bob", "give Alice minecraft:diamond 5", "give Bob minecraft:diamond 4",
                "Alice /trade Bob", "Bob click 11", "Alice click 81", "Alice click 0", "Bob click 81", "Bob click 0",
                "give Alice minecraft:diamond 2", "Alice doubleclick 81", "Alice inv");
        assertPrinted(out, "[Alice]   cursor: 2 minecraft:diamond Diamond");
    }

    @Test
    void tradeRulesOneselfAndAlreadyTrading(@TempDir Path world) throws Exception {
        List<String> out = run(world, "join Alice", "join Bob", "join Carol", "Alice /trade Alice", "Alice /trade Nobody",
                "Alice /trade Bob", "Bob click 11", "Carol /trade Alice", "Alice /trade Carol", "/trade Bob");
        assertPrinted(out, "[Alice] You cannot trade with yourself.", "[Alice] Could not find player: Nobody",
                "[Carol] One of you is already in a trade.", "[Alice] One of you is already in a trade.",
                "[Server] Only players can use this command.");
        assertFalse(out.contains("[Carol] Alice wants to trade with you."));
    }
}
