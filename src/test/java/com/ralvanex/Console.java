/*
 * Helpers that feed scripted lines to an in-process server run and read back its output. run
 * passes the lines as one newline-joined input and collects every printed line in order. The
 * assert helpers match whole lines, and screens turns one player's printed menus back into slot
 * maps. saveListing prepares a world before a run by writing the auction file that the tests
 * expect the server to load.
 */
package com.ralvanex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvanex.auction.AuctionListing;
import com.ralvanex.auction.AuctionSavedData;

import java.io.BufferedReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.Main;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

// Drives the stand-in server's console in-process, as a user does
final class Console {
    /**
     * 86,400,000 ms; tests subtract multiples of it from the current time to age saved listings.
     */
    static final long DAY_MS = 24L * 60 * 60 * 1000;

    private Console() {
    }

    // Runs the lines on a server over the world folder, and returns what it printed
    static List<String> run(Path world, String... lines) throws Exception {
        List<String> out = new ArrayList<>();
        // Each printed line is appended to out through out::add, so the returned list keeps print
        // order.
        Main.run(RalvaNex.class.getName(), new BufferedReader(new StringReader(String.join("\n", lines))), out::add, world.toFile());
        return out;
    }

    static void assertPrinted(List<String> out, String... expected) {
        for (String line : expected) {
            // Matching is by whole line and ignores order. The failure message lists the full
            // output and is built only when the check fails.
            assertTrue(out.contains(line), () -> "missing: " + line + "\nin:\n" + String.join("\n", out));
        }
    }

    static void assertNotPrinted(List<String> out, String... unexpected) {
        for (String line : unexpected) {
            assertFalse(out.contains(line), () -> "unexpected: " + line);
        }
    }

    static void assertPrintedTimes(List<String> out, String line, int times) {
        // Counts exact line matches, so a line printed more or fewer times than expected fails.
        assertEquals(times, out.stream().filter(line::equals).count(), line);
    }

    // Each screen the player printed: slot to "count id name | lore | ...", and -1 to the title
    static List<TreeMap<Integer, String>> screens(List<String> out, String name) {
        List<TreeMap<Integer, String>> screens = new ArrayList<>();
        String prefix = "[" + name + "] ";
        TreeMap<Integer, String> screen = null;
        int slot = -1;
        for (String line : out) {
            // A "screen: " line starts a new map, with the title under key -1; 8 is the length of
            // "screen: ".
            if (line.startsWith(prefix + "screen: ")) {
                screen = new TreeMap<>();
                screens.add(screen);
                screen.put(slot = -1, line.substring(prefix.length() + 8));
            } else if (screen != null && line.startsWith(prefix + "  slot ")) {
                // 7 skips "  slot ", and the split limit of 2 keeps any later ": " inside the item
                // text. For example, "[Bob]   slot 13: 3 minecraft:diamond Diamond" gives 13 and
                // "3 minecraft:diamond Diamond".
                String[] parts = line.substring(prefix.length() + 7).split(": ", 2);
                screen.put(slot = Integer.parseInt(parts[0]), parts[1]);
            } else if (screen != null && line.startsWith(prefix + "      ")) {
                // Six-space lines are lore for the last slot seen, appended as " | " plus the
                // text. Lore that comes before any slot goes onto the title under -1.
                screen.merge(slot, " | " + line.substring(prefix.length() + 6), String::concat);
            } else if (line.startsWith(prefix)) {
                // Any other line from this player ends the screen, so later slot-like lines are
                // not merged into it; other players' lines never reset it.
                screen = null;
            }
        }
        return screens;
    }

    static TreeMap<Integer, String> lastScreen(List<String> out, String name) {
        List<TreeMap<Integer, String>> screens = screens(out, name);
        // Throws when the player printed no screen.
        return screens.get(screens.size() - 1);
    }

    static UUID offlineId(String name) {
        // Uses the same name-based UUID form as offline-mode player ids, so the tests expect a
        // player joining under that name to be taken as the seller.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    // Saves a world whose auction house holds a listing of two diamonds by the seller, made at that time
    static void saveListing(Path world, String seller, long createdTime) throws Exception {
        AuctionSavedData data = new AuctionSavedData();
        // The listing takes its ID from getNextAuctionId and has a price of 30.
        data.addListing(new AuctionListing(data.getNextAuctionId(), offlineId(seller), seller,
                new ItemStack(Items.f_42415_, 2), 30, createdTime));
        CompoundTag root = new CompoundTag();
        // The data is wrapped under a "data" key and written compressed to
        // data/ralvanex_auctions.dat, replacing any earlier file there.
        root.m_128365_("data", data.m_7176_(new CompoundTag()));
        Files.createDirectories(world.resolve("data"));
        NbtIo.writeCompressed(root, world.resolve("data/ralvanex_auctions.dat").toFile());
    }
}
