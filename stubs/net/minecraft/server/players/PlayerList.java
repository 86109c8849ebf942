// Stand-in for Minecraft's PlayerList (the host): the players online, in joining order, and the operators.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> ops = new HashSet<>();

    // getPlayers
    public List<ServerPlayer> m_11314_() {
        return players;
    }

    // getPlayerByName, ignoring case
    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer player : players) {
            if (player.m_36316_().getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    // getPlayer
    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer player : players) {
            if (player.m_20148_().equals(id)) {
                return player;
            }
        }
        return null;
    }

    /**
     * Operators are kept by UUID in memory only; Minecraft's op and isOp take a GameProfile and
     * save the list to disk.
     */
    public void op(UUID id) {
        ops.add(id);
    }

    public boolean isOp(UUID id) {
        return ops.contains(id);
    }
}
