package com.ralvanex.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import dicemc.money.MoneyMod;
import dicemc.money.api.MoneyManager;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * Command for transferring money between players.
 *
 * Usage:
 *   /pay <player> <amount>
 *
 * Rules:
 *   - Sender must be a player
 *   - Transaction is rejected if sender has insufficient balance
 *   - Receiver is found by name — must be online
 */
public class PayCommand {

    /**
     * Registers the /pay command with Brigadier.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The "amount" argument has a floor of 0.01, so zero and negative amounts are rejected
        // before pay() runs. "player" is a single word, so names with spaces cannot be typed.
        dispatcher.register(Commands.m_82127_("pay")
            .then(Commands.m_82129_("player", StringArgumentType.word())
                .suggests((ctx, builder) -> {
                    // Suggest online player names as tab-completion options
                    var players = ctx.getSource().m_81377_().m_6846_()
                        .m_11314_().stream()
                        .map(p -> p.m_7755_().getString())
                        .toList();
                    // Suggestions are only a hint. pay() resolves the name again and handles a
                    // player who is no longer online.
                    return SharedSuggestionProvider.m_82970_(players, builder);
                })
                .then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg(0.01))
                    .executes(ctx -> pay(
                        ctx.getSource(),
                        StringArgumentType.getString(ctx, "player"),
                        DoubleArgumentType.getDouble(ctx, "amount")
                    ))
                )
            )
        );
    }

    /**
     * Transfers money from the sender to the named target player.
     *
     * @param source The command source (must be a player).
     * @param targetName The username of the recipient.
     * @param amount The amount to transfer (must be positive, > 0).
     * @return 1 on success, 0 on failure.
     */
    private static int pay(CommandSourceStack source, String targetName, double amount) {
        // Only players can use this command (not console)
        ServerPlayer sender;
        // This call throws when the source is not a player. The catch turns that into an error
        // reply and a return of 0, so nothing is charged.
        try {
            sender = source.m_81375_();
        } catch (Exception e) {
            source.m_81352_(Component.m_237113_("Only players can use this command."));
            return 0;
        }

        // Find the target player by name (must be online)
        ServerPlayer receiver = sender.f_8924_.m_6846_().m_11255_(targetName);
        // Null means no online player has this name. The method returns before any balance is read
        // or changed.
        if (receiver == null) {
            sender.m_213846_(
                Component.m_237113_("Player not found: " + targetName).m_130940_(ChatFormatting.RED));
            playFailSound(sender);
            return 0;
        }

        // Prevent paying yourself
        if (receiver.m_20148_().equals(sender.m_20148_())) {
            sender.m_213846_(
                Component.m_237113_("You cannot pay yourself.").m_130940_(ChatFormatting.RED));
            playFailSound(sender);
            return 0;
        }

        // Check sender balance
        double senderBalance = MoneyManager.get().getBalance(
            MoneyMod.AcctTypes.PLAYER.key, sender.m_20148_());

        // A balance equal to the amount is allowed, so it may drop to exactly 0. For example, a
        // balance of 10.00 paying 10.00 passes.
        if (senderBalance < amount) {
            sender.m_213846_(
                Component.m_237113_("You do not have enough money. Balance: $" + formatMoney(senderBalance))
                    .m_130940_(ChatFormatting.RED));
            playFailSound(sender);
            return 0;
        }

        // Perform the transfer: deduct from sender, credit to receiver
        MoneyManager.get().changeBalance(MoneyMod.AcctTypes.PLAYER.key, sender.m_20148_(), -amount);
        // The credit uses the same amount as the debit above, so the total across both accounts is
        // unchanged.
        MoneyManager.get().changeBalance(MoneyMod.AcctTypes.PLAYER.key, receiver.m_20148_(), amount);

        // Notify both players
        sender.m_213846_(
            Component.m_237113_("Paid $" + formatMoney(amount) + " to " + receiver.m_7755_().getString() + ".")
                .m_130940_(ChatFormatting.GREEN));

        // The receiver is told only after both balance changes have been applied.
        receiver.m_213846_(
            Component.m_237113_(sender.m_7755_().getString() + " paid you $" + formatMoney(amount) + ".")
                .m_130940_(ChatFormatting.GREEN));

        // Positive sound for the sender
        sender.m_9236_().m_5594_(null, sender.m_20183_(),
            SoundEvents.f_11871_, SoundSource.PLAYERS, 0.8f, 1.2f);

        // Notification sound for the receiver
        receiver.m_9236_().m_5594_(null, receiver.m_20183_(),
            SoundEvents.f_12275_, SoundSource.PLAYERS, 0.5f, 2.0f);

        // This is the only path that returns 1, and it runs after both accounts are updated.
        return 1;
    }

    /**
     * Plays a negative/error sound for the player.
     */
    private static void playFailSound(ServerPlayer player) {
        // This sound plays at the player's own position, and only on the rejection paths.
        player.m_9236_().m_5594_(null, player.m_20183_(),
            SoundEvents.f_12507_, SoundSource.PLAYERS, 0.8f, 1.0f);
    }

    private static String formatMoney(double amount) {
        // Locale.US keeps the decimal separator a dot on every server locale. There is no
        // grouping, so 1234.5 formats as "1234.50".
        return String.format(Locale.US, "%.2f", amount);
    }
}
