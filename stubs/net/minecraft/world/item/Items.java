// Stand-in for Minecraft's Items (the host): the vanilla items RalvaNex names, and the diamond of the README's example,
// each registered under its id.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class Items {
    public static final Item f_42524_ = register("clock");
    public static final Item f_42616_ = register("emerald");
    public static final Item f_42417_ = register("gold_ingot");
    public static final Item f_42656_ = register("name_tag");
    public static final Item f_42517_ = register("book");
    public static final Item f_42516_ = register("paper");
    public static final Item f_42206_ = register("sunflower");
    public static final Item f_42183_ = register("gray_stained_glass_pane");
    public static final Item f_41875_ = register("lime_wool");
    public static final Item f_41936_ = register("green_wool");
    public static final Item f_41937_ = register("red_wool");
    public static final Item f_42127_ = register("barrier");
    public static final Item f_42680_ = register("player_head");
    public static final Item f_42412_ = register("arrow");
    public static final Item f_42415_ = register("diamond");

    /**
     * Each is a plain Item with default properties; in Minecraft several, such as sunflower and
     * player_head, are block items.
     */
    private static Item register(String path) {
        Item item = new Item(new Item.Properties());
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", path), item);
        return item;
    }
}
