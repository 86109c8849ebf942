/*
 * Runs money sessions through Console and checks the printed lines for balances, operator money
 * commands, /pay, the richest-players list, and turning money into Paleo Tokens and back. Every
 * checked amount prints with a dollar sign and two decimals. Commands that need a player print a
 * refusal when the console sends them.
 */
package com.ralvanex;

import static com.ralvanex.Console.assertNotPrinted;
import static com.ralvanex.Console.assertPrinted;
import static com.ralvanex.Console.assertPrintedTimes;
import static com.ralvanex.Console.run;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MoneyTest {

    @Test
    void balanceCommandsAndTheOperatorsMoneyCommands(@TempDir Path world) throws Exception {
        // Bob's $100 goes to $70, then taking $500 takes only the $70 left, then set and reset
        // give $42.50 and $0. Bob is not an operator, so looking up Alice's balance and giving
        // money are both unknown to him.
        List<String> out = run(world, "join Alice", "join Bob", "op Alice",
                "Alice /money give Bob 100", "Bob /money", "Bob /balance", "Alice /money Bob",
                "Alice /money take Bob 30", "Alice /money take Bob 500", "Bob /bal",
                "Alice /money set Bob 42.5", "Bob /bal", "Alice /money reset Bob", "Alice /money Bob",
                "Alice /money give Nobody 5", "Bob /money Alice", "Bob /money give Bob 5", "/bal");
        assertPrinted(out, "[Alice] Gave $100.00 to Bob. New balance: $100.00",
                "[Bob] An admin gave you $100.00. Balance: $100.00", "[Bob] Your balance: $100.00",
                "[Alice] Bob's balance: $100.00",
                "[Alice] Took $30.00 from Bob. New balance: $70.00",
                // Taking more than the balance is clamped at zero
                "[Alice] Took all of Bob's balance ($70.00). They had less than $500.00.",
                "[Bob] An admin removed $70.00 from your balance. Balance: $0.00", "[Bob] Your balance: $0.00",
                "[Alice] Set Bob's balance to $42.50.", "[Bob] Your balance: $42.50",
                "[Alice] Reset Bob's balance to $0.00.", "[Alice] Bob's balance: $0.00",
                "[Alice] Player not found: Nobody",
                "[Bob] Unknown or incomplete command", "[Server] Only players can use this command.");
        // Makes sure Bob's refused lookup printed no balance.
        assertNotPrinted(out, "[Bob] Alice's balance: $0.00");
    }

    @Test
    void payMovesMoneyToAnotherOnlinePlayer(@TempDir Path world) throws Exception {
        // Alice's $50 pays $30 and leaves $20, so the second $30 is refused. A payment of -5 fails
        // argument parsing before any other check.
        List<String> out = run(world, "join Alice", "join Bob", "/money give Alice 50",
                "Alice /pay Bob 30", "Alice /pay Bob 30", "Alice /pay Alice 5", "Alice /pay Nobody 5", "Alice /pay Bob -5",
                "/pay Bob 5", "Alice /bal", "Bob /bal");
        assertPrinted(out, "[Alice] Paid $30.00 to Bob.", "[Bob] Alice paid you $30.00.",
                "[Alice] You do not have enough money. Balance: $20.00", "[Alice] You cannot pay yourself.",
                "[Alice] Player not found: Nobody", "[Alice] Double must not be less than 0.01, found -5.0",
                "[Server] Only players can use this command.", "[Alice] Your balance: $20.00", "[Bob] Your balance: $30.00");
    }

    @Test
    void moneyTopRanksTheTenRichestAndTheViewerBelowThem(@TempDir Path world) throws Exception {
        List<String> lines = new ArrayList<>(List.of("join Viewer"));
        // P1 to P11 get $10 to $110. The top ten therefore run from P11 down to P2, P1 is
        // eleventh, and Viewer with $0.00 is twelfth.
        for (int i = 1; i <= 11; i++) {
            lines.addAll(List.of("join P" + i, "/money give P" + i + " " + i * 10));
        }
        lines.addAll(List.of("Viewer /moneytop", "P11 /baltop"));
        List<String> out = run(world, lines.toArray(String[]::new));
        assertPrinted(out, "[Viewer] Top 10 Richest Players", "[Viewer] #1 P11 - $110.00", "[Viewer] #10 P2 - $20.00",
                "[Viewer] You are ranked #12 with $0.00", "[P11] #1 P11 - $110.00");
        // A player inside the top ten gets no separate rank line, and /baltop gives the same list
        // as /moneytop.
        assertNotPrinted(out, "[Viewer] #11 P1 - $10.00", "[P11] You are ranked #1 with $110.00");
    }

    @Test
    void redeemBuysPaleoTokensAtOneHundredDollarsEach(@TempDir Path world) throws Exception {
        // Three tokens cost 3 x $100, taking $350 to $50, which is short of the next $100.
        List<String> out = run(world, "join Alice", "join Bob", "/money give Alice 350",
                "Alice /redeem 3", "Alice /redeem 1", "Alice /redeem 0", "Alice inv", "Alice /bal");
        assertPrinted(out, "[Alice] Successfully redeemed 3 Paleo Tokens for $300.00!",
                "[Bob] [Redeem] Alice converted $300.00 into 3 Paleo Tokens!",
                "[Alice] You need $100.00 to redeem 1 Paleo Token. Your balance: $50.00.",
                "[Alice] Integer must not be less than 1, found 0",
                "[Alice]   slot 0: 3 ralvanex:paleo_token Paleo Token", "[Alice] Your balance: $50.00");
    }

    @Test
    void redeemGivesWholeStacksAndDropsWhatDoesNotFit(@TempDir Path world) throws Exception {
        // 2240 paper is 35 full stacks of 64, which leaves only slot 35 of the 36 inventory slots
        // free. Of the 100 tokens, 64 go there and the other 36 drop.
        List<String> out = run(world, "join Alice", "/money give Alice 10000", "give Alice minecraft:paper 2240",
                "Alice /redeem 100", "Alice inv");
        assertPrinted(out, "[Alice]   slot 35: 64 ralvanex:paleo_token Paleo Token",
                "[Alice]   on the ground: 36 ralvanex:paleo_token Paleo Token");
    }

    @Test
    void convertTurnsHeldPaleoTokensBackIntoMoney(@TempDir Path world) throws Exception {
        // Convert needs tokens in hand: the first call has an empty hand and the last holds a
        // diamond, so it fails twice. Four tokens at $100 each give $400.
        List<String> out = run(world, "join Alice", "Alice /convert", "give Alice ralvanex:paleo_token 4", "Alice /convert",
                "give Alice minecraft:diamond 1", "Alice /convert", "Alice /bal", "Alice inv");
        // The tokens were used up, so the later diamond sits in slot 0.
        assertPrinted(out, "[Alice] Converted 4 Paleo Tokens into $400.00!", "[Alice] Your balance: $400.00",
                "[Alice]   slot 0: 1 minecraft:diamond Diamond");
        assertPrintedTimes(out, "[Alice] You must be holding Paleo Tokens to convert them.", 2);
    }
}
