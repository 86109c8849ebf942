/*
 * Mod entry point: the constructor registers the item and creative-tab registries on the mod event
 * bus and subscribes this instance to the Forge event bus, so the two handlers below receive
 * command registration and player login events. On login a server-side player's name is recorded
 * in the shared auction data, queued notifications are delivered once and then cleared, and the
 * player is reminded how many of their listings have expired.
 */
package com.ralvanex;

import com.ralvanex.auction.AuctionSavedData;
import com.ralvanex.commands.AuctionCommand;
import com.ralvanex.commands.BalanceCommand;
import com.ralvanex.commands.ConvertCommand;
import com.ralvanex.commands.MoneyTopCommand;
import com.ralvanex.commands.PayCommand;
import com.ralvanex.commands.RedeemCommand;
import com.ralvanex.item.ModCreativeTabs;
import com.ralvanex.item.ModItems;
import com.ralvanex.trade.TradeCommand;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(RalvaNex.MOD_ID)
public class RalvaNex {

    public static final String MOD_ID = "ralvanex";

    public RalvaNex() {
        // Register items and creative tabs
        ModItems.ITEMS.register(FMLJavaModLoadingContext.get().getModEventBus());
        ModCreativeTabs.CREATIVE_MODE_TABS.register(FMLJavaModLoadingContext.get().getModEventBus());
        
        // Registers this instance so its @SubscribeEvent methods receive Forge game events;
        // without this, neither the commands nor the login messages would be set up.
        MinecraftForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void onCommandRegister(RegisterCommandsEvent event) {
        // Each command class adds its own nodes to the dispatcher that the event passes in.
        AuctionCommand.register(event.getDispatcher());
        TradeCommand.register(event.getDispatcher());
        MoneyTopCommand.register(event.getDispatcher());

        PayCommand.register(event.getDispatcher());
        
        BalanceCommand.register(event.getDispatcher());
        RedeemCommand.register(event.getDispatcher());
        ConvertCommand.register(event.getDispatcher());
    }
    
    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // The auction data is looked up through the server level, so the handler acts only when
        // the logged-in entity is a ServerPlayer.
        if (event.getEntity() instanceof ServerPlayer player) {
            AuctionSavedData data = AuctionSavedData.get(player.m_284548_());
            
            // Remember this player's name
            data.rememberPlayer(player.m_20148_(), player.m_7755_().getString());
            
            // Pending notifications are removed from the saved data as they are read, so each
            // message is shown only once. Expired listings are only counted, so the reminder
            // repeats on every login until they are claimed or removed.
            List<String> notifications = data.getAndClearPendingNotifications(player.m_20148_());
            int expiredCount = data.countPlayerExpiredListings(player.m_20148_());
            
            for (String msg : notifications) {
                player.m_213846_(
                    Component.m_237113_(msg).m_130940_(ChatFormatting.GREEN));
            }
            
            // Pluralises the noun: a count of 1 gives "listing" and a count of 3 gives "listings".
            if (expiredCount > 0) {
                player.m_213846_(
                    Component.m_237113_("You have " + expiredCount + " expired auction listing" + 
                        (expiredCount == 1 ? "" : "s") + " to claim.")
                    .m_130940_(ChatFormatting.YELLOW));
            }
        }
    }

}
