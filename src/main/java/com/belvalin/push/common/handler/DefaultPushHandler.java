/*
 * Turns a generic push of type category, browser, promotion or activity into a launch Intent, then
 * shows it as a direct launch, an in-app popup or a custom-layout notification. onPushReceived
 * reads the payload fields through PushUtils and builds the Intent with buildIntent. Preview
 * pushes start that Intent at once. Any other push gets a time-based notification id, a popup over
 * the top activity when the payload asks for one, and a notification whose RemoteViews come from
 * buildRemoteViews once the icon image has loaded. The class is a lazily created singleton.
 */
package com.belvalin.push.common.handler;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.belvalin.dialog.PushPopupDialog;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.main.MainNavigator;
import com.belvalin.mvp.ui.viewsource.BrowserActivity;
import com.belvalin.push.PushUtils;
import com.belvalin.res.R;
import com.belvalin.utils.rom.DeviceUtils;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultPushHandler extends AbstractPushHandler {

	private DefaultPushHandler() {
	}

	private static DefaultPushHandler instance;

	/**
	 * Creates the single instance on the first call and returns the same object on every later
	 * call.
	 */
	public static DefaultPushHandler getInstance() {
		if (instance == null)
			instance = new DefaultPushHandler();
		return instance;
	}

	/**
	 * Packs the popup's display values under the keys preview, title and img_url; in
	 * onPushReceived the preview flag passed here comes from PushUtils.isPreview.
	 */
	private Bundle createBundle(boolean isPreView, String title, String imgUrl) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("preview", isPreView);
		bundle.putString("title", title);
		bundle.putString("img_url", imgUrl);
		return bundle;
	}

	/**
	 * 构建自定义通知栏
	 */
	private RemoteViews buildRemoteViews(Bitmap icon, String title) {
		// Picks one of three layouts by ROM: MIUI comes first, then ROMs that PushUtils reports as
		// not restricted, and the plain layout otherwise.
		final int layoutID;
		if (DeviceUtils.isMiui()) {
			layoutID = R.layout.notification_news_item_mi;
		} else if (PushUtils.isNotRestrictedRom()) {
			layoutID = R.layout.notification_news_item_bg;
		} else {
			layoutID = R.layout.notification_news_item;
		}


		RemoteViews contentView = new RemoteViews(context.getPackageName(), layoutID);
		// With no bitmap, neither image view is touched and only the title text is set.
		if (icon != null) {
			contentView.setImageViewBitmap(R.id.news_imageview, icon);
			contentView.setImageViewResource(R.id.news_pic_icon, R.drawable.push_news_bottom_icon);
		}

		contentView.setTextViewText(R.id.news_item_title_tv, title);

		return contentView;
	}


	/**
	 * 组装Intent
	 */
	private Intent buildIntent(Bundle data, String realType) {
		// The Intent gets a target only for the four known types; for any other type it is
		// returned with no component.
		Intent intent = new Intent();
		String param = null;
		String value = null;
		if (realType.equalsIgnoreCase("category")) {
			intent.setClass(context, MainActivity.class);
			param = "category";
			// Falls back to the category name rec when the payload has no cate_name.
			value = data.getString("cate_name", "rec");
			intent.putExtra(param, value);
		} else if (realType.equalsIgnoreCase("browser")) {
			intent.setClass(context, BrowserActivity.class);
			String url = data.getString("url");
			intent.putExtra("url", url);
		} else if (realType.equalsIgnoreCase("promotion")) {
			if (data.containsKey("param")) {
				String promotionParam = data.getString("param");
				String pushId = PushUtils.getPushId(data);
				// The push id is merged into the promotion JSON, so MainActivity receives it
				// inside the promotion_param extra.
				promotionParam = addPushId(pushId, promotionParam);

				intent.putExtra("promotion_param", promotionParam);
			}
			// Reopens the tab last recorded by MainNavigator.
			intent.putExtra("tab", MainNavigator.lastTabIndex);
			intent.setClass(context, MainActivity.class);
		} else if (realType.equalsIgnoreCase("activity")) {

			// The target class is looked up by the name taken from the payload; an empty or
			// unknown name makes Class.forName throw, and the catch opens MainActivity instead.
			String className = data.getString("activity", "");
			try {
				Class<?> clazz = Class.forName(className);
				intent.setClass(context, clazz);
			} catch (Exception e) {
				e.printStackTrace();
				// 找不到指定的页面时打开主页
				intent.setClass(context, MainActivity.class);
			}

		}


		return intent;
	}

	/**
	 * Adds push_id to a JSON object string; for example, {"a":1} with id p7 becomes
	 * {"a":1,"push_id":"p7"}. If promotionParam does not parse as a JSON object, the original
	 * string is returned unchanged.
	 */
	private String addPushId(String pushId, String promotionParam) {
		try {
			JSONObject jsonObject = new JSONObject(promotionParam);
			jsonObject.put("push_id", pushId);
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return promotionParam;
	}

	@Override
	protected void onPushReceived(final Bundle data, boolean isPreview) {
		final String pushId = PushUtils.getPushId(data);
		final String title = PushUtils.getTitle(data);
		final String imgUrl = PushUtils.getImageUrl(data);
		final String realType = PushUtils.getType(data);
		final boolean isSilent = PushUtils.isPreview(data);
		final boolean popUp = PushUtils.isPopUp(data);

		// buildIntent sets only the target and its type-specific extras; the push id, package,
		// flags and data set below apply to every type.
		final Intent intent = buildIntent(data, realType);

		intent.putExtra("push_id", pushId);
		intent.setPackage(context.getPackageName());
		intent.putExtra("ignore_status", true);
		// A data URI stamped with the current time keeps this intent from comparing equal, under
		// Intent.filterEquals, to an earlier push's intent, unless both were built in the same
		// millisecond.
		intent.setData(Uri.parse("common://" + System.currentTimeMillis()));

		if (!PushUtils.isCachedMsg(data)) {  // 主动取得的消息不用发送接到统计
			logNotifyShown(pushId, realType);
		}


		// Preview pushes open the target screen directly and produce no popup and no notification.
		if (isPreview) {
			startActivityOnMain(intent);
			return;
		}

		// The cast keeps only the low 32 bits of the millisecond clock, so the id can be negative;
		// the same id is put into the intent under notify_id.
		final int notifyId = (int) System.currentTimeMillis();
		intent.putExtra("notify_id", notifyId);

		Activity activity = getTopActivity();
		// The popup needs a foreground activity. The notification below is posted whether or not
		// the popup is shown.
		if (popUp && activity != null) {
			logPopupShown(pushId, realType);
			showDialogOnMain(notifyId, createBundle(isSilent, title, imgUrl),
					intent, activity, realType,
					new PushPopupDialog.OnPopupActionListener() {
						@Override
						public void onResult(boolean isOk, int notifyId) {
							// Confirming the popup cancels the notification posted for this same
							// push, matched by notifyId.
							if (isOk)
								cancelNotification(notifyId);
						}
					});
		}


		// The notification is built only inside this callback, so it is posted after the icon load
		// has finished.
		loadImageWithDefault(imgUrl,ICON_SIZE, new SimpleImageLoadingListener() {

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {

				Notification notification = null;
				try {
					// bitmap may be null here; buildRemoteViews then sets only the title.
					RemoteViews contentView = buildRemoteViews(bitmap, title);
					NotificationCompat.Builder builder = createBuilder(PushUtils.isCachedMsg(data))
							.setContent(contentView)
							.setContentIntent(createActivityPendingIntent(intent));

					setTitleAndText(builder, "", title);

					notification = builder.build();

				} catch (Exception e) {
					// If building throws, notification stays null and is still passed to
					// showNotification.
					e.printStackTrace();
				}

				showNotification(pushId, notifyId, notification);
			}

		});
	}
}
