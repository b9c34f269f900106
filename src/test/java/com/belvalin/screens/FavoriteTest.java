/*
 * Tests the favourites screen against a stub server. setUp saves seven articles as favourites for
 * the registered user through the HTTP API. The test then opens the screen, waits for a first page
 * of six titled items and checks their order. Finally it asks for more and expects the seventh
 * item. Each test gets its own server, which tearDown stops after all screens are closed, so every
 * run starts from the same seven favourites.
 */
package com.belvalin.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.favorite.FavoriteNewsActivity;
import com.belvalin.mvp.ui.favorite.FavoriteNewsFragment;
import com.belvalin.res.R;
import com.belvalin.testing.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.StubServer;

/** The bookmarks list: the user's favourites from the server, page by page, kept on the device. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.registered("en");
        // Seven favourites is one more than the six the first page shows, so the later load-more
        // call has exactly one item left to bring.
        for (String id : new String[] {"e101", "e102", "e105", "e107", "e112", "e113", "e114"}) {
            AppHarness.http("POST", server.getBaseUrl() + "/v1/users/mine/favorites/", Screens.token(),
                    "{\"article_id\":\"" + id + "\"}");
        }
    }

    @After
    public void tearDown() {
        Screens.closeAll();
        // If setUp failed before the assignment, server is still null; the guard keeps tearDown
        // from throwing over the original failure.
        if (server != null) server.stop();
    }

    /**
     * Only items with a non-empty title are collected, so the counts and indices checked below are
     * over titled items.
     */
    private static List<String> titles(FavoriteNewsFragment list) {
        List<String> out = new ArrayList<>();
        for (NewsItem item : list.getAdapter().getItems()) {
            if (item.title != null && !item.title.isEmpty()) out.add(item.title);
        }
        return out;
    }

    @Test
    public void bookmarksShownNewestFirstAndPagedOn() {
        FavoriteNewsActivity screen = Screens.open(FavoriteNewsActivity.class, null);
        FavoriteNewsFragment list = (FavoriteNewsFragment) screen.getFragmentManager().findFragmentById(R.id.favorite_fragment);
        assertTrue(Screens.await(() -> titles(list).size() == 6, 20000));
        // Letting the app run a little longer before the size check shows that no seventh item
        // arrived without being asked for.
        AppHarness.runFor(200);
        assertEquals(6, list.getAdapter().getItems().size());
        assertEquals("Rupee steady against the dollar", titles(list).get(0));
        String shown = Screens.screen(screen);
        assertTrue(shown, shown.contains("[Chess prodigy wins national title]"));
        // Index 6 below is the seventh titled item, the one this second page adds after the first
        // six.
        list.requestLoadMore();
        assertTrue(Screens.await(() -> titles(list).size() == 7, 20000));
        assertEquals("Solar-powered phones reach Indian stores", titles(list).get(6));
    }
}
