/*
 * Places the icon and arrow horizontally from the anchor's window x before the base class shows
 * the tip. For an anchor at x=100 with width 58, the icon goes to 100 + 20 minus 25 dp in pixels.
 */
package com.belvalin.mvp.ui.newsdetail.tip;

import android.view.View;
import android.widget.ImageView;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.res.R;
import com.belvalin.utils.DeviceInfo;

public class QuickChangeTip extends BaseTip {

    @Override
    public void positionTip(final View tipView, int[] location,View anchor) {
        // Change indicator tip
        ImageView viewQuickTipIcon = (ImageView) tipView.findViewById(R.id.quick_tip_icon_iv);
        ImageView viewQuickTipArrow = (ImageView) tipView.findViewById(R.id.quick_change_arrow_iv);
        viewQuickTipIcon.setX(location[0]+(anchor.getWidth() - 18)/2
                - DeviceInfo.dpToPx(BelvaLinApp.getInstance(), 25));
        viewQuickTipArrow.setX(location[0]+DeviceInfo.dpToPx(BelvaLinApp.getInstance(), 0));

        super.positionTip(tipView,location,anchor);
    }

}
