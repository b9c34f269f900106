/*
 * Opens a special topic from its card in the entertainment channel's list, then checks the topic's
 * article list and its share dialog. The other two tests open the topic screen directly with a
 * NewsItem extra. They check that its progress dialog closes after the system recreates the
 * screen, and also when the server has no such topic. Each test registers an English user on a
 * stub server; tearDown closes all screens and then stops the server. Two helpers find a visible
 * RecyclerView in a view tree and the row in it whose texts contain a given string.
 */
package com.belvalin.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.beans.NewsItem;
import com.belvalin.dialog.common.ShareDialog;
import com.belvalin.mvp.ui.special.SpecialNewsActivity;
import com.belvalin.res.R;
import com.belvalin.testing.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.StubServer;

/** A special topic opened from its card in a news list: its articles, and sharing it. */
@RunWith(RobolectricTestRunner.class)
public class SpecialTopicTest {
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

    /**
     * Only the list's current children are searched, that is, rows laid out now. A row scrolled
     * out of view is not found, and the null result makes the caller's performClick throw.
     */
    private static View rowWith(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHarness.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * Depth-first in child order. It returns the first RecyclerView whose own visibility is
     * VISIBLE, whatever its ancestors' visibility. A hidden RecyclerView is descended into like
     * any ViewGroup. Null when none is found.
     */
    private static RecyclerView list(View view) {
        if (view instanceof RecyclerView && view.getVisibility() == View.VISIBLE) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void topicCardOpensTheTopicsArticles() {
        View page = LocalNewsTest.openChannel("entertainment");
        // The page's context is the activity hosting it, which is where the started intent is
        // recorded.
        Activity host = (Activity) page.getContext();
        // the topic's card in the list shows its description
        assertTrue(Screens.await(() -> SearchTest.laidOut(page).contains("Films, music and lights of the season"), 20000));
        rowWith(list(page), "Films, music and lights of the season").performClick();
        Intent intent = Screens.started(host);
        assertEquals(SpecialNewsActivity.class.getName(), intent.getComponent().getClassName());

        // The recorded intent is only recorded, not run, so the topic screen is opened by hand
        // with that same intent and whatever the card put in it.
        SpecialNewsActivity topic = Screens.open(SpecialNewsActivity.class, intent);
        View articles = topic.findViewById(R.id.special_news_container);
        assertTrue(Screens.await(() -> SearchTest.laidOut(articles).contains("Classic songs return in a new album"), 20000));
        String shown = SearchTest.laidOut(articles);
        // Both of the topic's articles must show and an article from another channel must not, so
        // the list is the topic's own.
        assertTrue(shown, shown.contains("Film festival opens with record crowds") && shown.contains("Photos: lights of Diwali"));
        assertTrue(shown, !shown.contains("Markets close higher"));
        // The title bar's right button shares the topic; the share dialog must be the latest
        // dialog and showing.
        topic.findViewById(R.id.right_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void topicRecreatedBySystemLoadsAgainAndClosesItsProgress() {
        NewsItem topicItem = NewsItem.createEmpty();
        // A bare NewsItem carrying only an id is enough to open the topic screen.
        topicItem.newsId = "t1";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecialNewsActivity.class).putExtra("news", topicItem);
        SpecialNewsActivity first = Screens.open(SpecialNewsActivity.class, intent);
        // Waits for the first instance's progress dialog to close before recreating it.
        assertTrue(Screens.await(() -> !ShadowDialog.getLatestDialog().isShowing(), 20000));
        SpecialNewsActivity topic = Screens.recreate(first);
        // The recreated screen must load the articles again and leave no recorded dialog showing,
        // so a progress dialog left open by either instance fails the wait.
        assertTrue(Screens.await(() -> SearchTest.laidOut(topic.findViewById(R.id.special_news_container)).contains("Classic songs return in a new album")
                && ShadowDialog.getShownDialogs().stream().noneMatch(android.app.Dialog::isShowing), 20000));
    }

    @Test
    public void topicTheServerNoLongerHasClosesItsProgress() {
        NewsItem gone = NewsItem.createEmpty();
        // An id the server data does not have: the progress must still close, and the last toast
        // must contain the id.
        gone.newsId = "t-gone";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecialNewsActivity.class).putExtra("news", gone);
        Screens.open(SpecialNewsActivity.class, intent);
        assertTrue(Screens.await(() -> !ShadowDialog.getLatestDialog().isShowing(), 20000));
        assertTrue(Screens.lastToast(), Screens.lastToast().contains("t-gone"));
    }
}
