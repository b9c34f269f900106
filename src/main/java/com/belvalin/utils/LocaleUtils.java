/*
 * Switches the display language by building a Locale from a language code and placing it in a
 * resource Configuration. setLocale rewrites the configuration of both the given context and its
 * application context in place, while wrapContext, from API 24 on, returns a new context carrying
 * the locale. In setLocale an empty language or a null context changes nothing; wrapContext
 * returns the context as given when the language is empty or the API level is below 24.
 */
package com.belvalin.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import java.util.Locale;

public final class LocaleUtils {
	public static void setLocale(Context context, String language) {
		// set locale for the given context
		applyLocale(context, language);
		if (context != null) {
			// set locale for application context
			applyLocale(context.getApplicationContext(), language);
		}
	}

	public static Context wrapContext(Context context, String language) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !TextUtils.isEmpty(language)) {
			return createConfigurationContext(context, language);
		}
		return context;
	}

	//update the locale of the given context's resources
	private static void applyLocale(Context context, String language) {
		if (context == null) {
			return;
		}
		if (TextUtils.isEmpty(language)) {
			return;
		}
		final Resources resources = context.getResources();
		Configuration conf = resources.getConfiguration();
		Locale locale = new Locale(language);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			conf.setLocale(locale);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				conf.setLocales(new LocaleList(locale));
			}
		} else {
			conf.locale = locale;
		}
		// updateConfiguration changes the shared Resources, so resources loaded afterwards through
		// this context use the new locale.
		resources.updateConfiguration(conf, resources.getDisplayMetrics());
	}

	@TargetApi(Build.VERSION_CODES.N)
	private static Context createConfigurationContext(Context context, String language) {
		final Resources resources = context.getResources();
		Locale locale = new Locale(language);
		Configuration configuration = resources.getConfiguration();
		configuration.setLocale(locale);
		configuration.setLocales(new LocaleList(locale));
		return context.createConfigurationContext(configuration);
	}
}
