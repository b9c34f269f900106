package com.belvalin.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvalin.mvp.ui.cooperation.MediaCooperationActivity;
import com.belvalin.mvp.ui.cooperation.PartnershipActivity;
import com.belvalin.res.R;
import com.belvalin.testing.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.StubServer;

/** The media statement screen and its partnership and copyright forms. */
@RunWith(RobolectricTestRunner.class)
public class CooperationTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.registered("en");
    }

    @After
    public void tearDown() {
        Screens.closeAll();
        if (server != null) server.stop();
    }

    private PartnershipActivity openForm(int button) {
        MediaCooperationActivity statement = Screens.open(MediaCooperationActivity.class, null);
        TextView text = statement.findViewById(R.id.tv_statement_content);
        assertTrue(AppHarness.waitUntil(() -> text.getText().toString().startsWith("Articles belong to their publishers"), 20000));
        statement.findViewById(button).performClick();
        Intent form = Screens.started(statement);
        return Screens.open(PartnershipActivity.class, form);
    }

    private static void fill(PartnershipActivity form, String web, String mail) {
        ((EditText) form.findViewById(R.id.et_cooperation_web)).setText(web);
        ((EditText) form.findViewById(R.id.et_cooperation_mail)).setText(mail);
        ((EditText) form.findViewById(R.id.et_cooperation_phone)).setText("9876543210");
    }

    @Test
    public void partnershipRequestIsSentAfterAnInvalidEmailIsMended() {
        PartnershipActivity form = openForm(R.id.cooperation_btn);
        assertEquals(form.getString(R.string.tip_partnership), ((TextView) form.findViewById(R.id.tv_tips)).getText().toString());
        fill(form, "http://news.example.in", "editor@news");
        form.findViewById(R.id.btn_cooperation_send).performClick();
        assertEquals(form.getString(R.string.invalid_email), Screens.lastToast());
        assertEquals(View.VISIBLE, form.findViewById(R.id.tv_cooperation_email_error).getVisibility());

        ((EditText) form.findViewById(R.id.et_cooperation_mail)).setText("editor@news.example.in");
        assertEquals(View.GONE, form.findViewById(R.id.tv_cooperation_email_error).getVisibility());
        form.findViewById(R.id.btn_cooperation_send).performClick();
        assertTrue(AppHarness.waitUntil(() -> form.getString(R.string.success_to_send).equals(Screens.lastToast()), 20000));
        assertTrue(AppHarness.waitUntil(form::isFinishing, 10000));
    }

    @Test
    public void copyrightComplaintNeedsAValidWebsite() {
        PartnershipActivity form = openForm(R.id.complaint_btn);
        assertEquals(form.getString(R.string.copyright_issues), ((TextView) form.findViewById(R.id.toolbar_title)).getText().toString());
        fill(form, "not a site", "owner@example.com");
        form.findViewById(R.id.btn_cooperation_send).performClick();
        assertEquals(form.getString(R.string.invalid_website), Screens.lastToast());
        ((EditText) form.findViewById(R.id.et_cooperation_web)).setText("https://owner.example.com/story");
        form.findViewById(R.id.btn_cooperation_send).performClick();
        assertTrue(AppHarness.waitUntil(() -> form.getString(R.string.success_to_send).equals(Screens.lastToast()), 20000));
        assertFalse(form.findViewById(R.id.tv_cooperation_web_error).isShown());
    }
}
