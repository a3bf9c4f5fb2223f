package com.obvalia.utils;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An account the app can be signed in with, and those told when the signed-in user changes.
 */
public abstract class BaseAccount {
    public interface OnUserChangedListener {
        void onUserChanged();
    }

    protected final CopyOnWriteArrayList<OnUserChangedListener> userChangedListeners = new CopyOnWriteArrayList<>();

    public void addOnUserChangedListener(OnUserChangedListener listener) {
        userChangedListeners.addIfAbsent(listener);
    }
}
