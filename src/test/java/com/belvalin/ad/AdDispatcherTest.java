/*
 * Checks the ad dispatcher against the SDK loader classes, which are given ads through handIn.
 * After handing in one ad and idling the main looper, the listener must have received exactly that
 * ad. The listener records each delivered item's detail.source, so shown is compared directly with
 * the handed ad objects. setUp empties AdCache before each test because a list placement keeps an
 * ad it loaded ahead there.
 */
package com.belvalin.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.belvalin.ad.cache.AdCache;
import com.belvalin.ad.dispatch.AdDispatcher;
import com.belvalin.ad.listener.AdLoadListener;
import com.belvalin.ad.loader.BaseAdLoader;
import com.belvalin.beans.NewsItem;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The rules the native ad placements rest on: a request starts with one of the three SDK loaders
 * and falls back to the others on "no fill", so an ad of any format is found; a list placement
 * loads one ad ahead and serves the next request from its cache.
 */
@RunWith(RobolectricTestRunner.class)
public class AdDispatcherTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<Object> shown = new ArrayList<>();
    /**
     * Stores the source object of each ad it is given; the tests expect it to be the very ad
     * object handed in.
     */
    private final AdLoadListener screen = new AdLoadListener() {
        @Override
        public void onLoadNativeAd(NewsItem newsItem, BaseAdLoader adLoader) {
            shown.add(newsItem.detail.source);
        }
    };

    @Before
    public void setUp() {
        // Without this, a cached ad left by an earlier test would be served instead of the ad just
        // handed in.
        AdCache.clear();
    }

    @Test
    public void aRequestFallsBackUntilTheFormatThatHasAnAd() {
        // The first loader is picked at random: several requests per format meet every start.
        for (int i = 0; i < 4; i++) {
            // One ad per format; handIn sends the two AdLoader formats and the NativeAdsManager
            // format to their own loader classes.
            for (Object ad : new Object[]{appInstallAd("Cab"), contentAd("Tea"), facebookAd("Shoes")}) {
                shown.clear();
                handIn(ad);
                AdDispatcher dispatcher = AdDispatcher.createSecondary(app, screen);
                dispatcher.requestAd("", "rec");
                // Four seconds of main-looper time leave room for the dispatcher to try loaders
                // that answer no fill before it reaches the one holding the ad.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
                assertEquals(Collections.singletonList(ad), shown);
                dispatcher.destroy();
            }
        }
    }

    @Test
    public void aListPlacementServesItsNextRequestFromTheAdLoadedAhead() {
        NativeContentAd first = contentAd("Tea");
        NativeContentAd second = contentAd("Coffee");
        // Two ads are queued: the first answers the request, and the second is what the placement
        // loads ahead into its cache.
        AdLoader.handIn(first);
        AdLoader.handIn(second);
        AdDispatcher dispatcher = AdDispatcher.create(app, screen);
        dispatcher.requestAdFlagged("", "cache-rule", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(Collections.singletonList((Object) first), shown);

        // No loader is asked now: the cached ad is shown at once.
        dispatcher.requestAdFlagged("", "cache-rule", false);
        // idle runs only the tasks already due, without moving the clock, so the second ad must
        // arrive with no timed load in between.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shown.size());
        assertSame(second, shown.get(1));
        dispatcher.destroy();
    }

    /**
     * Routes an ad to the loader class of its SDK, chosen by the ad's type.
     */
    private static void handIn(Object ad) {
        if (ad instanceof com.facebook.ads.NativeAd) {
            NativeAdsManager.handIn((com.facebook.ads.NativeAd) ad);
        } else {
            AdLoader.handIn((NativeAd) ad);
        }
    }

    private static NativeAd.Image image() {
        return new NativeAd.Image(Uri.parse("http://127.0.0.1/static/img-red.png"));
    }

    private static NativeAppInstallAd appInstallAd(String headline) {
        return new NativeAppInstallAd(headline, "Get there", "Install",
                Collections.singletonList(image()), image(), "Play");
    }

    private static NativeContentAd contentAd(String headline) {
        return new NativeContentAd(headline, "Fresh", "Shop", Collections.singletonList(image()), image(), "Shop");
    }

    private static com.facebook.ads.NativeAd facebookAd(String title) {
        return new com.facebook.ads.NativeAd(title, "On sale", "Buy", "Sponsored",
                new com.facebook.ads.NativeAd.Image("http://127.0.0.1/static/img-blue.png", 320, 180));
    }
}
