package com.belvalin.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Address;

import com.belvalin.beans.ChannelItem;
import com.belvalin.beans.ItemData;
import com.belvalin.beans.KeywordEntry;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.NewsMedia;
import com.belvalin.beans.WeatherInfo;
import com.belvalin.beans.cricket.CricketMatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

/**
 * The app-level requests: location and weather, media, feedback with an uploaded image, the
 * election vote, cricket scores and the quick-read headline.
 */
@RunWith(RobolectricTestRunner.class)
public class AppApiTest extends ServerCalls {

    @Test
    public void citiesLocationWeatherAndTheCityChoice() {
        LocationApi api = ApiFactory.createLocationApi();
        Reply<List<KeywordEntry>> cities = new Reply<>();
        api.getCities(cities);
        KeywordEntry first = cities.ok().get(0);
        assertEquals("B", first.key);
        assertEquals("bengaluru", first.name);
        assertEquals("bangalore", first.keywords[0]);

        Reply<JSONObject> ip = new Reply<>();
        api.getIpCity(ip);
        assertEquals("new-delhi", ip.ok().optString("name"));

        Address address = new Address(Locale.US);
        address.setAdminArea("Maharashtra");
        address.setLocality("Bombay");
        Reply<KeywordEntry> located = new Reply<>();
        api.locateCity(address, located);
        assertEquals("Mumbai", located.ok().url);

        Reply<WeatherInfo> weather = new Reply<>();
        api.getWeather("19.1", "72.9", null, weather);
        WeatherInfo info = weather.ok();
        assertEquals("the server read the encrypted place", 1002, info.locationId);
        assertEquals("03", info.normalizedCode);
        assertTrue(info.tomorrow.high != 0);

        Reply<Boolean> city = new Reply<>();
        api.setCity("Mumbai", "Mumbai", false, city);
        assertTrue(city.ok());
        Reply<List<ChannelItem>> chosen = new Reply<>();
        ApiFactory.createCategoryApi().fetchChosenCategories(chosen);
        assertEquals("Mumbai", chosen.ok().get(3).name);
    }

    @Test
    public void mediaListedSearchedSubscribedAndTheirArticles() {
        MediaApi api = ApiFactory.createMediaApi();
        Reply<List<NewsMedia>> all = new Reply<>();
        api.getMedias(null, all);
        assertEquals(3, all.ok().size());
        NewsMedia tech = all.value.get(1);
        assertFalse(tech.subscribed);
        Reply<List<NewsMedia>> next = new Reply<>();
        api.getMedias(tech.id, next);
        assertEquals("m3", next.ok().get(0).id);

        Reply<List<NewsMedia>> found = new Reply<>();
        api.searchMedias("tech wire", found);
        assertEquals(tech.id, found.ok().get(0).id);

        Bool subscribe = new Bool();
        api.subscribe(tech.iconTag, subscribe);
        assertTrue(subscribe.ok());
        Reply<List<NewsMedia>> mine = new Reply<>();
        api.getSubscribedMedias(1, mine);
        assertEquals(tech.id, mine.ok().get(0).id);
        assertTrue(mine.value.get(0).subscribed);

        Reply<List<NewsItem>> articles = new Reply<>();
        api.getMediaArticles(tech.id, null, articles);
        assertFalse(articles.ok().isEmpty());
        assertEquals(tech.id, articles.value.get(0).originUrl);

        Bool unsubscribe = new Bool();
        api.unsubscribe(tech.iconTag, unsubscribe);
        assertTrue(unsubscribe.ok());
        Reply<List<NewsMedia>> none = new Reply<>();
        api.getSubscribedMedias(1, none);
        assertTrue(none.ok().isEmpty());
    }

    @Test
    public void feedbackWithAnUploadedImage() throws Exception {
        FeedbackApi api = ApiFactory.createFeedbackApi();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream("src/test/resources/server-data/static/img-red.png")) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                png.write(buffer, 0, n);
            }
        }
        Reply<JSONObject> upload = new Reply<>();
        api.uploadImage(png.toByteArray(), upload);
        JSONObject url = upload.ok();
        assertTrue(url.optString("origin").startsWith(server.getBaseUrl() + "/uploads/"));

        ItemData data = ItemData.create();
        data.title = "The video tab is slow";
        data.summary = "email";
        data.imageUrl = "me@example.com";
        data.images = new JSONArray().put(url);
        Bool sent = new Bool();
        api.submitFeedback(data, sent);
        assertTrue(sent.ok());
        Bool cooperation = new Bool();
        api.submitMediaCooperation("We publish daily", "desk@example.com", cooperation);
        assertTrue(cooperation.ok());
        Bool empty = new Bool();
        api.submitMediaFeedback(" ", "desk@example.com", empty);
        assertEquals(10002, empty.failed());
    }

    @Test
    public void electionVoteCountsOnce() {
        ElectionApi api = new ElectionApi();
        Reply<JSONObject> before = new Reply<>();
        api.getElections(before);
        float river = new ElectionApi.ElectionListParser().convert(before.ok()).get(1).score;
        Bool vote = new Bool();
        api.submitElection("River Party", vote);
        assertTrue(vote.ok());
        Bool again = new Bool();
        api.submitElection("River Party", again);
        assertEquals("taken as counted by the vote presenter", 602, again.failed());
        Reply<JSONObject> after = new Reply<>();
        api.getElections(after);
        assertTrue(new ElectionApi.ElectionListParser().convert(after.ok()).get(1).score > river);
    }

    @Test
    public void cricketMatchesAndTheHeadline() {
        Reply<List<CricketMatch>> matches = new Reply<>();
        new CategoryApi2().getCategories(matches);
        CricketMatch live = matches.ok().get(0);
        assertEquals("India", live.team1.name);
        assertEquals("230/4 \n(45.0)", live.team1.logo);
        assertEquals("Wankhede Stadium, Mumbai", live.venue);

        News headline = new News();
        ApiFactory.createHeadlineApi().loadHeadline("technology", null, "src=qr&x", 2, "", headline);
        assertEquals(2, headline.ok().size());
        assertEquals("e101", headline.value.get(0).newsId);
    }
}
