/*
 * Shows a bottom guide dialog on the detail screen that touches outside it cannot close. While it
 * is open, a target view is lifted by 80dp. show starts the lift and logs an event, and dismiss
 * calls HDImagePresenter.animShareLayout with 0 for the same view. The OK button runs the caller's
 * listener and logs an event but does not dismiss the dialog itself. The other button dismisses
 * it.
 */
package com.belvalin.dialog.promotions;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import com.belvalin.dialog.base.BaseBottomDialog;
import com.belvalin.mvp.ui.newsdetail.presenter.HDImagePresenter;
import com.belvalin.mvp.ui.promotion.util.PromotionAnalytics;
import com.belvalin.res.R;
import com.belvalin.utils.DeviceInfo;

public class DetailGuideDialog extends BaseBottomDialog {

    private View.OnClickListener okClickListener;
    /**
     * Optional. Set it before show, because show reads it to start the lift.
     */
    private View targetView;

    public DetailGuideDialog(Context context) {
        super(context, R.style.detail_tips_dialog_style);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.prom_detail_guide_dialog;
    }

    public DetailGuideDialog setOkListener(View.OnClickListener okClickListener) {
        this.okClickListener = okClickListener;
        return this;
    }

    public DetailGuideDialog setTargetView(View targetView) {
        this.targetView = targetView;
        return this;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void bindListeners() {
        findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okClickListener != null) {
                    okClickListener.onClick(v);
                }
                PromotionAnalytics.logEvent("detail_guide_ok");
            }
        });
        findViewById(R.id.no_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DetailGuideDialog.this.dismiss();
                PromotionAnalytics.logEvent("detail_guide_cancel");
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        HDImagePresenter.animShareLayout(targetView, 0);
    }

    @Override
    public void show() {
        super.show();
        PromotionAnalytics.logEvent("detail_guide_show");
        if (targetView != null && targetView.isShown()) {
            // Runs only when the view is on screen. It moves the view up by 80dp, converted to
            // pixels, over 400 ms.
            ObjectAnimator animator = ObjectAnimator.ofFloat(targetView, "translationY", -DeviceInfo.dpToPx(getContext(), 80));
            animator.setDuration(400);
            animator.start();
        }
        // Called even when targetView is null or hidden. It uses the same -80dp offset that
        // dismiss later resets to 0.
        HDImagePresenter.animShareLayout(targetView, -DeviceInfo.dpToPx(getContext(), 80));
    }
}
