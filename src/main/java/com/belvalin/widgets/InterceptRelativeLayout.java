/*
 * A relative layout that, while a host activity is set, catches the back key before the input
 * method sees it and calls the activity's onBackPressed; other keys, and back with no host, pass
 * through unchanged.
 */
package com.belvalin.widgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

public class InterceptRelativeLayout extends RelativeLayout {
    private Activity hostActivity = null;

    public InterceptRelativeLayout(final Context context) {
        super(context);
    }

    public InterceptRelativeLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Call when the host goes away so back presses are no longer forwarded and the activity is not
     * held.
     */
    public void clearHostActivity() {
        this.hostActivity = null;
    }

    @Override
    public boolean dispatchKeyEventPreIme(final KeyEvent event) {
        Log.d("SearchLayout", "dispatchKeyEventPreIme(" + event + ")");
        if (this.hostActivity != null &&
                event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            KeyEvent.DispatcherState state = this.getKeyDispatcherState();
            if (state != null) {
                // A first down press starts tracking; the matching up, if not canceled, triggers
                // the back action, so repeats and canceled presses do nothing.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    state.startTracking(event, this);
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled() && state.isTracking(event)) {
                    this.hostActivity.onBackPressed();
                    return true;
                }
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }


    public void setHostActivity(final Activity hostActivity) {
        this.hostActivity = hostActivity;
    }
}
