/*
 * Holds the state of one two-player trade: each side's offered items in its own 12-slot container,
 * an offered money amount, a confirmation flag per side, and completed and cancelled flags. Both
 * players are fixed at construction by UUID and name. Each per-player accessor picks a side by
 * comparing the given player's UUID with player one's, so any other player is treated as player
 * two. Money changes clear both confirmations, and bothConfirmed reports when each side has
 * confirmed. Item containers are handed out directly, and nothing here resets confirmations when
 * their contents change.
 */
package com.ralvanex.trade;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public class TradeSession {
    /**
     * Slot count of each side's offer container.
     */
    public static final int OFFER_SIZE = 12;

    /**
     * Random per session, so two sessions between the same pair still get different ids.
     */
    private final UUID sessionId;
    private final UUID playerOneId;
    private final UUID playerTwoId;
    /**
     * Names are captured once at construction and are not refreshed afterwards.
     */
    private final String playerOneName;
    private final String playerTwoName;

    private final SimpleContainer playerOneItems = new SimpleContainer(OFFER_SIZE);
    private final SimpleContainer playerTwoItems = new SimpleContainer(OFFER_SIZE);

    /**
     * Never negative, because addMoneyFor only adds positive amounts and removeMoneyFor clamps at
     * zero.
     */
    private double playerOneMoney = 0.0;
    private double playerTwoMoney = 0.0;

    private boolean playerOneConfirmed = false;
    private boolean playerTwoConfirmed = false;

    /**
     * Independent flags with no check against setting both; isFinished is true if either one is
     * set.
     */
    private boolean completed = false;
    private boolean cancelled = false;

    public TradeSession(ServerPlayer playerOne, ServerPlayer playerTwo) {
        this.sessionId = UUID.randomUUID();
        this.playerOneId = playerOne.m_20148_();
        this.playerTwoId = playerTwo.m_20148_();
        this.playerOneName = playerOne.m_7755_().getString();
        this.playerTwoName = playerTwo.m_7755_().getString();
    }

    public UUID getSessionId() {
        return sessionId;
    }

    public UUID getPlayerOneId() {
        return playerOneId;
    }

    public UUID getPlayerTwoId() {
        return playerTwoId;
    }

    public String getPlayerOneName() {
        return playerOneName;
    }

    public String getPlayerTwoName() {
        return playerTwoName;
    }

    public SimpleContainer getPlayerOneItems() {
        return playerOneItems;
    }

    public SimpleContainer getPlayerTwoItems() {
        return playerTwoItems;
    }

    /**
     * Returns player two's container for anyone who is not player one, including a player outside
     * the session; contains tells these cases apart.
     */
    public SimpleContainer getItemsFor(ServerPlayer player) {
        if (isPlayerOne(player)) {
            return playerOneItems;
        }
        return playerTwoItems;
    }

    public SimpleContainer getOtherItemsFor(ServerPlayer player) {
        if (isPlayerOne(player)) {
            return playerTwoItems;
        }
        return playerOneItems;
    }

    public double getMoneyFor(ServerPlayer player) {
        if (isPlayerOne(player)) {
            return playerOneMoney;
        }
        return playerTwoMoney;
    }

    public double getOtherMoneyFor(ServerPlayer player) {
        if (isPlayerOne(player)) {
            return playerTwoMoney;
        }
        return playerOneMoney;
    }

    public void addMoneyFor(ServerPlayer player, double amount) {
        // Zero or negative amounts return early and leave the confirmations as they are.
        if (amount <= 0) {
            return;
        }
        if (isPlayerOne(player)) {
            playerOneMoney += amount;
        } else {
            playerTwoMoney += amount;
        }
        // Any accepted change clears both sides' confirmations, not just the changer's own.
        resetConfirmations();
    }

    public void removeMoneyFor(ServerPlayer player, double amount) {
        if (amount <= 0) {
            return;
        }
        if (isPlayerOne(player)) {
            playerOneMoney -= amount;
            // Example: with 5.0 offered, removing 8.0 leaves -3.0, which is clamped to 0.0.
            if (playerOneMoney < 0) {
                playerOneMoney = 0;
            }
        } else {
            playerTwoMoney -= amount;
            if (playerTwoMoney < 0) {
                playerTwoMoney = 0;
            }
        }
        resetConfirmations();
    }

    public boolean isPlayerOne(ServerPlayer player) {
        return player.m_20148_().equals(playerOneId);
    }

    public boolean isPlayerTwo(ServerPlayer player) {
        return player.m_20148_().equals(playerTwoId);
    }

    public boolean contains(ServerPlayer player) {
        // True only for the two participants, unlike the side-picking accessors, which never
        // reject a player.
        return isPlayerOne(player) || isPlayerTwo(player);
    }

    public UUID getOtherPlayerId(ServerPlayer player) {
        if (isPlayerOne(player)) {
            return playerTwoId;
        }
        return playerOneId;
    }

    public String getOtherPlayerName(ServerPlayer player) {
        if (isPlayerOne(player)) {
            return playerTwoName;
        }
        return playerOneName;
    }

    public boolean isConfirmed(ServerPlayer player) {
        if (isPlayerOne(player)) {
            return playerOneConfirmed;
        }
        return playerTwoConfirmed;
    }

    public boolean isOtherConfirmed(ServerPlayer player) {
        if (isPlayerOne(player)) {
            return playerTwoConfirmed;
        }
        return playerOneConfirmed;
    }

    /**
     * Sets only one side and, unlike the money methods, leaves the other side's flag unchanged.
     */
    public void setConfirmed(ServerPlayer player, boolean confirmed) {
        if (isPlayerOne(player)) {
            playerOneConfirmed = confirmed;
        } else {
            playerTwoConfirmed = confirmed;
        }
    }

    public void resetConfirmations() {
        playerOneConfirmed = false;
        playerTwoConfirmed = false;
    }

    public boolean bothConfirmed() {
        return playerOneConfirmed && playerTwoConfirmed;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void markCompleted() {
        completed = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void markCancelled() {
        cancelled = true;
    }

    /**
     * True once markCompleted or markCancelled has run, since neither flag is ever cleared.
     */
    public boolean isFinished() {
        return completed || cancelled;
    }

    /**
     * True if any slot on either side passes the check in the private overload; offered money is
     * not considered.
     */
    public boolean hasItems() {
        return hasItems(playerOneItems) || hasItems(playerTwoItems);
    }

    private boolean hasItems(SimpleContainer container) {
        // Returns true at the first stack for which the check holds, and false after scanning
        // every slot.
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            if (!stack.m_41619_()) {
                return true;
            }
        }
        return false;
    }
}
