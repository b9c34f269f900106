/*
 * Wraps the location calls: reporting the device's place to get an origin city, listing cities,
 * geocoding an address, fetching weather for coordinates, saving the chosen city, and asking for
 * the city of the client IP. Some calls go through BaseApi's sendPost and sendArrayGet. Others
 * build a JsonObjectRequest with an ErrorHandler that holds the URL and queue it with addRequest.
 * The static isLocating flag is shared by every LocationApi instance and allows one geocoding
 * lookup at a time.
 */
package com.belvalin.api;

import android.location.Address;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belvalin.request.JsonObjectRequest;
import com.belvalin.beans.KeywordEntry;
import com.belvalin.beans.WeatherInfo;
import com.belvalin.callback2.Callback;
import com.belvalin.config.CustomCategoryConfig;
import com.belvalin.config.DeveloperConfig;
import com.belvalin.crypto.AesCipher;
import com.belvalin.host.HostConfig;
import com.belvalin.net.parser.CategoryParser;
import com.belvalin.net.parser.ChannelListParser;
import com.belvalin.net.parser.GeocodeParser;
import com.belvalin.net.parser.WeatherParser;
import com.belvalin.utils.CityCache;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * location api
 */
public class LocationApi extends BaseApi {
	/**
	 * Static parsers are shared by all instances; cityListParser also runs on the background
	 * thread started by parseCitiesAsync.
	 */
	private static CategoryParser cityListParser = new CategoryParser();
	private static WeatherParser weatherParser = new WeatherParser();
	private static GeocodeParser geocodeParser = new GeocodeParser();
	private static boolean isLocating;

	/**
	 * Parses the city array off the main thread and posts the list back through a main-looper
	 * Handler, so the callback runs on the UI thread. The raw array goes to CityCache.saveAsync
	 * while parsing runs. With a null callback nothing happens: no parsing and no caching.
	 */
	private void parseCitiesAsync(final JSONArray json,
			final Callback<List<KeywordEntry>> callback) {
		if (callback != null) {
			new Thread() {
				public void run() {
					final List<KeywordEntry> data = cityListParser.convert(json);
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							callback.onResult(null, data);
						}
					});
				};
			}.start();
			CityCache.saveAsync(json);
		}
	}

	public void locateCity(Address address, final Callback<KeywordEntry> callback) {
		// A missing address still completes the call, with a null entry.
		if (address == null) {
			if (callback != null) {
				callback.onResult(null, null);
			}
			return;
		}
		String url = HostConfig.apiV1Url + "users/mine/origin_city/";
		JSONObject params = new JSONObject();
		// Admin area, sub-admin area and locality become level1, level2 and locality, each passed
		// through CategoryParser.toSlug.
		putSafely(params, "level1", CategoryParser.toSlug(address.getAdminArea()));
		putSafely(params, "level2", CategoryParser.toSlug(address.getSubAdminArea()));
		putSafely(params, "locality", CategoryParser.toSlug(address.getLocality()));
		sendPost(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (callback != null) {
					CategoryParser parser = new CategoryParser();
					KeywordEntry item = parser.parseCategory(response);
					callback.onResult(null, item);
				}
			}
		}, callback);
	}

	/*
	 * get available city list
	 */
	public void getCities(final Callback<List<KeywordEntry>> callback) {
		String url = HostConfig.apiV4Url + "categories/cities/";
		sendArrayGet(Request.Method.GET, url, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				// Parsing is handed to parseCitiesAsync, so the callback comes later, on the main
				// thread.
				parseCitiesAsync(response, callback);
			}
		}, callback);
	}

	/*
	 * geocode the given address; only one lookup runs at a time
	 */
	public void geocodeAddress(final String address,
			final Callback<String> callback) {
		// While a lookup is pending, further calls return at once and their callbacks are never
		// called.
		if (isLocating) {
			return;
		}
		// Set before the request is queued and cleared when the answer or the error arrives.
		isLocating = true;
		// The DeveloperConfig "geocode_url" setting (a host) replaces the geocoding service's.
		String host = DeveloperConfig.getInstance().getString("geocode_url", "");
		// Trailing slashes are stripped from a configured host, so a host ending in "//" loses
		// both before the fixed path is added.
		host = TextUtils.isEmpty(host) ? "https://maps.googleapis.com" : host.replaceAll("/+$", "");
		String url = host + "/maps/api/geocode/json?address="
				+ URLEncoder.encode(address) + "&language=en";
		JsonObjectRequest request = new JsonObjectRequest(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Cleared before the callback runs, so the callback itself can start a new lookup.
				isLocating = false;
				if (callback != null) {
					callback.onResult(null, geocodeParser.convert(response));
				}
			}
		}, new ErrorHandler<String>(callback, url) {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed lookup ends too, so the next call may start another.
				isLocating = false;
				super.onErrorResponse(error);
			}
		});
		addRequest(request);
	}

	/*
	 * get weather info
	 */
	public void getWeather(String lat, String lng, String city,
			final Callback<WeatherInfo> callback) {
		// Latitude and longitude are sent encrypted with AesCipher, and each is URL-encoded so it
		// stays a single query value.
		String key = AesCipher.encrypt(lat);
		key = URLEncoder.encode(key);
		String key2 = AesCipher.encrypt(lng);
		key2 = URLEncoder.encode(key2);
		String url = HostConfig.apiV1Url
				+ "categories/local/weather/?weather_lat=" + key + "&weather_lng=" + key2;
		if (!TextUtils.isEmpty(city)) {
			// city_id is appended only when non-empty, and without encoding.
			url += "&city_id=" + city;
		}
		JsonObjectRequest request = new JsonObjectRequest(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (callback != null) {
					callback.onResult(null,
							weatherParser.convert(response));
				}
			}
		}, new ErrorHandler<WeatherInfo>(callback, url));
		addRequest(request);
	}

	/*
	 * set position to server
	 */
	public void setCity(final String cityName, final String cityId,
			boolean request, final Callback<Boolean> callback) {
		String url = HostConfig.apiV2Url + "users/mine/city/";
		JSONObject params = new JSONObject();
		putSafely(params, "name", CategoryParser.toSlug(cityName));
		// custom is 1 or 0 from CustomCategoryConfig, auto_located echoes the request flag, and
		// cate_version is a fixed 9.
		putSafely(params, "custom", CustomCategoryConfig.getInstance().isCustomizeCate() ? 1 : 0);
		putSafely(params, "auto_located", request);
		putSafely(params, "cate_version", 9);
		JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (callback != null) {
					// cityId is never sent to the server; it only goes to ChannelListParser with
					// cityName, and that parser's result for the response is what the callback
					// gets.
					callback.onResult(null, new ChannelListParser(cityName,
							cityId).convert(response));
				}
			}
		}, new ErrorHandler<Boolean>(callback, url));
		addRequest(req);
	}

	/*
	 * get ip city info
	 */
	public void getIpCity(final Callback<JSONObject> callback) {
		String url = HostConfig.apiV1Url + "apps/ip2city/";
		JsonObjectRequest request = new JsonObjectRequest(url, new Response.Listener<JSONObject>() {
			// The IP city answer reaches the callback as raw JSON.
			public void onResponse(JSONObject response) {
				if (callback != null) {
					callback.onResult(null,
							response);
				}
			}
		}, new ErrorHandler<JSONObject>(callback, url));
		addRequest(request);
	}
}
