// Working replacement of Brigadier's Message (an outside library): only what RalvaNex and the stand-in server call.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
