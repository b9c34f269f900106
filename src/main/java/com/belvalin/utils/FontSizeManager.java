/*
 * Lazily created singleton that scales TextView text from a base size read from resources, falling
 * back to 16 if the read throws.
 */
package com.belvalin.utils;

import android.widget.TextView;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.config.AppSettings;
import com.belvalin.res.R;

public final class FontSizeManager {

    private int baseTextSize = 0;

    private FontSizeManager() {
        try {
            baseTextSize = BelvaLinApp.getInstance().getResources().getInteger(R.integer.news_title_sp_size);
        } catch (Exception e) {
            baseTextSize = 16;
        }
    }

    public static FontSizeManager instance;

    public static synchronized FontSizeManager getInstance() {
        if (instance == null) {
            instance = new FontSizeManager();
        }
        return instance;
    }

    public String sizeName(int level) {
        switch (level) {
            case 0:
                return "s";
            case 1:
                return "m";
            case 2:
                return "l";
            case 3:
                return "xl";
            default:
                return "m";
        }
    }

    public void applyTextSize(TextView tv) {
        // Each font-size level adds 15% from level 1: level 0 gives 0.85, so a base of 16 yields
        // 13.6, and level 3 gives 1.3, or 20.8. Results below 12 are raised to 12, and
        // setTextSize(float) takes the value in sp.
        float rate = (AppSettings.getInstance().getFontSize() - 1) * 0.15f + 1.0f;
        float textSize = Math.max(rate * baseTextSize, 12.0f);
        tv.setTextSize(textSize);
    }
}
