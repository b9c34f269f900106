/*
 * Starts the Flurry analytics agent once per process with a key chosen from the app's channel
 * name, then opens sessions for activities. initFlurry reads the channel from ChannelInfo, maps it
 * to a key through resolveFlurryKey and records success in the singleton's initialized flag.
 * onStart calls initFlurry before every session, so no session is started before the agent is set
 * up. Channels without a fixed key use the key from ConfigManager's configuration.
 */
package com.belvalin.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.belvalin.SdkCore;
import com.belvalin.channel.ChannelInfo;
import com.belvalin.server.ConfigManager;

public final class FlurryInitializer {
	
	private static final FlurryInitializer instance = new FlurryInitializer();
	
	/**
	 * Set only after FlurryAgent.init has been called, so a call with a null context leaves it
	 * false and a later call can still initialize.
	 */
	private boolean initialized = false;

    private FlurryInitializer() { }

	public static FlurryInitializer getInstance() {
		return instance;
	}

	/**
	 * Compares the channel exactly and case-sensitively against a fixed list, and each name
	 * returns its own key, the first equal name winning. A null or empty channel, or one not in
	 * the list, such as "Xiaomi" with a capital letter, falls through to the configured key.
	 */
	public static String resolveFlurryKey(String s) {
        if(!TextUtils.isEmpty(s)) {
            if(s.equals("paerjiate1")) {
                return "FLURRY_KEY_PLACEHOLDER_01";
            }
            if(s.equals("paerjiate2")) {
                return "FLURRY_KEY_PLACEHOLDER_02";
            }
            if(s.equals("paerjiate3")) {
                return "FLURRY_KEY_PLACEHOLDER_03";
            }
            if(s.equals("paerjiate4")) {
                return "FLURRY_KEY_PLACEHOLDER_04";
            }
            if(s.equals("paerjiate5")) {
                return "FLURRY_KEY_PLACEHOLDER_05";
            }
            if(s.equals("paerjiate6")) {
                return "FLURRY_KEY_PLACEHOLDER_06";
            }
            if(s.equals("paerjiate7")) {
                return "FLURRY_KEY_PLACEHOLDER_07";
            }
            if(s.equals("paerjiate8")) {
                return "FLURRY_KEY_PLACEHOLDER_08";
            }
            // Numbered channels are separate entries compared as whole strings, so "idvert1" and
            // "idvert10" never match each other.
            if(s.equals("idvert1")) {
                return "FLURRY_KEY_PLACEHOLDER_09";
            }
            if(s.equals("idvert2")) {
                return "FLURRY_KEY_PLACEHOLDER_10";
            }
            if(s.equals("idvert3")) {
                return "FLURRY_KEY_PLACEHOLDER_11";
            }
            if(s.equals("idvert4")) {
                return "FLURRY_KEY_PLACEHOLDER_12";
            }
            if(s.equals("idvert5")) {
                return "FLURRY_KEY_PLACEHOLDER_13";
            }
            if(s.equals("idvert6")) {
                return "FLURRY_KEY_PLACEHOLDER_14";
            }
            if(s.equals("idvert7")) {
                return "FLURRY_KEY_PLACEHOLDER_15";
            }
            if(s.equals("idvert8")) {
                return "FLURRY_KEY_PLACEHOLDER_16";
            }
            if(s.equals("idvert9")) {
                return "FLURRY_KEY_PLACEHOLDER_17";
            }
            if(s.equals("idvert10")) {
                return "FLURRY_KEY_PLACEHOLDER_18";
            }
            if(s.equals("idvert11")) {
                return "FLURRY_KEY_PLACEHOLDER_19";
            }
            if(s.equals("idvert12")) {
                return "FLURRY_KEY_PLACEHOLDER_20";
            }
            if(s.equals("idvert13")) {
                return "FLURRY_KEY_PLACEHOLDER_21";
            }
            if(s.equals("coolpad")) {
                return "FLURRY_KEY_PLACEHOLDER_22";
            }
            if(s.equals("meizu")) {
                return "FLURRY_KEY_PLACEHOLDER_23";
            }
            if(s.equals("gionee")) {
                return "FLURRY_KEY_PLACEHOLDER_24";
            }
            if(s.equals("bullet")) {
                return "FLURRY_KEY_PLACEHOLDER_25";
            }
            if(s.equals("xiaomi")) {
                return "FLURRY_KEY_PLACEHOLDER_26";
            }
            if(s.equals("bazaar")) {
                return "FLURRY_KEY_PLACEHOLDER_27";
            }
            if(s.equals("aiweii")) {
                return "FLURRY_KEY_PLACEHOLDER_28";
            }
            if(s.equals("magictel")) {
                return "FLURRY_KEY_PLACEHOLDER_29";
            }
            if(s.equals("sms20170729_130")) {
                return "FLURRY_KEY_PLACEHOLDER_30";
            }
            if(s.equals("xender")) {
                return "FLURRY_KEY_PLACEHOLDER_31";
            }
            if(s.equals("vivo")) {
                return "FLURRY_KEY_PLACEHOLDER_32";
            }
            if(s.equals("getjar")) {
                return "FLURRY_KEY_PLACEHOLDER_33";
            }
            if(s.equals("mistore")) {
                return "FLURRY_KEY_PLACEHOLDER_34";
            }
            if(s.equals("yangpin")) {
                return "FLURRY_KEY_PLACEHOLDER_35";
            }
            if(s.equals("ptl")) {
                return "FLURRY_KEY_PLACEHOLDER_36";
            }
            if(s.equals("cube26")) {
                return "FLURRY_KEY_PLACEHOLDER_37";
            }
            if(s.equals("jet")) {
                return "FLURRY_KEY_PLACEHOLDER_38";
            }
            if(s.equals("oppostore")) {
                return "FLURRY_KEY_PLACEHOLDER_39";
            }
            if(s.equals("360company")) {
                return "FLURRY_KEY_PLACEHOLDER_40";
            }
        }
        // Reached for any channel with no fixed key; the result depends on the configuration
        // ConfigManager holds at the time of the call.
        return ConfigManager.getInstance().getConfig().getFlurryKey();
	}
	
	public void initFlurry(Context context) {
		if(initialized) {
			return;
		}

        if(context == null) {
            return;
        }

        // The application context is passed for initialization, so the activity itself is not
        // handed to the agent at this step.
        Context appContext = context.getApplicationContext();

        // Flurry's own event logging follows SdkCore.isDebug and is set before init, so the agent
        // starts with it.
        FlurryAgent.setLogEvents(SdkCore.isDebug);
        FlurryAgent.init(appContext, resolveFlurryKey(ChannelInfo.getInstance().channel));
		
		initialized = true;
	}

	/**
	 * Starts a Flurry session for a screen that is opened, starting the agent first if needed.
	 */
	public void onStart(Activity activity) {
		initFlurry(activity);
		// onStartSession gets the activity itself, not the application context used for init.
		FlurryAgent.onStartSession(activity);
	}
}
