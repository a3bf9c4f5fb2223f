package com.obvalia.baselogic.popup.popuplist;

import android.app.Activity;

import com.obvalia.baselogic.activity.RendaVelBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's popups, one at a time over the screen in front: the highest priority first, the next
 * once the one showing is dismissed.
 */
public class PopupManager {
    /** Shows a popup on the activity; it calls the listener when the popup is gone. */
    public interface PopupShower {
        void show(Activity activity, OnDialogDismiss listener);
    }

    private static final PopupManager instance = new PopupManager();

    private final List<Object[]> queue = new ArrayList<>();
    private boolean showing;

    public static PopupManager instance() {
        return instance;
    }

    public synchronized void addPopup(int priority, PopupShower shower) {
        insertPopup(false, priority, shower);
    }

    /** Queues the popup; [first] puts it before those of its priority. */
    public synchronized void insertPopup(boolean first, int priority, PopupShower shower) {
        int index = 0;
        while (index < queue.size() && ((int) queue.get(index)[0] > priority || (!first && (int) queue.get(index)[0] == priority))) {
            index++;
        }
        queue.add(index, new Object[]{priority, shower});
        showNext();
    }

    private synchronized void showNext() {
        Activity activity = RendaVelBaseActivity.currentActivity();
        if (showing || queue.isEmpty() || activity == null) {
            return;
        }
        showing = true;
        PopupShower shower = (PopupShower) queue.remove(0)[1];
        shower.show(activity, () -> {
            synchronized (PopupManager.this) {
                showing = false;
            }
            showNext();
        });
    }
}
