// Stand-in for Forge's IEventBus: listeners by event type, posting an event calls the matching ones.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** The event type is read off the listener (its lambda or method reference). */
    <T extends Event> void addListener(Consumer<T> consumer);

    /** Calls every listener whose event type the event is an instance of; false (never cancelled). */
    boolean post(Event event);
}
