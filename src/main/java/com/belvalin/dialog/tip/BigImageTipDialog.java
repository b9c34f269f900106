/*
 * Bottom tip dialog asking the user to confirm a setting, with the message supplied by
 * getMessageResId so subclasses can reuse the layout. The yes button sets a flag and closes the
 * dialog, the no button only closes it, and callers read isConfirmed to learn which one ended it.
 */
package com.belvalin.dialog.tip;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belvalin.dialog.base.BaseBottomDialog;
import com.belvalin.res.R;

public class BigImageTipDialog extends BaseBottomDialog {

    TextView contentText;
    private boolean confirmed = false;

    public BigImageTipDialog(Context context) {
        super(context, R.style.detail_tips_dialog_style);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.enable_big_image_dialog_layout;
    }

    @Override
    protected void initViews() {
        contentText = findView(R.id.content_tv);
        contentText.setText(getMessageResId());
        // The text reads as the message, then "?", then a line break, then the modify_in_setting
        // text.
        contentText.append("?\n");
        contentText.append(getContext().getString(R.string.modify_in_setting));
    }

    @Override
    protected void bindListeners() {
        findViewById(R.id.no_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Never reset to false, so after one yes the flag stays true through later
                // showings.
                confirmed = true;
                dismiss();
            }
        });
    }

    protected int getMessageResId() {
        return R.string.enable_big_image;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Applied once the window is attached, so a tap outside the sheet does not close it.
        setCanceledOnTouchOutside(false);
    }
}
