/*
 * Runs on the main looper, so its fields need no locks. handleMessage drops everything after
 * onDestroy. While paused, it keeps copies of the messages storeMessage accepts and hands them to
 * processMessage in arrival order on resume.
 */
package com.zalvavik.whitelabel.component.callback;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * A main-thread Handler whose messages go to processMessage. While paused, the messages that
 * storeMessage accepts are kept and delivered on resume; after onDestroy nothing is delivered.
 */
public abstract class PauseHandler extends Handler {
    private final List<Message> stored = new ArrayList<>();
    private boolean paused;
    private boolean destroyed;

    public PauseHandler() {
        super(Looper.getMainLooper());
    }

    protected abstract void processMessage(Message msg);

    protected abstract boolean storeMessage(Message msg);

    @Override
    public final void handleMessage(Message msg) {
        if (destroyed) {
            return;
        }
        if (paused) {
            if (storeMessage(msg)) {
                // The Message is copied because the looper recycles the original once
                // handleMessage returns.
                Message copy = Message.obtain();
                copy.copyFrom(msg);
                stored.add(copy);
            }
            return;
        }
        processMessage(msg);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        // Both flags are rechecked each turn because processMessage may itself call pause or
        // onDestroy.
        while (!stored.isEmpty() && !paused && !destroyed) {
            processMessage(stored.remove(0));
        }
    }

    public void onDestroy() {
        destroyed = true;
        stored.clear();
        // Also removes messages already queued but not yet handled.
        removeCallbacksAndMessages(null);
    }
}
