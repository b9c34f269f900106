/*
 * Screen that lists several pushed news items under a "today's headlines" toolbar with a date
 * header. The layout comes from getLayoutId, views are set up in initViews, and onDataReady reads
 * the launching intent's "news", "push_id" and "news_source" extras and hands them to a
 * PushNewsFragment. After the fragment has its data, the push is reported to PushStats and the
 * notification whose id came in "notify_id" is dismissed.
 */
package com.belvalin.mvp.ui.push;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.belvalin.source.NewsSourceResolver;
import com.belvalin.language.LanguageManager;
import com.belvalin.mvp.ui.BaseActionBarActivity;
import com.belvalin.mvp.ui.push.framents.PushNewsFragment;
import com.belvalin.push.common.NotificationDialogs;
import com.belvalin.push.common.PushStats;
import com.belvalin.res.R;
import com.belvalin.utils.date.RelativeTimeFormatter;
import com.belvalin.utils.statusbar.StatusBarUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MultiPushNewsActivity extends BaseActionBarActivity{

	private PushNewsFragment pushNewsFragment;
	private String pushId;
	
	/**
	 * Shared month/day/year pattern with US digits, used only for the date header when the app
	 * language is Hindi.
	 */
	@SuppressLint("SimpleDateFormat")
	protected static SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
	
	private TextView toolbarTitle;
	private TextView dateView;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_push_news;
	}

	@Override
	protected void initViews() {
		super.initViews();
		backButton.setImageResource(R.drawable.back_btn);
		toolbarTitle = (TextView) findViewById(R.id.toolbar_textview);
		toolbarTitle.setVisibility(View.VISIBLE);
		toolbarTitle.setText(getString(R.string.today_s_headlines));

		dateView = (TextView) findViewById(R.id.push_news_text_date);
		showLoading();

	}

	/**
	 * Fills the date header: Hindi gets the fixed numeric pattern above, every other language gets
	 * the header built by RelativeTimeFormatter.
	 */
	private void showLoading() {
		if (LanguageManager.getInstance().isHindi(this)) {
			dateView.setText(dateFormat.format(new Date()));
		} else {
			dateView.setText(RelativeTimeFormatter.buildDateHeader());
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onDataReady() {
		ArrayList newsList = getIntent().getParcelableArrayListExtra("news");
		pushId = getIntent().getStringExtra("push_id");
		String newsSource = getIntent().getStringExtra("news_source");
		
		// The fragment is created and added only once; later calls reuse it and only replace its
		// push id, source and items.
		if(pushNewsFragment == null){
			pushNewsFragment = new PushNewsFragment();
			addFragment(R.id.push_news_container, pushNewsFragment);
		}
		// Resolving runs before setPendingItems, so the fragment receives the list after any
		// change the resolver makes to it.
		NewsSourceResolver.resolve(newsList, newsSource);
		pushNewsFragment.setPushId(pushId);
		pushNewsFragment.setNewsSource(newsSource);
		pushNewsFragment.setPendingItems(newsList);
		
		sendPushStat(pushId);
		dismissNotify();
	}
	
	private void sendPushStat(String pushId){
		PushStats.reportRegistration(this, pushId, "fat");
	}
	
	private void dismissNotify(){
		// Defaults to 0 when the intent has no "notify_id" extra, and that 0 is still passed on to
		// dismiss.
		int notifyId = getIntent().getIntExtra("notify_id", 0);
		NotificationDialogs.dismiss(notifyId);
	}

	@Override
	protected void applyStatusBarColor() {
		StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.belvalin_red));
	}
	
	@Override
	public void onBackPressed() {
		// Normal back handling runs first, then the main screen may be opened depending on login
		// state.
		super.onBackPressed();
		goToMainIfNotLoggedIn();
	}
}
