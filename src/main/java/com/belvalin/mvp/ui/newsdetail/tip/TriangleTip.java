/*
 * Lines the triangle up with the anchor. For an anchor at x=200 with width 48, the triangle's x is
 * 200 + 15 minus 12 dp in pixels.
 */
package com.belvalin.mvp.ui.newsdetail.tip;

import android.view.View;
import android.widget.ImageView;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.res.R;
import com.belvalin.utils.DeviceInfo;

public class TriangleTip extends BaseTip{

    @Override
    public void positionTip(final View tipView, int[] location,View anchor) {
        ImageView triangle = (ImageView)tipView.findViewById(R.id.triangle_imageview);
        triangle.setX(location[0]+(anchor.getWidth() - 18)/2
                - DeviceInfo.dpToPx(BelvaLinApp.getInstance(), 12));
        super.positionTip(tipView,location,anchor);
    }
}
