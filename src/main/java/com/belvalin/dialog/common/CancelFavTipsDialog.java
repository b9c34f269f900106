/*
 * A tip dialog that closes itself and, each time it is shown, pulses a circle image by scaling it
 * up and back down. Tapping the tips layout or anywhere outside the window closes it.
 */
package com.belvalin.dialog.common;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.belvalin.dialog.base.AutoDismissDialog;
import com.belvalin.res.R;

public class CancelFavTipsDialog extends AutoDismissDialog {

    ImageView circleImage;

    public CancelFavTipsDialog(Context context) {
        super(context, R.style.animation_tip_dialog_style);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_cancel_fav_tips_layout);

        setCanceledOnTouchOutside(true);

        circleImage = (ImageView) findViewById(R.id.circle_imageview);

        autoDismiss = true;
        dismissOnTap = true;
    }

    // tapping the tips layout dismisses the dialog
    @Override
    protected void enableTapToDismiss() {
        // The listener goes on tips_layout rather than on the whole decor view, so taps on that
        // layout dismiss through the inherited dismissListener.
        View rootView = getWindow().getDecorView();
        rootView =  rootView.findViewById(R.id.tips_layout);
        rootView.setOnClickListener(dismissListener);
    }

    @Override
    public void show() {
        super.show();

        // Both axes run together from 1 to 1.2 and back over 1500 ms. A repeat count of 3 gives
        // four passes, so the pulse lasts about 6000 ms in all.
        AnimatorSet animset = new AnimatorSet();

        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(circleImage, "scaleX", 1f, 1.2f, 1f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(circleImage, "scaleY", 1f, 1.2f, 1f);

        scaleXAnim.setDuration(1500);
        scaleXAnim.setRepeatCount(3);
        scaleXAnim.setRepeatMode(ObjectAnimator.RESTART);

        scaleYAnim.setDuration(1500);
        scaleYAnim.setRepeatCount(3);
        scaleYAnim.setRepeatMode(ObjectAnimator.RESTART);

        animset.playTogether(scaleXAnim, scaleYAnim);
        animset.start();
    }

}
