/*
 * Replaces the tip's layout params with wrap-content RelativeLayout params. The top margin is
 * three fifths of the screen height: a 1920 px screen gives 1152. The multiplication happens
 * before the integer division.
 */
package com.belvalin.mvp.ui.newsdetail.tip;

import android.view.View;
import android.widget.RelativeLayout;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.utils.DeviceInfo;

public class TopMarginTip extends BaseTip{

    @Override
    public void positionTip(final View tipView, int[] location,View anchor) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin= DeviceInfo.getScreenHeight(BelvaLinApp.getInstance()) * 3/5;
        tipView.setLayoutParams(layoutParams);
        super.positionTip(tipView,location,anchor);
    }

}
