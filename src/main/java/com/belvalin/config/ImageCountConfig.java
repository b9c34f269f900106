/*
 * Decides whether images load on mobile data, using a "mobile_image" preference in the
 * "image-count-config" file.
 */
package com.belvalin.config;

import android.util.Log;

import com.belvalin.SdkCore;
import com.belvalin.utils.DeviceInfo;

public class ImageCountConfig extends JsonConfig {

    private static final ImageCountConfig instance = new ImageCountConfig();

    private ImageCountConfig() {
        super("image-count-config");
    }

    public static ImageCountConfig getInstance() {
        return instance;
    }

    public void saveBoolean(boolean value) {
        Log.e("ImageCountConfig", "saveBoolean: " + value);
        super.saveBoolean("mobile_image", value);
    }

    public boolean isMobileImage() {
        // True only on a mobile network, with parsed remote JSON, and with the flag not set to
        // false; the flag defaults to true.
        boolean mobileImage = DeviceInfo.isMobileNetwork(SdkCore.getAppContext()) && json != null && getBoolean("mobile_image", true);
        Log.e("ImageCountConfig", "mobileImage: " + mobileImage);
        return mobileImage;
    }
}
