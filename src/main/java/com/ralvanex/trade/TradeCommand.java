/*
 * Registers a trade command whose bare form opens a player-selection menu, and whose one-word
 * argument is looked up as a player name and passed with the sender to TradeManager.sendRequest.
 * Each handler first resolves the command source with m_81375_. If that throws, the handler
 * replies with an error and returns 0. Otherwise it returns 1 once the work has been handed on.
 * Name suggestions come from the player list reached through the source, with the caller's own
 * entry removed by comparing m_20148_ values.
 */
package com.ralvanex.trade;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.SimpleMenuProvider;

public class TradeCommand {

    // Registers /trade and /trade <player>
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.m_82127_("trade")
                        // /trade by itself opens the player list GUI
                        .executes(context -> openPlayerList(context.getSource()))
                        // /trade <player> sends a trade request
                        .then(
                                Commands.m_82129_("player", StringArgumentType.word())
                                        .suggests((context, builder) -> {
                                            // self stays null when the source cannot be resolved,
                                            // and the filter below then lets every listed name
                                            // through.
                                            ServerPlayer self = null;

                                            try {
                                                self = context.getSource().m_81375_();
                                            } catch (Exception ignored) {
                                            }

                                            // The lambda passed to filter can only capture an
                                            // effectively final variable, so the possibly
                                            // reassigned self is copied here first.
                                            ServerPlayer finalSelf = self;

                                            // Each listed player's display string is offered as a
                                            // suggestion unless its m_20148_ equals the caller's,
                                            // so players are not offered their own name.
                                            return SharedSuggestionProvider.m_82970_(
                                                    context.getSource()
                                                            .m_81377_()
                                                            .m_6846_()
                                                            .m_11314_()
                                                            .stream()
                                                            .filter(player -> finalSelf == null || !player.m_20148_().equals(finalSelf.m_20148_()))
                                                            .map(player -> player.m_7755_().getString())
                                                            .toList(),
                                                    builder
                                            );
                                        })
                                        .executes(context -> sendTradeRequest(
                                                context.getSource(),
                                                StringArgumentType.getString(context, "player")
                                        ))
                        )
        );
    }

    // Opens the player selection GUI
    private static int openPlayerList(CommandSourceStack source) {
        // Declared outside the try so the resolved player stays usable after the catch returns.
        ServerPlayer player;

        try {
            player = source.m_81375_();
        } catch (Exception e) {
            // Any exception from resolving the source is taken to mean the caller is not a player;
            // nothing is opened and 0 is returned.
            source.m_81352_(Component.m_237113_("Only players can use this command."));
            return 0;
        }

        // Menu sound
        player.m_9236_().m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_12490_.get(),
                SoundSource.PLAYERS,
                0.8F,
                1.2F
        );

        // Opens the player list GUI
        player.m_5893_(new SimpleMenuProvider(
                (containerId, playerInventory, menuPlayer) ->
                        new TradePlayerListMenu(containerId, playerInventory, player),
                Component.m_237113_("Trade — Select a Player")
        ));

        // A result of 1 only means the menu was requested; nothing about trading has happened yet.
        return 1;
    }

    // Sends a trade request to one player
    private static int sendTradeRequest(CommandSourceStack source, String targetName) {
        ServerPlayer sender;

        // Resolution mirrors openPlayerList, so non-player sources get the same message and a
        // result of 0.
        try {
            sender = source.m_81375_();
        } catch (Exception e) {
            source.m_81352_(Component.m_237113_("Only players can use this command."));
            return 0;
        }

        // The lookup uses the raw word argument; a null result means no player matched that name.
        ServerPlayer target = sender.f_8924_
                .m_6846_()
                .m_11255_(targetName);

        // An unknown name ends the command here with a red message and 0, before TradeManager is
        // involved.
        if (target == null) {
            sender.m_213846_(
                    Component.m_237113_("Could not find player: " + targetName)
                            .m_130940_(ChatFormatting.RED)
            );
            return 0;
        }

        // Self-trade and busy checks live in sendRequest, so the command still returns 1 when the
        // request is refused there.
        TradeManager.sendRequest(sender, target);
        return 1;
    }
}
