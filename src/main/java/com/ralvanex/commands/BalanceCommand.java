/*
 * Registers the /money command tree plus the /balance and /bal aliases, and implements each branch
 * against the MoneyManager player account. register first strips any existing "money" node from
 * the dispatcher root. It then builds a tree in which bare /money shows the caller's own balance,
 * while the player-argument, give, take, set and reset branches each pass the same requires(src ->
 * src.m_6761_(2)) test. Each handler given a player name resolves it through m_11255_ and returns
 * 0 with an error when that yields null. Otherwise it reads or changes the balance through
 * getBalance and changeBalance, then messages the source and, for changes, the target.
 */
package com.ralvanex.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.tree.CommandNode;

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

public class BalanceCommand {

    /**
     * removeCommand must run before dispatcher.register because Brigadier merges a literal
     * registered under an existing name into the old node, so without it the children of an
     * earlier /money definition would survive alongside this tree. /balance and /bal are not
     * removed first, so they merge with any existing node of the same name. Handlers return 1 on
     * success and 0 on failure, and that is the result the dispatcher reports.
     */
    public static void register(final CommandDispatcher<CommandSourceStack> dispatcher) {
        // Remove any existing /money registration
        removeCommand(dispatcher, "money");

        // === /money ===
        dispatcher.register(Commands.m_82127_("money")
                .executes(context -> showOwnBalance(context.getSource()))

                // /money <player>
                .then(Commands.m_82129_("player", StringArgumentType.word())
                        .requires(src -> src.m_6761_(2))
                        .suggests((ctx, builder) -> {
                            // The suggestion list is rebuilt at every request from the names in
                            // the source's m_11314_() list, so it reflects that list at the moment
                            // of typing. The argument is parsed with StringArgumentType.word(), so
                            // a name containing spaces cannot be entered, and any word is passed
                            // to the handler, which does its own lookup.
                            var players = ctx.getSource().m_81377_()
                                    .m_6846_().m_11314_()
                                    .stream()
                                    .map(p -> p.m_7755_().getString())
                                    .toList();
                            return SharedSuggestionProvider.m_82970_(players, builder);
                        })
                        .executes(context -> showPlayerBalance(context.getSource(), StringArgumentType.getString(context, "player")))
                )

                // /money give <player> <amount>
                .then(Commands.m_82127_("give")
                        .requires(src -> src.m_6761_(2))
                        .then(Commands.m_82129_("player", StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    // The same name-suggestion lambda is repeated for give, take,
                                    // set and reset. Under give, the amount node uses
                                    // doubleArg(0.01), so parsing rejects amounts below 0.01 and
                                    // giveMoney never receives zero or a negative value.
                                    var players = ctx.getSource().m_81377_()
                                            .m_6846_().m_11314_()
                                            .stream()
                                            .map(p -> p.m_7755_().getString())
                                            .toList();
                                    return SharedSuggestionProvider.m_82970_(players, builder);
                                })
                                .then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg(0.01))
                                        .executes(context -> giveMoney(context.getSource(),
                                                StringArgumentType.getString(context, "player"),
                                                DoubleArgumentType.getDouble(context, "amount")))
                                )
                        )
                )

                // /money take <player> <amount>
                .then(Commands.m_82127_("take")
                        .requires(src -> src.m_6761_(2))
                        .then(Commands.m_82129_("player", StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    // Take has the same 0.01 lower bound as give, but the amount
                                    // only acts as an upper limit, because takeMoney caps it at
                                    // the current balance.
                                    var players = ctx.getSource().m_81377_()
                                            .m_6846_().m_11314_()
                                            .stream()
                                            .map(p -> p.m_7755_().getString())
                                            .toList();
                                    return SharedSuggestionProvider.m_82970_(players, builder);
                                })
                                .then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg(0.01))
                                        .executes(context -> takeMoney(context.getSource(),
                                                StringArgumentType.getString(context, "player"),
                                                DoubleArgumentType.getDouble(context, "amount")))
                                )
                        )
                )

                // /money set <player> <amount>
                .then(Commands.m_82127_("set")
                        .requires(src -> src.m_6761_(2))
                        .then(Commands.m_82129_("player", StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    // Set uses doubleArg(0.0), so unlike give and take it accepts
                                    // exactly 0; negative values are still rejected at parse time.
                                    var players = ctx.getSource().m_81377_()
                                            .m_6846_().m_11314_()
                                            .stream()
                                            .map(p -> p.m_7755_().getString())
                                            .toList();
                                    return SharedSuggestionProvider.m_82970_(players, builder);
                                })
                                .then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg(0.0))
                                        .executes(context -> setMoney(context.getSource(),
                                                StringArgumentType.getString(context, "player"),
                                                DoubleArgumentType.getDouble(context, "amount")))
                                )
                        )
                )

                // /money reset <player>
                .then(Commands.m_82127_("reset")
                        .requires(src -> src.m_6761_(2))
                        .then(Commands.m_82129_("player", StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    // Reset has no amount node, so its executes sits directly on
                                    // the player argument and resetMoney subtracts whatever the
                                    // current balance is.
                                    var players = ctx.getSource().m_81377_()
                                            .m_6846_().m_11314_()
                                            .stream()
                                            .map(p -> p.m_7755_().getString())
                                            .toList();
                                    return SharedSuggestionProvider.m_82970_(players, builder);
                                })
                                .executes(context -> resetMoney(context.getSource(),
                                        StringArgumentType.getString(context, "player")))
                        )
                )
        );

        // === /balance ===
        dispatcher.register(Commands.m_82127_("balance")
                .executes(context -> showOwnBalance(context.getSource())));

        // === /bal ===
        dispatcher.register(Commands.m_82127_("bal")
                .executes(context -> showOwnBalance(context.getSource())));
    }

    // === Methods ===

    private static int showOwnBalance(CommandSourceStack source) {
        // The /money, /balance and /bal literals all route here, and only the caller's own account
        // is read, so no requires test is attached. If m_81375_ throws, the source is treated as
        // not a player, which is reported, and 0 is returned before any account is read.
        ServerPlayer player;
        try {
            player = source.m_81375_();
        } catch (Exception e) {
            source.m_81352_(Component.m_237113_("Only players can use this command."));
            return 0;
        }

        // The account is looked up by the player's m_20148_() value under the PLAYER account type
        // key; the value returned for an account that was never changed is decided inside
        // MoneyManager.
        double balance = MoneyManager.get().getBalance(MoneyMod.AcctTypes.PLAYER.key, player.m_20148_());
        player.m_213846_(
                Component.m_237113_("Your balance: ").m_130940_(ChatFormatting.GRAY)
                        .m_7220_(Component.m_237113_("$" + formatMoney(balance)).m_130940_(ChatFormatting.GOLD))
        );
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12490_.get(), SoundSource.PLAYERS, 0.6F, 1.2F);
        return 1;
    }

    /**
     * Finds the target by name through m_11255_; a null result gives an error and 0. The balance
     * goes only to the source, through m_288197_ with false, whereas the four balance-changing
     * handlers pass true, and nothing is sent to the target.
     */
    private static int showPlayerBalance(CommandSourceStack source, String targetName) {
        ServerPlayer target = source.m_81377_().m_6846_().m_11255_(targetName);
        if (target == null) {
            source.m_81352_(Component.m_237113_("Player not found: " + targetName));
            return 0;
        }

        double balance = MoneyManager.get().getBalance(MoneyMod.AcctTypes.PLAYER.key, target.m_20148_());
        source.m_288197_(() -> Component.m_237113_(target.m_7755_().getString() + "'s balance: ")
                .m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_("$" + formatMoney(balance)).m_130940_(ChatFormatting.GOLD)), false);
        return 1;
    }

    /**
     * Adds the amount with a single changeBalance call, then reads the balance back instead of
     * computing it, so the figure reported is whatever getBalance gives after the change. For a
     * target at 40.00 given 12.5, both messages show $12.50 and a new balance of $52.50.
     */
    private static int giveMoney(CommandSourceStack source, String targetName, double amount) {
        ServerPlayer target = source.m_81377_().m_6846_().m_11255_(targetName);
        if (target == null) {
            source.m_81352_(Component.m_237113_("Player not found: " + targetName));
            return 0;
        }

        MoneyManager.get().changeBalance(MoneyMod.AcctTypes.PLAYER.key, target.m_20148_(), amount);
        double newBalance = MoneyManager.get().getBalance(MoneyMod.AcctTypes.PLAYER.key, target.m_20148_());

        source.m_288197_(() ->
                        Component.m_237113_("Gave ").m_130940_(ChatFormatting.GRAY)
                                .m_7220_(Component.m_237113_("$" + formatMoney(amount)).m_130940_(ChatFormatting.GREEN))
                                .m_7220_(Component.m_237113_(" to ").m_130940_(ChatFormatting.GRAY))
                                .m_7220_(Component.m_237113_(target.m_7755_().getString()).m_130940_(ChatFormatting.YELLOW))
                                .m_7220_(Component.m_237113_(". New balance: $" + formatMoney(newBalance)).m_130940_(ChatFormatting.GRAY)),
                true);

        target.m_213846_(
                Component.m_237113_("An admin gave you ").m_130940_(ChatFormatting.GRAY)
                        .m_7220_(Component.m_237113_("$" + formatMoney(amount)).m_130940_(ChatFormatting.GREEN))
                        .m_7220_(Component.m_237113_(". Balance: $" + formatMoney(newBalance)).m_130940_(ChatFormatting.GRAY))
        );
        target.m_9236_().m_5594_(null, target.m_20183_(), SoundEvents.f_11871_, SoundSource.PLAYERS, 0.8F, 1.2F);
        return 1;
    }

    /**
     * Removes at most the current balance, because actualTake = min(amount, currentBalance). A
     * balance of 30 with an amount of 50 gives actualTake 30, a new balance of 0 and the "Took all
     * of" message naming both $30.00 and $50.00. A balance of 80 with an amount of 50 gives
     * actualTake 50, a new balance of 30 and the plain "Took" message. The target's notice reports
     * actualTake, not the requested amount.
     */
    private static int takeMoney(CommandSourceStack source, String targetName, double amount) {
        ServerPlayer target = source.m_81377_().m_6846_().m_11255_(targetName);
        if (target == null) {
            source.m_81352_(Component.m_237113_("Player not found: " + targetName));
            return 0;
        }

        double currentBalance = MoneyManager.get().getBalance(MoneyMod.AcctTypes.PLAYER.key, target.m_20148_());
        double actualTake = Math.min(amount, currentBalance);

        MoneyManager.get().changeBalance(MoneyMod.AcctTypes.PLAYER.key, target.m_20148_(), -actualTake);
        double newBalance = MoneyManager.get().getBalance(MoneyMod.AcctTypes.PLAYER.key, target.m_20148_());

        // actualTake is below amount exactly when the balance was smaller than the request, so
        // this picks the message that mentions the shortfall.
        if (actualTake < amount) {
            source.m_288197_(() ->
                            Component.m_237113_("Took all of ").m_130940_(ChatFormatting.GRAY)
                                    .m_7220_(Component.m_237113_(target.m_7755_().getString()).m_130940_(ChatFormatting.YELLOW))
                                    .m_7220_(Component.m_237113_("'s balance (").m_130940_(ChatFormatting.GRAY))
                                    .m_7220_(Component.m_237113_("$" + formatMoney(actualTake)).m_130940_(ChatFormatting.RED))
                                    .m_7220_(Component.m_237113_("). They had less than $" + formatMoney(amount) + ".").m_130940_(ChatFormatting.GRAY)),
                    true);
        } else {
            source.m_288197_(() ->
                            Component.m_237113_("Took ").m_130940_(ChatFormatting.GRAY)
                                    .m_7220_(Component.m_237113_("$" + formatMoney(actualTake)).m_130940_(ChatFormatting.RED))
                                    .m_7220_(Component.m_237113_(" from ").m_130940_(ChatFormatting.GRAY))
                                    .m_7220_(Component.m_237113_(target.m_7755_().getString()).m_130940_(ChatFormatting.YELLOW))
                                    .m_7220_(Component.m_237113_(". New balance: $" + formatMoney(newBalance)).m_130940_(ChatFormatting.GRAY)),
                    true);
        }

        target.m_213846_(
                Component.m_237113_("An admin removed ").m_130940_(ChatFormatting.GRAY)
                        .m_7220_(Component.m_237113_("$" + formatMoney(actualTake)).m_130940_(ChatFormatting.RED))
                        .m_7220_(Component.m_237113_(" from your balance. Balance: $" + formatMoney(newBalance)).m_130940_(ChatFormatting.GRAY))
        );
        target.m_9236_().m_5594_(null, target.m_20183_(), SoundEvents.f_12507_, SoundSource.PLAYERS, 0.8F, 1.0F);
        return 1;
    }

    /**
     * Reaches the requested balance by passing amount minus the current balance to changeBalance.
     * A balance of 120 set to 50 gives a delta of -70, and a balance of 20 set to 50 gives +30.
     * Both messages echo the requested amount rather than reading the balance back.
     */
    private static int setMoney(CommandSourceStack source, String targetName, double amount) {
        ServerPlayer target = source.m_81377_().m_6846_().m_11255_(targetName);
        if (target == null) {
            source.m_81352_(Component.m_237113_("Player not found: " + targetName));
            return 0;
        }

        double currentBalance = MoneyManager.get().getBalance(MoneyMod.AcctTypes.PLAYER.key, target.m_20148_());
        double delta = amount - currentBalance;

        MoneyManager.get().changeBalance(MoneyMod.AcctTypes.PLAYER.key, target.m_20148_(), delta);

        source.m_288197_(() ->
                        Component.m_237113_("Set ").m_130940_(ChatFormatting.GRAY)
                                .m_7220_(Component.m_237113_(target.m_7755_().getString()).m_130940_(ChatFormatting.YELLOW))
                                .m_7220_(Component.m_237113_("'s balance to ").m_130940_(ChatFormatting.GRAY))
                                .m_7220_(Component.m_237113_("$" + formatMoney(amount)).m_130940_(ChatFormatting.GOLD))
                                .m_7220_(Component.m_237113_(".").m_130940_(ChatFormatting.GRAY)),
                true);

        target.m_213846_(
                Component.m_237113_("An admin set your balance to ").m_130940_(ChatFormatting.GRAY)
                        .m_7220_(Component.m_237113_("$" + formatMoney(amount)).m_130940_(ChatFormatting.GOLD))
                        .m_7220_(Component.m_237113_(".").m_130940_(ChatFormatting.GRAY))
        );
        target.m_9236_().m_5594_(null, target.m_20183_(), SoundEvents.f_12490_.get(), SoundSource.PLAYERS, 0.8F, 1.2F);
        return 1;
    }

    /**
     * Zeroes the balance by applying its negation, so a balance of 75.40 is changed by -75.40. The
     * $0.00 in both messages is fixed text, not a read-back.
     */
    private static int resetMoney(CommandSourceStack source, String targetName) {
        ServerPlayer target = source.m_81377_().m_6846_().m_11255_(targetName);
        if (target == null) {
            source.m_81352_(Component.m_237113_("Player not found: " + targetName));
            return 0;
        }

        double currentBalance = MoneyManager.get().getBalance(MoneyMod.AcctTypes.PLAYER.key, target.m_20148_());
        MoneyManager.get().changeBalance(MoneyMod.AcctTypes.PLAYER.key, target.m_20148_(), -currentBalance);

        source.m_288197_(() ->
                        Component.m_237113_("Reset ").m_130940_(ChatFormatting.GRAY)
                                .m_7220_(Component.m_237113_(target.m_7755_().getString()).m_130940_(ChatFormatting.YELLOW))
                                .m_7220_(Component.m_237113_("'s balance to $0.00.").m_130940_(ChatFormatting.GRAY)),
                true);

        target.m_213846_(
                Component.m_237113_("An admin reset your balance to ").m_130940_(ChatFormatting.GRAY)
                        .m_7220_(Component.m_237113_("$0.00").m_130940_(ChatFormatting.RED))
                        .m_7220_(Component.m_237113_(".").m_130940_(ChatFormatting.GRAY))
        );
        target.m_9236_().m_5594_(null, target.m_20183_(), SoundEvents.f_12507_, SoundSource.PLAYERS, 0.8F, 1.0F);
        return 1;
    }

    /**
     * Uses reflection to remove the named entry from the root node's private children and literals
     * maps in Brigadier's CommandNode. Any exception, such as a missing field or a refused
     * setAccessible, is swallowed. Registration then continues, and the merge described at
     * register applies.
     */
    private static void removeCommand(CommandDispatcher<CommandSourceStack> dispatcher, String name) {
        try {
            var root = dispatcher.getRoot();
            var childrenField = CommandNode.class.getDeclaredField("children");
            var literalsField = CommandNode.class.getDeclaredField("literals");
            childrenField.setAccessible(true);
            literalsField.setAccessible(true);

            ((java.util.Map<?, ?>)childrenField.get(root)).remove(name);
            ((java.util.Map<?, ?>)literalsField.get(root)).remove(name);
        } catch (Exception ignored) {}
    }

    /**
     * Locale.US keeps the decimal separator a dot whatever the server's default locale is. %.2f
     * rounds to two places and adds no grouping, so 5 becomes "5.00" and 1234.5 becomes "1234.50".
     */
    private static String formatMoney(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }
}
