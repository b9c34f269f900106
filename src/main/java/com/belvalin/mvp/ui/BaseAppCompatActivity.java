/*
 * Root of the activity bases: it releases image requests on destroy and applies a light gray
 * status bar after every setContentView. It also offers a one-shot permission request whose
 * callback receives the next permission result.
 */
package com.belvalin.mvp.ui;

import android.graphics.Color;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import com.belvalin.mvp.ui.image.ImageRequestCleaner;
import com.belvalin.permission.PermissionResultListener;
import com.belvalin.utils.rom.DeviceUtils;
import com.belvalin.utils.statusbar.StatusBarUtils;

public abstract class BaseAppCompatActivity extends AppCompatActivity {

    /**
     * Holds one pending callback at most. A second request before the result replaces it, and it
     * is cleared after each delivery.
     */
    private PermissionResultListener permissionCallback;

    @Override
    protected void onDestroy() {
        ImageRequestCleaner.release(this);

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(permissionCallback != null) {
            permissionCallback.onRequestResult(requestCode, permissions, grantResults);
        }
        permissionCallback = null;
    }

    public void requestPermissions(String[] params, PermissionResultListener callback) {
        // The request code is always 0, so results cannot be told apart by code. The callback can
        // be stored after the call because results arrive later.
        ActivityCompat.requestPermissions(this, params, 0);
        permissionCallback = callback;
    }

    @Override
    public void setContentView(int layoutResourceID) {
        super.setContentView(layoutResourceID);
        applyStatusBarColor();
    }

    protected void applyStatusBarStyle() {
        if (DeviceUtils.isMiui()) {
            StatusBarUtils.setDarkStatusBarMode(getWindow(), true);
        } else if(DeviceUtils.isFlyme()) {
            StatusBarUtils.setMeizuDarkStatusBarIcon(getWindow(), true);
        }
    }

    protected void applyStatusBarColor() {
        StatusBarUtils.setStatusBarColor(this, Color.LTGRAY);
    }

}
