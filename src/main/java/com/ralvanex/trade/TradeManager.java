/*
 * Runs a two-player trade from request to settlement using three static maps keyed by player UUID:
 * pending requests from target to requester, active sessions from each trader to one shared
 * TradeSession, and open trade menus. sendRequest stores a request and opens a request menu for
 * the target. acceptRequest or denyRequest consumes it, and acceptance creates a session and opens
 * a TradeMenu for each side. tryCompleteTrade, once both sides have confirmed, checks balances,
 * moves money and swaps staged items, while cancelTrade hands staged items back. Both end paths
 * call removeSession to clear the session and menu entries for the two players.
 */
package com.ralvanex.trade;

import dicemc.money.MoneyMod;
import dicemc.money.api.MoneyManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.item.ItemStack;

public class TradeManager {

    /**
     * Keyed by the target, so a second request to the same target replaces the first requester;
     * each player holds at most one pending request at a time.
     */
    private static final Map<UUID, UUID> pendingRequests = new HashMap<>();
    /**
     * The same TradeSession is stored under both traders' UUIDs, so a lookup from either side
     * finds it and isInTrade works for both.
     */
    private static final Map<UUID, TradeSession> activeSessions = new HashMap<>();
    /**
     * Filled by registerMenu and read by refreshSession; entries are dropped through
     * unregisterMenu or removeSession.
     */
    private static final Map<UUID, TradeMenu> activeMenus = new HashMap<>();

    /**
     * Only static members are used, so instances are never needed.
     */
    private TradeManager() {
    }

    // Sends, accepts, denies, and tracks trade requests
    public static void sendRequest(ServerPlayer sender, ServerPlayer target) {
        // Compares UUIDs rather than names or references to reject a request to oneself.
        if (sender.m_20148_().equals(target.m_20148_())) {
            sender.m_213846_(
                    Component.m_237113_("You cannot trade with yourself.")
                            .m_130940_(ChatFormatting.RED)
            );
            playFailSound(sender);
            return;
        }

        // Only active sessions count as busy; a player with a pending request can still send or
        // receive another.
        if (isInTrade(sender) || isInTrade(target)) {
            sender.m_213846_(
                    Component.m_237113_("One of you is already in a trade.")
                            .m_130940_(ChatFormatting.RED)
            );
            playFailSound(sender);
            return;
        }

        // put overwrites any earlier request held by this target.
        pendingRequests.put(target.m_20148_(), sender.m_20148_());

        sender.m_213846_(
                Component.m_237113_("Trade request sent to " + target.m_7755_().getString() + ".")
                        .m_130940_(ChatFormatting.GREEN)
        );

        target.m_213846_(
                Component.m_237113_(sender.m_7755_().getString() + " wants to trade with you.")
                        .m_130940_(ChatFormatting.YELLOW)
        );

        playSuccessSound(sender);
        playSuccessSound(target);

        // The request menu is given the requester's UUID and name, so it can work out who asked
        // without reading pendingRequests.
        target.m_5893_(new SimpleMenuProvider(
                (containerId, playerInventory, player) ->
                        new TradeRequestMenu(
                                containerId,
                                playerInventory,
                                target,
                                sender.m_20148_(),
                                sender.m_7755_().getString()
                        ),
                Component.m_237113_("Trade Request")
        ));
    }

    public static boolean hasRequest(ServerPlayer target) {
        return pendingRequests.containsKey(target.m_20148_());
    }

    /**
     * Returns null when the target has no pending request.
     */
    public static UUID getRequesterId(ServerPlayer target) {
        return pendingRequests.get(target.m_20148_());
    }

    public static void denyRequest(ServerPlayer target) {
        // The request is removed before anything else, so a repeated deny or accept finds nothing
        // and takes the error branch.
        UUID requesterId = pendingRequests.remove(target.m_20148_());

        if (requesterId == null) {
            target.m_213846_(
                    Component.m_237113_("You do not have a pending trade request.")
                            .m_130940_(ChatFormatting.RED)
            );
            playFailSound(target);
            return;
        }

        // The requester may have no entry in the player list any more; in that case only the
        // target is told of the denial.
        ServerPlayer requester = target.f_8924_
                .m_6846_()
                .m_11259_(requesterId);

        target.m_213846_(
                Component.m_237113_("Trade request denied.")
                        .m_130940_(ChatFormatting.RED)
        );

        if (requester != null) {
            requester.m_213846_(
                    Component.m_237113_(target.m_7755_().getString() + " denied your trade request.")
                            .m_130940_(ChatFormatting.RED)
            );
            playFailSound(requester);
        }

        playFailSound(target);
        target.m_6915_();
    }

    public static void acceptRequest(ServerPlayer target) {
        // Removing the request up front means a failed acceptance also discards it, and the
        // requester must send a new one.
        UUID requesterId = pendingRequests.remove(target.m_20148_());

        if (requesterId == null) {
            target.m_213846_(
                    Component.m_237113_("You do not have a pending trade request.")
                            .m_130940_(ChatFormatting.RED)
            );
            playFailSound(target);
            target.m_6915_();
            return;
        }

        ServerPlayer requester = target.f_8924_
                .m_6846_()
                .m_11259_(requesterId);

        // A requester who no longer resolves means no session can be built, so the target is told
        // and the request is simply dropped.
        if (requester == null) {
            target.m_213846_(
                    Component.m_237113_("The player who requested the trade is no longer online.")
                            .m_130940_(ChatFormatting.RED)
            );
            playFailSound(target);
            target.m_6915_();
            return;
        }

        // Checked again because either player may have entered another session after this request
        // was sent.
        if (isInTrade(requester) || isInTrade(target)) {
            target.m_213846_(
                    Component.m_237113_("One of you is already in a trade.")
                            .m_130940_(ChatFormatting.RED)
            );
            playFailSound(target);
            target.m_6915_();
            return;
        }

        TradeSession session = new TradeSession(requester, target);

        // Registering both keys before the menus open means isInTrade is already true for both
        // players when their TradeMenus are built.
        activeSessions.put(requester.m_20148_(), session);
        activeSessions.put(target.m_20148_(), session);

        requester.m_213846_(
                Component.m_237113_(target.m_7755_().getString() + " accepted your trade request.")
                        .m_130940_(ChatFormatting.GREEN)
        );

        target.m_213846_(
                Component.m_237113_("Trade request accepted.")
                        .m_130940_(ChatFormatting.GREEN)
        );

        playSuccessSound(requester);
        playSuccessSound(target);

        openTradeMenus(session, requester, target);
    }

    // Trade session and GUI management
    public static boolean isInTrade(ServerPlayer player) {
        return activeSessions.containsKey(player.m_20148_());
    }

    public static TradeSession getSession(ServerPlayer player) {
        return activeSessions.get(player.m_20148_());
    }

    public static void registerMenu(ServerPlayer player, TradeMenu menu) {
        activeMenus.put(player.m_20148_(), menu);
    }

    /**
     * Removes the entry only when the stored menu is this exact instance, so an older menu
     * unregistering after a newer one was registered leaves the newer entry in place.
     */
    public static void unregisterMenu(ServerPlayer player, TradeMenu menu) {
        TradeMenu currentMenu = activeMenus.get(player.m_20148_());

        if (currentMenu == menu) {
            activeMenus.remove(player.m_20148_());
        }
    }

    // Refreshes both traders' open menus
    public static void refreshSession(TradeSession session) {
        // A side with no registered menu is skipped, so a refresh never fails because one trader
        // has no menu open.
        TradeMenu playerOneMenu = activeMenus.get(session.getPlayerOneId());
        TradeMenu playerTwoMenu = activeMenus.get(session.getPlayerTwoId());

        if (playerOneMenu != null) {
            playerOneMenu.refreshMenu();
        }

        if (playerTwoMenu != null) {
            playerTwoMenu.refreshMenu();
        }
    }

    // Opens trade GUIs for both traders
    public static void openTradeMenus(TradeSession session, ServerPlayer playerOne, ServerPlayer playerTwo) {
        // Both TradeMenus share the same session object but each gets its own player; the title
        // names the other trader.
        playerOne.m_5893_(new SimpleMenuProvider(
                (containerId, playerInventory, player) ->
                        new TradeMenu(containerId, playerInventory, playerOne, session),
                Component.m_237113_("Trade with " + playerTwo.m_7755_().getString())
        ));

        playerTwo.m_5893_(new SimpleMenuProvider(
                (containerId, playerInventory, player) ->
                        new TradeMenu(containerId, playerInventory, playerTwo, session),
                Component.m_237113_("Trade with " + playerOne.m_7755_().getString())
        ));
    }

    // Cancels an active trade and returns staged items
    public static void cancelTrade(ServerPlayer player, boolean notifyOther) {
        // The isFinished guard stops a second call for the same session from returning the staged
        // items twice.
        TradeSession session = activeSessions.get(player.m_20148_());

        if (session == null || session.isFinished()) {
            return;
        }

        // The session is marked before items move, so any later cancel or complete call for it
        // returns early at the guard.
        session.markCancelled();

        // A trader missing from the player list resolves to null; returnItems skips a null player.
        ServerPlayer playerOne = player.f_8924_.m_6846_().m_11259_(session.getPlayerOneId());
        ServerPlayer playerTwo = player.f_8924_.m_6846_().m_11259_(session.getPlayerTwoId());

        returnItems(playerOne, session.getPlayerOneItems());
        returnItems(playerTwo, session.getPlayerTwoItems());

        // Entries are cleared before the players are messaged, so isInTrade is already false for
        // both when they see "Trade cancelled."
        removeSession(session);

        if (playerOne != null) {
            playerOne.m_213846_(
                    Component.m_237113_("Trade cancelled.")
                            .m_130940_(ChatFormatting.RED)
            );
            playFailSound(playerOne);
            playerOne.m_6915_();
        }

        if (playerTwo != null) {
            playerTwo.m_213846_(
                    Component.m_237113_("Trade cancelled.")
                            .m_130940_(ChatFormatting.RED)
            );
            playFailSound(playerTwo);
            playerTwo.m_6915_();
        }
    }

    // Completes trade after both confirm
    public static void tryCompleteTrade(ServerPlayer player) {
        TradeSession session = activeSessions.get(player.m_20148_());

        if (session == null || session.isFinished()) {
            return;
        }

        // One side's confirmation alone does nothing; the second confirmation triggers the
        // settlement.
        if (!session.bothConfirmed()) {
            return;
        }

        ServerPlayer playerOne = player.f_8924_.m_6846_().m_11259_(session.getPlayerOneId());
        ServerPlayer playerTwo = player.f_8924_.m_6846_().m_11259_(session.getPlayerTwoId());

        // If either trader no longer resolves, the trade is cancelled rather than settled
        // one-sidedly.
        if (playerOne == null || playerTwo == null) {
            cancelTrade(player, true);
            return;
        }

        double playerOneMoney = session.getMoneyFor(playerOne);
        double playerTwoMoney = session.getMoneyFor(playerTwo);

        double playerOneBalance = MoneyManager.get()
                .getBalance(MoneyMod.AcctTypes.PLAYER.key, playerOne.m_20148_());

        double playerTwoBalance = MoneyManager.get()
                .getBalance(MoneyMod.AcctTypes.PLAYER.key, playerTwo.m_20148_());

        // Example: a balance of 50 against an offer of 80 fails here. Confirmations are reset,
        // both menus reopen, and no money or items have moved yet.
        if (playerOneBalance < playerOneMoney) {
            playerOne.m_213846_(
                    Component.m_237113_("You do not have enough money for this trade.")
                            .m_130940_(ChatFormatting.RED)
            );
            playerTwo.m_213846_(
                    Component.m_237113_(playerOne.m_7755_().getString() + " does not have enough money.")
                            .m_130940_(ChatFormatting.RED)
            );

            session.resetConfirmations();
            playFailSound(playerOne);
            playFailSound(playerTwo);
            reopenTradeMenus(session, playerOne, playerTwo);
            return;
        }

        // Both balance checks run before any transfer, so a shortfall on either side leaves both
        // accounts unchanged.
        if (playerTwoBalance < playerTwoMoney) {
            playerTwo.m_213846_(
                    Component.m_237113_("You do not have enough money for this trade.")
                            .m_130940_(ChatFormatting.RED)
            );
            playerOne.m_213846_(
                    Component.m_237113_(playerTwo.m_7755_().getString() + " does not have enough money.")
                            .m_130940_(ChatFormatting.RED)
            );

            session.resetConfirmations();
            playFailSound(playerOne);
            playFailSound(playerTwo);
            reopenTradeMenus(session, playerOne, playerTwo);
            return;
        }

        // Each offer is moved only when positive. For example, an offer of 30 from playerOne takes
        // 30 from playerOne and adds 30 to playerTwo; an offer of 0 makes no calls.
        if (playerOneMoney > 0) {
            MoneyManager.get().changeBalance(
                    MoneyMod.AcctTypes.PLAYER.key,
                    playerOne.m_20148_(),
                    -playerOneMoney
            );

            MoneyManager.get().changeBalance(
                    MoneyMod.AcctTypes.PLAYER.key,
                    playerTwo.m_20148_(),
                    playerOneMoney
            );
        }

        if (playerTwoMoney > 0) {
            MoneyManager.get().changeBalance(
                    MoneyMod.AcctTypes.PLAYER.key,
                    playerTwo.m_20148_(),
                    -playerTwoMoney
            );

            MoneyManager.get().changeBalance(
                    MoneyMod.AcctTypes.PLAYER.key,
                    playerOne.m_20148_(),
                    playerTwoMoney
            );
        }

        // Items cross over: playerOne receives what playerTwo staged, and playerTwo receives what
        // playerOne staged.
        giveItems(playerOne, session.getPlayerTwoItems());
        giveItems(playerTwo, session.getPlayerOneItems());

        // Marked finished before removal, so a cancel triggered later for this session returns at
        // its isFinished guard instead of handing out items again.
        session.markCompleted();
        removeSession(session);

        playerOne.m_213846_(
                Component.m_237113_("Trade completed successfully.")
                        .m_130940_(ChatFormatting.GREEN)
        );
        playerTwo.m_213846_(
                Component.m_237113_("Trade completed successfully.")
                        .m_130940_(ChatFormatting.GREEN)
        );

        playSuccessSound(playerOne);
        playSuccessSound(playerTwo);

        playerOne.m_6915_();
        playerTwo.m_6915_();
    }

    /**
     * Reopening opens new TradeMenus on the same session, keeping the staged items and offers
     * while the confirmations have been reset.
     */
    private static void reopenTradeMenus(TradeSession session, ServerPlayer playerOne, ServerPlayer playerTwo) {
        openTradeMenus(session, playerOne, playerTwo);
    }

    /**
     * Clears both traders from the session and menu maps; pendingRequests is left untouched.
     */
    private static void removeSession(TradeSession session) {
        activeSessions.remove(session.getPlayerOneId());
        activeSessions.remove(session.getPlayerTwoId());
        activeMenus.remove(session.getPlayerOneId());
        activeMenus.remove(session.getPlayerTwoId());
    }

    /**
     * Each stack for which m_41619_ is false is copied and the copy passed to m_36054_ on the
     * player's m_150109_, with m_36176_ as the fallback when that returns false. The slot is then
     * set to ItemStack.f_41583_, so the container cannot hand the same stack out a second time.
     */
    private static void returnItems(ServerPlayer player, SimpleContainer container) {
        if (player == null) {
            return;
        }

        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);

            if (stack.m_41619_()) {
                continue;
            }

            ItemStack copy = stack.m_41777_();

            if (!player.m_150109_().m_36054_(copy)) {
                player.m_36176_(copy, false);
            }

            container.m_6836_(i, ItemStack.f_41583_);
        }
    }

    /**
     * Works the same way as returnItems; the two differ only in which container the caller passes
     * in, the player's own or the other trader's.
     */
    private static void giveItems(ServerPlayer player, SimpleContainer container) {
        if (player == null) {
            return;
        }

        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);

            if (stack.m_41619_()) {
                continue;
            }

            ItemStack copy = stack.m_41777_();

            if (!player.m_150109_().m_36054_(copy)) {
                player.m_36176_(copy, false);
            }

            container.m_6836_(i, ItemStack.f_41583_);
        }
    }

    /**
     * Played for sent requests, acceptances and completed trades, at pitch 1.2.
     */
    private static void playSuccessSound(ServerPlayer player) {
        player.m_9236_().m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_11871_,
                SoundSource.PLAYERS,
                0.8F,
                1.2F
        );
    }

    /**
     * Played on refusals, denials, cancellations and balance failures, at pitch 1.0 with a
     * different sound event.
     */
    private static void playFailSound(ServerPlayer player) {
        player.m_9236_().m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_12507_,
                SoundSource.PLAYERS,
                0.8F,
                1.0F
        );
    }
}
