/*
 * Hosts a PromotionFragment built from the launching intent's "extra" bundle and "param" string,
 * and reacts to EventBus BundleCommand events addressed to this instance. onBeforeCreate reads
 * both extras and registers on the bus before onViewsCreated builds and attaches the fragment, and
 * onDestroy unregisters and detaches the balance dialog's listener. Back presses go to the
 * fragment first while it can go back. A type 1 command starts Facebook login, and a type 2
 * command may show a balance dialog whose dismissal logs out unless a withdrawal succeeded, then
 * fetches a promotion code.
 */
package com.belvalin.mvp.ui.promotion.checkin;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.belvalin.dialog.promotions.PromBalancePresenter;
import com.belvalin.dialog.promotions.PromBalanceDialog;
import com.belvalin.facebook.User;
import com.belvalin.mvp.ui.BaseLoginActivity;
import com.belvalin.mvp.ui.newsdetail.presenter.PromotionPresenter;
import com.belvalin.analytics.model.BundleCommand;
import com.belvalin.utils.DebugLog;
import com.belvalin.dialog.DialogUtils;
import com.belvalin.utils.statusbar.StatusBarUtils;
import com.belvalin.res.R;
import com.belvalin.session.UserSession;
import com.belvalin.mvp.ui.promotion.util.PromotionAnalytics;

import de.greenrobot.event.EventBus;

public class PromotionActivity extends BaseLoginActivity {

	private Bundle promotionBundle=null;
	private PromotionFragment promotionFragment;

    private String promotionParam=null;
    /**
     * Both extras may be null; onViewsCreated passes a null bundle through and skips an empty or
     * null param.
     */
    public static void start(Context context,Bundle bd,String param) {

    	Intent in=new Intent(context,PromotionActivity.class);
    	in.putExtra("extra", bd);
    	in.putExtra("param", param);
    	context.startActivity(in);
    }

    private void showLoading() {
        final User currUser = UserSession.getInstance().getUser();
        DebugLog.logError("", "### login fb , pu_balance : " + (currUser != null ? currUser.rawJson : null));
        // The dialog needs a logged-in user whose raw JSON passes the presenter check and also has
        // an "fb" key; if the check passes but "fb" is absent, neither the dialog nor the type 7
        // command happens.
        if (currUser != null&&PromBalancePresenter.shouldShowAccountDialog(currUser.rawJson)) {
        	if(currUser.rawJson.has("fb"))
        	{
                balanceDialog=new PromBalanceDialog(this,currUser.rawJson);
                balanceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        			
        			@Override
        			public void onDismiss(DialogInterface dialog) {
        				// Dismissing without a successful withdrawal logs the user out; the
        				// promotion code fetch runs in both cases.
        				if(!balanceDialog.isWithdrawSucceeded()){
        		    		  logout();
        				  }
        				new PromotionPresenter().fetchPromotionCode();
        				
        			}
        		});
                balanceDialog.show();
        		
        	}

        }
        else
        {
        	EventBus.getDefault().post(BundleCommand.ofType7());
        }

    }
	/**
	 * True only while the balance dialog exists and is on screen, which is when onDestroy must
	 * dismiss it.
	 */
	private boolean onSendSuccess()
	{
		return (balanceDialog != null && balanceDialog.isShowing());
	}
	@Override
	protected int getLayoutId() {
		return R.layout.activity_promotion;
	}


	@Override
	protected void onViewsCreated() {
		super.onViewsCreated();
		promotionFragment = PromotionFragment.newInstance(promotionBundle,getSocialPresenter());
		if(!TextUtils.isEmpty(promotionParam))
		{
			promotionFragment.setPushParam(promotionParam);
		}

		// Replaces a fragment the system restored, which lacks the extras and presenter. Allows the
		// commit to go through even after state was saved, at the cost of losing it on restore.
		getFragmentManager().beginTransaction().replace(R.id.promotion_container, promotionFragment).commitAllowingStateLoss();
	}

	@Override
	protected void onBeforeCreate() {
		super.onBeforeCreate();
		// Read here so that onViewsCreated, which runs later, already has them.
		promotionBundle=getIntent().getBundleExtra("extra");
		promotionParam=getIntent().getStringExtra("param");
		// Must pair with the unregister in onDestroy, or the bus keeps delivering to a destroyed
		// activity.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void applyStatusBarColor() {
		StatusBarUtils.setStatusBarColor(this,getResources().getColor(R.color.prom_toolbar_color));
	}

	@Override
	public void onBackPressed() {
		if(promotionFragment.canGoBack())
		{
			promotionFragment.goBack();
		}
		else {
			super.onBackPressed();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(onSendSuccess())
		{
			// Cleared first so that dismissing during teardown does not trigger logout or a code
			// fetch.
			balanceDialog.setOnDismissListener(null);
			DialogUtils.dismissDialogSafely((DialogInterface) balanceDialog);	
		}

		EventBus.getDefault().unregister(this);
	}

    public void onEventMainThread(BundleCommand command) {
        // Commands carry the hash of their target activity, so another instance's command with a
        // different hash is ignored here.
        if (command.type == 2 && command.getHash() == this.hashCode()) {
            showLoading();
        }


        if (command.type == 1 && command.getHash() == this.hashCode())
        {
        	PromotionAnalytics.logEvent("login_start");
        	loginToFacebook();
        }
    }
    private PromBalanceDialog balanceDialog;
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returning true consumes the key so the fragment's back step is not followed by finishing
		// the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK&&promotionFragment.canGoBack()) {
			promotionFragment.goBack();
			return true;
		}
        return super.onKeyDown(keyCode, event);
    }

}
