/*
 * Stores the user's feedback contact and its type in the "feedback-config" preferences. Writes use
 * commit, so each setter blocks until the value is saved; getters return "" when unset.
 */
package com.belvalin.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvalin.SdkCore;

public class FeedbackConfig {

    private static FeedbackConfig instance = new FeedbackConfig();

    private FeedbackConfig() {
    }

    public static FeedbackConfig getInstance() {
        return instance;
    }

    public void setContactType(String contactType) {
        this.getPrefs().edit().putString("contact-type", contactType).commit();
    }

    public SharedPreferences getPrefs() {
        return SdkCore.getAppContext().getSharedPreferences("feedback-config", Context.MODE_PRIVATE);
    }

    public void setContact(String contact) {
        this.getPrefs().edit().putString("contact", contact).commit();
    }

    public String getContactType() {
        return this.getPrefs().getString("contact-type", "");
    }

    public String getContact() {
        return this.getPrefs().getString("contact", "");
    }

}
