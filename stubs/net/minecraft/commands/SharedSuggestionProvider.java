// Stand-in for Minecraft's SharedSuggestionProvider (the host): only what RalvaNex calls.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public interface SharedSuggestionProvider {
    // suggest: each string that starts with the partial word, ignoring case
    static CompletableFuture<Suggestions> m_82970_(Iterable<String> strings, SuggestionsBuilder builder) {
        String remaining = builder.getRemainingLowerCase();
        for (String string : strings) {
            if (string.toLowerCase(Locale.ROOT).startsWith(remaining)) {
                builder.suggest(string);
            }
        }
        return builder.buildFuture();
    }
}
