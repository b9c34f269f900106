/*
 * Robolectric tests of the dialogs that the article screen opens, run against a StubServer on
 * which the device is registered. Each test opens an article through DetailFixture and triggers
 * the dialog from a page call, a click or a remote setting. It then waits for the dialog through
 * shown. Where the outcome lies beyond the dialog, a test also checks the script evaluated on the
 * page, the signed-in user or the next started activity. tearDown clears the user handed to
 * ActivityShareProvider and resets the WhatsApp remote value, so neither carries into the next
 * test.
 */
package com.belvalin.mvp.ui.newsdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.belvalin.applink.ActivityShareProvider;
import com.belvalin.config.DynamicConfig;
import com.belvalin.dialog.comment.FacebookLoginDialog;
import com.belvalin.dialog.settings.ShareEventDialog;
import com.belvalin.dialog.settings.ShareEventFaqDialog;
import com.belvalin.dialog.tip.AutoPlayGifDialog;
import com.belvalin.dialog.tip.BigImageTipDialog;
import com.belvalin.facebook.User;
import com.belvalin.mvp.ui.newsdetail.presenter.HDImagePresenter;
import com.belvalin.mvp.ui.newsdetail.widgets.QuickView;
import com.belvalin.remoteconfig.RemoteConfigManager;
import com.belvalin.res.R;
import com.belvalin.session.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.StubServer;

/** The dialogs the article screen opens: HD image and GIF prompts, Facebook sign-in, share event, WhatsApp guide. */
@RunWith(RobolectricTestRunner.class)
public class DetailDialogsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = DetailFixture.startRegistered();
    }

    @After
    public void tearDown() {
        ActivityShareProvider.handInUser(null);
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.setRemoteValue("whatsapp_share_config", "{}");
        server.stop();
    }

    private static Dialog shown(Class<? extends Dialog> type) {
        // Waits up to 5 s until the latest dialog is of the given type and showing, then returns
        // it; a dialog of another type shown later would fail this.
        assertTrue(DetailFixture.waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog())
                && ShadowDialog.getLatestDialog().isShowing(), 5000));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void hdImageAndGifPromptsFromThePage() {
        // The setting screen's choice: full images are not loaded by themselves.
        new HDImagePresenter.HDImageConfig(RuntimeEnvironment.getApplication()).setImageAction(false);
        NewsDetailActivity activity = DetailFixture.openArticle("business", "e130");
        QuickView page = activity.headerView.getDetailQuickView();
        // Called the way the article page's script calls the bridge, with a GIF thumbnail as JSON.
        DetailFixture.callPage(page, "clickThumbImage", "{\"type\":\"gif\",\"old\":\"thumb\"}", 7);
        shown(AutoPlayGifDialog.class).findViewById(R.id.ok_button).performClick();
        // Accepting makes the page evaluate NDB.updateGifLoadType() and turns on the stored
        // auto-play setting.
        assertTrue(DetailFixture.waitFor(() -> "NDB.updateGifLoadType()".equals(shadowOf(page).getLastEvaluatedJavascript()), 5000));
        assertTrue(DynamicConfig.getInstance().isAutoPlayGif());
        // The second tap on a thumbnail offers full images.
        DetailFixture.callPage(page, "clickThumbImage", "{\"type\":\"jpg\",\"old\":\"thumb\"}", 8);
        DetailFixture.waitFor(() -> false, 500);
        DetailFixture.callPage(page, "clickThumbImage", "{\"type\":\"jpg\",\"old\":\"thumb\"}", 9);
        shown(BigImageTipDialog.class).findViewById(R.id.ok_button).performClick();
        // Accepting makes the page evaluate NDB.updateImgLoadType().
        assertTrue(DetailFixture.waitFor(() -> "NDB.updateImgLoadType()".equals(shadowOf(page).getLastEvaluatedJavascript()), 5000));
    }

    @Test
    public void signsInWithFacebookFromTheCommentBox() {
        User facebook = new User();
        facebook.id = "fb-701";
        facebook.name = "Arjun";
        facebook.token = "fb-token";
        facebook.source = "facebook";
        // The handed-in Facebook user is the account the sign-in path picks up, so no real
        // Facebook login runs.
        ActivityShareProvider.handInUser(facebook);
        NewsDetailActivity activity = DetailFixture.openDrawn("technology", "e101");
        activity.findViewById(R.id.detail_comment_edittext).performClick();
        Dialog box = ShadowDialog.getLatestDialog();
        // Tapping the name in the comment box opens the Facebook sign-in dialog, and tapping its
        // name field signs in.
        box.findViewById(R.id.comment_username_tv).performClick();
        Dialog login = shown(FacebookLoginDialog.class);
        login.findViewById(R.id.username_tv).performClick();
        assertTrue(DetailFixture.waitFor(() -> UserSession.getInstance().isLoggedIn(), 20000));
        // The session takes its name from the handed-in user.
        assertEquals("Arjun", UserSession.getInstance().getUser().name);
    }

    @Test
    public void shareEventRulesFromTheShareBubble() {
        NewsDetailActivity activity = DetailFixture.openDrawn("business", "e130");
        // The share bubble may appear only after a delay, hence the 10 s wait.
        assertTrue(DetailFixture.waitFor(() -> activity.findViewById(R.id.share_bubble).isShown(), 10000));
        activity.findViewById(R.id.share_bubble).performClick();
        // Tapping this title in the share event dialog opens the FAQ dialog.
        shown(ShareEventDialog.class).findViewById(R.id.dialog_step1_title2).performClick();
        shown(ShareEventFaqDialog.class);
    }

    @Test
    public void whatsAppGuideAroundAShare() {
        DetailFixture.installSharingApp("com.whatsapp");
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.setRemoteValue("whatsapp_share_config", "{\"show_share_tips\":{\"en\":true}}");
        RemoteConfigManager.fetchRemoteConfig(DetailFixture.main());
        // The remote value turns on share tips for "en", and the fetch is awaited until the config
        // reports them.
        assertTrue(DetailFixture.waitFor(() -> DynamicConfig.getInstance().isWhatsappShareShowTips(), 10000));
        NewsDetailActivity activity = DetailFixture.openDrawn("technology", "e101");
        DetailFixture.keepShownImageAsArgb(server.getBaseUrl() + "/static/img-red.png");
        activity.findViewById(R.id.iv_event_share_wa).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        // The WhatsApp tap first shows an info dialog with a go-share button.
        assertTrue(info.isShowing() && info.findViewById(R.id.tv_wa_go_share) != null);
        info.findViewById(R.id.tv_wa_go_share).performClick();
        // Going on must start another activity, the share.
        assertTrue(DetailFixture.waitFor(() -> DetailFixture.nextStarted() != null, 20000));
        // Back from WhatsApp: the after-share dialog.
        DetailFixture.article.pause().resume();
        Dialog after = ShadowDialog.getLatestDialog();
        assertTrue(after != info && after.isShowing() && after.findViewById(R.id.tv_wa_got_it) != null);
    }
}
