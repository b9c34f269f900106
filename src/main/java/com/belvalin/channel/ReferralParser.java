/*
 * Pulls values out of the &-separated install referrer text from InstallReferrer. getCampaign
 * caches the parsed c= and pid= values in one Campaign field and parses again while the name is
 * still "unknown". findParam fetches the referrer again on each call and returns the value of the
 * first item starting with the given key.
 */
package com.belvalin.channel;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.belvalin.install.InstallReferrer;

public class ReferralParser {

    private Campaign campaign = new Campaign();

    /**
     * Resets the shared campaign to "unknown" before parsing, and fills it in place rather than
     * creating a new object.
     */
    private Campaign parseCampaign(String referrerString) {
        campaign.name = "unknown";
        campaign.pid = "unknown";

        // Text without an ampersand counts as no data, so even "c=spring" alone yields unknown
        // values.
        if (TextUtils.isEmpty(referrerString) || "unknown".equals(referrerString)
                || !referrerString.contains("&")) {
            return campaign;
        }


        // For "c=spring&pid=ads" this gives name "spring" and pid "ads".
        String[] ref = referrerString.split("&");

        if (ref == null) {
            return campaign;
        }
        for (int i = 0; i < ref.length; i++) {
            final String item = ref[i];
            if (item.startsWith("c=")) {
                final String[] hey = item.split("=");
                if (hey.length > 1) {
                    // Takes only the second piece of the split, so "c=a=b" gives "a".
                    campaign.name = hey[1];
                }
            } else if (item.startsWith("pid=")) {
                final String[] hey = item.split("=");
                if (hey.length > 1) {
                    campaign.pid = hey[1];
                }
            }
        }
        return campaign;
    }

    private String findParam(Context context, String key) {
        String referrerString = getReferrerString(context);
        if (TextUtils.isEmpty(referrerString) || !referrerString.contains(key)) {
            return "";
        }

        String[] ref = referrerString.split("&");

        if (ref == null) {
            return "";
        }

        String value = "";
        for (String item : ref) {
            // Prefix match, so key "mcode" also matches an item like "mcode2=5".
            if (!item.startsWith(key)) {
                continue;
            }

            final String[] param = item.split("=");

            // Exactly one "=" is required; "promote_code=x=y" returns an empty string.
            if (param.length == 2) {
                value = param[1];
            }
            // only the first matching item is used
            break;
        }

        Log.e("", "### parse  " + key + ", value = " + value);

        return value;
    }

    // referrer format: c=<campaign>&pid=<source>
    public Campaign getCampaign(Context context) {
        // A name other than "unknown" counts as already parsed, so the referrer is not read again.
        if (!TextUtils.isEmpty(campaign.name) && !"unknown".equals(campaign.name)) {
            return campaign;
        }
        String referrer = getReferrerString(context);
        campaign = parseCampaign(referrer);
        return campaign;
    }

    public String getReferrerString(Context context) {
        if (context == null) {
            // A null context returns "unknown", which parseCampaign treats as no data.
            return "unknown";
        }
        String referrerString = "";
        if (TextUtils.isEmpty(referrerString)) {
            referrerString = InstallReferrer.getInstallReferrer(context);
        }
        return referrerString;
    }

    public String getPromoteCode(Context context) {
        return findParam(context, "promote_code");
    }

    public String getMcode(Context context) {
        return findParam(context, "mcode");
    }
}
