// Working replacement of Brigadier's ArgumentType (an outside library): only what RalvaNex and the stand-in server call.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    // Parses one word of the typed line
    T parse(String word) throws CommandSyntaxException;

    // The characters a number may be written with
    static String checkNumber(String word, String kind) throws CommandSyntaxException {
        if (word.isEmpty()) {
            throw new CommandSyntaxException("Expected " + kind);
        }
        if (!word.matches("[0-9.-]+")) {
            throw new CommandSyntaxException("Invalid " + kind + " '" + word + "'");
        }
        return word;
    }
}
