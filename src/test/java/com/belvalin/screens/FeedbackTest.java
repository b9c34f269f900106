/*
 * Exercises the feedback form with a stub server: its checks on empty text and a malformed email,
 * adding gallery images, reviewing and deleting one, and sending. A pick is simulated by answering
 * the ACTION_PICK intent the form starts for a result. The answer is the Uri of a PNG written to
 * the app's files directory, or a content Uri served by a test provider. The review screen
 * receives the image paths in the "image_path" extra and returns the remaining ones the same way;
 * the form then rebuilds its thumbnails from the returned list.
 */
package com.belvalin.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belvalin.config.FeedbackConfig;
import com.belvalin.mvp.ui.feedback.FeedbackActivity;
import com.belvalin.mvp.ui.feedback.ReviewImageActivity;
import com.belvalin.res.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import backend.StubServer;

/** The feedback form: its checks, up to three images and their review, and the send. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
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

    /** The user picks a gallery image: the picker answers with the image's Uri. */
    private static void pickImage(FeedbackActivity form, int color) throws Exception {
        // Clicking the add button must start the picker for a result; the next such intent is
        // taken and checked to be ACTION_PICK.
        form.findViewById(R.id.ib_fd_add_pic).performClick();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The bitmap is 40 by 30 pixels, filled with the colour. The colour's int goes into the
        // file name, so three colours give three distinct files and a later check can tell which
        // one was removed.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pic" + color + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result comes back as if from the picker, carrying the file Uri as its data, with the
        // same intent the form started.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** A photo app whose images have a name but no file path column. */
    public static class PathlessPhotos extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[] {uri.getLastPathSegment()});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void anImageFromAPhotoAppWithoutPathsIsAdded() {
        // Registering under this authority makes the content Uri given at the pick resolve to
        // PathlessPhotos.
        Robolectric.setupContentProvider(PathlessPhotos.class, "com.example.photos");
        FeedbackActivity form = Screens.open(FeedbackActivity.class, null);
        form.findViewById(R.id.ib_fd_add_pic).performClick();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.photos/beach.png")));
        // One thumbnail in the picture row means the image was accepted although the provider gave
        // no file path.
        assertEquals(1, ((ViewGroup) form.findViewById(R.id.ll_fb_pic_layout)).getChildCount());
    }

    @Test
    public void emptyTextAndAWrongEmailAreTold() {
        FeedbackActivity form = Screens.open(FeedbackActivity.class, null);
        // Sending with no text is refused first; the email check is reached only after text is
        // entered, so both toasts are seen in turn.
        form.findViewById(R.id.tv_fb_send).performClick();
        assertEquals(form.getString(R.string.feedback_is_empty), Screens.lastToast());
        ((EditText) form.findViewById(R.id.feedback_edittext)).setText("The video tab stays blank");
        form.findViewById(R.id.rb_fb_email).performClick();
        ((EditText) form.findViewById(R.id.contact_edittext)).setText("me@");
        form.findViewById(R.id.tv_fb_send).performClick();
        assertEquals(form.getString(R.string.email_invalid), Screens.lastToast());
        // A refused send leaves the form open.
        assertFalse(form.isFinishing());
    }

    @Test
    public void feedbackWithImagesReviewedIsSent() throws Exception {
        FeedbackActivity form = Screens.open(FeedbackActivity.class, null);
        ViewGroup pictures = form.findViewById(R.id.ll_fb_pic_layout);
        pickImage(form, Color.RED);
        pickImage(form, Color.GREEN);
        pickImage(form, Color.BLUE);
        assertEquals(3, pictures.getChildCount());
        // Three images fill the form and hide the add button; after one is deleted below it shows
        // again.
        assertEquals(View.GONE, form.findViewById(R.id.ib_fd_add_pic).getVisibility());

        // the second image is reviewed and deleted
        pictures.getChildAt(1).performClick();
        Intent review = shadowOf(form).getNextStartedActivityForResult().intent;
        // Tapping a thumbnail passes the review screen all three paths, not just the tapped one.
        assertEquals(3, review.getStringArrayListExtra("image_path").size());
        ReviewImageActivity reviewer = Screens.open(ReviewImageActivity.class, review);
        // The second thumbnail was tapped, so the review opens at "2 / 3"; deleting it leaves two
        // and the title becomes "1 / 2".
        assertEquals("2 / 3", ((TextView) reviewer.findViewById(R.id.toolbar_title)).getText().toString());
        reviewer.findViewById(R.id.right_btn).performClick();
        assertEquals("1 / 2", ((TextView) reviewer.findViewById(R.id.toolbar_title)).getText().toString());
        reviewer.onBackPressed();
        Intent remaining = shadowOf(reviewer).getResultIntent();
        ArrayList<String> paths = remaining.getStringArrayListExtra("image_path");
        assertEquals(2, paths.size());
        // The second remaining path must not be the green file, the image that was deleted.
        assertFalse(paths.get(1).contains("pic" + Color.GREEN));
        // The result is delivered against the same review intent the form started, and the form
        // redraws two thumbnails from the returned paths.
        shadowOf(form).receiveResult(review, Activity.RESULT_OK, remaining);
        assertEquals(2, pictures.getChildCount());
        assertEquals(View.VISIBLE, form.findViewById(R.id.ib_fd_add_pic).getVisibility());

        form.findViewById(R.id.rb_fb_bug).performClick();
        ((EditText) form.findViewById(R.id.feedback_edittext)).setText("Pictures in the gallery do not zoom");
        form.findViewById(R.id.rb_fb_whatsapp).performClick();
        ((EditText) form.findViewById(R.id.contact_edittext)).setText("9876543210");
        form.findViewById(R.id.tv_fb_send).performClick();
        // After choosing the bug type, the text field's hint reads "Please describe the problem".
        assertEquals("Please describe the problem", ((EditText) form.findViewById(R.id.feedback_edittext)).getHint().toString());
        // The send goes to the stub server asynchronously. The test waits for the success toast,
        // then checks that the WhatsApp number was kept as the contact and that the form closes.
        assertTrue(Screens.await(() -> "Your feedback has been sent".equals(Screens.lastToast()), 20000));
        assertEquals("9876543210", FeedbackConfig.getInstance().getContact());
        assertTrue(Screens.await(form::isFinishing, 5000));
    }
}
