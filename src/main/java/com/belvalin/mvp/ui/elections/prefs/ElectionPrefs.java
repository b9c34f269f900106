/*
 * Static helpers over the private election_pref SharedPreferences file, which keeps vote state
 * separately for English and Hindi: a voted flag and the chosen party for each, plus one shared
 * vote share time. Setters write with apply, so the write finishes in the background, and getters
 * return false, an empty string or 0 when nothing has been stored.
 */
package com.belvalin.mvp.ui.elections.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvalin.language.LanguageManager;

public class ElectionPrefs {
    /**
     * Only ever stores true; this class has no call that clears the flag.
     */
    public static void setEnVoted(Context context) {
        getPrefs(context).edit().putBoolean("en_voted", true).apply();
    }

    public static void setVoteShareTime(Context context,long time) {
        getPrefs(context).edit().putLong("vote_share_time", time).apply();
    }


    public static void setEnVotedParty(Context context,String party){
        getPrefs(context).edit().putString("en_voted_party", party).apply();
    }

    public static void setHiVoted(Context context) {
        getPrefs(context).edit().putBoolean("hi_voted", true).apply();
    }

    public static void setHiVotedParty(Context context,String party){
        getPrefs(context).edit().putString("hi_voted_party", party).apply();
    }

    public static boolean isEnVoted(Context context) {
        return getPrefs(context).getBoolean("en_voted", false);
    }

    public static boolean isHiVoted(Context context) {
        return getPrefs(context).getBoolean("hi_voted", false);
    }

    public static String getHiVotedParty(Context context) {
        return getPrefs(context).getString("hi_voted_party", "");
    }

    public static String getEnVotedParty(Context context) {
        return getPrefs(context).getString("en_voted_party", "");
    }

    /**
     * Picks the store by the current language, checking Hindi first; any other language returns an
     * empty string, the same as having no vote.
     */
    public static String getVotedParty(Context context){
        String party = "";
        if(LanguageManager.getInstance().isHindi(context)){
            party = getHiVotedParty(context);
        }else if(LanguageManager.getInstance().isEnglish(context)){
            party = getEnVotedParty(context);
        }
        return party;
    }

    public static long getVoteShareTime(Context context){
        return  getPrefs(context).getLong("vote_share_time", 0);
    }

    /**
     * Each call looks up the same file by name; MODE_PRIVATE keeps it to this app.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("election_pref", Context.MODE_PRIVATE);
    }

}
