/*
 * A permission prompt with a single confirm button that dismisses the dialog and then calls an
 * optional listener. The views are bound in the constructor, so setTipsText works right after
 * construction.
 */
package com.belvalin.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belvalin.dialog.base.AutoDismissDialog;
import com.belvalin.res.R;

public class PermissionRequestDialog extends AutoDismissDialog {

    private TextView tipsView;
    private View.OnClickListener confirmListener;
    private TextView titleView;

    public PermissionRequestDialog(Context context) {
        this(context, R.style.share_dialog_style);
    }

    public PermissionRequestDialog(Context context, int theme) {
        super(context, theme);
        // The content view is set here, so findViewById lookups succeed before show.
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_request_permission);
        titleView = (TextView) findViewById(R.id.title);
        tipsView = (TextView) findViewById(R.id.network_tips_textView);
        // Only the confirm view gets a click handler in this class.
        findViewById(R.id.confirm_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
            }
        });
    }

    /**
     * Returns this so callers can chain it after construction.
     */
    public PermissionRequestDialog setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    public void setTipsText(String text) {
        tipsView.setText(text);
    }
}
