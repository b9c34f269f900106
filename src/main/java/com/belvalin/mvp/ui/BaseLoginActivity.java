/*
 * Adds Facebook login to BaseActionBarActivity. The SocialPresenter is created in onBeforeCreate,
 * before the platform onCreate, receives forwarded activity results so it can complete the login
 * flow, and is detached on destroy.
 */
package com.belvalin.mvp.ui;

import android.content.Intent;

import com.belvalin.host.HostConfig;
import com.belvalin.facebook.User;
import com.belvalin.mvp.ui.main.newslist.presenter.SocialPresenter;
import com.belvalin.mvp.view.LoginView;

public abstract class BaseLoginActivity extends
	BaseActionBarActivity implements LoginView {

    /**
     * Set by onLoginCancel and never reset in this class.
     */
    protected boolean loginCancelled = false;

    protected SocialPresenter socialPresenter;

    @Override
    protected void onBeforeCreate() {
	    // Created here, ahead of the rest of onCreate, so the presenter exists before any view
	    // hook runs.
	    socialPresenter = new SocialPresenter(this);
        socialPresenter.attach(this, this);
        HostConfig.initFromContext(getApplicationContext());
    }

    public void loginToFacebook() {
        socialPresenter.loginToFacebook();
    }

	public void logout(){
		socialPresenter.logout();
	}

    @Override
    public void onLogin(User user) {
    }

    public SocialPresenter getSocialPresenter() {
        return socialPresenter;
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(socialPresenter != null) {
			socialPresenter.onActivityResult(requestCode, resultCode, data);
		}
	}

    @Override
    public void onLoginCancel() {
        loginCancelled = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(socialPresenter != null) {
            socialPresenter.detach();
        }
    }
}
