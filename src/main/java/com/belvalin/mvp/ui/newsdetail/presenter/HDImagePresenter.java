/*
 * Decides when to offer the dialogs that turn on automatic HD image loading or GIF playback.
 * Static click counters, which all instances share, count thumbnail taps. A dialog is considered
 * only on certain tap counts, and only if HDImageConfig allows it. Those checks read a private
 * preferences file and global settings. While a dialog is open, the given view slides up 80 dp; on
 * dismiss it slides back and the user's choice is saved. The choice can block future prompts for
 * good or for 24 hours, and an analytics event is logged.
 */
package com.belvalin.mvp.ui.newsdetail.presenter;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.analytics.model.IndexBox;
import com.belvalin.config.AppSettings;
import com.belvalin.config.DynamicConfig;
import com.belvalin.dialog.tip.AutoPlayGifDialog;
import com.belvalin.dialog.tip.BigImageTipDialog;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.newsdetail.contract.NewsDetailView;
import com.belvalin.utils.DeviceInfo;

import de.greenrobot.event.EventBus;

public class HDImagePresenter extends BasePresenter<NewsDetailView>{

    /**
     * Shared by every presenter and cleared only by reset(), so taps add up across articles until
     * it is called.
     */
    private static int thumbClicks = 0;
    private static int gifClicks = 0;

    private HDImageConfig config;

    public HDImagePresenter(HDImageConfig config) {
        this.config = config;
    }

    /**
     * Shows the dialog first, then lifts animView by 80 dp converted to pixels; animShareLayout
     * skips views that aren't shown.
     */
    private void showDialog(Dialog dialog, View animView) {
        dialog.show();
        animShareLayout(animView,-DeviceInfo.dpToPx(getContext(), 80));
    }

    /**
     * On dismiss, the view's offset goes back to 0 and the confirmed flag is saved and logged as
     * "auto"; the dialog-shown event is logged right after show().
     */
    private void showImageDialog(final View view) {
        final BigImageTipDialog dialog = new BigImageTipDialog(getContext());
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
            @Override
            public void onDismiss(final DialogInterface dialogInterface) {
                animShareLayout(view,0);
                setAutoLoadHDImage(dialog.isConfirmed());

                Bundle bundle = new Bundle();
                bundle.putBoolean("auto", dialog.isConfirmed());
                AnalyticsEvents.logEvent("auto_load_hd_img", bundle);
            }
        });
        showDialog(dialog,view);
        AnalyticsEvents.logNamedEvent("auto_load_hd_img_dlg");
    }

    /**
     * Animates from the current translationY to the target over 400 ms; a null or hidden view is
     * left as it is.
     */
    public static void animShareLayout(final View view, int translationY) {
        if(view == null || !view.isShown()) return;
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "translationY", translationY);
        anim.setDuration(400);
        anim.start();
    }

    /**
     * Works like showImageDialog, but its dismiss handler inlines the same slide back to 0 and
     * saves through setAutoLoadHDGif.
     */
    private void showGifDialog(final View view) {
        final AutoPlayGifDialog dialog = new AutoPlayGifDialog(getContext());
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
            @Override
            public void onDismiss(final DialogInterface dialogInterface) {
                if (view != null && view.isShown()) {
                    ObjectAnimator anim = ObjectAnimator.ofFloat(view, "translationY", 0);
                    anim.setDuration(400);
                    anim.start();
                }
                setAutoLoadHDGif(dialog.isConfirmed());

                Bundle bundle = new Bundle();
                bundle.putBoolean("auto", dialog.isConfirmed());
                AnalyticsEvents.logEvent("auto_load_gif", bundle);
            }
        });
        showDialog(dialog,view);
        AnalyticsEvents.logNamedEvent("auto_load_gif_dlg");
    }

    public static void reset() {
        thumbClicks = 0;
        gifClicks = 0;
    }

    public void clickGifThumb(View view) {
        gifClicks++;
        Log.e("", "### click gif thumb : " + gifClicks);
        // Only the 1st and 3rd GIF taps can prompt; the 2nd and the 4th onward do nothing until
        // reset().
        if (gifClicks == 1 || gifClicks == 3) {
            if (config.shouldShowGifDialog()) {
                showGifDialog(view);
            }
        }
    }

    public void clickThumb(View view) {
        thumbClicks++;
        Log.e("", "### click image thumb : " + thumbClicks);
        // Only the 2nd and 5th image taps can prompt, for example taps 1, 3, 4 and 6 never do.
        if (thumbClicks == 2 || thumbClicks == 5) {
            if (config.shouldShowImageDialog()) {
                showImageDialog(view);
            }
        }
    }

    public void setAutoLoadHDGif(boolean autoLoad) {
        // Declining blocks the prompt for good only when a GIF date is already stored and at least
        // 3 taps happened; accepting always blocks it and posts IndexBox(2).
        if (!autoLoad && (config.getGifDate() > 1 && gifClicks >= 3)) {
            // 用户拒绝自动加载且点击次数已达上限时，不再弹出对话框
            config.setGifNeverShow(true);
        } else if (autoLoad) {
            config.setGifNeverShow(true);
            EventBus.getDefault().post(new IndexBox(2));
        }

        // Stamping the current time makes isExpired false, so the GIF prompt is held back for the
        // next 24 hours.
        if (gifClicks >= 3) {
            config.setGifDate(System.currentTimeMillis());
        }
        // This flag is also read by shouldShowGifDialog, so accepting suppresses further prompts
        // through two paths.
        DynamicConfig.getInstance().setAutoPlayGif(autoLoad);
    }

    public void setAutoLoadHDImage(boolean autoLoad) {
        // Same rules as for GIFs, with a 5-tap threshold and IndexBox(1).
        if (!autoLoad && (config.getImageDate() > 1 && thumbClicks >= 5)) {
            // 用户拒绝自动加载且点击次数已达上限时，不再弹出对话框
            config.setImageNeverShow(true);
        } else if (autoLoad) {
            config.setImageNeverShow(true);
            EventBus.getDefault().post(new IndexBox(1));
        }

        if (thumbClicks >= 5) {
            config.setImageDate(System.currentTimeMillis());
        }

        // shouldShowImageDialog requires this stored flag to be false.
        config.setImageAction(autoLoad);
    }

    /**
     * Each getter reads the "hd-img-config" preferences afresh, and each setter writes with
     * apply(), which saves in the background.
     */
    public static class HDImageConfig {

        private Context context;
        public HDImageConfig(Context context) {
            this.context = context;
        }

        /**
         * True when more than 86,400,000 ms (24 h) have passed; a stored 0, meaning never set,
         * always counts as expired.
         */
        public boolean isExpired(long date) {
            return System.currentTimeMillis() - date > 24*60*60*1000;
        }

        public SharedPreferences getPreferences() {
            return context.getSharedPreferences("hd-img-config",Context.MODE_PRIVATE);
        }


        //图片相关设置
        public long getImageDate() {
            return getPreferences().getLong("big_img_date", 0);
        }

        public void setImageDate(long date) {
            getPreferences().edit().putLong("big_img_date",date).apply();
        }

        /**
         * All four checks must pass; enabling the large-image setting in AppSettings suppresses
         * the prompt entirely.
         */
        public boolean shouldShowImageDialog() {
            return isExpired(getImageDate())
                    && !isImageNeverShow()
                    && !isImageAction()
                    && !AppSettings.getInstance().isLargeImage();
        }

        public boolean isImageNeverShow() {
            return getPreferences().getBoolean("img_never_show",false);
        }

        public void setImageNeverShow(boolean show) {
            getPreferences().edit().putBoolean("img_never_show",show).apply();
        }

        public boolean isImageAction() {
            // Defaults to true when unset.
            return getPreferences().getBoolean("img_action",true);
        }

        public void setImageAction(boolean action) {
            getPreferences().edit().putBoolean("img_action",action).apply();
        }

        //GIF相关设置
        public long getGifDate() {
            return getPreferences().getLong("gif_date", 0);
        }

        public void setGifDate(long date) {
            getPreferences().edit().putLong("gif_date",date).apply();
        }

        /**
         * Uses the DynamicConfig auto-play flag where the image check uses a preference, and logs
         * each term before combining them.
         */
        public boolean shouldShowGifDialog() {
            boolean expired = isExpired(getGifDate());
            boolean neverShow = isGifNeverShow();
            boolean shouldShowDialog = !neverShow;
            boolean notAutoLoad = !DynamicConfig.getInstance().isAutoPlayGif();

            Log.e("", "### expired : " + expired + ", shouldShowDialog : " + shouldShowDialog + ", notAutoLoad : " + notAutoLoad);

            return expired
                    && shouldShowDialog
                    && notAutoLoad
                    && !AppSettings.getInstance().isLargeImage();
        }

        public boolean isGifNeverShow() {
            return getPreferences().getBoolean("gif_never_show", false);
        }

        public void setGifNeverShow(boolean show) {
            getPreferences().edit().putBoolean("gif_never_show",show).apply();
        }
    }
}
