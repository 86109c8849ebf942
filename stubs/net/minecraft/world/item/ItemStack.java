// Stand-in for Minecraft's ItemStack (the host): an item, a count and a tag.
package net.minecraft.world.item;

import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

public final class ItemStack {
    // EMPTY
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null, 0);

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    // isEmpty
    public boolean m_41619_() {
        return item == null || count <= 0;
    }

    // getItem
    public Item m_41720_() {
        return item;
    }

    // getCount
    public int m_41613_() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    // getMaxStackSize
    public int m_41741_() {
        // Always 64 here, while Minecraft gives the item's own limit, such as 1 for tools or 16
        // for ender pearls.
        return 64;
    }

    // copy, the tag copied deeply
    public ItemStack m_41777_() {
        if (m_41619_()) {
            return f_41583_;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.tag = tag == null ? null : tag.copy();
        return copy;
    }

    // getHoverName: the tag's display.Name when set, else the item's name
    public Component m_41786_() {
        CompoundTag display = tag == null ? null : tag.m_128469_("display");
        if (display != null && display.m_128425_("Name", 8)) {
            return Component.Serializer.fromJson(display.m_128461_("Name"));
        }
        return item.getDescription();
    }

    // getOrCreateTag
    public CompoundTag m_41784_() {
        if (tag == null) {
            tag = new CompoundTag();
        }
        return tag;
    }

    // getTag
    public CompoundTag m_41783_() {
        return tag;
    }

    // hasTag
    public boolean m_41782_() {
        // An empty tag counts as a tag here, while Minecraft's hasTag is false for it.
        return tag != null && !m_41619_();
    }

    // setTag
    public void m_41751_(CompoundTag tag) {
        this.tag = tag;
    }

    // save: the registry id, the count and the tag
    public CompoundTag m_41739_(CompoundTag saved) {
        saved.m_128359_("id", String.valueOf(ForgeRegistries.ITEMS.getKey(item)));
        saved.putByte("Count", (byte) count);
        if (tag != null) {
            saved.m_128365_("tag", tag.copy());
        }
        return saved;
    }

    // of: reads what save wrote
    public static ItemStack m_41712_(CompoundTag saved) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(saved.m_128461_("id")));
        if (item == null) {
            return f_41583_;
        }
        ItemStack stack = new ItemStack(item, saved.m_128451_("Count"));
        if (saved.m_128425_("tag", 10)) {
            stack.tag = saved.m_128469_("tag").copy();
        }
        return stack;
    }

    // Moves what fits of this stack into the target, a stack of the same item
    public void moveInto(ItemStack target) {
        int moved = Math.min(count, target.m_41741_() - target.count);
        target.count += moved;
        count -= moved;
    }

    public static boolean isSameItemSameTags(ItemStack first, ItemStack second) {
        return first.item == second.item && Objects.equals(first.tag, second.tag);
    }
}
