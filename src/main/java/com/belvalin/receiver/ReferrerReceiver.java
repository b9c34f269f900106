/*
 * Captures the referrer string sent with the com.android.vending.INSTALL_REFERRER broadcast, keeps
 * it in a static field for getReferrer, saves it through InstallReferrer and reports it through
 * the statistics API. After that it asks ReferralParser for a promote code and, when one is found,
 * tracks a get_pcode event with an empty parameter map.
 */
package com.belvalin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.belvalin.SdkCore;
import com.belvalin.channel.ReferralParser;
import com.belvalin.api.ApiFactory;
import com.belvalin.install.InstallReferrer;

import java.util.Collections;

public class ReferrerReceiver extends BroadcastReceiver {
    /**
     * Holds the last non-empty referrer received by onReceive in this process; stays empty until
     * then.
     */
    private static String referrer = "";

    public static String getReferrer() {
        return referrer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.android.vending.INSTALL_REFERRER".equals(action))
            return;

        String referrer = intent.getStringExtra("referrer");
        // A missing or empty extra returns early, so the static field keeps its earlier value and
        // nothing is saved or reported.
        if (TextUtils.isEmpty(referrer))
            return;

        ReferrerReceiver.referrer = referrer;

        InstallReferrer.saveInstallReferrer(context, referrer);
        ApiFactory.createStatisticsApi().reportReferrer(referrer);

        Log.e("", "### ReferrerReceiver onReceive : " + referrer);

       String pcode = new ReferralParser().getPromoteCode(context);
       if(!TextUtils.isEmpty(pcode)){

           SdkCore.getAdProvider().trackEventWithParams("get_pcode", Collections.EMPTY_MAP);

       }
    }
}
