package net.fabricmc.fabric.api.event;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * Stand-in for Fabric API's event: listeners are called in registration order through the invoker,
 * which the stand-in game calls when the event happens.
 */
public final class Event<T> {
    /**
     * Weakly held, so that per-screen events go with their screen.
     */
    private static final Set<Event<?>> ALL = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    /**
     * Built once over the live list; Fabric rebuilds the invoker on each register.
     */
    private final List<T> listeners = new CopyOnWriteArrayList<>();
    private final T invoker;

    public Event(Function<List<T>, T> invokerFactory) {
        this.invoker = invokerFactory.apply(this.listeners);
        ALL.add(this);
    }

    public void register(T listener) {
        this.listeners.add(listener);
    }

    public T invoker() {
        return this.invoker;
    }

    /**
     * A game started in the same JVM (as tests do) begins with no listeners of the one before.
     */
    public static void clearAll() {
        synchronized (ALL) {
            ALL.forEach(event -> event.listeners.clear());
        }
    }
}
