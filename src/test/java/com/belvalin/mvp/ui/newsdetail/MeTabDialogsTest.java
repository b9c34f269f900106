package com.belvalin.mvp.ui.newsdetail;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.dialog.LanguageDialog;
import com.belvalin.dialog.common.ChannelSelectDialog;
import com.belvalin.language.LanguageManager;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.res.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.StubServer;

/** The dialogs of the Me tab: the language pick and the channels to download for offline reading. */
@RunWith(RobolectricTestRunner.class)
public class MeTabDialogsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = DetailFixture.startRegistered();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static MainActivity meTab() {
        MainActivity main = DetailFixture.main();
        View me = DetailFixture.findText(main.findViewById(R.id.bottom_nav_layout), "Me");
        while (!me.isClickable()) me = (View) me.getParent();
        me.performClick();
        assertTrue(DetailFixture.waitFor(() -> main.findViewById(R.id.change_language_layout) != null
                && main.findViewById(R.id.change_language_layout).isShown(), 10000));
        return main;
    }

    private static Dialog shown(Class<? extends Dialog> type) {
        assertTrue(DetailFixture.waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog())
                && ShadowDialog.getLatestDialog().isShowing(), 5000));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void picksAnotherLanguage() {
        MainActivity main = meTab();
        main.findViewById(R.id.change_language_layout).performClick();
        shown(LanguageDialog.class).findViewById(R.id.hidin_tv).performClick();
        assertTrue(DetailFixture.waitFor(() -> "hi".equals(LanguageManager.getInstance()
                .getLanguage(RuntimeEnvironment.getApplication())), 20000));
    }

    @Test
    public void picksChannelsForOfflineReading() {
        MainActivity main = meTab();
        main.findViewById(R.id.middle_menu_offline).performClick();
        Dialog dialog = shown(ChannelSelectDialog.class);
        ViewGroup tags = (ViewGroup) dialog.findViewById(R.id.cate_tag_layout);
        assertTrue(DetailFixture.waitFor(() -> tags.getChildCount() > 0, 5000));
        tags.getChildAt(tags.getChildCount() - 1).performClick();
        dialog.findViewById(R.id.start_download_btn).performClick();
        assertTrue(!dialog.isShowing());
        assertTrue(DetailFixture.waitFor(() -> main.findViewById(R.id.download_progress).isShown(), 10000));
    }
}
