/*
 * Two-button prompt base: the constructor drops the title, inflates the given layout, fixes the
 * width and wires the buttons. The confirm button runs the subclass's onConfirm and then
 * dismisses. The later button calls onLater, which only dismisses unless overridden. A static
 * counter, separate from AutoDismissDialog's, tracks showings for hasVisibleDialogs.
 */
package com.belvalin.dialog.prompt;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belvalin.res.R;
import com.belvalin.utils.DeviceInfo;

public abstract class PromptDialog extends Dialog {
    private static int visibleCount = 0;
    protected TextView rightNowText;
    protected TextView nextTimeText;

    public PromptDialog(Context context, int layoutResId) {
        super(context, R.style.share_dialog_style);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutResId);
        setupViews(context);
    }

    private void setupViews(Context context) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // 290 dp converted to pixels; at density 2.0 the window is 580 px wide.
        lp.width = (int)(DeviceInfo.getDensity(context) * 290.0F);
        getWindow().setAttributes(lp);

        // Both IDs must exist in every layout passed in. These fields are assigned before a
        // subclass constructor body runs, so subclasses can use them there.
        rightNowText = (TextView) findViewById(R.id.right_now_tv);
        nextTimeText = (TextView) findViewById(R.id.next_time_tv);

        rightNowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
                dismiss();
            }
        });

        nextTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLater();
            }
        });
    }

    protected abstract void onConfirm();

    protected void onLater() {
        dismiss();
    }

    @Override
    public void dismiss() {
        if (visibleCount > 0){
            visibleCount--;
        }
        super.dismiss();
    }

    @Override
    public void show() {
        visibleCount++;
        super.show();
    }

    public static boolean hasVisibleDialogs() {
        return visibleCount > 0;
    }
}
