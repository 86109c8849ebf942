// Working replacement of Brigadier's CommandSyntaxException (an outside library): only what RalvaNex and the stand-in server call.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
