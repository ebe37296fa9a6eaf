/*
 * Keeps one bus per application context in a weak map, so a bus lasts only while its context is
 * reachable. subscribe and unsubscribe edit receiver lists keyed by exact event class, under the
 * bus lock. raiseEvent delivers inline on the main thread and otherwise posts to a main-looper
 * Handler. deliver copies the list under the lock and calls receivers outside it, so a receiver
 * may subscribe or unsubscribe mid-delivery.
 */
package com.zalvavik.whitelabel.broadcast.local;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Events inside the app, one bus per application context: receivers subscribe to an event class
 * and get each event of that class raised later, on the main thread.
 */
public class LocalEventBus {
    private static final Map<Context, LocalEventBus> BUSES = new WeakHashMap<>();
    private final Map<Class<?>, List<LocalEventReceiver<?>>> receivers = new java.util.HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized LocalEventBus getInstance(Context context) {
        // Keying by the application context means activities and services of one app share the
        // same bus.
        Context application = context.getApplicationContext();
        LocalEventBus bus = BUSES.get(application);
        if (bus == null) {
            bus = new LocalEventBus();
            BUSES.put(application, bus);
        }
        return bus;
    }

    public synchronized <E> void subscribe(Class<E> eventClass, LocalEventReceiver<E> receiver) {
        List<LocalEventReceiver<?>> list = receivers.get(eventClass);
        if (list == null) {
            list = new ArrayList<>();
            receivers.put(eventClass, list);
        }
        // A second subscribe of the same receiver is ignored, so each event reaches it once.
        if (!list.contains(receiver)) {
            list.add(receiver);
        }
    }

    /**
     * Removes the receiver from every event class it joined.
     */
    public synchronized void unsubscribe(LocalEventReceiver<?> receiver) {
        for (List<LocalEventReceiver<?>> list : receivers.values()) {
            list.remove(receiver);
        }
    }

    public void raiseEvent(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event);
        } else {
            main.post(() -> deliver(event));
        }
    }

    @SuppressWarnings("unchecked")
    private void deliver(Object event) {
        List<LocalEventReceiver<?>> list;
        synchronized (this) {
            // The lookup uses the event's exact class, so receivers subscribed to a superclass get
            // nothing.
            List<LocalEventReceiver<?>> subscribed = receivers.get(event.getClass());
            if (subscribed == null) {
                return;
            }
            // The snapshot protects the loop from lists changed by receivers or other threads.
            list = new ArrayList<>(subscribed);
        }
        for (LocalEventReceiver<?> receiver : list) {
            ((LocalEventReceiver<Object>) receiver).onEvent(event);
        }
    }
}
