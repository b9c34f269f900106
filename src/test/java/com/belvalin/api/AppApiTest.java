/*
 * Calls the location, weather, category, media and cricket APIs against the stub server through
 * ServerCalls' Reply callbacks and checks the parsed beans field by field. Each ok() blocks until
 * its callback answers without an error, so the steps of a test run in order. A later request
 * therefore sees what an earlier one set, as the city choice shows in the chosen categories.
 */
package com.belvalin.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Address;

import com.belvalin.beans.ChannelItem;
import com.belvalin.beans.KeywordEntry;
import com.belvalin.beans.NewsMedia;
import com.belvalin.beans.WeatherInfo;
import com.belvalin.beans.cricket.CricketMatch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Locale;

/**
 * The app-level requests: location and weather, the media list's pages and cricket scores.
 * (Following media, feedback, partnership, the election vote and the quick-read headline: the
 * screens' tests.)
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
        // The address gives the locality Bombay in Maharashtra, yet the answer's url is Mumbai,
        // the server's own city name.
        api.locateCity(address, located);
        assertEquals("Mumbai", located.ok().url);

        Reply<WeatherInfo> weather = new Reply<>();
        // Latitude and longitude go as strings, and the third argument is null.
        api.getWeather("19.1", "72.9", null, weather);
        WeatherInfo info = weather.ok();
        assertEquals("the server read the encrypted place", 1002, info.locationId);
        assertEquals("03", info.normalizedCode);
        assertTrue(info.tomorrow.high != 0);

        Reply<Boolean> city = new Reply<>();
        // After Mumbai is chosen, it comes back as the fourth chosen category (index 3) in the
        // next fetch.
        api.setCity("Mumbai", "Mumbai", false, city);
        assertTrue(city.ok());
        Reply<List<ChannelItem>> chosen = new Reply<>();
        ApiFactory.createCategoryApi().fetchChosenCategories(chosen);
        assertEquals("Mumbai", chosen.ok().get(3).name);
    }

    @Test
    public void theMediaListPagesOnAfterTheLastSourceShown() {
        MediaApi api = ApiFactory.createMediaApi();
        Reply<List<NewsMedia>> all = new Reply<>();
        api.getMedias(null, all);
        assertEquals(3, all.ok().size());
        NewsMedia tech = all.value.get(1);
        Reply<List<NewsMedia>> next = new Reply<>();
        // Passing the second item's id asks for the page after that source, so the page starts at
        // m3.
        api.getMedias(tech.id, next);
        assertEquals("m3", next.ok().get(0).id);
    }

    @Test
    public void cricketMatchesWithTheirScoresAndVenue() {
        Reply<List<CricketMatch>> matches = new Reply<>();
        new CategoryApi2().getCricketMatches(matches);
        CricketMatch live = matches.ok().get(0);
        assertEquals("India", live.team1.name);
        // The team's logo field holds the score text: runs/wickets, a space and a newline, then
        // the overs in brackets.
        assertEquals("230/4 \n(45.0)", live.team1.logo);
        assertEquals("Wankhede Stadium, Mumbai", live.venue);
        CricketMatch firstInnings = matches.value.get(2);
        assertEquals("a match whose second side has not batted yet", "88/2 \n(15.0)", firstInnings.team2.logo);
    }
}
