/*
 * Turns the stack returned by player.m_21205_() into money on the MoneyManager player account
 * through an argument-free /convert command. convert requires a player source and a non-empty
 * stack of the PALEO_TOKEN item. It then clears the inventory slot at index f_35977_ and credits
 * the stack count times RedeemCommand.MONEY_PER_TOKEN. Failures message the player and return 0,
 * and a failed item check also plays the fail sound.
 */
package com.ralvanex.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.ralvanex.item.ModItems;

import dicemc.money.MoneyMod;
import dicemc.money.api.MoneyManager;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;

public class ConvertCommand {

    public static void register(final CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.m_82127_("convert")
                        .executes(context -> convert(context.getSource()))
        );
    }

    private static int convert(CommandSourceStack source) {
        ServerPlayer player;
        try {
            player = source.m_81375_();
        } catch (Exception e) {
            source.m_81352_(Component.m_237113_("Only players can use this command."));
            return 0;
        }

        ItemStack heldItem = player.m_21205_();
        // The empty check comes first, so an empty stack is rejected without comparing its item;
        // any other item gets the same red message and fail sound.
        if (heldItem.m_41619_() || heldItem.m_41720_() != ModItems.PALEO_TOKEN.get()) {
            player.m_213846_(Component.m_237113_("You must be holding Paleo Tokens to convert them.").m_130940_(ChatFormatting.RED));
            playFailSound(player);
            return 0;
        }

        int tokenCount = heldItem.m_41613_();
        // The rate is shared from RedeemCommand, and the whole stack converts at once, so 16
        // tokens credit 16 × MONEY_PER_TOKEN, with the int count widened to double.
        double totalValue = tokenCount * RedeemCommand.MONEY_PER_TOKEN;

        // The slot is cleared before the balance is credited. The slot at index f_35977_ must hold
        // the same stack as heldItem for the removed tokens to match tokenCount.
        player.m_150109_().m_6836_(player.m_150109_().f_35977_, ItemStack.f_41583_);
        MoneyManager.get().changeBalance(MoneyMod.AcctTypes.PLAYER.key, player.m_20148_(), totalValue);

        // The singular label is used only when tokenCount is exactly 1.
        String token = tokenCount == 1 ? "Paleo Token" : "Paleo Tokens";

        player.m_213846_(
                Component.m_237113_("Converted ").m_130940_(ChatFormatting.GRAY)
                        .m_7220_(Component.m_237113_(tokenCount + " " + token)
                                .m_130940_(ChatFormatting.LIGHT_PURPLE))
                        .m_7220_(Component.m_237113_(" into ").m_130940_(ChatFormatting.GRAY))
                        .m_7220_(Component.m_237113_("$" + formatMoney(totalValue)).m_130940_(ChatFormatting.GREEN))
                        .m_7220_(Component.m_237113_("!").m_130940_(ChatFormatting.GRAY))
        );
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11871_, SoundSource.PLAYERS, 0.8F, 1.2F);
        return 1;
    }

    private static void playFailSound(ServerPlayer player) {
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12507_, SoundSource.PLAYERS, 0.8F, 1.0F);
    }

    private static String formatMoney(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }
}
