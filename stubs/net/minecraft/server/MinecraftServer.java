// Stand-in for Minecraft's MinecraftServer (the host): its player list, its one level and its commands.
// What a player or the console is told is printed at once as "[NAME] text".
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dicemc.money.api.MoneyManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class MinecraftServer {
    private final PlayerList playerList = new PlayerList();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final ServerLevel overworld;
    private final Consumer<String> output;

    public MinecraftServer(File worldFolder, Consumer<String> output) {
        this.overworld = new ServerLevel(this, new DimensionDataStorage(new File(worldFolder, "data")));
        this.output = output;
    }

    // getPlayerList
    public PlayerList m_6846_() {
        return playerList;
    }

    // overworld
    public ServerLevel m_129783_() {
        return overworld;
    }

    // Opens a fresh money ledger and has the mods register their commands
    public void start() {
        MoneyManager.open();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    public void join(ServerPlayer player) {
        playerList.m_11314_().add(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    // The player's open menu is closed, then the player leaves
    public void leave(ServerPlayer player) {
        player.m_6915_();
        playerList.m_11314_().remove(player);
    }

    // Every player leaves, then the dirty saved data is written to the world folder
    public void stop() throws IOException {
        for (ServerPlayer player : new ArrayList<>(playerList.m_11314_())) {
            leave(player);
        }
        overworld.m_8895_().save();
    }

    // The console (no player) or a player, with an operator's permission level when they are one
    public CommandSourceStack createCommandSourceStack(ServerPlayer player) {
        // Every operator gets level 4 here, while Minecraft gives each operator the level set for
        // it in the ops list.
        return new CommandSourceStack(this, player, player == null || playerList.isOp(player.m_20148_()) ? 4 : 0);
    }

    public void performCommand(CommandSourceStack source, String command) {
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command"));
        }
    }

    public List<String> complete(CommandSourceStack source, String partialCommand) {
        return dispatcher.getCompletionSuggestions(partialCommand, source).join().getList();
    }

    public void print(String name, Component message) {
        output.accept("[" + name + "] " + message.getString());
    }
}
