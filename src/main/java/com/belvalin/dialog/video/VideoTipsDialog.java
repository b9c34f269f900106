/*
 * Asks the user to confirm before a video plays, using the tips text from VideoTipsManager.
 * Confirm and cancel each tell the optional Listener, then dismiss the dialog.
 */
package com.belvalin.dialog.video;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belvalin.beans.NewsItem;
import com.belvalin.dialog.base.AutoDismissDialog;
import com.belvalin.res.R;

public class VideoTipsDialog extends AutoDismissDialog {
	public interface Listener {
		void onConfirm();
		void onCancel();
	}

	private TextView tipsView;
	protected TextView confirmView = null;
	protected TextView cancelView = null;
	private Listener listener;
	private NewsItem newsItem;

	public VideoTipsDialog(Context context, NewsItem newsItem) {
		super(context, R.style.share_dialog_style);
		this.newsItem = newsItem;
		setContentView(R.layout.video_tips_dialog);
		bindViews();
	}

	private void bindViews() {
		confirmView = findView(R.id.confirm_textview);
        cancelView = findView(R.id.cancel_textview);
        tipsView = findView(R.id.tips_textview);
        
        confirmView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A missing listener is allowed: the buttons then only dismiss the dialog.
				if(listener != null)
					listener.onConfirm();
				dismiss();
			}
		});
        
        cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null)
					listener.onCancel();
				dismiss();
			}
		});
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}
	
	@Override
	public void show() {
		// The tips text is built at show time, not in the constructor, so a saveTips call made
		// after construction is still reflected. getTipsText falls back to the built-in string
		// when the config is empty.
		tipsView.setText(VideoTipsHelper.getTipsText(getContext(), newsItem, VideoTipsManager.getInstance().getTipsText()));
		super.show();
	}
}
