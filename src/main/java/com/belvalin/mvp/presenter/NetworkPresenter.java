package com.belvalin.mvp.presenter;

import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.belvalin.config.AppSettings;
import com.belvalin.config.TipsConfig;
import com.belvalin.mvp.view.DialogView;

import java.util.HashMap;
import java.util.Map;

/**
 * Watches network changes and offers the mobile-data image dialog, then stores and logs the user's
 * choice.
 */
public class NetworkPresenter extends BasePresenter<DialogView> {
    /**
     * Static, so all instances share the last seen network type across presenters.
     */
    protected static String lastNetwork = "";

    /**
     * @param ok       OK 或者 Cancel
     * @param nextTime 打勾 或者 未打勾
     */
    private void logNoPicTip(boolean ok, boolean nextTime) {
        Map<String, String> logMap = new HashMap<>();
        logMap.put("action", ok ? "OK" : "NO");
        logMap.put("remembered", nextTime ? "Y" : "N");
        FlurryAgent.logEvent("NoPicTips", logMap);
    }

    /**
     * Suppressed when the user ticked remember, or when isLargeImage returns true.
     */
    protected boolean canShowMobileTip() {
        boolean working = AppSettings.getInstance().isRememberNet();
        boolean noImage = AppSettings.getInstance().isLargeImage();
        return !working && !noImage;
    }

    protected void showMobileDialog() {
        if (getView() != null) {
            getView().showDialog();
        }
    }

    protected boolean isNewMobileNetwork(String currentNetwork) {
        // True only on a change into "mobile". Staying on mobile is false, and the initial empty
        // value counts as a change.
        return currentNetwork.equals("mobile") && !lastNetwork.equals(currentNetwork);
    }

    public void disposeNetworkChange() {
        String currentNetwork = "";
        if (networkMonitor != null) {
            currentNetwork = networkMonitor.getNetworkType();
        }
        // An empty type leaves lastNetwork as it was.
        if (TextUtils.isEmpty(currentNetwork)) {
            return;
        }

        if (isNewMobileNetwork(currentNetwork)) {
            // the tip is shown only from the third switch to mobile onwards
            int count = TipsConfig.getInstance().getMobileNetCount();
            TipsConfig.getInstance().setMobileNetCount(++count);
            // lastNetwork is stored before returning, so a later call while still on mobile
            // does not count as another switch.
            if (count < 3) {
                lastNetwork = currentNetwork;
                return;
            }

            if (canShowMobileTip()) {
                showMobileDialog();
            }
        }
        lastNetwork = currentNetwork;
    }

    /**
     * @param nextTime true 打勾下次不提示，false 不打勾
     */
    public void setNoImageOnMobileNet(boolean nextTime) {
        // Logged as "OK" in the tip event, while the thumbnail choice logs "NO".
        AppSettings.getInstance().setImageSize(2);
        AppSettings.getInstance().setRememberNet(nextTime);
        logNoPicTip(true, nextTime);
    }

    /**
     * @param nextTime true 打勾下次不提示，false 不打勾
     */
    public void setThumbnailImageOnMobileNet(boolean nextTime) {
        AppSettings.getInstance().setImageSize(1);
        AppSettings.getInstance().setRememberNet(nextTime);
        logNoPicTip(false, nextTime);
    }
}
