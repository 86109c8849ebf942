// Stand-in for Minecraft's CommandSourceStack (the host): who runs a command, a player or the console.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final int permissionLevel;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, int permissionLevel) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    // getPlayerOrException: throws for the console
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    // sendFailure, in red
    public void m_81352_(Component message) {
        tell(Component.m_237113_("").m_7220_(message).m_130940_(ChatFormatting.RED));
    }

    // sendSuccess
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        // broadcastToAdmins is ignored here; in Minecraft a true value also echoes the message to
        // operators.
        tell(message.get());
    }

    // hasPermission
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    // getServer
    public MinecraftServer m_81377_() {
        return server;
    }

    private void tell(Component message) {
        if (player != null) {
            player.m_213846_(message);
        } else {
            server.print("Server", message);
        }
    }
}
