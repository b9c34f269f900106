/*
 * Shows app toasts with custom layouts: centered or bottom text toasts, a single reused toast
 * whose text is updated in place, and a one-off comment toast with sized text and fading stars.
 * Text toasts get their view from obtainToastView, which hands out a view preloaded by
 * preloadToastViews once and inflates a fresh one after that. Key 1 is the custom toast layout and
 * key 2 the news-fetched layout.
 */
package com.belvalin.utils.toast;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.res.R;

public final class ToastUtils {
    /**
     * The toast reused by showUpdatingToast; once created, it keeps the context, gravity and view
     * it was built with.
     */
    private static Toast currentToast;

    /**
     * Preloaded views keyed 1 and 2; each is removed when handed out, so no two toasts get the
     * same view object.
     */
    private static final SparseArray<View> cachedViews = new SparseArray<>();

    private static Toast createToast(Context context, String message, int gravity, int offsetX, int offsetY) {
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(gravity, offsetX, offsetY);
        // Uses the news-fetched layout, key 2.
        View v = obtainToastView(context, 2);
        TextView tV = (TextView) v.findViewById(R.id.toast_tv);
        tV.setText(message);
        toast.setView(v);
        return toast;
    }

    public static void showFirstCommentToast() {
        Toast toast = new Toast(BelvaLinApp.getInstance());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        View view = LayoutInflater.from(BelvaLinApp.getInstance()).inflate(R.layout.toast_first_comment_layout, null);
        TextView tv_congratulations = (TextView) view.findViewById(R.id.tv_congratulations);
        if (tv_congratulations != null) {
            String unspanned = BelvaLinApp.getInstance().getString(R.string.congratulations_label);
            SpannableString ss = new SpannableString(unspanned);
            // The first line gets 14 dip and the text from two characters past the newline gets 12
            // dip. In "Well done\n tx" the newline is at 9, so 0..9 is 14 and 11..end is 12. Text
            // with no newline, or with one at index 0, stays unstyled.
            int index = unspanned.indexOf("\n");
            if (index > 0) {
                ss.setSpan(new AbsoluteSizeSpan(14, true), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new AbsoluteSizeSpan(12, true), index + 2, unspanned.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tv_congratulations.setText(ss);
        }
        toast.setView(view);
        toast.show();
        animateStars(view.findViewById(R.id.iv_egg_star_left_top), view.findViewById(R.id.iv_egg_star_right_top),
                view.findViewById(R.id.iv_egg_star_left_bottom), view.findViewById(R.id.iv_egg_star_right_bottom));
    }

    public static void preloadToastViews(Context context) {
        // Runs only once: any cached view, even one left after the other was taken, skips the
        // preload.
        if (cachedViews.size() > 0) return;
        View v1 = LayoutInflater.from(context).inflate(R.layout.toast_custom_layout, null);
        cachedViews.put(1, v1);
        View v2 = LayoutInflater.from(context).inflate(R.layout.toast_news_fetched_layout, null);
        cachedViews.put(2, v2);
    }

    public static void showShortToast(Context context, int resId) {
        if (context == null) return;
        showShortToast(context, context.getResources().getString(resId));
    }

    public static void showShortToast(Context context, String message) {
        if (context == null) return;
        showCenterToast(context, message, Toast.LENGTH_SHORT);
    }

    public static void showCenterToast(Context context, String message, int duration) {
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setGravity(Gravity.CENTER, 0, 0);

        View v = obtainToastView(context, 1);
        TextView tV = (TextView) v.findViewById(R.id.toast_tv);
        tV.setText(message);
        toast.setView(v);
        toast.show();
    }

    /**
     * Each star fades from alpha 0 to 1. setDuration on the set gives each of the four 300 ms,
     * played in order left-top, right-bottom, left-bottom, right-top, for 1200 ms in all.
     */
    private static void animateStars(final View s1, final View s2, final View s3, final View s4) {
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(s1, "alpha", 0, 1.0f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(s2, "alpha", 0, 1.0f);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(s3, "alpha", 0, 1.0f);
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(s4, "alpha", 0, 1.0f);
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(animator1, animator4, animator3, animator2);
        set.setDuration(300);
        set.start();
    }

    public static void showLongToast(Context context, int resId) {
        if (context == null) return;
        showCenterToast(context, context.getResources().getString(resId), Toast.LENGTH_LONG);
    }

    public static void showLongToast(Context context, String message) {
        if (context == null) return;
        showCenterToast(context, message, Toast.LENGTH_LONG);
    }

    public static void showBottomToast(Context context, String message, int duration) {
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        // Raised from the bottom by the fixed_height dimension.
        toast.setGravity(Gravity.BOTTOM, 0, context.getResources().getDimensionPixelSize(R.dimen.fixed_height));

        View v = obtainToastView(context, 1);
        TextView tV = (TextView) v.findViewById(R.id.toast_tv);
        tV.setText(message);
        toast.setView(v);
        toast.show();
    }

    private static View obtainToastView(Context context, int type) {
        View view = cachedViews.get(type);
        // Any type other than 2 falls back to the custom toast layout.
        if (view == null) return (type != 2 ? LayoutInflater.from(context).inflate(R.layout.toast_custom_layout, null)
                : LayoutInflater.from(context).inflate(R.layout.toast_news_fetched_layout, null));
        cachedViews.remove(type);
        return view;
    }

    public static void showUpdatingToast(Context context, String text) {
        if (currentToast == null) {
            currentToast = createToast(context, text, Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
        } else {
            // Later calls ignore the context and only change the text of the existing toast's view
            // before showing it again.
            TextView v = (TextView) currentToast.getView().findViewById(R.id.toast_tv);
            v.setText(text);
        }
        currentToast.show();
    }
}
