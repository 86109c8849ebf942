// Working replacement of Brigadier's CommandDispatcher (an outside library): only what RalvaNex and the stand-in server call.
// It really parses a typed line word by word, checks each node's requirement, dispatches and completes.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.concurrent.CompletableFuture;

/**
 * Lines are split on single spaces and each argument node parses exactly one word here, whereas
 * real Brigadier reads arguments from a StringReader, so quoted or greedy strings may span spaces,
 * and it also follows redirects and forks.
 */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = new CommandContext<>(source);
        CommandNode<S> node = root;
        for (String word : input.split(" ", -1)) {
            node = next(node, word, context);
        }
        if (node == root || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command");
        }
        return node.getCommand().run(context);
    }

    // The completions of the last (partial) word of the input
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        // Real Brigadier's getCompletionSuggestions takes the ParseResults from parse(), not the
        // raw line and source.
        CommandContext<S> context = new CommandContext<>(source);
        int start = input.lastIndexOf(' ') + 1;
        SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
        CommandNode<S> node = root;
        try {
            if (start > 0) {
                for (String word : input.substring(0, start - 1).split(" ", -1)) {
                    node = next(node, word, context);
                }
            }
            for (CommandNode<S> child : node.getChildren()) {
                if (!child.canUse(source)) {
                    continue;
                }
                if (child instanceof LiteralCommandNode<S> literal) {
                    if (literal.getName().toLowerCase().startsWith(builder.getRemainingLowerCase())) {
                        builder.suggest(literal.getName());
                    }
                } else if (child instanceof ArgumentCommandNode<S, ?> argument && argument.getCustomSuggestions() != null) {
                    argument.getCustomSuggestions().getSuggestions(context, builder).join();
                }
            }
        } catch (CommandSyntaxException e) {
            return Suggestions.empty();
        }
        return builder.buildFuture();
    }

    // A literal child named by the word wins; else each argument child in turn parses the word
    private CommandNode<S> next(CommandNode<S> node, String word, CommandContext<S> context) throws CommandSyntaxException {
        CommandNode<S> literal = node.getLiteral(word);
        if (literal != null) {
            if (literal.canUse(context.getSource())) {
                return literal;
            }
            throw new CommandSyntaxException("Unknown or incomplete command");
        }
        CommandSyntaxException error = null;
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof ArgumentCommandNode<S, ?> argument && argument.canUse(context.getSource())) {
                try {
                    context.withArgument(argument.getName(), argument.getType().parse(word));
                    return argument;
                } catch (CommandSyntaxException e) {
                    if (error == null) {
                        error = e;
                    }
                }
            }
        }
        throw error != null ? error : new CommandSyntaxException("Unknown or incomplete command");
    }
}
