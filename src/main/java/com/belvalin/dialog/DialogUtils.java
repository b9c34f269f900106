/*
 * Wraps Dialog.show and DialogInterface.dismiss so that a null dialog is skipped and any exception
 * from the call is printed instead of thrown to the caller.
 */
package com.belvalin.dialog;

import android.app.Dialog;
import android.content.DialogInterface;

public final class DialogUtils {

    public static final void showDialogSafely(Dialog dialog) {
        if (dialog != null) {
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static final void dismissDialogSafely(DialogInterface dialog) {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
