// Working replacement of the dicemc money mod's MoneyManager (an outside mod): a real ledger of balances
// by account type and id, kept in memory for the life of the server. Only what RalvaNex and the stand-in server call.
package dicemc.money.api;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public class MoneyManager {
    // What a new account starts with
    private static final double STARTING_FUNDS = 0.0;

    private static MoneyManager instance = new MoneyManager();

    private final Map<ResourceLocation, Map<UUID, Double>> accounts = new HashMap<>();

    // The ledger of the running server
    public static MoneyManager get() {
        return instance;
    }

    // A fresh ledger, opened by the server when it starts
    public static void open() {
        instance = new MoneyManager();
    }

    public double getBalance(ResourceLocation type, UUID id) {
        return accounts.computeIfAbsent(type, t -> new HashMap<>()).computeIfAbsent(id, i -> STARTING_FUNDS);
    }

    // Adds the value (negative removes); refuses a value or a result that is not finite
    public boolean changeBalance(ResourceLocation type, UUID id, double value) {
        double result = getBalance(type, id) + value;
        if (!Double.isFinite(value) || !Double.isFinite(result)) {
            return false;
        }
        accounts.get(type).put(id, result);
        return true;
    }
}
