/*
 * Prints a money leaderboard for /moneytop and /baltop. showMoneyTop builds one entry per player
 * in AuctionSavedData's known-player map, fetching each balance from MoneyManager, then sorts them
 * richest first and prints up to TOP_AMOUNT ranked lines. When the source is a player who falls
 * outside the printed rows but is in the map, one further line gives that player's own rank and
 * balance.
 */
package com.ralvanex.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.ralvanex.auction.AuctionSavedData;

import dicemc.money.MoneyMod;
import dicemc.money.api.MoneyManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class MoneyTopCommand {

    private static final int TOP_AMOUNT = 10;

    public static void register(final CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("moneytop")
                .executes(context -> showMoneyTop(context.getSource())));

        dispatcher.register(Commands.m_82127_("baltop")
                .executes(context -> showMoneyTop(context.getSource())));
    }

    private static int showMoneyTop(CommandSourceStack source) {
        // Only players recorded in this saved data are ranked, so an account with no
        // getKnownPlayers() entry never appears; the displayed names come from that map.
        AuctionSavedData data = AuctionSavedData.get(source.m_81377_().m_129783_());

        List<MoneyEntry> entries = new ArrayList<>();
        for (Map.Entry<UUID, String> entry : data.getKnownPlayers().entrySet()) {
            UUID playerId = entry.getKey();
            String playerName = entry.getValue();
            double balance = MoneyManager.get().getBalance(MoneyMod.AcctTypes.PLAYER.key, playerId);
            entries.add(new MoneyEntry(playerId, playerName, balance));
        }

        // The reversed comparator gives descending order, so balances 5, 20 and 12 become 20, 12
        // and 5. List.sort is stable, so equal balances keep the map's iteration order relative to
        // each other.
        entries.sort(Comparator.comparingDouble(MoneyEntry::balance).reversed());

        // The empty check follows the sort and returns 0 before any header is sent.
        if (entries.isEmpty()) {
            source.m_288197_(() -> Component.m_237113_("No money leaderboard data found yet.").m_130940_(ChatFormatting.RED), false);
            return 0;
        }

        // shown caps the loop at the list size, so with 4 known players only ranks 1 to 4 are
        // printed, while the header text uses TOP_AMOUNT.
        int shown = Math.min(TOP_AMOUNT, entries.size());
        source.m_288197_(() -> Component.m_237113_("Top " + TOP_AMOUNT + " Richest Players").m_130940_(ChatFormatting.GOLD), false);

        // Try to get the player who ran the command
        UUID viewerUUID = null;
        // If m_81375_ throws, viewerUUID stays null, which turns off both the in-top check and the
        // separate rank lines below.
        try {
            ServerPlayer viewer = source.m_81375_();
            viewerUUID = viewer.m_20148_();
        } catch (Exception ignored) {
            // Command ran from console or command block
        }

        boolean viewerInTop = false;

        for (int i = 0; i < shown; i++) {
            MoneyEntry entry = entries.get(i);
            int rank = i + 1;

            // Check if viewer is in the shown top
            if (viewerUUID != null && entry.id().equals(viewerUUID)) {
                viewerInTop = true;
            }

            // Ranks 1 to 3 get their own colours; every later rank is white.
            ChatFormatting rankColor = switch (rank) {
                case 1 -> ChatFormatting.GOLD;
                case 2 -> ChatFormatting.GRAY;
                case 3 -> ChatFormatting.YELLOW;
                default -> ChatFormatting.WHITE;
            };

            Component line = Component.m_237113_("#" + rank + " ").m_130940_(rankColor)
                    .m_7220_(Component.m_237113_(entry.name()).m_130940_(ChatFormatting.AQUA))
                    .m_7220_(Component.m_237113_(" - $" + formatMoney(entry.balance())).m_130940_(ChatFormatting.GREEN));

            // line is a new local in each iteration, so each supplier captures its own row.
            source.m_288197_(() -> line, false);
        }

        // If viewer is not in the top, show their rank separately
        if (viewerUUID != null && !viewerInTop) {
            // Searches the whole sorted list, not only the shown rows. viewerRank stays -1 when
            // the viewer has no known-player entry, and then nothing more is printed. A viewer at
            // index 14 gets viewerRank 15.
            int viewerRank = -1;

            for (int i = 0; i < entries.size(); i++) {
                if (entries.get(i).id().equals(viewerUUID)) {
                    viewerRank = i + 1;
                    break;
                }
            }

            if (viewerRank != -1) {
                MoneyEntry viewerEntry = entries.get(viewerRank - 1);
                // viewerRank is reassigned in the loop, so it cannot be captured by the lambda
                // below; this effectively final copy can.
                int finalRank = viewerRank;

                source.m_288197_(() -> Component.m_237113_("\u2014 "), false);

                source.m_288197_(() ->
                                Component.m_237113_("You are ranked ").m_130940_(ChatFormatting.GRAY)
                                        .m_7220_(Component.m_237113_("#" + finalRank).m_130940_(ChatFormatting.YELLOW))
                                        .m_7220_(Component.m_237113_(" with ").m_130940_(ChatFormatting.GRAY))
                                        .m_7220_(Component.m_237113_("$" + formatMoney(viewerEntry.balance())).m_130940_(ChatFormatting.GREEN)),
                        false);
            }
        }

        return 1;
    }

    private static String formatMoney(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    /**
     * One leaderboard row, holding the account id, the name from the known-player map and the
     * balance read when the list was built.
     */
    private record MoneyEntry(UUID id, String name, double balance) {}
}
