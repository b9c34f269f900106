/*
 * Shows short-lived guide bubbles as focusable popups anchored to a parent view. showOfflineGuide
 * and showDownloadedGuide each inflate the same tips layout, set the text, and build a transparent
 * popup. Each one dismisses on tap or after a delay posted to the handler, and positions the popup
 * from screen measurements. Only the offline guide counts its dismissals in AppSettings. Errors
 * from showing or dismissing are printed rather than thrown.
 */
package com.belvalin.mvp.ui.main.helper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.config.AppSettings;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.res.R;

public class GuideTipsPopup {

    private Context context;

    /**
     * A Handler created with no arguments binds to the Looper of the thread that constructs this
     * object, so the delayed dismissals run on that thread.
     */
    private Handler handler = new Handler();

    public GuideTipsPopup(Context context) {
        this.context = context;
    }

    private PopupWindow createPopupWindow(View contentView) {
        return createPopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The popup is focusable and dismisses on outside touches. The transparent background means
     * only the inflated content is visible.
     */
    private PopupWindow createPopupWindow(View contentView, int width) {
        PopupWindow popupWindow = new PopupWindow(contentView,
                width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return popupWindow;
    }

    /**
     * Anchors the popup to the top-right, 10dp in from the right edge, just below the status and
     * action bars, and raised by 10dp. For example, at 2x density: 48 + 112 − 20 = 140px down.
     */
    private void showPopup(final ViewGroup parent, final PopupWindow popupWindow) {
        int padding = DeviceInfo.dpToPx(parent.getContext(), 10);
        int yOffset = DeviceInfo.getStatusBarHeight(parent.getContext())
                + DeviceInfo.getActionBarHeight(BelvaLinApp.getInstance());
        yOffset -= padding;
        showPopupAt(parent, popupWindow, padding, yOffset);
    }

    private void showPopupAt(final ViewGroup parent, final PopupWindow popupWindow, int xOffset, int yOffset) {
        try {
            popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.RIGHT, xOffset, yOffset);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses only a popup that is currently showing, so the timer and a tap can both fire
     * without error.
     */
    static void dismissPopup(PopupWindow popupWindow) {
        if (popupWindow != null && popupWindow.isShowing()) {
            try {
                popupWindow.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Falls back to the parent's context when none was given. The popup code later relies on
     * context for string lookups.
     */
    private View inflateTips(ViewGroup parent) {
        if (context == null && parent != null) {
            context = parent.getContext();
        }
        return LayoutInflater.from(context).inflate(
                R.layout.offline_guide_tips_layout, parent, false);
    }

    /**
     * Skipped entirely in test mode.
     */
    public void showOfflineGuide(ViewGroup parent) {
        if (BelvaLinApp.isTestMode()) {
            return;
        }
        View contentView = inflateTips(parent);
        TextView tvTips = (TextView) contentView.findViewById(R.id.tv_guide_tips);
        tvTips.setText(context.getString(R.string.guide_download_stories));

        View newTag = contentView.findViewById(R.id.offline_new_tag_guide);
        newTag.setVisibility(View.VISIBLE);

        final PopupWindow popupWindow = createPopupWindow(contentView);
        popupWindow.setOutsideTouchable(true);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissPopup(popupWindow);
            }
        }, 5000);

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dismissPopup(popupWindow);
            }
        });

        // Runs on every dismissal, whether from the timer, a tap on the content or an outside
        // touch, so each showing adds one to the offline show count.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                AppSettings.getInstance().incrementOfflineShowTime();
            }
        });

        showPopup(parent, popupWindow);
    }

    /**
     * Formats the count into the "stories downloaded" text and closes the popup after four seconds
     * or on tap. This popup does not update the show counter.
     */
    public void showDownloadedGuide(ViewGroup parent, int downloadCount) {
        View contentView = inflateTips(parent);
        TextView tvTips = (TextView) contentView.findViewById(R.id.tv_guide_tips);
        tvTips.setText(String.format(context.getString(R.string.guide_stories_downloaded), downloadCount));

        final PopupWindow popupWindow = createPopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup(popupWindow);
            }
        });

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissPopup(popupWindow);
            }
        }, 4000);

        // The same 50dp value serves as both the right inset and the gap below the parent's top
        // edge on screen. For example, with the parent's top at 200px and 50dp equal to 100px,
        // yOffset is 300.
        int xOffset = DeviceInfo.dpToPx(parent.getContext(), 50f);
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        int yOffset = xOffset + location[1];
        showPopupAt(parent, popupWindow, xOffset, yOffset);
    }
}
