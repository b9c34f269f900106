/*
 * Drives the article screen against the stub server: opening from the list, the switch to the
 * publisher's page, likes, favourites, following a source, font size, reporting, related articles,
 * calls from the page's script, image actions, tips and reporting a read. Tests reach the screen
 * through DetailFixture helpers, then click views or call the page's bridge with
 * DetailFixture.callPage. They check the result in the views, in the intents that were started, or
 * in the server's state read back over HTTP. Each test gets a fresh registered server from setUp,
 * and tearDown stops it.
 */
package com.belvalin.mvp.ui.newsdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.TextView;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.belvalin.beans.NewsItem;
import com.belvalin.beans.NewsMedia;
import com.belvalin.cache.news.NewsCache;
import com.belvalin.config.AppSettings;
import com.belvalin.config.TipsConfig;
import com.belvalin.dialog.settings.FontSizeDialog;
import com.belvalin.mvp.ui.image.ImageMenuProvider;
import com.belvalin.mvp.ui.report.NewsReportActivity;
import com.simple.imagebrowser.ImageBrowserDialog;
import com.belvalin.mvp.ui.search.NewsSearchActivity;
import com.belvalin.mvp.ui.subscribe.MediaDetailActivity;
import com.belvalin.utils.FontSizeManager;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.newsdetail.widgets.OriginNewsView;
import com.belvalin.mvp.ui.newsdetail.widgets.QuickView;
import com.belvalin.res.R;
import com.belvalin.testing.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.json.JSONArray;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = DetailFixture.startRegistered();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void opensArticleFromListInQuickView() {
        // tapInList taps the row with this headline in a new main screen and returns the intent it
        // started; the detail screen is then built from that same intent, so it sees exactly what
        // the list passed.
        Intent intent = DetailFixture.tapInList(DetailFixture.main(), "Solar-powered phones reach Indian stores");
        assertEquals(NewsDetailActivity.class.getName(), intent.getComponent().getClassName());
        NewsDetailActivity activity = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        final QuickView quick = activity.headerView.getDetailQuickView();
        // The article is loaded as data with a base URL, not by address, so the test waits up to
        // 20 s for the first such load.
        assertTrue(DetailFixture.waitFor(() -> shadowOf(quick).getLastLoadDataWithBaseURL() != null, 20000));
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(quick).getLastLoadDataWithBaseURL();
        // The article's JSON is embedded in the page, so the headline appears as a quoted title
        // field; the hasData flag and the main.js script show the template was filled with data.
        assertTrue(page.data, page.data.contains("\"title\":\"Solar-powered phones reach Indian stores\""));
        assertTrue(page.data.contains("var hasData = true"));
        assertTrue(page.data.contains("javascripts/main.js"));
        // The page's script starts: it asks for the bridge's methods, then for its image.
        String names = DetailFixture.callPage(quick, "__ready__", null, 0);
        assertTrue(names, names.contains("loadImage") && names.contains("webviewPageDone"));
        DetailFixture.callPage(quick, "loadImage", "{\"url\":\"" + server.getBaseUrl() + "/static/img-red.png\"}", 1);
        assertTrue(DetailFixture.waitFor(() -> DetailFixture.pageAnswer(quick, 1) != null, 20000));
        // The image is answered as a local file reference, which shows it was fetched and stored
        // before the page got it.
        assertTrue(DetailFixture.pageAnswer(quick, 1), DetailFixture.pageAnswer(quick, 1).contains("file:"));
        // Drawn: the comments and related articles below the page are fetched.
        DetailFixture.callPage(quick, "webviewPageDone", null, 2);
        final ListView list = (ListView) activity.findViewById(R.id.news_comment_lv);
        // The comment list has header views, so the count comes from the wrapped adapter; exactly
        // two comment rows are expected.
        assertTrue(DetailFixture.waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 2, 20000));
        assertTrue(DetailFixture.waitFor(() -> DetailFixture.texts(activity.headerView.getRelatedNewsView())
                .contains("[Cheaper data plans announced]"), 20000));
    }

    @Test
    public void switchesToOriginWithSummaryAndBack() {
        // The assertion below does not wait, so openArticle returns only after the quick view has
        // loaded.
        NewsDetailActivity activity = DetailFixture.openArticle("business", "e130");
        QuickView quick = activity.headerView.getDetailQuickView();
        OriginNewsView origin = activity.headerView.getOriginWebDetailView();
        // In the page data the image address is JSON-escaped, with quotes and slashes backslashed,
        // so the expected string escapes them too; the port is the running server's port.
        assertTrue(shadowOf(quick).getLastLoadDataWithBaseURL().data.contains("<img src=\\\"http:\\/\\/127.0.0.1:" + server.getPort() + "\\/static\\/img-teal.png"));
        View toggle = activity.findViewById(R.id.change_quick_view_btn);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        toggle.performClick();
        // The publisher's page loads, the text summary shows over it meanwhile.
        assertEquals(server.getBaseUrl() + "/static/story.html", shadowOf(origin).getLastLoadedUrl());
        final View summary = activity.findViewById(R.id.acticle_summary_tv);
        // The condition checks both the reference taken before and a fresh lookup of the summary
        // view, and passes if either is shown.
        assertTrue(DetailFixture.waitFor(() -> summary != null && summary.isShown()
                || activity.findViewById(R.id.acticle_summary_tv) != null
                && activity.findViewById(R.id.acticle_summary_tv).isShown(), 10000));
        assertTrue(DetailFixture.texts(activity.findViewById(R.id.acticle_summary_tv)).contains("Tea estates in Assam"));
        // The page has drawn: it replaces the summary.
        shadowOf(origin).getWebChromeClient().onProgressChanged(origin, 100);
        // Progress 100 marks the publisher's page as drawn; after it the origin view shows and the
        // quick view is hidden.
        assertTrue(DetailFixture.waitFor(() -> origin.isShown() && !quick.isShown(), 5000));
        assertTrue(!activity.findViewById(R.id.acticle_summary_tv).isShown());
        // A second tap on the same toggle goes back to the quick view.
        toggle.performClick();
        assertTrue(DetailFixture.waitFor(() -> quick.isShown() && !origin.isShown(), 5000));
    }

    @Test
    public void likesArticle() throws Exception {
        NewsDetailActivity activity = DetailFixture.openDrawn("technology", "e101");
        activity.findViewById(R.id.news_like_imgview).performClick();
        // The like is checked on the server's copy of the article: liked turns true and like_count
        // reads 13, and the count label must then show the same 13.
        assertTrue(DetailFixture.waitFor(() -> DetailFixture.article(server, "e101").optBoolean("liked"), 20000));
        assertEquals(13, DetailFixture.article(server, "e101").getInt("like_count"));
        assertTrue(DetailFixture.waitFor(() -> "13".equals(((TextView) activity.findViewById(R.id.news_like_count_tv)).getText().toString()), 5000));
    }

    @Test
    public void favouritesArticle() throws Exception {
        NewsDetailActivity activity = DetailFixture.openArticle("technology", "e101");
        activity.findViewById(R.id.layout_news_favorite).performClick();
        assertTrue(DetailFixture.waitFor(() -> DetailFixture.article(server, "e101").optBoolean("favored"), 20000));
        // The favourites list is fetched over plain HTTP; the article id appearing anywhere in the
        // answer is enough.
        assertTrue(new JSONArray(DetailFixture.http("GET", server.getBaseUrl() + "/v1/users/mine/favorites/", null)).toString().contains("e101"));
    }

    @Test
    public void followsMediaAndOpensItsPage() throws Exception {
        NewsDetailActivity activity = DetailFixture.openDrawn("technology", "e101");
        View follow = activity.findViewById(R.id.media_subcribe_btn);
        // another source followed on another page leaves this one's button as it is
        com.belvalin.analytics.model.MediaState other = new com.belvalin.analytics.model.MediaState();
        other.title = "sports-desk";
        other.loading = true;
        other.count = 1;
        de.greenrobot.event.EventBus.getDefault().post(other);
        assertFalse(((android.widget.ToggleButton) follow).isChecked());
        follow.performClick();
        // Following is checked through the server's subscribed flag on the article.
        assertTrue(DetailFixture.waitFor(() -> DetailFixture.article(server, "e101").optBoolean("subscribed"), 20000));
        activity.findViewById(R.id.news_media_name_tv).performClick();
        // Tapping the source's name opens its page with the source passed as a parcelable under
        // subscribe_bean; the source data must read m2 and tech-wire.
        Intent media = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaDetailActivity.class.getName(), media.getComponent().getClassName());
        NewsMedia bean = media.getParcelableExtra("subscribe_bean");
        assertEquals("m2", bean.id);
        assertEquals("tech-wire", bean.iconTag);
    }

    @Test
    public void changesFontSize() throws Exception {
        NewsDetailActivity activity = DetailFixture.openArticle("technology", "e101");
        // On this screen the menu button opens the font size dialog.
        activity.findViewById(R.id.menu_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FontSizeDialog && dialog.isShowing());
        View slider = dialog.findViewById(R.id.font_choice_view);
        // The slider's tick positions are private and filled in later, so the test waits for them
        // and reads them by reflection.
        assertTrue(DetailFixture.waitFor(() -> ReflectionHelpers.getField(slider, "tickPositions") != null, 5000));
        float[] ticks = ReflectionHelpers.getField(slider, "tickPositions");
        // The last tick is the largest size, index ticks.length - 1; a down and an up at that x,
        // at the slider's vertical middle, select it.
        float x = ticks[ticks.length - 1];
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, slider.getHeight() / 2f, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, slider.getHeight() / 2f, 0));
        // The chosen index is saved in settings, and the page is told by evaluating
        // NDB.setFontSize with the size's name from FontSizeManager.
        assertEquals(ticks.length - 1, AppSettings.getInstance().getFontSize());
        String size = FontSizeManager.getInstance().sizeName(ticks.length - 1);
        QuickView quick = activity.headerView.getDetailQuickView();
        assertEquals("NDB.setFontSize('" + size + "')", shadowOf(quick).getLastEvaluatedJavascript());
        // The change must also reach the server; the probe settings query is read again until its
        // answer has a font_size key.
        assertTrue(DetailFixture.waitFor(() -> DetailFixture.http("GET", server.getBaseUrl()
                + "/v1/apps/user_settings/?type=probe&value=", null).contains("\"font_size\""), 20000));
    }

    @Test
    public void settingsMenuItemStaysOnAnArticle() {
        NewsDetailActivity activity = DetailFixture.openArticle("technology", "e101");
        // as the framework builds the options menu: created once, then prepared
        Menu menu = new PopupMenu(activity, activity.findViewById(R.id.menu_btn)).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        // The settings item must still be visible after both steps, so preparing the menu does not
        // hide it on an article.
        assertTrue(menu.findItem(R.id.action_setting).isVisible());
    }

    @Test
    public void reportsArticleFromTheFontDialog() {
        NewsDetailActivity activity = DetailFixture.openArticle("technology", "e101");
        activity.findViewById(R.id.menu_btn).performClick();
        // The report button sits in the font dialog; the report screen must receive the read
        // record as an extra.
        ShadowDialog.getLatestDialog().findViewById(R.id.report_btn).performClick();
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsReportActivity.class.getName(), report.getComponent().getClassName());
        assertTrue(report.hasExtra("news_read_record"));
    }

    @Test
    public void opensRelatedArticle() {
        // The related article is kept in two lists already: For you's and its channel's.
        NewsItem kept = DetailFixture.item("technology", "e117");
        // The same item is inserted once under each list tag, rec and technology, before the
        // article screen opens.
        for (String list : new String[] {"rec", "technology"}) {
            kept.recTag = list;
            new NewsCache().insert(kept);
        }
        NewsDetailActivity activity = DetailFixture.openDrawn("technology", "e101");
        final View related = activity.headerView.getRelatedNewsView();
        assertTrue(DetailFixture.waitFor(() -> DetailFixture.texts(related).contains("[Cheaper data plans announced]"), 20000));
        View row = DetailFixture.findText(related, "Cheaper data plans announced");
        while (!row.isClickable()) row = (View) row.getParent();
        row.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), next.getComponent().getClassName());
        // The second screen is told the article came from the related list.
        assertEquals("related", next.getStringExtra("news_source"));
        NewsDetailActivity second = Robolectric.buildActivity(NewsDetailActivity.class, next).setup().get();
        QuickView quick = second.headerView.getDetailQuickView();
        // The second screen is built from the started intent and must load the related article's
        // text.
        assertTrue(DetailFixture.waitFor(() -> shadowOf(quick).getLastLoadDataWithBaseURL() != null
                && shadowOf(quick).getLastLoadDataWithBaseURL().data.contains("Three operators cut prices"), 20000));
        // Opening it updates its row, read now, as the article screen reads it back by id.
        assertTrue(DetailFixture.waitFor(() -> {
            List<NewsItem> rows = new NewsCache().query("id=?", new String[] {"e117"});
            // Exactly one row for e117 must be left, and it must be marked read.
            return rows.size() == 1 && rows.get(0).read;
        }, 20000));
        // Any log line containing constraint means a database write was refused, and that fails
        // the test.
        assertFalse("a write refused", ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("constraint")));
    }

    @Test
    public void searchesKeywordOfThePage() {
        NewsDetailActivity activity = DetailFixture.openArticle("business", "e130");
        // A searchKeyword call from the page opens search with the keyword and the current
        // article's id as oid.
        DetailFixture.callPage(activity.headerView.getDetailQuickView(), "searchKeyword", "{\"keyword\":\"solar\"}", 3);
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("solar", search.getStringExtra("key_word"));
        assertEquals("e130", search.getStringExtra("oid"));
    }

    @Test
    public void imageActionsOfThePage() {
        // A sharing app is installed first, so the share actions have a target.
        DetailFixture.installSharingApp("com.whatsapp");
        NewsDetailActivity activity = DetailFixture.openArticle("business", "e130");
        QuickView quick = activity.headerView.getDetailQuickView();
        // With pos 1 the image browser opens on the second of the article's two images.
        DetailFixture.callPage(quick, "showImageGallery", "{\"pos\":1}", 4);
        assertTrue(DetailFixture.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ImageBrowserDialog
                && ShadowDialog.getLatestDialog().isShowing(), 5000));
        Dialog gallery = ShadowDialog.getLatestDialog();
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.image_viewpager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, pager.getAdapter().getCount());
        // The current item, position 1, is the teal image, so saving and sharing act on it.
        String teal = server.getBaseUrl() + "/static/img-teal.png";
        gallery.findViewById(R.id.save_tv).performClick();
        // Saving finishes later, so isSaved is polled instead of checked once.
        assertTrue(DetailFixture.waitFor(() -> new ImageMenuProvider(activity).isSaved(teal), 20000));
        gallery.findViewById(R.id.share_to_wa_tv).performClick();
        final Intent[] share = new Intent[1];
        // The one-slot array lets the lambda keep the intent it found; nextStarted gives null
        // until an activity has started.
        assertTrue(DetailFixture.waitFor(() -> (share[0] = DetailFixture.nextStarted()) != null, 20000));
        assertEquals("com.whatsapp", share[0].getPackage());
        // An image is shared as a stream, not as text.
        assertTrue(share[0].hasExtra(Intent.EXTRA_STREAM));
        // The page's own buttons: save an image, share it.
        gallery.dismiss();
        String green = server.getBaseUrl() + "/static/img-green.png";
        // The page's own save and share buttons go through the bridge as calls 5 and 6, on the
        // green image.
        DetailFixture.callPage(quick, "downloadImage", "{\"imageUrl\":\"" + green + "\"}", 5);
        assertTrue(DetailFixture.waitFor(() -> new ImageMenuProvider(activity).isSaved(green), 20000));
        DetailFixture.callPage(quick, "shareImage", "{\"imageUrl\":\"" + green + "\"}", 6);
        assertTrue(DetailFixture.waitFor(() -> (share[0] = DetailFixture.nextStarted()) != null, 20000));
        assertEquals("com.whatsapp", share[0].getPackage());
    }

    @Test
    public void showsOnboardingTipsOnce() {
        // The first article shows the swipe-back tip, and TipsConfig records that it was shown.
        NewsDetailActivity first = DetailFixture.openDrawn("technology", "e101");
        assertTrue(DetailFixture.waitFor(() -> DetailFixture.texts(first.getWindow().getDecorView())
                .contains("[Swipe right to go back]"), 10000));
        assertTrue(TipsConfig.getInstance().isSwipeBackTip());
        // The next article shows the next tip, not this one again.
        NewsDetailActivity second = DetailFixture.openDrawn("sports", "e102");
        // The second tip's text is read from resources, not written out here.
        String bookmark = second.getString(R.string.bookmark_tips);
        assertTrue(DetailFixture.waitFor(() -> DetailFixture.texts(second.getWindow().getDecorView())
                .contains("[" + bookmark + "]"), 10000));
        // The swipe-back tip must not appear a second time.
        assertTrue(!DetailFixture.texts(second.getWindow().getDecorView()).contains("[Swipe right to go back]"));
    }

    @Test
    public void readReachesTheServer() throws Exception {
        String headline = server.getBaseUrl() + "/v1/categories/business/articles/headline/?top_n=9";
        // Before the read, e130 is among the top nine business headlines.
        assertTrue(DetailFixture.http("GET", headline, null).contains("\"e130\""));
        NewsDetailActivity activity = DetailFixture.openArticle("business", "e130");
        // Opening the article reports the read, after which the server drops e130 from that
        // headline list.
        assertTrue(DetailFixture.waitFor(() -> !DetailFixture.http("GET", headline, null).contains("\"e130\""), 20000));
    }
}
