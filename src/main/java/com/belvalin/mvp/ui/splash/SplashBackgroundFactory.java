/*
 * Builds the splash window background: a white layer, plus a logo centered horizontally and placed
 * just above the navigation bar. It returns plain white when the activity is null or a language
 * change is in progress.
 */
package com.belvalin.mvp.ui.splash;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.belvalin.utils.DeviceInfo;
import com.belvalin.res.R;

public class SplashBackgroundFactory {

    /**
     * 白色背景，非切换语言时在底部居中叠加 logo
     */
    public static LayerDrawable createBackground(Activity activity, boolean changeLanguage) {
        Drawable[] layers = new Drawable[2];
        ColorDrawable background = new ColorDrawable(Color.WHITE);
        if (activity == null || changeLanguage) {
            return new LayerDrawable(new Drawable[]{background});
        }
        
        Resources resources = activity.getResources();
        int navBarH = DeviceInfo.getNavigationBarHeight(activity);
        int logoW = resources.getDimensionPixelSize(R.dimen.splash_logo_width);
        int logoH = resources.getDimensionPixelSize(R.dimen.splash_logo_height);

        final Point point = DeviceInfo.getRealScreenSize(activity);
        // On a 1080 px wide screen, a 400 px logo gets 340 px on each side.
        int logoL = (point.x - logoW) / 2;
        int logoT = resources.getDimensionPixelSize(R.dimen.splash_logo_top_bottom) + navBarH;
        // setLayerInset takes insets in left, top, right, bottom order. Here logoB is the top
        // inset and logoT the bottom one. With a 1920 px screen, a 100 px margin, a 120 px bar and
        // a 200 px logo, the top inset is 1500 and the bottom is 220.
        int logoB = point.y - (logoT + logoH);
        int logoR = logoL;

        Drawable logo = activity.getResources().getDrawable(R.drawable.splash_logo);
        layers[0] = background;
        layers[1] = logo;

        LayerDrawable d = new LayerDrawable(layers);
        d.setLayerInset(1, logoL, logoB, logoR, logoT);

        return d;
    }

}
