/*
 * Covers the gallery screen opened from a gallery card. It pages through the photos to the end
 * page of related galleries, checks that the gallery's row in the news table is marked read,
 * favours and comments through the comments screen, and saves a photo after a long press.
 * openGallery builds the card the main list would show for an item, clicks it and builds
 * GalleryBrowserActivity from the intent that click started. Server state is checked through
 * DetailFixture's HTTP calls as this device's user. Screen state is checked by polling the main
 * looper until the expected view, toast or dialog appears.
 */
package com.belvalin.mvp.ui.newsdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvalin.adapters.feed.NewsViewHolderFactory;
import com.belvalin.adapters.vh.recycler.news.NewsViewHolder;
import com.belvalin.beans.NewsItem;
import com.belvalin.cache.news.NewsCache;
import com.belvalin.beans.comment.Comment;
import com.belvalin.dialog.SaveImageDialog;
import com.belvalin.dialog.comment.CommentDialog;
import com.belvalin.mvp.ui.comments.CommentsActivity;
import com.belvalin.mvp.ui.gallery.GalleryBrowserActivity;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.res.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

import backend.StubServer;

/** The photo gallery of a gallery item, its end page, and the comments page it opens. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * Created in setUp and stopped in tearDown for every test, so server-side favourites and
     * comments never carry over.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = DetailFixture.startRegistered();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps the gallery's card as the list shows it. */
    private GalleryBrowserActivity openGallery(String id) {
        MainActivity main = DetailFixture.main();
        NewsItem item = DetailFixture.item("entertainment", id);
        // The card comes from the same factory and display type the list uses, so the click takes
        // the list's route; a bare FrameLayout serves as the parent to inflate into.
        NewsViewHolder card = new NewsViewHolderFactory().createViewHolder(new FrameLayout(main), item.getDisplayType());
        card.bind(0, item);
        // The card is bound and given its click handler before the click, as a list row would be;
        // the handler's second argument is null here.
        card.setClickHandler(item, null);
        card.itemView.performClick();
        // Read from the main screen's shadow because the card was inflated with the main screen as
        // its context.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GalleryBrowserActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(GalleryBrowserActivity.class, intent).setup().get();
    }

    @Test
    public void browsesThePhotosToTheEndPage() {
        GalleryBrowserActivity gallery = openGallery("e131");
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.image_viewpager);
        // Two photos, then the related galleries once they have come.
        assertTrue(DetailFixture.waitFor(() -> pager.getAdapter().getCount() == 3, 20000));
        TextView indicator = (TextView) gallery.findViewById(R.id.indicator_tv);
        // Only the leading page number is checked, so the rest of the indicator's text can change
        // freely.
        assertTrue(indicator.getText().toString().startsWith("1"));
        TextView desc = (TextView) gallery.findViewById(R.id.image_desc_tv);
        assertEquals("Green powder at the Banke Bihari temple.", desc.getText().toString());
        pager.setCurrentItem(1);
        // Lets the page change and its listeners run before the indicator and description are
        // read.
        DetailFixture.waitFor(() -> false, 300);
        assertTrue(indicator.getText().toString(), indicator.getText().toString().startsWith("2"));
        assertEquals("Children with water guns by the Yamuna.", desc.getText().toString());
        // Index 2 is the third page, the end page that lists related galleries.
        pager.setCurrentItem(2);
        // Looked up once, right after the page change, as the first RecyclerView in the pager's
        // tree; the wait then requires it to be non-null with a bound first row.
        RecyclerView related = DetailFixture.findView(pager, RecyclerView.class);
        assertTrue(DetailFixture.waitFor(() -> related != null && related.getAdapter().getItemCount() > 0
                && related.findViewHolderForAdapterPosition(0) != null, 10000));
        // A related gallery shows its text.
        assertTrue(DetailFixture.texts(related), DetailFixture.texts(related).contains("Homes and streets across the country were lit up"));
        // On the end page the indicator is hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, indicator.getVisibility());
        // Tapping a related gallery starts another GalleryBrowserActivity from this one.
        related.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(gallery).getNextStartedActivity();
        assertEquals(GalleryBrowserActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void openingAGalleryKeepsItsRowAsRead() {
        // The list keeps the gallery in its table; opening it marks that row read.
        new NewsCache().insert(DetailFixture.item("entertainment", "e131"));
        openGallery("e131");
        assertTrue(DetailFixture.waitFor(() -> {
            // The selection uses a ? placeholder; exactly one row for e131 must exist, so a
            // duplicate row fails the check as surely as an unmarked one.
            List<NewsItem> rows = new NewsCache().query("id=?", new String[] {"e131"});
            return rows.size() == 1 && rows.get(0).read;
        }, 20000));
    }

    @Test
    public void favouritesAndCommentsOnTheCommentsPage() throws Exception {
        GalleryBrowserActivity gallery = openGallery("e111");
        // The favourite is checked on the server: the favored flag of e111 as this device's user
        // sees it.
        gallery.findViewById(R.id.news_favorite_imageview).performClick();
        assertTrue(DetailFixture.waitFor(() -> DetailFixture.article(server, "e111").optBoolean("favored"), 20000));
        // Tapping the comment box starts the comments screen rather than editing in place.
        gallery.findViewById(R.id.detail_comment_edittext).performClick();
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(CommentsActivity.class.getName(), intent.getComponent().getClassName());
        CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
        // The writing box opens by itself: the gallery's comment box asked for it.
        assertTrue(DetailFixture.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommentDialog
                && ShadowDialog.getLatestDialog().isShowing(), 5000));
        Dialog box = ShadowDialog.getLatestDialog();
        ((EditText) box.findViewById(R.id.comment_edittext)).setText("The lamps look lovely");
        box.findViewById(R.id.post_comment_btn).performClick();
        // The posted text must reach the server's comment list for e111 before the screen's own
        // list is checked.
        assertTrue(DetailFixture.waitFor(() -> new JSONArray(DetailFixture.http("GET", server.getBaseUrl()
                + "/v4/articles/galary/e111/comments/", null)).toString().contains("The lamps look lovely"), 20000));
        ListAdapter list = ((ListView) comments.findViewById(R.id.comment_lv)).getAdapter();
        // The screen's adapter may hold items that are not Comment, so each item's type is checked
        // before its content.
        assertTrue(DetailFixture.waitFor(() -> {
            for (int i = 0; i < list.getCount(); i++) {
                if (list.getItem(i) instanceof Comment && "The lamps look lovely".equals(((Comment) list.getItem(i)).content)) return true;
            }
            return false;
        }, 10000));
    }

    @Test
    public void savesAPhotoOnLongPress() {
        GalleryBrowserActivity gallery = openGallery("e131");
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.image_viewpager);
        // Holds the photo found inside the polling lambda; a PhotoView without a drawable has not
        // loaded its image yet.
        final PhotoView[] photo = new PhotoView[1];
        assertTrue(DetailFixture.waitFor(() -> (photo[0] = DetailFixture.findView(pager, PhotoView.class)) != null
                && photo[0].getDrawable() != null, 20000));
        saveOnLongPress(photo[0]);
        // The success toast is this string followed by the saved file's path, so the path is cut
        // off by the prefix length; with a prefix of 9 characters, the path starts at the tenth.
        String prefix = gallery.getString(R.string.save_image_to);
        assertTrue(DetailFixture.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith(prefix), 10000));
        File saved = new File(ShadowToast.getTextOfLatestToast().substring(prefix.length()));
        assertTrue(saved.getPath(), saved.length() > 0);

        // The app's cache is cleared while the gallery is open: the save fails, and no toast
        // says that it was saved.
        assertTrue(saved.delete() && saved.getParentFile().delete());
        // Counts the toasts before the second save so the check at the end proves that save added
        // none.
        int toasts = ShadowToast.shownToastCount();
        saveOnLongPress(photo[0]);
        // Saving runs on threads whose class is nested in ImageSaver; the wait ends once no such
        // thread is alive, meaning the save has finished.
        assertTrue(DetailFixture.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().startsWith("com.simple.imagebrowser.ImageSaver$")), 10000));
        // Runs whatever the finished save posted to the main thread, so a late toast would still
        // be counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    private static void saveOnLongPress(PhotoView photo) {
        // Both events share one down time; waitFor runs the looper for about a second between
        // them, moving SystemClock on so the long-press timeout can pass before the up event.
        long now = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        DetailFixture.waitFor(() -> false, 1000);
        photo.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 50, 50, 0));
        // The long press is expected to open the save dialog; its save row is then tapped to start
        // saving.
        assertTrue(DetailFixture.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SaveImageDialog
                && ShadowDialog.getLatestDialog().isShowing(), 5000));
        ShadowDialog.getLatestDialog().findViewById(R.id.save_image_tv).performClick();
    }
}
