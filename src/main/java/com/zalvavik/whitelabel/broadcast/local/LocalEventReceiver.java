/*
 * Callback that LocalEventBus calls on the main thread with each event of its class.
 */
package com.zalvavik.whitelabel.broadcast.local;

/**
 * Receives the events of one class from the LocalEventBus.
 */
public abstract class LocalEventReceiver<E> {
    public abstract void onEvent(E event);
}
