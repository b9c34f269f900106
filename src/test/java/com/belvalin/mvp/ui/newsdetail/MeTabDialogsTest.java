package com.belvalin.mvp.ui.newsdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.dialog.ChangeServerHostDialog;
import com.belvalin.dialog.LanguageDialog;
import com.belvalin.host.HostConfig;
import com.belvalin.mvp.ui.setting.SettingActivity;
import com.belvalin.dialog.common.ChannelSelectDialog;
import com.belvalin.language.LanguageManager;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.res.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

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

    @Test
    public void developerScreenPointsTheAppAtAnotherServer() throws Exception {
        MainActivity main = meTab();
        RecyclerView menu = (RecyclerView) main.findViewById(R.id.menu_recyclerview);
        menu.scrollToPosition(menu.getAdapter().getItemCount() - 1);
        assertTrue(DetailFixture.waitFor(() -> DetailFixture.findText(menu, main.getString(R.string.setting)) != null, 5000));
        View setting = DetailFixture.findText(menu, main.getString(R.string.setting));
        while (!setting.isClickable()) setting = (View) setting.getParent();
        setting.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        for (int i = 0; i < 5; i++) settings.findViewById(R.id.app_version_tv).performClick();
        Dialog developer = shown(ChangeServerHostDialog.class);
        StubServer other = StubServer.start(new File("src/test/resources/server-data"), 0);
        try {
            ((EditText) developer.findViewById(R.id.newhost_edit)).setText(other.getBaseUrl());
            developer.findViewById(R.id.host_submit_btn).performClick();
            assertEquals(other.getBaseUrl() + "/v1/", HostConfig.apiV1Url);
        } finally {
            other.stop();
        }
    }
}
