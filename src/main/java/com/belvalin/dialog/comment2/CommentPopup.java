/*
 * Shows a small popup over an anchor view with one action that removes a news item from favorites.
 * The constructor inflates the layout and tints the anchor's background, and the dismiss listener
 * puts the old background back. A caller must call setNewsItem before the action is clicked, then
 * call showAtAnchor. That method picks a bubble background and a vertical offset from where the
 * anchor sits on the screen. Clicking the action asks FavoritePresenter to change the favorite.
 * When offline and the item is liked, it first posts an ArticleHolder event and deletes the item
 * from NewsItemStore.
 */
package com.belvalin.dialog.comment2;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvalin.analytics.model.ArticleHolder;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.news.data.NewsItemStore;
import com.belvalin.mvp.ui.main.newslist.presenter.action.FavoritePresenter;
import com.belvalin.res.R;
import com.belvalin.utils.DeviceInfo;

import de.greenrobot.event.EventBus;

public class CommentPopup extends PopupWindow {

	private FavoritePresenter favoritePresenter = new FavoritePresenter();
	/**
	 * Read by the click handler for its liked flag and newsId with no null check, so it must be
	 * set before the action can be clicked.
	 */
	NewsItem newsItem;
	Context context;
	View anchorView;
	View deleteLayout;

	public CommentPopup(Context context, View anchorView) {
		super(context);
		this.context = context;
		this.anchorView = anchorView;
		setupViews();
		favoritePresenter.attach(this.context, null);
	}

	private void setupPopup(View v, int width) {
		this.setContentView(v);
		this.setWidth(width);
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		this.setTouchable(true);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	private void setupViews() {
		View view = LayoutInflater.from(context).inflate(R.layout.favorite_action_layout, null);
		// The background is captured before the tint so the dismiss listener can restore it.
		// Without this, the anchor would stay tinted after the popup closes.
		final Drawable background = anchorView.getBackground();
		anchorView.setBackgroundColor(context.getResources().getColor(R.color.color_f0f0f0));
		deleteLayout = view.findViewById(R.id.delete_layout);
		// The popup width is fixed here. showAtAnchor reads it back through getWidth to centre the
		// popup horizontally over the anchor.
		final int width = DeviceInfo.dpToPx(context, 100.0f); 
		setupPopup(view, width);
		setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				anchorView.setBackgroundDrawable(background);
			}
		});
		final TextView copyView = (TextView) view.findViewById(R.id.copy_comment_tv);
		copyView.setText(R.string.remove);
		copyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only when offline and liked does it post an ArticleHolder with index 5 and
				// delete the item from the local store by newsId. doFavorite(newsItem, true) and
				// dismiss run in every case.
				if (!favoritePresenter.hasNetwork() && newsItem.liked) {
					postFavoriteEvent(newsItem, 5);
					NewsItemStore.getInstance().deleteById(newsItem.newsId);
				}
				favoritePresenter.doFavorite(newsItem, true);
				dismiss();
			}
		});
	}

	public void showAtAnchor() {
		int screenH = DeviceInfo.getScreenHeight(context);
		// Measured sizes are only meaningful once the anchor has been laid out. Before that they
		// are 0 and the offsets collapse.
		int halfAnchorH = anchorView.getMeasuredHeight() / 2;
		int halfAnchorW = anchorView.getMeasuredWidth() / 2;
		int halfThis = getWidth() / 2;
		
		int downOrTop = DeviceInfo.dpToPx(context, 25.0f);
		// For example, an anchor 300 px wide and a popup 200 px wide give xOff 150 - 100 = 50,
		// which centres the popup.
		int xOff = halfAnchorW - halfThis;
		int yOff = halfAnchorH + downOrTop;
		
		int[] location = new int[2];
		anchorView.getLocationOnScreen(location);
		int halfLangH = halfAnchorH - downOrTop;
		
		// With the anchor top at 1000, height 200 and 25dp giving 50, yOff is 150 and abstanceY is
		// 1000 + 100 - 50 = 1050. This is compared against dpToPx of the status bar height.
		int abstanceY = Math.abs(location[1]) + halfLangH;
		int abstanceY2 = Math.abs(location[1]);
		
		// anchor near the top of the screen: show below it if there is room
		if(abstanceY <= DeviceInfo.dpToPx(context, DeviceInfo.getStatusBarHeight(context))) {
			// Needs at least 60dp between the anchor's bottom and the screen bottom to drop below
			// it with the downward bubble. Otherwise it falls back to the lifted position.
			if(screenH - Math.abs(location[1] + anchorView.getMeasuredHeight()) >= DeviceInfo.dpToPx(context, 60.0f)) {
				deleteLayout.setBackgroundResource(R.drawable.comment_tip_down_bg);
				showAsDropDown(anchorView, xOff, 0);
			} else {
				deleteLayout.setBackgroundResource(R.drawable.comment_tips_bg);
				showAsDropDown(anchorView, xOff, -yOff);
			}
		} else if (screenH - abstanceY2 < yOff) {
			deleteLayout.setBackgroundResource(R.drawable.comment_tips_bg);
			showAsDropDown(anchorView, xOff, -(anchorView.getMeasuredHeight() + DeviceInfo.dpToPx(context, 40.0f)));
		} else {
			deleteLayout.setBackgroundResource(R.drawable.comment_tips_bg);
			// Default case: showAsDropDown measures from the anchor's bottom, so -yOff lifts the
			// popup. With the numbers above, the popup top lands at 1200 - 150 = 1050.
			showAsDropDown(anchorView, xOff, -yOff);
		}
	}

	public void setNewsItem(NewsItem item) {
		this.newsItem = item;
	}

	protected void postFavoriteEvent(NewsItem item, int type) {
		ArticleHolder articleHolder = new ArticleHolder(item);
		articleHolder.index = type;
		EventBus.getDefault().post(articleHolder);
		return;
	}
}
