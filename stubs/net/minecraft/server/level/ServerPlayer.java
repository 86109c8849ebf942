// Stand-in for Minecraft's ServerPlayer (the host): a player on the server; what it is told is printed.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    // server
    public final MinecraftServer f_8924_;
    private final ServerLevel serverLevel;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.f_8924_ = server;
        this.serverLevel = level;
    }

    // serverLevel
    public ServerLevel m_284548_() {
        return serverLevel;
    }

    // sendSystemMessage
    public void m_213846_(Component message) {
        f_8924_.print(m_36316_().getName(), message);
    }
}
