/*
 * Runs the user-facing APIs against the stub server with the device that ServerCalls registered
 * fresh. The tests cover categories and their table cache, app updates, a Facebook-style sign-in
 * followed by a switch to the Hindi server data, the promotion code and reading coins, push token
 * binding and read-time reports. Several checks go through a later call: a saved category order
 * shows in the next fetch, and an update is no longer offered once the upgrade is reported.
 */
package com.belvalin.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvalin.beans.AppInfo;
import com.belvalin.beans.ChannelItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.UserChannels;
import com.belvalin.beans.promotion.PromotionRecord;
import com.belvalin.config.DeveloperConfig;
import com.belvalin.config.DeviceUserStore;
import com.belvalin.config.PromotionConfig;
import com.belvalin.db.dao.ChannelDao;
import com.belvalin.facebook.User;
import com.belvalin.host.HostConfig;
import com.belvalin.net.volley.VolleyRequestHelper;
import com.belvalin.news.ReadRecorder;
import com.belvalin.push.common.PushSdk;
import com.belvalin.session.UserSession;
import com.belvalin.testing.AppHarness;
import com.belvalin.utils.DbTaskRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The user's requests: sign-in and language change, categories, app update, promotion, push
 * bindings after a sign-in, the time spent reading. (Registration, replies and notifications,
 * pulled pushes, settings and the referrer: the start's, screens' and push tests.)
 */
@RunWith(RobolectricTestRunner.class)
public class UserApiTest extends ServerCalls {

    /**
     * Reduces channels to their category keys in order, so lists can be compared.
     */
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
        // finishLogin stores the signed-in user; after that the session counts as logged in and
        // requests carry the user's token.
        UserApi.finishLogin(user);
        return user;
    }

    @Test
    public void categoriesChosenSavedAndKeptInTheChannelTable() {
        CategoryApi api = ApiFactory.createCategoryApi();
        Reply<List<ChannelItem>> all = new Reply<>();
        api.fetchCategories(all);
        // The full list has twelve categories, and the chosen ones must match what registration
        // returned.
        assertEquals(12, all.ok().size());
        Reply<List<ChannelItem>> chosen = new Reply<>();
        api.fetchChosenCategories(chosen);
        assertEquals(categories(registration.channels), categories(chosen.ok()));

        // subList is a view, so the copy keeps Collections.reverse from reordering all.value as
        // well. Indices 8 to 10 give three categories, which are saved in reverse order.
        List<ChannelItem> mine = new ArrayList<>(all.value.subList(8, 11));
        Collections.reverse(mine);
        Bool save = new Bool();
        api.saveChosenCategories(mine, save);
        assertTrue(save.ok());
        Reply<List<ChannelItem>> saved = new Reply<>();
        api.fetchChosenCategories(saved);
        // The next fetch returns the categories in the order they were saved, with the names the
        // server gives them.
        assertEquals("[world, youtubes, cricket]", categories(saved.ok()).toString());
        assertEquals("World", saved.value.get(0).name);

        // With the fetch time cleared, the first load asks the server and the second is answered
        // from the table; both must list the same twelve categories.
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
        // The offer is version code 200, a direct download from under the server's /static/ path.
        assertEquals(200, info.versionCode);
        assertEquals(server.getBaseUrl() + "/static/news-2.0.apk", info.url);
        assertEquals(180, info.apkSize);
        assertTrue(info.direct);

        Bool report = new Bool();
        // Once the upgrade is reported with "gp", the next fetch answers with no offer, so ok()
        // returns null.
        api.update("gp", info.version, info.versionCode, report);
        assertTrue(report.ok());
        Reply<AppInfo> none = new Reply<>();
        api.fetchAutoUpdate(none);
        assertNull(none.ok());
    }

    @Test
    public void signInSyncAndLanguageChange() {
        // This is the registered device's user id; signing in must give a different one.
        String deviceId = registration.user.id;
        User user = signIn();
        assertTrue(UserSession.getInstance().isLoggedIn());
        assertFalse(user.id.equals(deviceId));
        assertEquals(user.token, VolleyRequestHelper.getInstance().getAuthToken());
        Bool sync = new Bool();
        new PromotionApi().syncUserPrefer("fb", sync);
        assertTrue(sync.ok());

        // The developer URL is pointed at /hi and the hosts are refreshed, so the language change
        // reaches the Hindi data and channel names come back in Hindi.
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
    public void promotionCodeAndReadingRewards() {
        PromotionApi api = new PromotionApi();
        api.syncPromotionCode();
        // The code is P followed by the numeric user id in base 36, in upper case; for example, id
        // 1000 is 27×36+28, which gives RS and so PRS. A non-numeric id would make parseLong
        // throw.
        String code = "P" + Long.toString(Long.parseLong(registration.user.id), 36).toUpperCase();
        assertTrue(AppHarness.waitUntil(() -> code.equals(PromotionConfig.getPromotionCode()), 20000));

        PromotionRecord record = new PromotionRecord();
        record.newsId = "e101";
        record.category = "article";
        record.words = 300;
        record.firstTouch = new int[] {10, 20};
        // The same record is reported twice, and only the first report earns coins: 10, then 0.
        Reply<JSONObject> first = new Reply<>();
        api.reportReadStats(record, first);
        assertEquals("the server read the encrypted record", 10, first.ok().optInt("gain_coins"));
        Reply<JSONObject> again = new Reply<>();
        api.reportReadStats(record, again);
        assertEquals(0, again.ok().optInt("gain_coins"));
    }

    @Test
    public void theFormerUsersPushBindingsAreRemovedAfterASignIn() throws Exception {
        Bool bind = new Bool();
        // A token is bound for the registered device, then a user signs in, and the former user's
        // token is used to remove that device's bindings.
        new PushBindingApi().bindPushToken(PushSdk.GCM, "fcm-device-token", Collections.singletonMap("sdk", "fcm"), bind);
        assertTrue(bind.ok());
        signIn();
        Bool unbind = new Bool();
        new PushBindingApi().unbindPushToken(HostConfig.apiV1Url, registration.user.token, unbind);
        assertTrue("the former user's bindings, after a sign-in", unbind.ok());
        UserSession.getInstance().clearUser();
        // With the user cleared, the test's own DELETE of all bindings must find nothing left to
        // remove.
        assertEquals("{\"removed\":0}", http("DELETE", "/v1/users/mine/binding/all/", null));
    }

    @Test
    public void theTimeSpentOnAnArticleReachesTheServer() throws Exception {
        StatisticsApi api = ApiFactory.createStatisticsApi();
        NewsItem news = NewsItem.createEmpty();
        news.newsId = "e105";
        news.tagJson = "article";
        Bool staying = new Bool();
        // The read record is built as if reading began 30 seconds ago.
        api.reportStaying(ReadRecorder.buildReadRecord(news, 2, System.currentTimeMillis() - 30000, 0.5f, null), staying);
        assertTrue(staying.ok());
    }
}
