/*
 * Handles sign-in through Facebook and the app's server, and sharing news, images and app links to
 * Facebook, WhatsApp, Twitter and other apps. A Facebook login result reaches
 * FacebookLoginCallback, which on success calls loginToServer. On success, the server callback
 * completes the login, rebinds the push token, notifies the view and posts a bus event. A Facebook
 * share goes straight out when the helper is available, the app is installed or a session exists;
 * otherwise it logs in first and shares after. Most other shares go to SharePresenter, and detach
 * drops the Activity and cancels posted work.
 */
package com.belvalin.mvp.ui.main.newslist.presenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.belvalin.adapters.feed.NewsViewHolderFactory;
import com.belvalin.adapters.vh.recycler.news.NewsViewHolder;
import com.belvalin.adapters.vh.recycler.news.video.download.VideoProxyCache;
import com.belvalin.analytics.model.BundleCommand;
import com.belvalin.analytics.tracking.PendingEventCounter;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.callback2.Callback;
import com.belvalin.facebook.ShareCallback;
import com.belvalin.facebook.ShareContent;
import com.belvalin.facebook.ShareListener;
import com.belvalin.facebook.User;
import com.belvalin.language.LanguageManager;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.main.newslist.presenter.action.SharePresenter;
import com.belvalin.mvp.ui.newsdetail.presenter.PromotionPresenter;
import com.belvalin.mvp.ui.promotion.util.PromotionAnalytics;
import com.belvalin.mvp.view.LoginView;
import com.belvalin.net.ApiError;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.UserApi;
import com.belvalin.parse.news.NewsItemParser;
import com.belvalin.push.common.token.PushTokenManager;
import com.belvalin.res.R;
import com.belvalin.session.UserSession;
import com.belvalin.share.facade.ShareHelper;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.utils.image.ShareImageRenderer;
import com.belvalin.utils.share.ShareUris;
import com.belvalin.utils.store.StoreRater;
import com.belvalin.utils.toast.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SocialPresenter extends BasePresenter<LoginView> {

  /**
   * Static and recomputed on each Facebook share; shareCallback shows its own success toast only
   * for status 200 when the app is not installed.
   */
  private static boolean facebookInstalled;
  private UserApi userStore = ApiFactory.createUserApi();
  Activity activity;
  ShareHelper shareHelper;
  FacebookLoginCallback facebookLoginCallback = new FacebookLoginCallback();
  SharePresenter sharePresenter = new SharePresenter();
  private Handler handler = new Handler(Looper.getMainLooper());
  ShareCallback shareCallback = new ShareCallback() {
    @Override
    public void onShareResult(int status) {
      if (status == 200 && !facebookInstalled) {

        if (activity != null) {
          ToastUtils.showShortToast(activity, R.string.share_success);
        }
      }
    }
  };

  private ProgressDialog progressDialog;

  /**
   * The progress dialog exists only when an Activity is given, which is why loginToServer shows it
   * only while the Activity is alive.
   */
  public SocialPresenter(final Activity activity) {
    this.activity = activity;
    shareHelper = new ShareHelper(this.activity);
    if (this.activity != null) {
      this.progressDialog = new ProgressDialog(activity);
      this.progressDialog.setOwnerActivity(activity);
    }
  }

  /**
   * The title comes from SharePresenter and doubles as the id. The image is the first image URL or
   * an empty string. The description prefers channelId over summary and falls back to a fixed link
   * when both are empty.
   */
  private ShareContent buildShareContent(NewsItem item) {
    ShareContent content = new ShareContent();
    content.title = sharePresenter.prepareShareText(item);
    content.id = content.title;
    content.imageUrl = item.images.size() > 0 ? item.images.get(0).url : "";
    content.description = TextUtils.isEmpty(item.channelId) ? item.summary : item.channelId;

    if (TextUtils.isEmpty(content.description)) {
      content.description = "http://www.newsreader.example/app";
    }
    content.linkUrl = item.channelId;
    content.caption = item.summary;
    return content;
  }

  @Override
  public void attach(Context context, LoginView loginView) {
    super.attach(context, loginView);
    sharePresenter.attach(context, loginView);
  }

  /**
   * Clearing the handler here stops a pending WhatsApp share from running after the Activity is
   * gone.
   */
  @Override
  public void detach() {
    super.detach();
    sharePresenter.detach();
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
    activity = null;
    shareHelper.resume();
    handler.removeCallbacksAndMessages(null);
  }

  /**
   * The old session is cleared before the listener is set, so the Facebook result starts a fresh
   * server login.
   */
  public void loginToFacebook() {
    clearSession();
    shareHelper.setListener(facebookLoginCallback);
  }

  private void loginToServer(final User loginUser) {

    if (isActivityAlive()) {
      progressDialog.show();
    }

    userStore.login(loginUser, new Callback<User>() {
      @Override
      public void onResult(ApiError error, User belvalinUser) {

        // A missing source on the returned user is filled from the request.
        if (belvalinUser != null && TextUtils.isEmpty(belvalinUser.source)) {
          belvalinUser.source = loginUser.source;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
          progressDialog.dismiss();
        }

        // Success needs both no error and a user. The login is completed and the token rebound
        // before the view and the event bus hear of it.
        if (error == null && belvalinUser != null) {
          UserApi.finishLogin(belvalinUser);
          PushTokenManager.getInstance().rebindToken();

          if (getView() != null) {
            getView().onLogin(belvalinUser);
          }

          if (activity != null) {
            EventBus.getDefault().post(BundleCommand.withHashAlt(activity.hashCode()));
          }

          showLoginResult(belvalinUser);
          handleError(error);
          fetchPromotion();
        } else {
          ToastUtils.showShortToast(getContext(), R.string.login_failed);
          // With no ApiError, the failure is logged as code -1 with the message "error".
          int code = error != null ? error.code : -1;
          String errMsg = error != null ? error.message : "error";
          logLoginFailure("login_belvalin_failed", code, errMsg);
        }
      }
    });
  }

  private boolean isActivityAlive() {
    return activity != null && !activity.isFinishing();
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    shareHelper.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * The wrapper first runs the normal login flow, then shares the content only if that login
   * succeeded.
   */
  private void loginAndShare(final ShareContent content) {
    shareHelper.setListener(new FacebookLoginCallback() {
      @Override
      public void onResult(int status, String message, User user) {
        facebookLoginCallback.onResult(status, message, user);

        if (isLoginSuccess(status, user)) {
          shareToFacebookNow(content, shareCallback);
        } else {
          ToastUtils.showShortToast(getContext(), R.string.login_failed);
        }
      }
    });
  }

  final void shareToFacebookNow(ShareContent content, ShareCallback callback) {
    shareHelper.shareContent(getContext(), content, callback);
    sharePresenter.flurryEvent("facebook");
  }

  private void shareImageToFacebookNow(File shareImage) {
    shareHelper.shareFile(getContext(), shareImage, shareCallback);
  }

  class FacebookLoginCallback implements ShareListener {
    @Override
    public void onResult(int status, String message, User user) {
      if (isLoginSuccess(status, user)) {
        loginToServer(user);
      } else {
        ToastUtils.showShortToast(getContext(), R.string.login_failed);
        logLoginFailure("fb_login_failed", status, message);

        if (getView() != null) {
          getView().onLoginCancel();
        }
      }
    }

    /**
     * Needs status 200, a user and a non-empty user id.
     */
    protected boolean isLoginSuccess(int status, User user) {
      return status == 200 &&
          user != null && !TextUtils.isEmpty(user.id);
    }
  }

  /**
   * Records the error code, the message and whether the Facebook app package is enabled.
   */
  private void logLoginFailure(String eventId, int errorCode, String errMsg) {
    Map<String, String> params = new HashMap<String, String>();
    params.put("err_code", String.valueOf(errorCode));
    params.put("err_msg", errMsg);
    params.put("install_fb", String.valueOf(DeviceInfo.isPackageEnabled(BelvaLinApp.getInstance(), "com.facebook.katana")));
    PromotionAnalytics.logEventWithParams(eventId, params);
  }

  public void logout() {
    clearSession();
    PushTokenManager.getInstance().rebindToken();
  }

  /**
   * Push info is saved before the user is cleared, and the promotion is fetched again for the
   * signed-out state.
   */
  private void clearSession() {

    LanguageManager.getInstance().savePushInfo(getContext());

    shareHelper.release();
    UserSession.getInstance().clearUser();
    fetchPromotion();
  }

  public void shareApp(String content, File photo, Bundle bundle) {
    sharePresenter.shareApp(content, photo, bundle);
  }

  /**
   * With neither the share helper nor the Facebook app available, the app's store page is opened
   * instead.
   */
  public void shareImageToFacebook(File file) {

    facebookInstalled = DeviceInfo.isPackageEnabled(BelvaLinApp.getInstance(), "com.facebook.katana");

    if (shareHelper.isAvailable() || facebookInstalled) {
      shareImageToFacebookNow(file);
    } else {
      StoreRater.rateApp(getContext(), "com.facebook.katana");
    }

    sharePresenter.flurryEvent("facebook");
    PendingEventCounter.getInstance().countLukey();
  }

  public void shareNewsToFacebook(NewsItem news) {
    shareToFacebook(buildShareContent(news), shareCallback);
    sharePresenter.flurryEvent("facebook");
    PendingEventCounter.getInstance().countLukey();
  }

  /**
   * A target app that is missing or disabled sends the user to its store page instead.
   */
  public void shareTo(String text, String subject, String packageName, Uri imageUri) {
    if (!DeviceInfo.isPackageEnabled(getContext(), packageName)) {
      StoreRater.rateApp(getContext(), packageName);
      return;
    }

    sharePresenter.shareTo(text, subject, packageName, imageUri);
  }

  public void shareElectionToWhatsApp(final File shareImage, final String title) {
    sharePresenter.shareImageToWhatsapp(shareImage, title);
  }

  public void shareToTwitter(NewsItem newsItem) {
    sharePresenter.shareToTwitter(newsItem);
  }

  /**
   * A user without an id counts as a failure and cancels the login in the view.
   */
  private void showLoginResult(User belvalinUser) {
    if (getContext() == null) {
      return;
    }

    if (belvalinUser != null && !TextUtils.isEmpty(belvalinUser.id)) {
      String success = getContext().getString(R.string.login_success);
      ToastUtils.showShortToast(getContext(), success);
    } else {
      String failed = getContext().getString(R.string.login_failed);
      ToastUtils.showShortToast(getContext(), failed);

      if (getView() != null) {
        getView().onLoginCancel();
      }
    }
  }

  public void shareToFacebook(final ShareContent content, final ShareCallback callback) {
    facebookInstalled = DeviceInfo.isPackageEnabled(BelvaLinApp.getInstance(), "com.facebook.katana");

    // Any one of helper availability, an installed app or an existing session shares at once;
    // otherwise loginAndShare runs.
    if (shareHelper.isAvailable() || facebookInstalled || UserSession.getInstance().isLoggedIn()) {
      shareToFacebookNow(content, callback);
    } else {
      loginAndShare(content);
    }
  }

  private void fetchPromotion() {
    new PromotionPresenter().fetchPromotionCode();
  }

  /**
   * Builds and binds an off-screen view holder for the item. After 200 ms a background thread
   * picks the file: the cached video for YouTube items unless videoState is 140082, otherwise a
   * rendered share image. The URI is then built and shared on the main thread, and skipped if the
   * presenter has detached.
   */
  public void shareToWhatsApp(final NewsItem newsItem) {

    final NewsViewHolderFactory factory = new NewsViewHolderFactory();
    final NewsViewHolder holder = factory.createViewHolder(new FrameLayout(getContext()),
        newsItem.getDisplayType());
    holder.bind(0, newsItem);

    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        new Thread(new Runnable() {
          @Override
          public void run() {
            File file;

            if (newsItem.isYoutube() && newsItem.videoState != 140082) {
              String videoUrl = NewsItemParser.getVideoUrl(newsItem);
              file = VideoProxyCache.getProxy().getCacheFile(videoUrl);
            } else {
              file = ShareImageRenderer.getOrCreateShareImage(holder.itemView, holder.getExtraView(), newsItem);
            }

            handler.post(new Runnable() {
              @Override
              public void run() {
                if (getContext() == null) return;
                Uri uri = file != null ? ShareUris.getShareUri(getContext(), file, null) : null;
                sharePresenter.shareToWhatsApp(newsItem, uri);
              }
            });
          }
        }).start();
      }
    }, 200L);
  }
}
