/*
 * Holds the server-wide auction state: the listings, per-player queued messages, a blacklist of
 * item ids stored as strings, a UUID-to-name map of known players, the next-id counter and admin
 * settings (price bounds, tax and sell-fee percentages, and id visibility). The methods that
 * change state call m_77762_ afterwards. load and m_7176_ convert all of this to and from one NBT
 * compound, which get reaches under DATA_NAME. getListings and getKnownPlayers return the live
 * collections, so changes made directly to them do not call m_77762_.
 */
package com.ralvanex.auction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class AuctionSavedData extends SavedData {
    private static final String DATA_NAME = "ralvanex_auctions";
    
    /**
     * Searched linearly by auctionId. addListing does not check for duplicate ids, so getListing
     * returns the first match and removeListing removes every match.
     */
    private final List<AuctionListing> listings = new ArrayList<>();
    /**
     * Queued messages per player; a player's whole list is removed when it is read, not one
     * message at a time.
     */
    private final Map<UUID, List<String>> pendingNotifications = new HashMap<>();
    /**
     * Item ids are stored as ResourceLocation.toString() so they can be saved directly as string
     * tags.
     */
    private final Set<String> blacklistedItems = new HashSet<>();
    private final Map<UUID, String> knownPlayers = new HashMap<>();
    /**
     * Starts at 1; load also resets a stored value of zero or less to 1.
     */
    private int nextAuctionId = 1;
    /**
     * These defaults remain when the saved tag lacks the key, because load overwrites them only if
     * the key is present.
     */
    private double minPrice = 1;
    private double maxPrice = 1000000;
    /**
     * Percentages stay within 0..100 through their setters, but load reads the stored values
     * without clamping them.
     */
    private double taxPercent = 0.0;
    private double sellFeePercent = 0.0;
    private boolean showIds = false;
    
    public static AuctionSavedData get(ServerLevel level) {
        // One auction house for the server: kept in the overworld, whichever level the player is in
        return level.m_7654_().m_129783_().m_8895_().m_164861_(AuctionSavedData::load, AuctionSavedData::new, DATA_NAME);
    }
    
    public List<AuctionListing> getListings() {
        return listings;
    }
    
    /**
     * Post-increments: on fresh data the first call returns 1 and leaves 2 as the next id. The
     * counter advances even if the id is never used for a listing.
     */
    public int getNextAuctionId() {
        int id = nextAuctionId++;
        m_77762_();
        return id;
    }
    
    public void addListing(AuctionListing listing) {
        listings.add(listing);
        m_77762_();
    }
    
    /**
     * removeIf drops every listing with this id. m_77762_ is called only when at least one listing
     * was removed, and the return value tells callers whether the id existed.
     */
    public boolean removeListing(int auctionId) {
        boolean removed = listings.removeIf(l -> l.auctionId == auctionId);
        if (removed) {
            m_77762_();
        }
        return removed;
    }
    
    public void clearListings() {
        listings.clear();
        m_77762_();
    }
    
    /**
     * Returns the first listing with this id, or null if none. Expired listings are still
     * returned, so callers must check isExpired themselves.
     */
    public AuctionListing getListing(int auctionId) {
        for (AuctionListing listing : listings) {
            if (listing.auctionId == auctionId) {
                return listing;
            }
        }
        return null;
    }
    
    /**
     * This count and countPlayerExpiredListings together cover all of a player's listings, since
     * both split on the same isExpired check at call time.
     */
    public int countPlayerActiveListings(UUID playerId) {
        int count = 0;
        for (AuctionListing listing : listings) {
            if (listing.sellerId.equals(playerId) && !listing.isExpired()) {
                count++;
            }
        }
        return count;
    }
    
    public int countPlayerExpiredListings(UUID playerId) {
        int count = 0;
        for (AuctionListing listing : listings) {
            if (listing.sellerId.equals(playerId) && listing.isExpired()) {
                count++;
            }
        }
        return count;
    }
    
    public void addPendingNotification(UUID playerId, String message) {
        pendingNotifications.computeIfAbsent(playerId, k -> new ArrayList<>()).add(message);
        m_77762_();
    }
    
    /**
     * remove both fetches and deletes the entry. When nothing was queued, a new empty list is
     * returned, so callers never get null. Otherwise the returned list is the one that was stored,
     * now detached from the map.
     */
    public List<String> getAndClearPendingNotifications(UUID playerId) {
        List<String> messages = pendingNotifications.remove(playerId);
        if (messages != null && !messages.isEmpty()) {
            m_77762_();
            return messages;
        }
        return new ArrayList<>();
    }
    
    /**
     * Overwrites any earlier name for the same UUID, so the map keeps the latest name seen.
     */
    public void rememberPlayer(UUID playerId, String playerName) {
        knownPlayers.put(playerId, playerName);
        m_77762_();
    }
    
    public Map<UUID, String> getKnownPlayers() {
        return knownPlayers;
    }
    
    public double getMinPrice() {
        return minPrice;
    }
    
    public double getMaxPrice() {
        return maxPrice;
    }
    
    /**
     * Unlike the percentage setters, the price bounds are stored as given, with no clamping and no
     * comparison between min and max.
     */
    public void setMinPrice(double minPrice) {
        this.minPrice = minPrice;
        m_77762_();
    }
    
    public void setMaxPrice(double maxPrice) {
        this.maxPrice = maxPrice;
        m_77762_();
    }
    
    public double getTaxPercent() {
        return taxPercent;
    }
    
    /**
     * Clamps to 0..100: for example, 150 is stored as 100 and -5 as 0.
     */
    public void setTaxPercent(double taxPercent) {
        if (taxPercent < 0.0) taxPercent = 0.0;
        if (taxPercent > 100.0) taxPercent = 100.0;
        this.taxPercent = taxPercent;
        m_77762_();
    }
    
    public double getSellFeePercent() {
        return sellFeePercent;
    }
    
    public void setSellFeePercent(double sellFeePercent) {
        if (sellFeePercent < 0.0) sellFeePercent = 0.0;
        if (sellFeePercent > 100.0) sellFeePercent = 100.0;
        this.sellFeePercent = sellFeePercent;
        m_77762_();
    }
    
    public boolean areIdsVisible() {
        return showIds;
    }
    
    /**
     * Flips the flag and returns the new value, so callers can report the setting now in effect.
     */
    public boolean toggleIdsVisible() {
        showIds = !showIds;
        m_77762_();
        return showIds;
    }
    
    public boolean isItemBlacklisted(ResourceLocation itemId) {
        return blacklistedItems.contains(itemId.toString());
    }
    
    public void blacklistItem(ResourceLocation itemId) {
        blacklistedItems.add(itemId.toString());
        m_77762_();
    }
    
    public void unblacklistItem(ResourceLocation itemId) {
        blacklistedItems.remove(itemId.toString());
        m_77762_();
    }
    
    /**
     * Returns true when the item is now blacklisted and false when it has just been removed from
     * the blacklist.
     */
    public boolean toggleBlacklistItem(ResourceLocation itemId) {
        String key = itemId.toString();
        if (blacklistedItems.contains(key)) {
            blacklistedItems.remove(key);
            m_77762_();
            return false;
        } else {
            blacklistedItems.add(key);
            m_77762_();
            return true;
        }
    }
    
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128405_("NextAuctionId", nextAuctionId);
        tag.m_128347_("MinPrice", minPrice);
        tag.m_128347_("MaxPrice", maxPrice);
        tag.m_128347_("TaxPercent", taxPercent);
        tag.m_128347_("SellFeePercent", sellFeePercent);
        tag.m_128379_("ShowIds", showIds);
        ListTag list = new ListTag();
        for (AuctionListing listing : listings) {
            list.add(listing.save());
        }
        tag.m_128365_("Listings", list);
        
        // Save pending notifications
        ListTag soldList = new ListTag();
        for (Map.Entry<UUID, List<String>> entry : pendingNotifications.entrySet()) {
            if (entry.getValue() == null || entry.getValue().isEmpty()) continue;
            CompoundTag soldTag = new CompoundTag();
            soldTag.m_128362_("PlayerId", entry.getKey());
            ListTag msgList = new ListTag();
            for (String msg : entry.getValue()) {
                msgList.add(StringTag.m_129297_(msg));
            }
            soldTag.m_128365_("Messages", msgList);
            soldList.add(soldTag);
        }
        tag.m_128365_("PendingNotifications", soldList);
        
        // Save blacklisted items
        ListTag blacklistList = new ListTag();
        for (String itemId : blacklistedItems) {
            blacklistList.add(StringTag.m_129297_(itemId));
        }
        tag.m_128365_("BlacklistedItems", blacklistList);
        
        // Save known players
        ListTag knownPlayersList = new ListTag();
        for (Map.Entry<UUID, String> entry : knownPlayers.entrySet()) {
            CompoundTag playerTag = new CompoundTag();
            playerTag.m_128362_("PlayerId", entry.getKey());
            playerTag.m_128359_("PlayerName", entry.getValue());
            knownPlayersList.add(playerTag);
        }
        tag.m_128365_("KnownPlayers", knownPlayersList);
        
        return tag;
    }
    
    /**
     * Builds a fresh instance and fills it from a tag in the layout that m_7176_ writes. Each
     * setting keeps its field default when its key is absent.
     */
    public static AuctionSavedData load(CompoundTag tag) {
        AuctionSavedData data = new AuctionSavedData();
        data.nextAuctionId = tag.m_128451_("NextAuctionId");
        if (data.nextAuctionId <= 0) data.nextAuctionId = 1;
        if (tag.m_128441_("MinPrice")) data.minPrice = tag.m_128459_("MinPrice");
        if (tag.m_128441_("MaxPrice")) data.maxPrice = tag.m_128459_("MaxPrice");
        if (tag.m_128441_("TaxPercent")) data.taxPercent = tag.m_128459_("TaxPercent");
        if (tag.m_128441_("SellFeePercent")) data.sellFeePercent = tag.m_128459_("SellFeePercent");
        if (tag.m_128441_("ShowIds")) data.showIds = tag.m_128471_("ShowIds");
        ListTag list = tag.m_128437_("Listings", 10); // 10 = CompoundTag
        for (int i = 0; i < list.size(); i++) {
            CompoundTag listingTag = list.m_128728_(i);
            data.listings.add(AuctionListing.load(listingTag));
        }
        
        // Load pending notifications
        ListTag soldList = tag.m_128437_("PendingNotifications", 10);
        for (int i = 0; i < soldList.size(); i++) {
            CompoundTag soldTag = soldList.m_128728_(i);
            UUID playerId = soldTag.m_128342_("PlayerId");
            ListTag msgList = soldTag.m_128437_("Messages", 8); // 8 = StringTag
            List<String> messages = new ArrayList<>();
            for (int j = 0; j < msgList.size(); j++) {
                messages.add(msgList.m_128778_(j));
            }
            // If a player appears twice in the tag, only the last entry's messages are kept, since
            // put replaces the earlier list.
            data.pendingNotifications.put(playerId, messages);
        }
        
        // Load blacklisted items
        ListTag blacklistList = tag.m_128437_("BlacklistedItems", 8); // 8 = StringTag
        for (int i = 0; i < blacklistList.size(); i++) {
            data.blacklistedItems.add(blacklistList.m_128778_(i));
        }
        
        // Load known players
        ListTag knownPlayersList = tag.m_128437_("KnownPlayers", 10); // 10 = CompoundTag
        for (int i = 0; i < knownPlayersList.size(); i++) {
            CompoundTag playerTag = knownPlayersList.m_128728_(i);
            UUID playerId = playerTag.m_128342_("PlayerId");
            String playerName = playerTag.m_128461_("PlayerName");
            // Likewise, a duplicate UUID keeps the last name read.
            data.knownPlayers.put(playerId, playerName);
        }
        
        return data;
    }
}
