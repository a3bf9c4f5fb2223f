/*
 * Subclasses supply items through itemCount and itemAt and call notifyListUpdate after changing
 * them; listeners then re-read the list.
 */
package com.obvalia.network.data.list

import android.os.Handler
import android.os.Looper
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A list shown on screen: its listeners hear of each change on the main thread.
 */
abstract class BaseList<T> {
    fun interface OnListUpdateListener {
        fun onListUpdate()
    }

    /**
     * Copy-on-write, so a listener may unregister itself during notifyListUpdate's walk.
     */
    private val listeners = CopyOnWriteArrayList<OnListUpdateListener>()

    abstract fun itemCount(): Int

    abstract fun itemAt(index: Int): T

    fun registerOnListUpdateListener(listener: OnListUpdateListener) {
        listeners.add(listener)
    }

    fun unregisterOnListUpdateListener(listener: OnListUpdateListener) {
        listeners.remove(listener)
    }

    fun notifyListUpdate() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            listeners.forEach { it.onListUpdate() }
        } else {
            // Off the main thread, listeners run later, after this method has returned.
            Handler(Looper.getMainLooper()).post { listeners.forEach { it.onListUpdate() } }
        }
    }
}
