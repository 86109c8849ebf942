// Stand-in for Forge's IEventBus (the host): only what RalvaNex and the stand-in server call.
package net.minecraftforge.eventbus.api;

public interface IEventBus {
    void register(Object target);

    boolean post(Event event);
}
