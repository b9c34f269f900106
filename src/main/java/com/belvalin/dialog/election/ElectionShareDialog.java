/*
 * Builds a dialog that shows the user's vote result image, with one cancel button and two share
 * buttons. The title uses the voted party stored in ElectionPrefs. The share buttons do not share
 * anything themselves: they post a ValueHolder on the default EventBus for a subscriber to act on,
 * then close the dialog.
 */
package com.belvalin.dialog.election;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.analytics.model.ValueHolder;
import com.belvalin.mvp.ui.elections.prefs.ElectionPrefs;
import com.belvalin.res.R;

import de.greenrobot.event.EventBus;

public class ElectionShareDialog extends Dialog {
	private ImageView voteResultView;
	private TextView voteTitleView;
	private View shareRootView;
	
	public ElectionShareDialog(Context context) {
		super(context, R.style.election_dialog_style);
		setContentView(R.layout.dialog_elections_share_layout);
		setCanceledOnTouchOutside(true);
		
		voteTitleView = (TextView) findViewById(R.id.voted_title_tv);
		voteResultView = (ImageView) findViewById(R.id.vote_result_iv);
		shareRootView = findViewById(R.id.share_root_view);
		
		//update title
		String partyName = ElectionPrefs.getVotedParty(context);
		// With no stored party, the title keeps whatever text the layout defines.
		if(!TextUtils.isEmpty(partyName)) {
			voteTitleView.setText(getContext().getString(R.string.voted_title, partyName));
		}
		
		bindButtons();
	}
	
	private void bindButtons() {
		findViewById(R.id.share_cancel_button).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		findViewById(R.id.whatsapp_vote_share_btn).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ValueHolder vhodler = new ValueHolder();
				// Value 2 and value 3 (in the next button) tell subscribers which share button was
				// pressed. Each click posts a new ValueHolder, so events carry no shared state.
				vhodler.value = 2;
				EventBus.getDefault().post(vhodler);
				
				dismiss();
			}
		});
		
		findViewById(R.id.fb_vote_share_btn).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ValueHolder vhodler = new ValueHolder();
				vhodler.value = 3;
				EventBus.getDefault().post(vhodler);
				
				dismiss();
			}
		});
	}
	
	/**
	 * Can be called before or after show because voteResultView is bound in the constructor.
	 */
	public void setResultBitmap(Bitmap b) {
		voteResultView.setImageBitmap(b);
	}
	
	@Override
	public void onAttachedToWindow() {
		Window window = getWindow();
		// Making the window full width and wrap-content height in onAttachedToWindow means the
		// layout is applied each time the dialog's window is attached. The centre gravity keeps it
		// in the middle of the screen.
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.CENTER;
		window.setAttributes(lp);
		super.onAttachedToWindow();
	}
}
