/*
 * Declares a deferred register of creative-mode tabs under "ralvanex" and one tab with a
 * translatable title, the Paleo token's default stack as its icon and the token as its only entry.
 */
package com.ralvanex.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class ModCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister.create(Registries.f_279569_, "ralvanex");

    public static final RegistryObject<CreativeModeTab> PALEO_AUCTION_HOUSE_TAB = CREATIVE_MODE_TABS.register("paleo_auction_house_tab", () -> CreativeModeTab.builder()
            .m_257941_(Component.m_237115_("itemGroup.ralvanex.paleo_auction_house_tab"))
            .m_257737_(() -> ModItems.PALEO_TOKEN.get().m_7968_())
            .m_257501_((pParameters, pOutput) -> {
                // The token is fetched through its RegistryObject inside the callback, so it
                // resolves only when the tab's entries are built, after items are registered.
                pOutput.m_246326_(ModItems.PALEO_TOKEN.get());
            }).m_257652_());
    
}
