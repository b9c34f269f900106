/*
 * Hosts the quiz web page, adding a QuizFragment built with the shared socialPresenter once views
 * exist, and sending back presses and login outcomes to it. When data is ready it keeps the screen
 * on and, if opened from a push, reports the open, dismisses the notification and clears the
 * queued message. Finishing also starts MainActivity whenever ActivityStack says one is needed.
 */
package com.belvalin.mvp.ui.quiz;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.belvalin.facebook.User;
import com.belvalin.mvp.ui.BaseLoginActivity;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.push.common.NotificationDialogs;
import com.belvalin.push.common.PushStats;
import com.belvalin.push.common.queue.PendingPushManager;
import com.belvalin.res.R;
import com.belvalin.utils.ActivityStack;
import com.belvalin.utils.statusbar.StatusBarUtils;

public class QuizActivity extends BaseLoginActivity {
	private QuizFragment fragment;

	public static void start(Context context) {
		context.startActivity(new Intent(context, QuizActivity.class));
	}

	private void handlePushIntent() {
		// An intent without push_id, such as the one built by start(), skips all push bookkeeping.
		String pushId = getIntent().getStringExtra("push_id");
		if (!TextUtils.isEmpty(pushId)) {
			PushStats.reportRegistration(this, pushId, "activity");

			// The default of 0 is passed to dismiss as it is when the extra is missing.
			int notificationId = getIntent().getIntExtra("notify_id", 0);
			NotificationDialogs.dismiss(notificationId);
			PendingPushManager pushManager = PendingPushManager.getInstance();
			pushManager.clearMessage(pushId);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.quiz_activity;
	}

	@Override
	protected void onViewsCreated() {
		// The fragment stays null until this runs, so the back and login handlers, which check for
		// null, do nothing before then.
		fragment = QuizFragment.newInstance(socialPresenter);
		getFragmentManager().beginTransaction()
				.add(R.id.fragment_container, fragment).commit();
	}

	@Override
	public void finish() {
		if (ActivityStack.needsMainActivity()) {
			startActivity(new Intent(this, MainActivity.class));
		}
		super.finish();
	}

	@Override
	protected void onDataReady() {
		super.onDataReady();
		// don't sleep
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		handlePushIntent();
	}

	@Override
	protected void onBeforeCreate() {
		super.onBeforeCreate();
		// Android only accepts window features before content is set, which is why this call sits
		// in onBeforeCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void applyStatusBarColor() {
		// Light gray is used only when the configured string fails to parse, and the finally block
		// applies whichever color was settled on.
		int color = Color.LTGRAY;
		try {
			color = Color.parseColor(QuizConfig.getInstance().getStatusBarColor());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			StatusBarUtils.setStatusBarColor(this, color);
		}
	}

	@Override
	public void onBackPressed() {
		// Super is never called, so back closes the activity only when the fragment finishes it,
		// and with no fragment back does nothing.
		if (fragment != null) {
			fragment.goBack();
			Log.e("", "### QuizActivity onBackPressed");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (fragment != null) {
				fragment.goBack();
				Log.e("", "### QuizActivity onKeyDown back");
				// Returning true without the default handling keeps this key from also reaching
				// onBackPressed, so goBack runs once per press.
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public void onLogin(User user) {
		// Both login and cancel end with configureWebSettings, which answers the page's pending
		// login request either way.
		super.onLogin(user);
		if (fragment != null) {
			fragment.configureWebSettings();
		}
	}


	@Override
	public void onLoginCancel() {
		super.onLoginCancel();
		if (fragment != null) {
			fragment.configureWebSettings();
		}
	}
}
