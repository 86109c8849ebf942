// Stand-in for the dedicated server's Main (the host): loads the mod named by the first argument, starts a server
// on the world folder (run/world, or the system property "world") and runs the lines typed on its console.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

public class Main {

    public static void main(String[] args) throws Exception {
        // Minecraft's Main takes the world from a world option or server.properties, not a system
        // property.
        File worldFolder = new File(System.getProperty("world", "run/world"));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Here the first argument names a mod class to load; Minecraft's Main parses its arguments
        // as options such as nogui.
        run(args[0], input, System.out::println, worldFolder);
    }

    // Runs the console's lines until "stop" or the end of input, then saves and stops
    public static void run(String modClass, BufferedReader input, Consumer<String> output, File worldFolder) throws Exception {
        // The game registers its own items before any mod loads
        Class.forName(Items.class.getName());
        FMLJavaModLoadingContext.loadMod(modClass);

        MinecraftServer server = new MinecraftServer(worldFolder, output);
        server.start();
        Map<String, ServerPlayer> players = new HashMap<>();
        // Stop ends the loop here; on Minecraft's server it is an ordinary operator command.
        for (String line = input.readLine(); line != null && !line.strip().equals("stop"); line = input.readLine()) {
            line = line.stripLeading();
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            try {
                runLine(server, players, line);
            } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
                server.print("Server", Component.m_237113_("Cannot read the line: " + line));
            }
        }
        server.stop();
    }

    private static void runLine(MinecraftServer server, Map<String, ServerPlayer> players, String line) {
        String[] words = line.strip().split(" +");
        // Only slash lines run as commands here; Minecraft's console runs each line as a command,
        // slash or not.
        if (line.startsWith("/")) {
            server.performCommand(server.createCommandSourceStack(null), line.strip().substring(1));
            return;
        }
        switch (words[0]) {
            case "join" -> {
                if (server.m_6846_().m_11255_(words[1]) != null) {
                    say(server, words[1] + " is already online");
                    return;
                }
                ServerPlayer player = players.computeIfAbsent(words[1], name -> new ServerPlayer(server, server.m_129783_(),
                        new GameProfile(offlineId(name), name)));
                say(server, words[1] + " joined the game");
                server.join(player);
            }
            case "op" -> {
                server.m_6846_().op(offlineId(words[1]));
                say(server, "Made " + words[1] + " a server operator");
            }
            case "give" -> {
                ServerPlayer player = online(server, words[1]);
                Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(words[2]));
                if (player == null || item == null) {
                    say(server, player == null ? "No player was found" : "Unknown item '" + words[2] + "'");
                    return;
                }
                int count = words.length > 3 ? Integer.parseInt(words[3]) : 1;
                for (int left = count; left > 0; left -= 64) {
                    ItemStack stack = new ItemStack(item, Math.min(left, 64));
                    player.m_150109_().m_36054_(stack);
                    player.m_36176_(stack, false);
                }
                say(server, "Gave " + count + " [" + item.getDescription().getString() + "] to " + words[1]);
            }
            case "creative" -> {
                for (CreativeModeTab tab : ForgeRegistry.get(Registries.f_279569_).getValues()) {
                    say(server, "Creative tab: " + tab.getDisplayName().getString() + ", icon: " + describe(tab.getIconItem()));
                    tab.getDisplayItems().forEach(stack -> say(server, "  " + describe(stack)));
                }
            }
            default -> runPlayerLine(server, line.substring(words[0].length()).stripLeading(), words);
        }
    }

    // NAME /command, NAME click SLOT, NAME doubleclick SLOT, NAME close, NAME screen, NAME inv, NAME tab TEXT, leave NAME
    private static void runPlayerLine(MinecraftServer server, String rest, String[] words) {
        boolean leaving = words[0].equals("leave");
        ServerPlayer player = online(server, leaving ? words[1] : words[0]);
        if (player == null) {
            say(server, "No player was found");
            return;
        }
        String name = player.m_36316_().getName();
        AbstractContainerMenu menu = player.getContainerMenu();
        if (leaving) {
            server.leave(player);
            say(server, name + " left the game");
        } else if (rest.startsWith("/")) {
            server.performCommand(server.createCommandSourceStack(player), rest.strip().substring(1));
        } else if (words[1].equals("tab")) {
            String partial = rest.substring(3).stripLeading();
            tell(server, name, "tab: " + String.join(", ", server.complete(server.createCommandSourceStack(player),
                    partial.startsWith("/") ? partial.substring(1) : partial)));
        } else if (words[1].equals("inv")) {
            Inventory inventory = player.m_150109_();
            tell(server, name, "inventory (in hand: slot " + inventory.f_35977_ + ")");
            for (int slot = 0; slot < inventory.m_6643_(); slot++) {
                if (!inventory.m_8020_(slot).m_41619_()) {
                    tell(server, name, "  slot " + slot + ": " + describe(inventory.m_8020_(slot)));
                }
            }
            if (menu != null && !menu.m_142621_().m_41619_()) {
                tell(server, name, "  cursor: " + describe(menu.m_142621_()));
            }
            for (ItemEntity entity : player.getDropped()) {
                tell(server, name, "  on the ground: " + describe(entity.getItem()));
            }
        } else if (menu == null) {
            tell(server, name, "no menu is open");
        } else if (words[1].equals("click")) {
            menu.m_150399_(Integer.parseInt(words[2]), 0, ClickType.PICKUP, player);
        } else if (words[1].equals("doubleclick")) {
            // as the game's client sends it: a plain click, then the gathering
            menu.m_150399_(Integer.parseInt(words[2]), 0, ClickType.PICKUP, player);
            menu.m_150399_(Integer.parseInt(words[2]), 0, ClickType.PICKUP_ALL, player);
        } else if (words[1].equals("close")) {
            player.m_6915_();
        } else if (words[1].equals("screen")) {
            tell(server, name, "screen: " + player.getMenuTitle().getString());
            for (int slot = 0; slot < menu.slots.size(); slot++) {
                ItemStack stack = menu.slots.get(slot).getItem();
                if (!stack.m_41619_()) {
                    tell(server, name, "  slot " + slot + ": " + describe(stack));
                    for (Component line : lore(stack)) {
                        tell(server, name, "      " + line.getString());
                    }
                }
            }
        } else {
            throw new IllegalArgumentException(rest);
        }
    }

    private static String describe(ItemStack stack) {
        return stack.m_41613_() + " " + ForgeRegistries.ITEMS.getKey(stack.m_41720_()) + " " + stack.m_41786_().getString();
    }

    private static List<Component> lore(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        if (stack.m_41782_()) {
            var lore = stack.m_41783_().m_128469_("display").m_128437_("Lore", 8);
            for (int i = 0; i < lore.size(); i++) {
                lines.add(Component.Serializer.fromJson(lore.m_128778_(i)));
            }
        }
        return lines;
    }

    // The id an offline-mode server gives the name
    private static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private static ServerPlayer online(MinecraftServer server, String name) {
        return server.m_6846_().m_11255_(name);
    }

    private static void say(MinecraftServer server, String text) {
        server.print("Server", Component.m_237113_(text));
    }

    private static void tell(MinecraftServer server, String name, String text) {
        server.print(name, Component.m_237113_(text));
    }
}
