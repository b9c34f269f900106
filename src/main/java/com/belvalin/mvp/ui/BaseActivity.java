/*
 * Lighter base activity that requests portrait orientation before the platform onCreate and then
 * sets the subclass layout. initActivity then runs initViews, starts the event session key and
 * Flurry, and registers the activity in ActivityStack. Leaving by back or by destruction
 * unregisters it, and Flurry sessions follow onStart and onStop.
 */
package com.belvalin.mvp.ui;

import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.belvalin.log.event.Event;
import com.belvalin.res.R;
import com.belvalin.utils.ActivityStack;
import com.belvalin.utils.FlurryInitializer;

public abstract class BaseActivity extends BaseAppCompatActivity {
	protected abstract int getLayoutId();

	/**
	 * initViews here after setContentView
	 */
	protected void initViews() {

	}

	protected void setPortraitOrientation() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Must run after setContentView, because initViews looks up views in the inflated layout.
	 */
	protected void initActivity() {
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		initViews();
		Event.initSessionKey();
		FlurryInitializer.getInstance().initFlurry(getApplicationContext());
		ActivityStack.register(this);
	}

	@Override
	public void onBackPressed() {
		// finish() comes before overridePendingTransition so the slide-out applies to this exit.
		ActivityStack.unregister(this);
		finish();
		overridePendingTransition(0, R.anim.base_slide_right_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setPortraitOrientation();
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		initActivity();
	}

	@Override
	protected void onDestroy() {
		ActivityStack.unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

}
