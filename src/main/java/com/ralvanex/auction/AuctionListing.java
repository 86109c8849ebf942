/*
 * Record of one auction entry, made of final fields: id, seller, item, price, creation time and
 * whether it is a server listing. Player listings expire a fixed seven days after createdTime,
 * measured against the system clock, while server listings never expire. save and load convert a
 * listing to and from an NBT compound using matching key names, and the auction saved data uses
 * them for each stored entry.
 */
package com.ralvanex.auction;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public class AuctionListing {
    // Expiration time: 7 days in milliseconds
    public static final long EXPIRATION_TIME_MS = 7L * 24 * 60 * 60 * 1000;
    
    public final int auctionId;
    public final UUID sellerId;
    public final String sellerName;
    public final ItemStack item;
    public final double price;
    /**
     * Must be in System.currentTimeMillis units, since isExpired subtracts it from the current
     * clock.
     */
    public final long createdTime;
    public final boolean serverListing; // true for server listings
    
    /**
     * Shorthand for a player listing: serverListing defaults to false, so the listing can expire.
     */
    public AuctionListing(int auctionId, UUID sellerId, String sellerName, ItemStack item, double price, long createdTime) {
        this(auctionId, sellerId, sellerName, item, price, createdTime, false);
    }
    
    public AuctionListing(int auctionId, UUID sellerId, String sellerName, ItemStack item, double price, long createdTime, boolean serverListing) {
        this.auctionId = auctionId;
        this.sellerId = sellerId;
        this.sellerName = sellerName;
        this.item = item;
        this.price = price;
        this.createdTime = createdTime;
        this.serverListing = serverListing;
    }
    
    public boolean isExpired() {
        if (serverListing) {
            return false; // Server listings never expire
        }
        // Example: for a listing created at time 0, at 604,800,000 ms (exactly seven days) the
        // difference equals the limit and the listing already counts as expired, because the check
        // uses >=.
        return (System.currentTimeMillis() - createdTime) >= EXPIRATION_TIME_MS;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("AuctionId", auctionId);
        tag.m_128362_("SellerId", sellerId);
        tag.m_128359_("SellerName", sellerName);
        tag.m_128365_("Item", item.m_41739_(new CompoundTag()));
        tag.m_128347_("Price", price);
        tag.m_128356_("CreatedTime", createdTime);
        tag.m_128379_("ServerListing", serverListing);
        return tag;
    }

    /**
     * Rebuilds the listing through the seven-argument constructor so the ServerListing flag is
     * kept, rather than being reset to false as the six-argument form would do.
     */
    public static AuctionListing load(CompoundTag tag) {
        int auctionId = tag.m_128451_("AuctionId");
        UUID sellerId = tag.m_128342_("SellerId");
        String sellerName = tag.m_128461_("SellerName");
        ItemStack item = ItemStack.m_41712_(tag.m_128469_("Item"));
        double price = tag.m_128459_("Price");
        long createdTime = tag.m_128454_("CreatedTime");
        boolean serverListing = tag.m_128471_("ServerListing");
        return new AuctionListing(auctionId, sellerId, sellerName, item, price, createdTime, serverListing);
    }
}
