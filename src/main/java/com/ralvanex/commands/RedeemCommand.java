package com.ralvanex.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.ralvanex.item.ModItems;

import dicemc.money.MoneyMod;
import dicemc.money.api.MoneyManager;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;

/**
 * Command for converting money into Paleo Tokens at $100 per token.
 *
 * Usage:
 *   /redeem <amount>
 *
 * - Deducts ($ 100 × amount) from the player's balance
 * - Gives (amount) Paleo Tokens to the player's inventory
 * - Broadcasts the transaction to the entire server
 *
 * Rules:
 *   - Player must have enough money to cover the cost
 *   - amount must be a positive integer
 */
public class RedeemCommand {

    /** Exchange rate: $ money per 1 Paleo Token. */
    public static final double MONEY_PER_TOKEN = 100.0;

    /**
     * Registers the /redeem command with Brigadier.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // integer(1) guarantees tokenAmount ≥ 1, so the give loop below always runs at least once.
        dispatcher.register(Commands.m_82127_("redeem")
            .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1))
                .executes(ctx -> redeem(
                    ctx.getSource(),
                    IntegerArgumentType.getInteger(ctx, "amount")
                ))
            )
        );
    }

    /**
     * Converts money → Paleo Tokens for the command-executing player.
     *
     * @param source The command source (must be a player).
     * @param tokenAmount Number of Paleo Tokens the player wants to redeem.
     * @return 1 on success, 0 on failure.
     */
    private static int redeem(CommandSourceStack source, int tokenAmount) {
        // Only players can use this command
        ServerPlayer player;
        try {
            // This call throws for a non-player source. The catch reports the error and returns 0
            // before any cost is computed.
            player = source.m_81375_();
        } catch (Exception e) {
            source.m_81352_(Component.m_237113_("Only players can use this command."));
            return 0;
        }

        // The int is widened to double, so large counts cannot overflow int. For example, 5 tokens
        // cost 500.0.
        double totalCost = tokenAmount * MONEY_PER_TOKEN;
        // Use singular or plural form of "token" depending on amount
        String tokenWord = tokenAmount == 1 ? "Paleo Token" : "Paleo Tokens";

        // Check if the player can afford it
        double balance = MoneyManager.get().getBalance(MoneyMod.AcctTypes.PLAYER.key, player.m_20148_());
        // A balance exactly equal to the cost is accepted and leaves 0.
        if (balance < totalCost) {
            player.m_213846_(
                Component.m_237113_("You need $" + formatMoney(totalCost) + " to redeem "
                    + tokenAmount + " " + tokenWord + ". Your balance: $" + formatMoney(balance) + ".")
                    .m_130940_(ChatFormatting.RED));
            playFailSound(player);
            return 0;
        }

        // Deduct money from player's account
        MoneyManager.get().changeBalance(MoneyMod.AcctTypes.PLAYER.key, player.m_20148_(), -totalCost);

        // Give the Paleo Tokens to the player's inventory, a stack at a time
        int stackSize = ModItems.PALEO_TOKEN.get().m_7968_().m_41741_();
        // Money is already deducted at this point. Tokens are handed out one stack at a time, so
        // 130 tokens with a stack size of 64 become 64, 64 and 2.
        for (int left = tokenAmount; left > 0; left -= stackSize) {
            // A fresh stack is built on each pass because the inventory add shrinks the stack it
            // is given.
            ItemStack tokens = new ItemStack(ModItems.PALEO_TOKEN.get(), Math.min(left, stackSize));
            player.m_150109_().m_36054_(tokens);
            // After the add, the stack holds only what did not fit. A non-empty remainder is
            // dropped instead of lost.
            if (!tokens.m_41619_()) {
                // Inventory full — drop what did not fit on the ground
                player.m_36176_(tokens, false);
            }
        }

        // Confirm to the player
        player.m_213846_(
            Component.m_237113_("Successfully redeemed " + tokenAmount + " " + tokenWord
                + " for $" + formatMoney(totalCost) + "!")
                .m_130940_(ChatFormatting.LIGHT_PURPLE));

        // Broadcast to all players on the server
        MinecraftServer server = player.f_8924_;
        // The broadcast is built once and the same component is sent to every player.
        Component broadcast = Component.m_237113_("[Redeem] ")
            .m_130940_(ChatFormatting.GOLD)
            .m_7220_(Component.m_237113_(player.m_7755_().getString()).m_130940_(ChatFormatting.YELLOW))
            .m_7220_(Component.m_237113_(" converted ").m_130940_(ChatFormatting.GRAY))
            .m_7220_(Component.m_237113_("$" + formatMoney(totalCost)).m_130940_(ChatFormatting.GREEN))
            .m_7220_(Component.m_237113_(" into ").m_130940_(ChatFormatting.GRAY))
            .m_7220_(Component.m_237113_(tokenAmount + " " + tokenWord).m_130940_(ChatFormatting.LIGHT_PURPLE))
            .m_7220_(Component.m_237113_("!").m_130940_(ChatFormatting.GRAY));

        // This loop includes the redeeming player, who gets both the private confirmation and the
        // broadcast.
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            p.m_213846_(broadcast);
        }

        // Positive sound for the redeeming player
        player.m_9236_().m_5594_(null, player.m_20183_(),
            SoundEvents.f_12275_, SoundSource.PLAYERS, 0.8f, 1.8f);

        // Notification sound for all other players
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            // Players are compared by UUID to skip the redeemer, who already heard a different
            // sound above.
            if (!p.m_20148_().equals(player.m_20148_())) {
                p.m_9236_().m_5594_(null, p.m_20183_(),
                    SoundEvents.f_11871_, SoundSource.PLAYERS, 0.5f, 1.4f);
            }
        }

        return 1;
    }

    /**
     * Plays a negative/error sound for the player.
     */
    private static void playFailSound(ServerPlayer player) {
        // This is the same failure sound PayCommand uses, played only on the rejection path.
        player.m_9236_().m_5594_(null, player.m_20183_(),
            SoundEvents.f_12507_, SoundSource.PLAYERS, 0.8f, 1.0f);
    }

    private static String formatMoney(double amount) {
        // Locale.US forces a dot decimal separator, with two places and no grouping.
        return String.format(Locale.US, "%.2f", amount);
    }
}
