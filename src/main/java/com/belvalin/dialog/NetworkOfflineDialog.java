/*
 * A network-offline notice with confirm and cancel buttons. Each button first dismisses the dialog
 * and then forwards the click to its optional listener. The layout and views are bound in the
 * constructor, so the listeners can be set any time before a click.
 */
package com.belvalin.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belvalin.dialog.base.AutoDismissDialog;
import com.belvalin.res.R;

public class NetworkOfflineDialog extends AutoDismissDialog {

    private TextView tipsView;
    private TextView confirmView = null;
    private TextView cancelView = null;
    View.OnClickListener confirmListener;
    View.OnClickListener cancelListener;

    public NetworkOfflineDialog(Context context) {
        // Uses the share dialog style as the default theme.
        this(context, R.style.share_dialog_style);
    }

    public NetworkOfflineDialog(Context context, int theme) {
        super(context, theme);
        initView();
    }

    private void initView() {
        setContentView(R.layout.network_offline_dialog);
        bindViews();
    }

    private void bindViews() {
        tipsView = (TextView) findViewById(R.id.network_tips_textView);
        confirmView = (TextView) findViewById(R.id.confirm_textview);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback means the listener runs with the dialog already
                // closing, so it can, for example, start another screen.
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

    /**
     * Only the confirm listener has a setter here; with none set, confirm just dismisses.
     */
    public void setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }
}
