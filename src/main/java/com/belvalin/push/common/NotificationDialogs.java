/*
 * Keeps a static registry of push popup dialogs keyed by notification id, so a popup and its
 * system notification can be closed together. dismiss(id) cancels that notification, closes the
 * dialog and forgets it. dismissAll closes every registered dialog without cancelling any
 * notification.
 */
package com.belvalin.push.common;

import android.app.NotificationManager;
import android.content.Context;
import android.util.SparseArray;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.dialog.PushPopupDialog;

public class NotificationDialogs {
    /**
     * Shared by all callers; addDialog with an id already present replaces the earlier dialog
     * without dismissing it.
     */
    private static final SparseArray<PushPopupDialog> dialogs = new SparseArray<>();
    private static NotificationManager notificationManager;

    public static void dismissAll() {
        if (dialogs.size() <= 0) return;
        for (int i = 0; i < dialogs.size(); i++) {
            PushPopupDialog dialog = dialogs.get(dialogs.keyAt(i));
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        dialogs.clear();
    }

    public static void dismiss(int id) {
        // Id 0 is treated as no notification: nothing is cancelled and the registry is left
        // untouched.
        if (getNotificationManager() != null && id != 0) {
            getNotificationManager().cancel(id);
        }
        if (dialogs.size() <= 0) return;
        if (id == 0) return;
        PushPopupDialog dialog = dialogs.get(id);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialogs.remove(id);
    }

    public static void addDialog(int notifyId, PushPopupDialog dialog) {
        dialogs.put(notifyId, dialog);
    }

    public static boolean isAnyShowing() {
        for (int i = 0; i < dialogs.size(); i++) {
            PushPopupDialog dialog = dialogs.get(dialogs.keyAt(i));
            if (dialog != null && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fetched lazily from the application; if that throws, the error is printed and null is
     * returned, so dismiss skips the cancel step.
     */
    private static NotificationManager getNotificationManager() {
        try {
            if (notificationManager == null) {
                notificationManager = (NotificationManager) BelvaLinApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return notificationManager;
    }
}
