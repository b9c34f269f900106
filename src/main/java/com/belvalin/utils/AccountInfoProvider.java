/*
 * Reads the device's own phone number and the first account name shaped like an email address,
 * returning an empty string whenever a value can't be had. getValidPhoneNumber chains the
 * permission check, the telephony read and the filtering in isInvalidNumber, while getEmailAddress
 * checks the accounts permission before asking AccountManager.
 */
package com.belvalin.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;

import java.util.regex.Pattern;

public class AccountInfoProvider {

    public String getPhoneNumber(Context ctx) {
        if (ctx == null) {
            return "";
        }
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(     	Context.TELEPHONY_SERVICE);
         // A SecurityException from getLine1Number, which needs the phone-state permission, is
         // turned into an empty string.
         try {
            return tm.getLine1Number();
        } catch (SecurityException ex) {
            ex.printStackTrace();
            return "";
        }
    }

    public boolean isInvalidNumber(String phoneNumber) {
        // Rejects empty values, the text "null" in any case, values starting with "???" and
        // anything shorter than six characters, so "12345" is rejected while "123456" passes.
        return TextUtils.isEmpty(phoneNumber) || "null".equalsIgnoreCase(phoneNumber) || phoneNumber.startsWith("???") || phoneNumber.length() < 6;
    }

    public String getValidPhoneNumber(Context context) {
        if (context == null || !PermissionUtils.hasPhoneStatePermission(context)) {
            return "";
        }
        String phoneNumber = getPhoneNumber(context);
        return isInvalidNumber(phoneNumber) ? "" : phoneNumber;
    }

    public String getEmailAddress(Context context) {
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        if (!PermissionUtils.hasAccountsPermission(context)) {
            return "";
        }
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccounts();
        if (accounts == null || accounts.length == 0) {
            return "";
        }
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                DebugLog.logError("", "### @@@@ email : " + account.name + ", desc = " + account.type + ", string = " + account.toString());
                return account.name;
            }
        }
        return "";
    }
}
