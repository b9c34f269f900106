/*
 * Drives the quiz screen under Robolectric against a stub server on which a fresh device is
 * registered in English for each test. The quiz's WebView is found by walking the window's view
 * tree. Because the page runs no script here, its bridge calls are fed in through
 * Screens.callPage. The tests cover the URL the page loads, the keep-screen-on flag, how back
 * behaves before and after the page reports "__ready__", vibrate, finish, and sign-in with a user
 * handed in beforehand.
 */
package com.belvalin.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.belvalin.applink.ActivityShareProvider;
import com.belvalin.facebook.User;
import com.belvalin.mvp.ui.quiz.QuizActivity;
import com.belvalin.session.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StubServer;

/** The quiz page and the calls its script makes: status bar height, vibrate, sign-in, back and finish. */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {
    /**
     * Stays null if registration in setUp threw, which is why tearDown checks it before stopping.
     */
    private StubServer server;
    private QuizActivity quiz;
    private WebView page;

    @Before
    public void setUp() throws Exception {
        server = Screens.registered("en");
    }

    @After
    public void tearDown() {
        // Clears any user handed in by the sign-in test, so the next test's quiz finds none
        // waiting.
        ActivityShareProvider.handInUser(null);
        Screens.closeAll();
        if (server != null) server.stop();
    }

    /**
     * Depth-first search in child index order that returns the first WebView met, or null when the
     * tree holds none.
     */
    private static WebView find(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private void openQuiz() {
        // Opened through Screens.open, so closeAll in tearDown destroys it.
        quiz = Screens.open(QuizActivity.class, null);
        page = find(quiz.getWindow().getDecorView());
    }

    @Test
    public void quizPageAndItsCalls() throws Exception {
        // the page the quiz loads, before the quiz tells it that it is in view
        org.robolectric.android.controller.ActivityController<QuizActivity> starting =
                org.robolectric.Robolectric.buildActivity(QuizActivity.class).create().start();
        // This controller is only created and started, never resumed, so the URL read here is the
        // one loaded before the quiz is told it is in view.
        String url = shadowOf(find(starting.get().getWindow().getDecorView())).getLastLoadedUrl();
        // Screens does not track this controller, so it must be stopped and destroyed here or it
        // would outlive the test.
        starting.stop().destroy();
        assertTrue(url, url.contains("lang=en&user_type=") && url.contains("&vcode="));
        openQuiz();
        assertTrue((quiz.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // back before the page's script has started leaves the quiz
        quiz.onBackPressed();
        assertTrue(quiz.isFinishing());
    }

    @Test
    public void pageCallsReachThePhone() throws Exception {
        openQuiz();
        // A wait of 0 returns at once without awaiting an answer; this marks the page's script as
        // started, which changes what back does below.
        Screens.callPage(page, "__ready__", "{}", 0, 0);
        // The answer is the text after "JSBridge.onResult(1,", and it must carry a height key.
        assertTrue(Screens.callPage(page, "getStatusBarHeight", "{}", 1).contains("\"height\""));
        Screens.callPage(page, "vibrate", "{\"duration\":300}", 2);
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // The shadow vibrator records the duration of the last vibrate call, in milliseconds.
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        // once the page runs, back is the page's own
        quiz.onBackPressed();
        assertFalse(quiz.isFinishing());
        // Instead of finishing, back is handed to the page through a javascript: URL whose
        // try/catch keeps a missing handler from raising an error.
        assertEquals("javascript:try{ NDB.androidGoBack(); }catch(e){}", shadowOf(page).getLastLoadedUrl());
        Screens.callPage(page, "finish", "{}", 3);
        assertTrue(quiz.isFinishing());
    }

    @Test
    public void signInAnswersThePageAfterFacebook() throws Exception {
        User facebook = new User();
        facebook.id = "fb-7001";
        facebook.locale = "fb-7001";
        facebook.name = "Ravi";
        facebook.token = "fb-token-7001";
        facebook.source = "facebook";
        // The user must be handed in before the quiz opens, so the page's login call finds it
        // ready.
        ActivityShareProvider.handInUser(facebook);
        openQuiz();
        // With a wait of 0 the await loop never runs, so "" shows that no answer for id 1 was
        // evaluated synchronously.
        assertEquals("", Screens.callPage(page, "login", "{}", 1, 0));
        // The answer then arrives only as the main looper runs, within 20 seconds.
        assertTrue(Screens.await(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).startsWith("JSBridge.onResult(1,"), 20000));
        assertTrue(UserSession.getInstance().isLoggedIn());
        assertEquals("Ravi", UserSession.getInstance().getUser().name);
    }
}
