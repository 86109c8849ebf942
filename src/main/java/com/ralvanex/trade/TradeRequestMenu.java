/*
 * Presents the player receiving a trade request with a three-row chest screen: a filler
 * background, an info item and two buttons. Clicks from that player become TradeManager calls,
 * with slot 11 going to acceptRequest and slot 15 to denyRequest. Every other click inside the 27
 * menu slots is swallowed, while clicks outside them pass to ChestMenu. The second override runs
 * the base call and then denies the pending request, but only if it still comes from the requester
 * this menu was built for.
 */
package com.ralvanex.trade;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class TradeRequestMenu extends ChestMenu {
    /**
     * Slot indexes in the 27-slot grid of 3 rows of 9: 11, 13 and 15 all sit in the middle row (9
     * to 17), two apart, so the info item is flanked by the two buttons.
     */
    private static final int SLOT_ACCEPT = 11;
    private static final int SLOT_REQUEST_INFO = 13;
    private static final int SLOT_DENY = 15;

    private final SimpleContainer container;
    /**
     * Only this player's clicks are acted on. Players are compared by UUID, not by object, so a
     * different ServerPlayer instance for the same player still matches.
     */
    private final ServerPlayer targetPlayer;
    /**
     * Kept so the second override denies only the request this menu was opened for.
     */
    private final UUID requesterId;
    private final String requesterName;

    public TradeRequestMenu(int containerId, Inventory playerInventory, ServerPlayer targetPlayer, UUID requesterId, String requesterName) {
        // Each public construction gets a fresh 27-slot container, matching the 3 rows passed to
        // the base class. The private constructor's cast to SimpleContainer holds because this is
        // its only caller.
        this(containerId, playerInventory, new SimpleContainer(27), targetPlayer, requesterId, requesterName);
    }

    private TradeRequestMenu(int containerId, Inventory playerInventory, Container container, ServerPlayer targetPlayer, UUID requesterId, String requesterName) {
        super(MenuType.f_39959_, containerId, playerInventory, container, 3);
        this.container = (SimpleContainer) container;
        this.targetPlayer = targetPlayer;
        this.requesterId = requesterId;
        this.requesterName = requesterName;
        // Runs after the fields are set, because the accept button and info item lore read
        // requesterName.
        buildMenu();
    }

    private void buildMenu() {
        container.m_6211_();
        // Every slot gets filler first, and then slots 11, 13 and 15 are overwritten. Reversing
        // the order would cover the buttons with filler.
        for (int i = 0; i < container.m_6643_(); i++) {
            container.m_6836_(i, createFiller());
        }

        container.m_6836_(SLOT_ACCEPT, createAcceptButton());
        container.m_6836_(SLOT_REQUEST_INFO, createInfoItem());
        container.m_6836_(SLOT_DENY, createDenyButton());
        m_38946_();
    }

    private ItemStack createAcceptButton() {
        ItemStack stack = new ItemStack(Items.f_41875_);
        setNameAndLore(stack, Component.m_237113_("Accept Trade").m_130940_(ChatFormatting.GREEN), List.of(Component.m_237113_("Click to start trading with " + requesterName).m_130940_(ChatFormatting.GRAY)));
        return stack;
    }

    private ItemStack createDenyButton() {
        ItemStack stack = new ItemStack(Items.f_41937_);
        setNameAndLore(stack, Component.m_237113_("Deny Trade").m_130940_(ChatFormatting.RED), List.of(Component.m_237113_("Click to deny this trade request").m_130940_(ChatFormatting.GRAY)));
        return stack;
    }

    private ItemStack createInfoItem() {
        ItemStack stack = new ItemStack(Items.f_42516_);
        setNameAndLore(stack, Component.m_237113_("Trade Request").m_130940_(ChatFormatting.GOLD), List.of(Component.m_237113_(requesterName + " wants to trade with you.").m_130940_(ChatFormatting.YELLOW), Component.m_237113_("Choose Accept or Deny.").m_130940_(ChatFormatting.GRAY)));
        return stack;
    }

    private ItemStack createFiller() {
        ItemStack stack = new ItemStack(Items.f_42183_);
        // A single-space name and no lore lines.
        setNameAndLore(stack, Component.m_237113_(" "), List.of());
        return stack;
    }

    @Override
    public void m_150399_(int slotId, int button, ClickType clickType, Player player) {
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        // Any other player viewing the menu gets no effect at all, not even the base-class
        // handling.
        if (!serverPlayer.m_20148_().equals(targetPlayer.m_20148_())) {
            return;
        }

        if (slotId == SLOT_ACCEPT) {
            playClickSound(serverPlayer);
            TradeManager.acceptRequest(serverPlayer);
            return;
        }

        if (slotId == SLOT_DENY) {
            playClickSound(serverPlayer);
            TradeManager.denyRequest(serverPlayer);
            return;
        }

        // Any other slot from 0 to 26 is swallowed, so the filler and the info item cannot be
        // taken. Indexes at or above 27, and negative ones, fall through to ChestMenu.
        if (slotId >= 0 && slotId < 27) {
            return;
        }

        super.m_150399_(slotId, button, clickType, player);
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        // The base call above runs for every player; the checks below apply only to the target.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        if (!serverPlayer.m_20148_().equals(targetPlayer.m_20148_())) {
            return;
        }

        // If the pending request now comes from a different requester than this menu was built
        // for, it is left untouched, and a null requester is treated the same way.
        if (TradeManager.hasRequest(serverPlayer)) {
            UUID currentRequester = TradeManager.getRequesterId(serverPlayer);
            if (currentRequester != null && currentRequester.equals(requesterId)) {
                TradeManager.denyRequest(serverPlayer);
            }
        }
    }

    public ItemStack m_7648_(Player player, int index) {
        // Returns the same constant for every index, without calling the base implementation.
        return ItemStack.f_41583_;
    }

    private void setNameAndLore(ItemStack stack, Component name, List<Component> loreComponents) {
        CompoundTag tag = stack.m_41784_();
        // Reuses an existing display compound (NBT type 10), so its other keys survive. Name and
        // Lore are always replaced, and an empty lore list gives an empty Lore tag.
        CompoundTag displayTag = tag.m_128425_("display", 10) ? tag.m_128469_("display") : new CompoundTag();
        // The name and each lore line are stored as strings produced by Component.Serializer.
        displayTag.m_128359_("Name", Component.Serializer.m_130703_(name));
        ListTag lore = new ListTag();
        for (Component line : loreComponents) {
            lore.add(StringTag.m_129297_(Component.Serializer.m_130703_(line)));
        }
        displayTag.m_128365_("Lore", lore);
        tag.m_128365_("display", displayTag);
        stack.m_41751_(tag);
    }

    private void playClickSound(ServerPlayer player) {
        // Played at the player's position in the PLAYERS category with volume 0.8 and pitch 1.2.
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12490_.get(), SoundSource.PLAYERS, 0.8f, 1.2f);
    }
}
