/*
 * Routes links with the belvalin scheme to app screens: a main-tab host selects a ViewPager page,
 * detail opens a news item screen, activity starts a named Activity and browser opens a URL in
 * BrowserActivity. On the main screen, handleDeepLink and handleIntent take the link from an
 * app-link bundle's target_url or else from the intent data. From the splash screen, the static
 * needSaveLinkInfo either forwards the link to MainActivity or stores it in DeeplinkConfig as a
 * deferred link. On the first open after install, handleDeepLink replays that stored link after
 * 1.5 seconds and clears it. Routes that start activities use the context given to attach, which
 * also attaches the inner NewsDetailPresenter that loads non-article items.
 */
package com.belvalin.mvp.ui.main.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.belvalin.SdkCore;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.applink.DeferredLinkFetcher;
import com.belvalin.beans.ChannelItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.config.AppSettings;
import com.belvalin.config.DeeplinkConfig;
import com.belvalin.facebook.deeplink.DeepLinkListener;
import com.belvalin.language.LanguageManager;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.gallery.GalleryBrowserActivity;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.newsdetail.NewsDetailActivity;
import com.belvalin.mvp.ui.newsdetail.VideoDetailActivity;
import com.belvalin.mvp.ui.newsdetail.presenter.NewsDetailPresenter;
import com.belvalin.mvp.ui.newsdetail.utils.NewsItemBus;
import com.belvalin.mvp.ui.splash.SplashActivity;
import com.belvalin.mvp.ui.viewsource.BrowserActivity;
import com.belvalin.utils.ChannelManager;
import com.simple.mvp.BaseView;
import com.simple.database.callback.DbCallback;

import java.util.HashMap;
import java.util.List;

public class DeepLinkPresenter extends BasePresenter<BaseView> {

    public static final String HTTP_SCHEME = "belvalin";

    /**
     * Host values that pick the route in dispatchUri and parseFbDlInfo; matching ignores case.
     */
    public static final String HOST_TAB = "main-tab";
    public static final String HOST_DETAIL = "detail";
    public static final String HOST_ACTIVITY = "activity";
    public static final String HOST_BROWSER = "browser";

    /**
     * Extra key of a Bundle holding app-link data; its target_url entry takes priority over intent
     * data in resolveLinkUri, and launchMainWithLink builds the same shape when forwarding from
     * the splash screen.
     */
    public static final String KEY_AL_APPLINK_DATA = "al_applink_data";
    public static final String KEY_TARGET_URL = "target_url";

    /**
     * No-op callback for callers of needSaveLinkInfo that need no notice when it finishes.
     */
    public static final LinkCallback NULL_IMPL = new LinkCallback() {
        @Override
        public void onDone() {
        }
    };
    /**
     * Used only to load full content for non-article detail links; it is attached and detached
     * together with this presenter.
     */
    private NewsDetailPresenter newsDetailPresenter = new NewsDetailPresenter();
    private Handler handler;

    /**
     * The handler is bound to the main looper, so the delayed replay of a deferred link runs on
     * the UI thread, where the ViewPager is touched.
     */
    public DeepLinkPresenter() {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Called by needSaveLinkInfo on every path except the one that forwards to MainActivity, so
     * the caller can continue its own flow.
     */
    public interface LinkCallback {
        void onDone();
    }

    private static Uri resolveLinkUri(Intent intent) {
        Bundle bundle = getAppLinkData(intent);
        if (bundle != null) {
            String targetUri = bundle.getString(KEY_TARGET_URL);
            if (targetUri != null) {
                return Uri.parse(targetUri);
            }
        }
        return intent.getData();
    }

    /**
     * A normal launch is handled right away. On the first run after install the intent itself is
     * not dispatched; instead the install is marked as seen and a stored deferred link, if any, is
     * cleared and dispatched 1500 ms later. Clearing it before the post keeps a second call from
     * replaying it again. Any exception is logged and swallowed.
     */
    public void handleDeepLink(Intent intent, final List<ChannelItem> channels,
            final ViewPager pager) {
        try {
            if (!AppSettings.getInstance().isFirstInstall()) {
                handleIntent(intent, channels, pager);
                return;
            }

            // On first open, replay the link saved before the main page was shown
            Log.e("###main-link", "----first open");
            AppSettings.getInstance().markNotFirstInstall();
            String link = DeeplinkConfig.getInstance().getDeferredLink();
            if (!TextUtils.isEmpty(link)) {
                DeeplinkConfig.getInstance().saveDeferredLink("");

                final Uri uri = Uri.parse(link);
                // The runnable keeps references to channels and pager, so dispatchUri sees their
                // contents as they are when it fires 1.5 s later.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dispatchUri(uri, channels, pager);
                    }
                }, 1500);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("###main-link", "----Exception" + e.getMessage());
        }
    }

    /**
     * Dispatches only ACTION_VIEW intents (compared ignoring case) that yield a URI; a null intent
     * is ignored.
     */
    public void handleIntent(Intent intent, List<ChannelItem> channels, ViewPager pager) {

        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        final Uri uri = resolveLinkUri(intent);
        if (!TextUtils.isEmpty(action) && action.equalsIgnoreCase(Intent.ACTION_VIEW)
                && uri != null) {
            dispatchUri(uri, channels, pager);
        }
    }

    /**
     * Links failing isBelvalinUri and hosts other than the four known ones are dropped silently;
     * isBelvalinUri guarantees a non-empty host, so getHost is non-null here.
     */
    private void dispatchUri(Uri uri, List<ChannelItem> channels, ViewPager pager) {
        if (!isBelvalinUri(uri)) {
            return;
        }

        String host = uri.getHost();
        if (host.equalsIgnoreCase(HOST_TAB)) {
            openMainTab(uri, channels, pager);
        } else if (host.equalsIgnoreCase(HOST_DETAIL)) {
            openDetail(uri, channels, pager);
        } else if (host.equalsIgnoreCase(HOST_ACTIVITY)) {
            openActivityLink(uri);
        } else if (host.equalsIgnoreCase(HOST_BROWSER)) {
            openBrowserLink(uri);
        }
    }

    private void openBrowserLink(Uri uri) {
        String url = uri.getQueryParameter("url");
        if (TextUtils.isEmpty(url) || getContext() == null) {
            return;
        }
        BrowserActivity.start(getContext(), url);
    }

    /**
     * Starts the Activity whose fully qualified class name is in the activity query parameter. If
     * that activity is not exported, the intent is pointed at MainActivity instead. The final
     * resolveActivity check skips the start when no activity matches the intent.
     */
    private void openActivityLink(Uri uri) {
        String value = uri.getQueryParameter("activity");
        if (TextUtils.isEmpty(value) || getContext() == null) {
            return;
        }

        Intent intent = new Intent();
        try {
            Class cls = Class.forName(value);
            intent.setClass(getContext(), cls);
            ActivityInfo info = getContext().getPackageManager()
                    .getActivityInfo(intent.getComponent(), 0);
            if (!info.exported) {
                intent.setClass(getContext(), MainActivity.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A ClassNotFoundException, or a NameNotFoundException from getActivityInfo, lands
            // here and also falls back to MainActivity.
            intent.setClass(getContext(), MainActivity.class);
        }

        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
            getContext().startActivity(intent);
        }
    }

    private void openMainTab(Uri uri, List<ChannelItem> channels, ViewPager pager) {
        String tab = uri.getLastPathSegment();
        if (!TextUtils.isEmpty(tab)) {
            int index = ChannelManager.findChannelIndex(channels, tab);
            if (index != -1) {
                pager.setCurrentItem(index);
                logMainTabEvent(tab);
            }
        }
    }

    /**
     * Flurry events are sent only while SdkCore.enabled is false; logDetailEvent uses the same
     * guard.
     */
    private void logMainTabEvent(String tab) {
        if (SdkCore.enabled) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("tab", tab);
        FlurryAgent.logEvent("deep_link_main", map);
    }

    /**
     * Needs a non-empty id, a lang that LanguageManager.isLanguage accepts for the app, and a
     * non-empty type; if any of these is missing the link is dropped. The placeholder NewsItem
     * carries type both as tagJson and as sub type, and openNewsItem uses it to choose its path.
     */
    private void openDetail(Uri uri, List<ChannelItem> channels, ViewPager pager) {
        String id = uri.getQueryParameter("id");
        String language = uri.getQueryParameter("lang");
        String type = uri.getQueryParameter("type");

        if (!TextUtils.isEmpty(id) && LanguageManager.getInstance()
                .isLanguage(BelvaLinApp.getInstance(), language)) {
            if (TextUtils.isEmpty(type)) {
                return;
            }
            NewsItem item = NewsItem.createEmpty();
            item.newsId = id;
            item.tagJson = type;
            item.setSubType(type);
            openNewsItem(item, channels, pager);
        }
    }

    /**
     * Items tagged article (ignoring case) are opened from the placeholder as is. Other types go
     * through NewsDetailPresenter.fetchNewsContentOnly, and its result goes to openArticle, which
     * ignores null.
     */
    private void openNewsItem(NewsItem prevItem, final List<ChannelItem> channels,
            final ViewPager pager) {
        if ("article".equalsIgnoreCase(prevItem.tagJson)) {
            openArticle(prevItem, channels, pager);
        } else {
            newsDetailPresenter.fetchNewsContentOnly(prevItem, new DbCallback<NewsItem>() {
                @Override
                public void onResult(NewsItem newsItem) {
                    openArticle(newsItem, channels, pager);
                }
            });
        }
    }

    /**
     * Turns comments on, opens the screen for the item, moves the pager to the matching tab and
     * logs the id; the pager switch is made after startActivity has been called.
     */
    private void openArticle(NewsItem news, List<ChannelItem> channels, ViewPager pager) {
        if (news != null) {
            news.commentEnabled = true;
            openItem(news);
            selectTabForItem(news, channels, pager);
            logDetailEvent(news.newsId);
        }
    }

    private void logDetailEvent(String newsId) {
        if (SdkCore.enabled) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("newsId", newsId);
        FlurryAgent.logEvent("deep_link_detail", map);
    }

    /**
     * Items for which isLiveVideo or isYoutube is true open the video screen, type 2 opens the
     * gallery, and all others open news detail; selectTabForItem must stay in step with this
     * split.
     */
    private void openItem(NewsItem item) {
        if (item.isLiveVideo() || item.isYoutube()) {
            openVideoDetail(item);
        } else if (item.type == 2) {
            openGallery(item);
        } else {
            openNewsDetail(item);
        }
    }

    /**
     * Each open method posts the item on NewsItemBus before starting the activity, so the target
     * screen gets the item from the bus; the intent carries only news_source, which marks the
     * opening as coming from a deep link.
     */
    private void openVideoDetail(NewsItem item) {
        Intent intent = new Intent();
        intent.setClass(getContext(), VideoDetailActivity.class);
        intent.putExtra("news_source", "deep_link");
        NewsItemBus.postNewsItemEvent(item);
        getContext().startActivity(intent);
    }

    private void openNewsDetail(NewsItem item) {
        Intent intent = new Intent(getContext(), NewsDetailActivity.class);
        intent.putExtra("news_source", "deep_link");
        NewsItemBus.postNewsItemEvent(item);
        getContext().startActivity(intent);
    }

    private void openGallery(NewsItem item) {
        Intent intent = new Intent(getContext(), GalleryBrowserActivity.class);
        intent.putExtra("news_source", "deep_link");
        NewsItemBus.postNewsItemEvent(item);
        getContext().startActivity(intent);
    }

    /**
     * Video items select the video channel and type 2 selects jokes; plain news, or a channel
     * missing from the list (-1), leaves the pager where it is.
     */
    private void selectTabForItem(NewsItem item, List<ChannelItem> channels, ViewPager pager) {
        int index = -1;
        if (item.isLiveVideo() || item.isYoutube()) {
            index = ChannelManager.findChannelIndex(channels, "video");
        } else if (item.type == 2) {
            index = ChannelManager.findChannelIndex(channels, "jokes");
        }
        if (index != -1) {
            pager.setCurrentItem(index);
        }
    }

    /**
     * True only for a non-null URI whose scheme equals belvalin ignoring case and whose host is
     * non-empty; dispatchUri and parseFbDlInfo rely on the host check.
     */
    private static boolean isBelvalinUri(Uri uri) {
        if (uri == null) {
            return false;
        }
        String scheme = uri.getScheme();
        if (TextUtils.isEmpty(scheme)) {
            return false;
        }
        if (!scheme.equalsIgnoreCase(HTTP_SCHEME)) {
            return false;
        }

        return !TextUtils.isEmpty(uri.getHost());
    }

    @Override
    public void attach(Context context, BaseView view) {
        // The inner presenter gets the same context but no view, since only its data fetch is
        // used.
        super.attach(context, view);
        newsDetailPresenter.attach(context, null);
    }

    @Override
    public void detach() {
        super.detach();
        newsDetailPresenter.detach();
    }

    /**
     * Fetches the deferred link only while it is not yet marked fetched, and the first callback
     * marks it even when no link came back. A returned URI is logged and stored as the fetched
     * link. It is also stored as the pending deferred link, which handleDeepLink replays on first
     * install, unless its jump parameter is false; with ?jump=0 it is kept only as the fetched
     * link.
     */
    public static void fetchFBDeferredLink(Context context) {
        if (DeeplinkConfig.getInstance().isLinkFetched()) {
            return;
        }

        DeferredLinkFetcher fetcher = new DeferredLinkFetcher();
        fetcher.fetchDeferredLink(context, new DeepLinkListener() {
            @Override
            public void onDeepLinkFetched(Uri uri) {
                DeeplinkConfig.getInstance().markLinkFetched();
                if (uri == null) {
                    return;
                }
                logDeepLinkEvent(uri);

                DeeplinkConfig.getInstance().saveFbDeferredLink(uri.toString());
                if (uri.getBooleanQueryParameter("jump", true)) {
                    DeeplinkConfig.getInstance().saveDeferredLink(uri.toString());
                }
            }

        });
    }

    private static void logDeepLinkEvent(Uri uri) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uri", uri.toString());
        FlurryAgent.logEvent("fb_deep_link", map);
    }

    /**
     * Returns the Bundle under al_applink_data, or null when the intent has none; the intent must
     * be non-null.
     */
    public static Bundle getAppLinkData(Intent intent) {
        return intent.getBundleExtra(KEY_AL_APPLINK_DATA);
    }

    /**
     * True for ACTION_VIEW intents whose data string starts with http, which also matches https.
     */
    public static boolean isActionViewHttpDeepLink(Intent intent) {
        if (intent == null) {
            return false;
        }
        final Uri uri = intent.getData();
        return Intent.ACTION_VIEW.equalsIgnoreCase(intent.getAction()) && uri != null
                && uri.toString().startsWith("http");
    }

    /**
     * Forwards the link to MainActivity as an ACTION_VIEW intent whose app-link bundle holds the
     * URI as target_url, so resolveLinkUri on the main screen finds it; the splash activity then
     * finishes. The top-level target_url extra is added only for http ACTION_VIEW intents whose
     * URI does not contain api.app.example.
     */
    private static void launchMainWithLink(SplashActivity activity, Uri uri, Intent intent) {
        Intent main = new Intent(activity, MainActivity.class);
        if (!uri.toString().contains("api.app.example")) {
            if (isActionViewHttpDeepLink(intent)) {
                main.putExtra(DeepLinkPresenter.KEY_TARGET_URL, uri.toString());
            }
        }

        Bundle b = new Bundle();
        b.putString(DeepLinkPresenter.KEY_TARGET_URL, uri.toString());
        main.putExtra(DeepLinkPresenter.KEY_AL_APPLINK_DATA, b);
        main.setAction(Intent.ACTION_VIEW);

        activity.startActivity(main);
        activity.finish();
    }

    /**
     * A language counts as chosen when LanguageManager returns a non-empty string for the context.
     */
    private static boolean isLanguageSet(Context context) {
        return !TextUtils.isEmpty(LanguageManager.getInstance().getLanguage(context));
    }

    /**
     * If a language is already chosen, the link goes straight to MainActivity and callback is not
     * called. Otherwise it is stored as the deferred link and onDone runs. A null intent, a
     * non-view action or a missing URI only calls onDone. The scheme is not checked here;
     * dispatchUri filters the link when it is replayed. callback must be non-null, so pass
     * NULL_IMPL when no notice is needed.
     */
    public static void needSaveLinkInfo(Intent intent, SplashActivity activity,
            LinkCallback callback) {
        if (intent == null) {
            callback.onDone();
            return;
        }

        final String action = intent.getAction();
        if (TextUtils.isEmpty(action) || !Intent.ACTION_VIEW.equalsIgnoreCase(action)) {
            callback.onDone();
            return;
        }

        Uri uri = resolveLinkUri(intent);
        if (uri == null) {
            callback.onDone();
            return;
        }

        if (isLanguageSet(activity)) {
            launchMainWithLink(activity, uri, intent);
            return;
        }

        DeeplinkConfig.getInstance().saveDeferredLink(uri.toString());
        callback.onDone();
    }

    /**
     * Returns {type, lang, tab, id} for a link, or null when it is not handled.
     */
    public static String[] parseFbDlInfo(String result) {
        Uri uri = Uri.parse(result);
        if (!isBelvalinUri(uri)) {
            return null;
        }

        String host = uri.getHost();
        if (host.equalsIgnoreCase(HOST_TAB)) {
            return new String[] {
                    "category", "", uri.getLastPathSegment(), ""
            };
        }
        if (host.equalsIgnoreCase(HOST_DETAIL)) {
            return new String[] {
                    uri.getQueryParameter("type"), uri.getQueryParameter("lang"), "",
                    uri.getQueryParameter("id")
            };
        }
        return null;
    }
}
