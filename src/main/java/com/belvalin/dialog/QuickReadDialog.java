/*
 * A confirm/cancel prompt with a settable title and tips text. Each button dismisses first and
 * then calls its optional listener. hasListeners reports whether either listener setter has been
 * called, which lets callers tell a configured dialog from a bare one.
 */
package com.belvalin.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belvalin.dialog.base.AutoDismissDialog;
import com.belvalin.res.R;

public class QuickReadDialog extends AutoDismissDialog {

    private TextView tipsView;
    private TextView confirmView = null;
    private TextView cancelView = null;
    private View.OnClickListener confirmListener;
    private View.OnClickListener cancelListener;
    private TextView titleView;

    public QuickReadDialog(Context context) {
        this(context, R.style.share_dialog_style);
    }

    public QuickReadDialog(Context context, int theme) {
        super(context, theme);
        initViews();
    }

    /**
     * Set by either listener setter even when the argument is null, and never reset after
     * construction.
     */
    private boolean hasListeners = false;

    private void initViews() {
        setContentView(R.layout.dialog_quick_read);
        hasListeners = false;
        titleView = (TextView) findViewById(R.id.title);
        tipsView = (TextView) findViewById(R.id.network_tips_textView);
        confirmView = (TextView) findViewById(R.id.confirm_textview);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
            }
        });
        cancelView = (TextView) findViewById(R.id.cancel_textview);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            }
        });
    }

    public QuickReadDialog setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
        hasListeners = true;
        return this;
    }

    /**
     * Overloads Dialog.setTitle: a String argument resolves to this method and writes into the
     * layout's title view instead of the window title.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    public boolean hasListeners() {
        return hasListeners;
    }

    /**
     * Returns this for chaining, like setConfirmListener.
     */
    public QuickReadDialog setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
        hasListeners = true;
        return this;
    }

    public void setTipsText(String text) {
        tipsView.setText(text);
    }
}
