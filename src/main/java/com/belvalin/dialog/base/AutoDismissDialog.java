/*
 * Dialog base that counts how many instances are on screen, centers itself at wrap-content size,
 * and can close itself after a delay or on a tap. show reads the autoDismiss and dismissOnTap
 * flags, so subclasses must set them first. dismiss lowers the shared count and cancels any
 * pending timer.
 */
package com.belvalin.dialog.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class AutoDismissDialog extends Dialog {

    /**
     * Static, so it is shared by every instance and subclass; isAnyShowing reads it.
     */
    private static int visibleCount = 0;
    protected boolean autoDismiss = false;
    protected boolean dismissOnTap = false;
    private Handler handler = new Handler(Looper.getMainLooper());
    protected View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    public AutoDismissDialog(Context context, int theme) {
        super(context, theme);
    }

    public static boolean isAnyShowing() {
        return visibleCount > 0;
    }

    protected <T extends View> T findView(int id) {
        return (T) super.findViewById(id);
    }

    @Override
    public void dismiss() {
        // The guard keeps the count from going below zero if dismiss runs more often than show.
        if (visibleCount > 0){
            visibleCount--;
        }
        super.dismiss();
        // Clears the five-second auto-dismiss post so that it cannot fire after a manual close.
        handler.removeCallbacksAndMessages(null);
    }

    protected void enableTapToDismiss(){
        getWindow().getDecorView().setOnClickListener(dismissListener);
    }

    @Override
    public void onAttachedToWindow() {
        Window window = getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

        super.onAttachedToWindow();
    }

    @Override
    public void show() {
        visibleCount++;
        super.show();

        if(autoDismiss) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, 5000L);
        }

        if(dismissOnTap){
            enableTapToDismiss();
        }
    }
}
