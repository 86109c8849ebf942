// Working replacement of Brigadier's RootCommandNode (an outside library): only what RalvaNex and the stand-in server call.
package com.mojang.brigadier.tree;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super(null, source -> true);
    }

    @Override
    public String getName() {
        return "";
    }
}
