// Stand-in for Forge's net.minecraftforge.eventbus.api.IEventBus: listeners by event type, and posting.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** The event type is the listener's type argument, resolved from the lambda or method reference. */
    <T extends Event> void addListener(Consumer<T> listener);

    /** Takes a Class and adds each of its static @SubscribeEvent methods, keyed by its parameter type. */
    void register(Object target);

    /** Calls every listener whose type the event is an instance of, in the order they were added. */
    boolean post(Event event);
}
