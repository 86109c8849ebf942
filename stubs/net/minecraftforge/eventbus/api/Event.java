// Stand-in for Forge's Event (the host): the base of every posted event.
package net.minecraftforge.eventbus.api;

/**
 * No cancel or result state, unlike Forge's Event.
 */
public class Event {
}
