/*
 * Shows custom long-duration toasts that display a signed coin amount from inflated layouts.
 * showCoinToast places a toast near the bottom-left corner. showPromotionToast centers one with a
 * hint, an optional title and a prefixed count. showCoinToastFromResource resolves a string
 * resource and delegates to it with an empty title and a "+" prefix.
 */
package com.belvalin.mvp.ui.promotion.toast;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belvalin.utils.DeviceInfo;
import com.belvalin.res.R;

public class CoinToast {

    public static void showCoinToast(Context context, int coinCount) {
        final Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_LONG);
        // Offsets are converted from dp to pixels so the toast sits at the same physical distance
        // from the corner on any screen density.
        toast.setGravity(Gravity.BOTTOM | Gravity.LEFT, DeviceInfo.dpToPx(context, 14.0F), DeviceInfo.dpToPx(context, 65.0F));

        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        final View view = layoutInflater.inflate(R.layout.read_complete_coin_toast_layout, null);
        final TextView coinCountTV = view.findViewById(R.id.coin_tv);
        // A "+" is always prepended, so 5 shows "+5" and -3 shows "+-3".
        coinCountTV.setText("+" + String.valueOf(coinCount));
        toast.setView(view);
        toast.show();
    }
    public static void showCoinToastFromResource(Context context,int resId,int coinCount)
    {
    	String hint=context.getString(resId);
    	// The empty title makes showPromotionToast hide the title view; a count of 10 shows "+10".
    	showPromotionToast(context, "","+", hint, coinCount);
    	
    }
    public static void showPromotionToast(Context context,String title,String prefix,String hint, int coinCount)
    {
        final Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);

        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        final View view = layoutInflater.inflate(R.layout.promotion_coin_toast_layout, null);
        final TextView toastMsgTV = view.findViewById(R.id.toast_tv);
        toastMsgTV.setText(hint);
    	TextView titleTV=view.findViewById(R.id.title_tv);
    	titleTV.setText(title);
    	// GONE rather than INVISIBLE, so a missing title takes no space in the layout.
    	if(!TextUtils.isEmpty(title))
    	{
    	    titleTV.setVisibility(View.VISIBLE);	
    	}
    	else
    	{
    	    titleTV.setVisibility(View.GONE);	
    	}
    	
        final TextView coinCountTV = view.findViewById(R.id.coin_tv);
        // The prefix is used as given, so "+" with 20 shows "+20" and an empty prefix shows just
        // "20".
        coinCountTV.setText(prefix + coinCount);
        toast.setView(view);
        toast.show();
    }
}
