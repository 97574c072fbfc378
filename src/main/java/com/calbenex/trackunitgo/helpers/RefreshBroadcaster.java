package com.calbenex.trackunitgo.helpers;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Asks the registered lists to reload. Type 4 means the followed machines changed.
 */
public final class RefreshBroadcaster {

    public interface Listener {
        void onRefreshRequested(int type);
    }

    private static final List<Listener> listeners = new CopyOnWriteArrayList<>();

    private RefreshBroadcaster() {
    }

    public static void register(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unregister(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Every listener registered now is called on the main thread.
     */
    public static void sendRefresh(int type) {
        for (Listener listener : listeners) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onRefreshRequested(type));
        }
    }
}
