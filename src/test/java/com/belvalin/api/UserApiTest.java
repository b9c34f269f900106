package com.belvalin.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvalin.beans.AppInfo;
import com.belvalin.beans.ChannelItem;
import com.belvalin.beans.ListEntry;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.UserChannels;
import com.belvalin.beans.comment.Comment;
import com.belvalin.beans.promotion.PromotionRecord;
import com.belvalin.beans.push.PushNewsItem;
import com.belvalin.callback2.CommentCallback;
import com.belvalin.callback2.IntegerCallback;
import com.belvalin.config.AutoLocationStore;
import com.belvalin.config.DeveloperConfig;
import com.belvalin.config.DeviceUserStore;
import com.belvalin.config.PromotionConfig;
import com.belvalin.db.dao.ChannelDao;
import com.belvalin.facebook.User;
import com.belvalin.host.HostConfig;
import com.belvalin.net.volley.VolleyRequestHelper;
import com.belvalin.news.ReadRecorder;
import com.belvalin.parse.news.PushNewsParser;
import com.belvalin.push.common.PushSdk;
import com.belvalin.session.UserSession;
import com.belvalin.testing.AppHarness;
import com.belvalin.utils.DbTaskRunner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The user's requests: registration, sign-in and language change, categories, app update,
 * notifications, promotion, push, statistics and settings.
 */
@RunWith(RobolectricTestRunner.class)
public class UserApiTest extends ServerCalls {

    private static List<String> categories(List<ChannelItem> channels) {
        List<String> out = new ArrayList<>();
        for (ChannelItem channel : channels) {
            out.add(channel.category);
        }
        return out;
    }

    /** Signs in an account the way SocialPresenter does after the Facebook login. */
    private User signIn() {
        User account = new User();
        account.locale = "fb-42";
        account.source = "facebook";
        account.name = "Mira";
        account.token = "oauth-42";
        Reply<User> reply = new Reply<>();
        ApiFactory.createUserApi().login(account, reply);
        User user = reply.ok();
        UserApi.finishLogin(user);
        return user;
    }

    @Test
    public void registrationGivesTokenCategoriesCityAndInterests() {
        User device = registration.user;
        assertFalse(device.token.isEmpty());
        assertTrue(DeviceUserStore.getInstance().isRegistered());
        assertEquals(device.token, VolleyRequestHelper.getInstance().getAuthToken());
        assertEquals("new-delhi", AutoLocationStore.getInstance().getCityKey());
        assertEquals("[rec, jokes, video, new-delhi, entertainment, technology, sports, business, funny]",
                categories(registration.channels).toString());
        assertEquals("New Delhi", registration.channels.get(3).name);
        assertTrue(registration.showInterest);
        assertEquals("[cricket, youtubes, world]", categories(registration.interests).toString());

        Reply<UserChannels> again = new Reply<>();
        ApiFactory.createUserApi().registerUser(again);
        assertEquals("the server knows the device", device.id, again.ok().user.id);
    }

    @Test
    public void categoriesChosenSavedAndKeptInTheChannelTable() {
        CategoryApi api = ApiFactory.createCategoryApi();
        Reply<List<ChannelItem>> all = new Reply<>();
        api.fetchCategories(all);
        assertEquals(12, all.ok().size());
        Reply<List<ChannelItem>> chosen = new Reply<>();
        api.fetchChosenCategories(chosen);
        assertEquals(categories(registration.channels), categories(chosen.ok()));

        List<ChannelItem> mine = new ArrayList<>(all.value.subList(8, 11));
        Collections.reverse(mine);
        Bool save = new Bool();
        api.saveChosenCategories(mine, save);
        assertTrue(save.ok());
        Reply<List<ChannelItem>> saved = new Reply<>();
        api.fetchChosenCategories(saved);
        assertEquals("[world, youtubes, cricket]", categories(saved.ok()).toString());
        assertEquals("World", saved.value.get(0).name);

        DeviceUserStore.getInstance().setFetchCateTime("");
        List<List<ChannelItem>> loads = new ArrayList<>();
        ChannelDao table = new ChannelDao();
        table.load(loads::add);
        assertTrue("from the server", AppHarness.waitUntil(() -> loads.size() == 1, 20000));
        table.load(loads::add);
        assertTrue("then from the table", AppHarness.waitUntil(() -> loads.size() == 2, 20000));
        assertEquals(categories(loads.get(0)), categories(loads.get(1)));
        assertEquals(12, loads.get(1).size());

        Reply<String> statement = new Reply<>();
        ApiFactory.createUserApi().fetchMediaStatement(statement);
        assertTrue(statement.ok().startsWith("Articles belong"));
        DbTaskRunner.queryStatement(stored -> assertEquals(statement.value, stored));
    }

    @Test
    public void appUpdateOfferedUntilTheUpgradeIsReported() {
        AutoUpdateApi api = ApiFactory.createAutoUpdateApi();
        Reply<AppInfo> offer = new Reply<>();
        api.fetchAutoUpdate(offer);
        AppInfo info = offer.ok();
        assertEquals(20, info.versionCode);
        assertEquals(server.getBaseUrl() + "/static/news-2.0.apk", info.url);
        assertEquals(180, info.apkSize);
        assertTrue(info.direct);

        Bool report = new Bool();
        api.update("gp", info.version, info.versionCode, report);
        assertTrue(report.ok());
        Reply<AppInfo> none = new Reply<>();
        api.fetchAutoUpdate(none);
        assertNull(none.ok());
    }

    @Test
    public void signInSyncAndLanguageChange() {
        String deviceId = registration.user.id;
        User user = signIn();
        assertTrue(UserSession.getInstance().isLoggedIn());
        assertFalse(user.id.equals(deviceId));
        assertEquals(user.token, VolleyRequestHelper.getInstance().getAuthToken());
        Bool sync = new Bool();
        new PromotionApi().syncUserPrefer("fb", sync);
        assertTrue(sync.ok());

        DeveloperConfig.getInstance().setUrl(server.getBaseUrl() + "/hi");
        HostConfig.refreshUrls();
        Reply<UserChannels> hindi = new Reply<>();
        ApiFactory.createUserApi().changeLanguage(user, hindi);
        UserChannels channels = hindi.ok();
        assertEquals(user.id, channels.user.id);
        assertEquals("आपके लिए", channels.channels.get(0).name);
        Reply<List<ChannelItem>> chosen = new Reply<>();
        ApiFactory.createCategoryApi().fetchChosenCategories(chosen);
        assertEquals("खेल", chosen.ok().get(6).name);
    }

    @Test
    public void aReplyBecomesANotificationAndAPulledPush() {
        NewsItem news = NewsItem.createEmpty();
        news.newsId = "e101";
        news.tagJson = "article";
        class Posted extends Reply<Comment> implements CommentCallback {
        }
        Posted mine = new Posted();
        ApiFactory.createCommentApi().postComment(news, null, "Mine", false, mine);
        Comment comment = mine.ok();

        signIn();
        Posted reply = new Posted();
        ApiFactory.createCommentApi().postComment(news, CommentApi.fillCommentFromItem(news, comment), "Yours", false, reply);
        assertEquals("Mine", reply.ok().replyTo);
        assertEquals(registration.user.id, reply.value.replyAuthor.id);
        UserSession.getInstance().clearUser();

        NotificationApi notifications = new NotificationApi();
        class Count extends Reply<Integer> implements IntegerCallback {
        }
        Count count = new Count();
        notifications.loadUnreadCount(count);
        assertEquals(1, (int) count.ok());
        Reply<List<ListEntry>> unread = new Reply<>();
        notifications.loadUnreadNotifications("next", null, unread);
        ListEntry entry = unread.ok().get(0);
        assertEquals("e101", entry.newsItem.newsId);
        assertEquals("Yours", entry.comment.content);
        assertFalse("unread", entry.visible);

        Reply<JSONObject> pulled = new Reply<>();
        new PushApi().loadEfficientPush(pulled, null);
        JSONArray replies = pulled.ok().optJSONArray("comment");
        assertEquals("Yours", replies.optJSONObject(0).optJSONObject("news").optString("content"));

        Bool read = new Bool();
        notifications.loadNotificationDetail(entry.title, read);
        assertTrue(read.ok());
        Count none = new Count();
        notifications.loadUnreadCount(none);
        assertEquals(0, (int) none.ok());
        Reply<List<ListEntry>> all = new Reply<>();
        notifications.loadNotificationList("prev", null, all);
        assertTrue(all.ok().get(0).visible);
    }

    @Test
    public void promotionCodeAndReadingRewards() {
        PromotionApi api = new PromotionApi();
        api.syncPromotionCode();
        String code = "P" + Long.toString(Long.parseLong(registration.user.id), 36).toUpperCase();
        assertTrue(AppHarness.waitUntil(() -> code.equals(PromotionConfig.getPromotionCode()), 20000));

        PromotionRecord record = new PromotionRecord();
        record.newsId = "e101";
        record.category = "article";
        record.words = 300;
        record.firstTouch = new int[] {10, 20};
        Reply<JSONObject> first = new Reply<>();
        api.reportReadStats(record, first);
        assertEquals("the server read the encrypted record", 10, first.ok().optInt("gain_coins"));
        Reply<JSONObject> again = new Reply<>();
        api.reportReadStats(record, again);
        assertEquals(0, again.ok().optInt("gain_coins"));
    }

    @Test
    public void pushesPulledConfirmedClickedAndBound() throws Exception {
        PushApi api = new PushApi();
        Reply<JSONObject> pulled = new Reply<>();
        api.loadEfficientPush(pulled, null);
        JSONArray efficient = pulled.ok().optJSONArray("efficient");
        PushNewsItem top = PushNewsParser.parseFromJson(efficient.optJSONObject(0));
        assertEquals("9004", top.pushId);
        // A pull carries a top push's articles too: the app shows pulled pushes as they come.
        assertEquals(3, top.relatedNews.size());
        PushNewsItem news = PushNewsParser.parseFromJson(efficient.optJSONObject(1));
        assertEquals("e107", news.newsItem.newsId);
        assertEquals("4102444800", pulled.value.optJSONArray("latency").optJSONObject(0).optString("push_id"));

        Reply<JSONObject> fat = new Reply<>();
        api.loadFatPush(top.pushId, fat, null);
        assertEquals(3, fat.ok().optJSONArray("news").length());
        api.confirmFatPush(top.pushId, "efficient");
        assertTrue(AppHarness.waitUntil(() -> http("GET", "/v2/apps/efficientpush/", null).indexOf("9004") < 0, 20000));
        Reply<JSONObject> after = new Reply<>();
        api.loadEfficientPush(after, null);
        assertEquals("9003", after.ok().optJSONArray("efficient").optJSONObject(0).optString("push_id"));

        news.category = news.newsItem.newsId;
        news.pushAction = "click";
        Bool click = new Bool();
        api.reportPushClick(news, click);
        assertTrue(click.ok());

        Bool bind = new Bool();
        new PushBindingApi().bindPushToken(PushSdk.GCM, "fcm-device-token", Collections.singletonMap("sdk", "fcm"), bind);
        assertTrue(bind.ok());
        signIn();
        Bool unbind = new Bool();
        new PushBindingApi().unbindPushToken(HostConfig.apiV1Url, registration.user.token, unbind);
        assertTrue("the former user's bindings, after a sign-in", unbind.ok());
        UserSession.getInstance().clearUser();
        assertEquals("{\"removed\":0}", http("DELETE", "/v1/users/mine/binding/all/", null));
    }

    @Test
    public void statisticsAndSettingsReachTheServer() throws Exception {
        StatisticsApi api = ApiFactory.createStatisticsApi();
        api.setFontSize("large");
        api.setNoPicMode(true);
        assertTrue(AppHarness.waitUntil(() -> {
            JSONObject settings = new JSONObject(http("GET", "/v1/apps/user_settings/?type=probe", null));
            return "large".equals(settings.optString("font_size")) && "1".equals(settings.optString("no_pic_mode"));
        }, 20000));

        NewsItem news = NewsItem.createEmpty();
        news.newsId = "e105";
        news.tagJson = "article";
        Bool staying = new Bool();
        api.reportStaying(ReadRecorder.buildReadRecord(news, 2, System.currentTimeMillis() - 30000, 0.5f, null), staying);
        assertTrue(staying.ok());

        api.reportReferrer("utm_source=test");
        String did = DeviceUserStore.getInstance().getDeviceIdForUpload();
        assertTrue(AppHarness.waitUntil(() -> http("POST", "/v1/apps/channel/referrer/",
                "{\"did\":\"" + did + "\",\"referrer\":\"x\"}").contains("false"), 20000));
    }
}
