// Stand-in for Forge's FMLJavaModLoadingContext (the host): hands the mod being loaded its mod bus.
// It also loads a @Mod class, once per JVM, as Forge does at game start.
package net.minecraftforge.fml.javafmlmod;

import java.util.HashMap;
import java.util.Map;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;

public class FMLJavaModLoadingContext {
    private static final Map<String, Object> LOADED_MODS = new HashMap<>();
    private static FMLJavaModLoadingContext current;

    private final IEventBus modEventBus = new EventBus();

    public static FMLJavaModLoadingContext get() {
        return current;
    }

    public IEventBus getModEventBus() {
        return modEventBus;
    }

    // Makes the @Mod class the first time it is named, with a context of its own
    public static synchronized Object loadMod(String className) throws ReflectiveOperationException {
        Object mod = LOADED_MODS.get(className);
        if (mod == null) {
            Class<?> modClass = Class.forName(className);
            if (!modClass.isAnnotationPresent(Mod.class)) {
                throw new IllegalArgumentException(className + " is not a @Mod class");
            }
            current = new FMLJavaModLoadingContext();
            mod = modClass.getDeclaredConstructor().newInstance();
            current = null;
            LOADED_MODS.put(className, mod);
        }
        return mod;
    }
}
