// Working replacement of Brigadier's StringArgumentType (an outside library): only what RalvaNex and the stand-in server call.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {

    private StringArgumentType() {
    }

    public static StringArgumentType word() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    /**
     * An empty word throws here; Brigadier's word parser returns an empty string instead.
     */
    @Override
    public String parse(String word) throws CommandSyntaxException {
        if (!word.matches("[0-9A-Za-z_.+-]+")) {
            throw new CommandSyntaxException("Expected a word of 0-9 A-Z a-z _ - . +, found '" + word + "'");
        }
        return word;
    }
}
