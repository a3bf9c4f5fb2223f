package com.obvalia.baselogic.popup.popuplist;

/**
 * Told when a popup of the queue is gone, so the next may show.
 */
public interface OnDialogDismiss {
    void onDismiss();
}
