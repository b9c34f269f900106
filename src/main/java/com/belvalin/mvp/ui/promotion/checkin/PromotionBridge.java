package com.belvalin.mvp.ui.promotion.checkin;

import android.app.Activity;
import android.webkit.WebView;

import com.belvalin.analytics.model.BundleCommand;
import com.belvalin.mvp.ui.main.newslist.presenter.SocialPresenter;
import com.belvalin.mvp.ui.promotion.bridge.PromotionJsBridge;
import com.belvalin.mvp.ui.promotion.share.SmsShareActivity;
import com.belvalin.mvp.ui.promotion.util.PromotionImageCache;
import com.belvalin.session.UserSession;
import com.jsbridge.core.JsCallback;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * The JS bridge of the check-in pages: the HTTP, toast and loading calls of PromotionJsBridge,
 * plus sign-in and the shares the pages offer.
 * <ul>
 * <li>login: signs in with Facebook; the check-in screen does it itself when told by a command
 * with its hash, any other host through the social presenter.</li>
 * <li>shareCheckinImage {image_coordinate:{x,y,w,h,r}, text, package}: saves that part of the
 * page as an image, then the host shares it with text to package (WhatsApp when absent).</li>
 * <li>shareToWhatsApp {text}: shares the campaign image with text to WhatsApp.</li>
 * <li>smsInvite {text}: opens the contacts picker that sends text by SMS.</li>
 * </ul>
 */
public class PromotionBridge extends PromotionJsBridge {

    protected SocialPresenter presenter;

    /**
     * The login call waiting for the sign-in to finish, when a subclass answers it then.
     */
    protected JsCallback pendingCallback;

    public PromotionBridge(String name, WebView webView, SocialPresenter presenter) {
        super(name, webView);
        this.presenter = presenter;
    }

    protected boolean isLoggedIn() {
        return UserSession.getInstance().isLoggedIn();
    }

    public void login(JSONObject args, JsCallback callback) {
        if (isDetached()) {
            return;
        }
        if (!isLoggedIn() && !isActivityGone()) {
            Activity activity = activityRef.get();
            if (activity instanceof PromotionActivity) {
                EventBus.getDefault().post(BundleCommand.withHash(activity.hashCode()));
            } else if (presenter != null) {
                presenter.loginToFacebook();
            }
        }
        respondEmpty(callback);
    }

    public void shareCheckinImage(JSONObject args, JsCallback callback) {
        if (isDetached()) {
            return;
        }
        CheckinShareImage.shareCheckinImage(getWebView(), args);
        respondEmpty(callback);
    }

    public void shareToWhatsApp(JSONObject args, JsCallback callback) {
        if (isDetached()) {
            return;
        }
        if (presenter != null) {
            // shareTo's second text is the one the share carries (its first is the title)
            presenter.shareTo("", args.optString("text"), "com.whatsapp",
                    PromotionImageCache.getShareImageUri());
        }
        respondEmpty(callback);
    }

    public void smsInvite(JSONObject args, JsCallback callback) {
        if (isDetached()) {
            return;
        }
        // The page's own context is the application's, which starts no screen without a task.
        if (!isActivityGone()) {
            SmsShareActivity.start2(activityRef.get(), args.optString("text"));
        }
        respondEmpty(callback);
    }
}
