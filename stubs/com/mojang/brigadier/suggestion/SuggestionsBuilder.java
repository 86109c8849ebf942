// Working replacement of Brigadier's SuggestionsBuilder (an outside library): only what RalvaNex and the stand-in server call.
package com.mojang.brigadier.suggestion;

import java.util.Locale;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final String input;
    private final int start;
    private final TreeSet<String> result = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

    public SuggestionsBuilder(String input, int start) {
        this.input = input;
        this.start = start;
    }

    // The partial word being completed
    public String getRemaining() {
        return input.substring(start);
    }

    public String getRemainingLowerCase() {
        return getRemaining().toLowerCase(Locale.ROOT);
    }

    public SuggestionsBuilder suggest(String text) {
        result.add(text);
        return this;
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(new Suggestions(result.stream().toList()));
    }
}
