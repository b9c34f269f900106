package com.belvalin.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belvalin.dialog.base.BaseBottomDialog;
import com.belvalin.res.R;

/**
 * Bottom sheet with a single save action.
 */
public class SaveImageDialog extends BaseBottomDialog {

    private TextView saveView;
    View.OnClickListener clickListener;


    public SaveImageDialog(Context context) {
        super(context, R.style.share_dialog_style);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.save_image_dialog;
    }

    /**
     * bindListeners copies this field into the view. A listener set after that binding does
     * not reach the button, and null leaves it without one.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    protected void initViews() {
        saveView = findView(R.id.save_image_tv);
    }

    @Override
    protected void bindListeners() {
        // Relies on initViews having run first, so saveView is set.
        saveView.setOnClickListener(clickListener);
    }
}
