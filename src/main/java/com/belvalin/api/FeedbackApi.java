/*
 * Sends user feedback, media cooperation and media feedback messages as JSON bodies, and uploads
 * one image as a multipart request. buildFeedbackJson builds every JSON body here. It adds the
 * message, optional contact details and fixed device facts read from DeviceInfo with the SdkCore
 * app context. The POST senders report only ApiClient.isSuccess, while the upload hands back the
 * "url" object of its response.
 */
package com.belvalin.api;

import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belvalin.SdkCore;
import com.belvalin.beans.ItemData;
import com.belvalin.callback2.BooleanCallback;
import com.belvalin.callback2.Callback;
import com.belvalin.host.HostConfig;
import com.belvalin.net.parser.ApiClient;
import com.belvalin.request.MultipartBody;
import com.belvalin.request.MultipartJsonRequest;
import com.belvalin.utils.DeviceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackApi extends BaseApi {

	private static ApiClient responseParser = ApiClient.getInstance();

	/**
	 * contact is sent only when non-empty, and contact_type only when both contact and contactType
	 * are non-empty, so a type without a contact is dropped. feedback_type and images are also
	 * left out when empty. A JSONException is only printed, which keeps the keys added so far.
	 */
	private JSONObject buildFeedbackJson(String content, String contactType,
			String contact, String subType, JSONArray images) {
		JSONObject json = new JSONObject();
		try {
			json.put("content", content);
			if (!TextUtils.isEmpty(contact)) {
				json.put("contact", contact);
			}
			if (!TextUtils.isEmpty(contact) && !TextUtils.isEmpty(contactType)) {
				json.put("contact_type", contactType);
			}
			json.put("os", "android");
			json.put("size", "" + DeviceInfo.getScreenInches(SdkCore.getAppContext()));
			json.put("download_channel", "gp");
			json.put("resolution", getResolution());
			json.put("app_version",
					DeviceInfo.getAppVersionName(SdkCore.getAppContext()));
			json.put("phone_type", DeviceInfo.getDeviceModel());
			if (!TextUtils.isEmpty(subType)) {
				json.put("feedback_type", subType);
			}
			if (images != null && images.length() != 0) {
				json.put("images", images);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Formats the screen size as width*height, so a point of (1080, 1920) gives "1080*1920".
	 */
	private String getResolution() {
		Point point = DeviceInfo.getScreenSize(SdkCore.getAppContext());
		return point.x + "*" + point.y;
	}

	/**
	 * Passes null subType and images, so these bodies carry no feedback_type or images keys.
	 */
	private JSONObject buildContactJson(String content, String contactType,
			String contact) {
		return buildFeedbackJson(content, contactType, contact, null, null);
	}

	public void submitFeedback(ItemData data, final BooleanCallback callback) {
		String url = HostConfig.apiV2Url + "apps/feedback/";
		// ItemData fields are reused: title is the feedback text, summary the contact type,
		// imageUrl the contact and subtitle the feedback type.
		JSONObject params = buildFeedbackJson(data.title, data.summary,
				data.imageUrl, data.subtitle, data.images);
		sendPost(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (callback != null) {
					callback.onResult(null,
							responseParser.isSuccess(response));
				}
			}
		}, callback);
	}

	public void submitMediaCooperation(String content, String contact,
			final BooleanCallback callback) {
		String url = HostConfig.apiV1Url + "apps/media_cooperation/";
		// The contact type is always "email", but it reaches the body only when contact is
		// non-empty.
		JSONObject params = buildContactJson(content, "email", contact);
		sendPost(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (callback != null) {
					callback.onResult(null,
							responseParser.isSuccess(response));
				}
			}
		}, callback);
	}

	public void uploadImage(byte[] imageData, final Callback<JSONObject> callback) {
		String url = HostConfig.apiV1Url + "users/upload/";
		MultipartJsonRequest request = new MultipartJsonRequest(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.e("", "### response : " + response);
				if (callback != null) {
					// optJSONObject yields null when "url" is missing or is not an object, so the
					// callback can receive null.
					callback.onResult(null, response.optJSONObject("url"));
				}
			}
		}, new ErrorHandler<JSONObject>(callback));
		MultipartBody builder = request.getBodyBuilder();
		// The request is built either way but queued only when there is image data. With null
		// imageData nothing is sent and the callback is never called.
		if (imageData != null) {
			builder.addBinaryPart("image", imageData);
			addRequest(request);
		}
	}

	public void submitMediaFeedback(String message, String email,
			final BooleanCallback callback) {
		String url = HostConfig.apiV1Url + "apps/media_feedback/";
		JSONObject params = buildContactJson(message, "email", email);
		sendPost(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (callback != null) {
					callback.onResult(null,
							responseParser.isSuccess(response));
				}
			}
		}, callback);
	}
}
