package com.belvalin.api;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvalin.beans.NewsItem;
import com.belvalin.beans.UserChannels;
import com.belvalin.callback2.BooleanCallback;
import com.belvalin.callback2.Callback;
import com.belvalin.callback2.NewsListCallback;
import com.belvalin.language.LanguageManager;
import com.belvalin.net.ApiError;
import com.belvalin.net.volley.VolleyRequestHelper;
import com.belvalin.session.UserSession;
import com.belvalin.testing.AppHarness;

import com.simple.database.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.StubServer;

/**
 * Test support for the data layer's request tests: the server stand-in with the tests' data, the
 * language picked and the device registered the app's way (LanguageManager.saveLanguage as the
 * splash screen's pick; no account or rows left by an earlier test: UserSession.clearUser as on
 * sign-out, DatabaseHelper.clear as on a language change; UserApi.registerUser as
 * LanguagePresenter and NewsCategoryLoader call it), and callbacks whose answer the test waits for.
 */
public abstract class ServerCalls {

    protected StubServer server;
    protected UserChannels registration;

    @Before
    public void startServer() throws Exception {
        server = AppHarness.startServer("src/test/resources/server-data", "");
        LanguageManager.getInstance().saveLanguage(RuntimeEnvironment.getApplication(), "en");
        UserSession.getInstance().clearUser();
        assertTrue(AppHarness.waitUntil(DatabaseHelper::isReady, 20000));
        DatabaseHelper.getInstance().clear();
        Reply<UserChannels> reply = new Reply<>();
        ApiFactory.createUserApi().registerUser(reply);
        registration = reply.ok();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The test's own look at the server: a request with the app's current Authorization token, its
     * answer's text (an error's too); body may be null.
     */
    protected String http(String method, String path, String body) throws Exception {
        return AppHarness.http(method, server.getBaseUrl() + path, VolleyRequestHelper.getInstance().getAuthToken(), body);
    }

    /** A server call's answer: the ApiError and the value handed to the callback. */
    public static class Reply<T> implements Callback<T> {
        public volatile boolean done;
        public ApiError error;
        public T value;

        @Override
        public void onResult(ApiError e, T t) {
            error = e;
            value = t;
            done = true;
        }

        /** Waits for the answer and returns its value. */
        public T await() {
            assertTrue("no answer", AppHarness.waitUntil(() -> done, 20000));
            return value;
        }

        /** Waits for an answer without error and returns its value. */
        public T ok() {
            await();
            assertNull("error " + (error != null ? error.code + " " + error.message : ""), error);
            return value;
        }

        /** Waits for an error and returns its code. */
        public int failed() {
            await();
            assertTrue("no error", error != null);
            return error.code;
        }
    }

    public static class Bool extends Reply<Boolean> implements BooleanCallback {
    }

    public static class News extends Reply<List<NewsItem>> implements NewsListCallback {
    }
}
