/*
 * Bottom dialog that shows the signed-in user's name and avatar with a logout action, or a sign-in
 * prompt when nobody is logged in. Its state is read from UserSession when the views are set up.
 * Tapping the name or avatar while logged out hands off to the LoginActionListener, logs the login
 * click and closes the dialog. Logging out goes through a confirmation AlertDialog that asks a
 * SocialPresenter to log out, then switches the views to the signed-out look and tells the
 * listener.
 */
package com.belvalin.dialog.comment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.config.AppSettings;
import com.belvalin.dialog.base.BaseBottomDialog;
import com.belvalin.facebook.User;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.main.newslist.presenter.SocialPresenter;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.res.R;
import com.belvalin.session.UserSession;
import com.belvalin.widgets.image.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class FacebookLoginDialog extends BaseBottomDialog {
    CircleImageView avatarView;
    TextView nameView;
    TextView logoutView;
    Context context;
    private LoginActionListener loginListener;

    /**
     * The listener is used without null checks in both the login click and the logout
     * confirmation, so callers must pass one.
     */
    public FacebookLoginDialog(Context context, LoginActionListener listener) {
        super(context, R.style.share_dialog_style);
        this.context = context;
        loginListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.detail_login_layout;
    }

    @Override
    protected void initViews() {
        avatarView = findView(R.id.user_icon_imageview);
        nameView = findView(R.id.username_tv);
        logoutView = findView(R.id.logout_textview);
        refreshLoginState();
    }

    @Override
    protected void bindListeners() {
        avatarView.setOnClickListener(clickListener);
        nameView.setOnClickListener(clickListener);
    }

    /**
     * Each show records the impression twice, once through Flurry and once through
     * AnalyticsEvents.
     */
    @Override
    public void show() {
        super.show();
        FlurryAgent.logEvent("show_comment_login");
        AnalyticsEvents.commentLoginShow();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The session is read again on each click, so a click made after logging in elsewhere
            // does nothing.
            boolean loggedIn = UserSession.getInstance().isLoggedIn();
            if (loggedIn) {
                return;
            }
            loginListener.onLoginClicked();
            logLoginEvent();
            dismiss();
        }
    };

    private void logLoginEvent(){
        Map<String, String> flurryEvent = new HashMap<>();
        // Every login click is tagged with the same fixed platform value.
        flurryEvent.put("platform", "facebook");
        FlurryAgent.logEvent("comment_login", flurryEvent);
        AnalyticsEvents.commentLoginClick();
    }

    /**
     * When logged in, the name and avatar are made unclickable and the logout view gets its
     * listener. The user fields are read from the session's current user, so getUser must return
     * non-null whenever isLoggedIn is true.
     */
    private void refreshLoginState() {
        boolean loggedIn = UserSession.getInstance().isLoggedIn();
        if (loggedIn) {
            logoutView.setVisibility(View.VISIBLE);
            nameView.setClickable(false);
            avatarView.setClickable(false);
            User user = UserSession.getInstance().getUser();
            nameView.setText(user.name);
            ImageLoader.getInstance().displayImage(user.portraitUrl, avatarView, ImageOptions.getAvatarOptions());
            logoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmLogout();
                }
            });
        } else {
            logoutView.setVisibility(View.GONE);
            nameView.setClickable(true);
            avatarView.setClickable(true);
        }
    }

    private void confirmLogout() {
        AppSettings appSettings = AppSettings.getInstance();
        // The dialog theme follows the app's night mode setting.
        int themeId = appSettings.isNightMode() ? AlertDialog.THEME_HOLO_DARK : AlertDialog.THEME_HOLO_LIGHT;
        AlertDialog dialog = new AlertDialog.Builder(context, themeId).setTitle(R.string.quit_confirm)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A new presenter is built and attached for each confirmation, using
                        // MainActivity's static instance and this dialog's context.
                        SocialPresenter presenter = new SocialPresenter(MainActivity.getInstance());
                        presenter.attach(getContext(), null);
                        presenter.logout();
                        showSignedOut();
                        loginListener.onLogout();
                    }
                })
                .setNegativeButton(R.string.cancel, null).create();
        dialog.show();
    }

    private void showSignedOut() {
        logoutView.setVisibility(View.GONE);
        avatarView.setImageResource(R.drawable.fb_install_day);
        nameView.setText(R.string.signin_tips);
        nameView.setVisibility(View.VISIBLE);
    }


    public interface LoginActionListener {
        void onLoginClicked();

        void onLogout();
    }
}
