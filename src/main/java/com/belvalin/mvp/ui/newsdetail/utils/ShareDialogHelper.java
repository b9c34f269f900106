/*
 * Shows two share tip dialogs with texts from TipsShareConfig: an info dialog whose share button
 * hands off to shareClickListener, and a finish dialog with an optional image. Both dialogs are
 * non-static inner classes, so they read the helper's context for sizing and its listener at click
 * time; a listener set after showing still applies. Dialogs appear only while the context is an
 * Activity that is not finishing, and release clears the context and listener, so later show calls
 * do nothing.
 */
package com.belvalin.mvp.ui.newsdetail.utils;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.app.ImageDisplayer;
import com.belvalin.config.TipsShareConfig;
import com.belvalin.dialog.base.AutoDismissDialog;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.res.R;
import com.belvalin.utils.DeviceInfo;

public class ShareDialogHelper {
	private Context context;
	private View.OnClickListener shareClickListener;

	public ShareDialogHelper(Context context) {
		this.context = context;
	}

	private boolean canShowDialog() {
		return context != null && context instanceof Activity && !((Activity) context).isFinishing();
	}

	public void showInfoDialog() {
		if (canShowDialog()) {
			ShareInfoDialog dm = new ShareInfoDialog(context);
			dm.show();
		}
	}

	public void setShareClickListener(View.OnClickListener l) {
		this.shareClickListener = l;
	}

	public void showFinishDialog() {
		if (canShowDialog()) {
			ShareFinishDialog dm = new ShareFinishDialog(context);
			dm.show();
		}
	}

	public void release() {
		context = null;
		shareClickListener = null;
	}

	public class ShareInfoDialog extends AutoDismissDialog {

		public ShareInfoDialog(Context context) {
			this(context, R.style.share_dialog_style);
		}

		public ShareInfoDialog(Context context, int theme) {
			super(context, theme);
			initViews();
		}

		private void initViews() {
			setContentView(R.layout.layout_detail_wa_share_info);
			findViewById(R.id.iv_wa_close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			((TextView) findViewById(R.id.tv_wa_text)).setText(Html.fromHtml(TipsShareConfig.getInstance().getClickWhatsappTips()));
			findViewById(R.id.tv_wa_go_share).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismisses first, then forwards the click with this button as the view; with
					// no listener set, it only dismisses.
					dismiss();
					if (shareClickListener != null) {
						shareClickListener.onClick(v);
					}
				}
			});
			// Not cancelable, so back presses and outside taps leave it open; the close and share
			// buttons dismiss it.
			setCancelable(false);
		}

		@Override
		public void onAttachedToWindow() {
			Window window = getWindow();
			// Centered, screen width minus 40 dp, so 20 dp on each side; e.g. if 40 dp is 120 px
			// on a 1080 px screen, the dialog is 960 px wide. The helper's context is used, not
			// the dialog's.
			window.setLayout(DeviceInfo.getScreenWidth(ShareDialogHelper.this.context) - DeviceInfo.dpToPx(ShareDialogHelper.this.context, 40.0F), WindowManager.LayoutParams.WRAP_CONTENT);
			WindowManager.LayoutParams params = window.getAttributes();
			params.gravity = Gravity.CENTER;
			window.setAttributes(params);
		}
	}

	public class ShareFinishDialog extends AutoDismissDialog {

		public ShareFinishDialog(Context context) {
			this(context, R.style.share_dialog_style);
		}

		public ShareFinishDialog(Context context, int theme) {
			super(context, theme);
			initViews();
		}

		private void initViews() {
			setContentView(R.layout.layout_detail_wa_share_finish);
			((TextView) findViewById(R.id.tv_wa_text)).setText(Html.fromHtml(TipsShareConfig.getInstance().getAfterClickWhatsappTips()));
			ImageView image = (ImageView) findViewById(R.id.iv_wa_image);
			String imageUrl = TipsShareConfig.getInstance().getAfterClickWhatsappImg();
			// With no image URL the image view is set GONE, so the dialog shows only text and the
			// button.
			if (TextUtils.isEmpty(imageUrl)) {
				image.setVisibility(View.GONE);
			} else {
				ImageDisplayer.getInstance().showWithOptions(imageUrl, image, ImageOptions.getDefaultOptions());
			}
			findViewById(R.id.tv_wa_got_it).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			// As with the info dialog, only its button closes it.
			setCancelable(false);
		}

		@Override
		public void onAttachedToWindow() {
			Window window = getWindow();
			// Same sizing as ShareInfoDialog: centered, screen width less 40 dp.
			window.setLayout(DeviceInfo.getScreenWidth(ShareDialogHelper.this.context) - DeviceInfo.dpToPx(ShareDialogHelper.this.context, 40.0F), WindowManager.LayoutParams.WRAP_CONTENT);
			WindowManager.LayoutParams params = window.getAttributes();
			params.gravity = Gravity.CENTER;
			window.setAttributes(params);
		}
	}
}
