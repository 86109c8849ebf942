// Working replacement of the dicemc money mod's MoneyMod (an outside mod, id dicemcmm): only what RalvaNex calls.
package dicemc.money;

import net.minecraft.resources.ResourceLocation;

public class MoneyMod {
    public static final String MOD_ID = "dicemcmm";

    public enum AcctTypes {
        PLAYER(new ResourceLocation(MOD_ID, "player"));

        public final ResourceLocation key;

        AcctTypes(ResourceLocation key) {
            this.key = key;
        }
    }
}
