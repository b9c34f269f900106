/*
 * Lets the user page through the feedback images passed in the intent, delete them, and return the
 * remaining path list. onSendSuccess reads the paths and start position before the pager is built
 * on imagePaths, and the toolbar shows "position / total". The delete button removes the current
 * image from both the list and the adapter; back, or deleting the last image, sets RESULT_OK with
 * the list.
 */
package com.belvalin.mvp.ui.feedback;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.belvalin.adapters.images.NewsImageAdapter;
import com.belvalin.mvp.ui.BaseActionBarActivity;
import com.belvalin.res.R;

import java.util.ArrayList;

public class ReviewImageActivity extends BaseActionBarActivity {
    private ViewPager viewPager;
    private NewsImageAdapter imageAdapter;
    private ArrayList<String> imagePaths = new ArrayList<String>();
    private TextView titleText;
    private int pageCount;
    private int currentPosition = 0;

    /**
     * Turns the zero-based pos into a one-based label, so pos 0 of 3 reads "1 / 3".
     */
    private String formatPageLabel(int pos, int total) {
        return String.format("%d / %d", pos + 1, total);
    }

    /**
     * Stores the list under "image_path", the key FeedbackActivity reads in onActivityResult.
     */
    private void showLoading() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("image_path", imagePaths);
        setResult(RESULT_OK, intent);
    }

    /**
     * Copies the intent's paths into this screen's own list; a missing list leaves it empty and a
     * missing position defaults to 0.
     */
    private void onSendSuccess() {
        imagePaths.clear();
        ArrayList<String> paths = getIntent().getStringArrayListExtra("image_path");
        if (paths != null) {
            imagePaths.addAll(paths);
        }
        currentPosition = getIntent().getIntExtra("image_pos", 0);
    }

    /**
     * After removal the position steps back unless already first: deleting index 2 of 3 shows
     * index 1 as "2 / 2", while deleting index 0 stays on index 0, now the next image.
     */
    private void onTabSwitched() {
        imagePaths.remove(currentPosition);
        imageAdapter.removeItem(currentPosition);

        if (imagePaths.size() > 0) {
            if (currentPosition > 0) {
                currentPosition--;
            }
            viewPager.setCurrentItem(currentPosition);
            titleText.setText(formatPageLabel(currentPosition, imagePaths.size()));
        } else {
            showLoading();
            finish();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        // rightButton comes from the base class; when it is null no delete action is offered.
        if (rightButton != null) {
            rightButton.setImageResource(R.drawable.delete);
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabSwitched();
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_review_image;
    }

    @Override
    protected void onViewsCreated() {
        titleText = findViewByIdAndCast(R.id.toolbar_title);

        onSendSuccess();
        titleText.setText(formatPageLabel(currentPosition, imagePaths.size()));
        viewPager = (ViewPager) findViewById(R.id.vp_fb_image);
        imageAdapter = new NewsImageAdapter(this, imagePaths);
        viewPager.setAdapter(imageAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int pos, float offset, int offsetPixel) {

            }

            @Override
            public void onPageSelected(int pos) {
                currentPosition = pos;
                pageCount = imagePaths.size();
                titleText.setText(formatPageLabel(pos, pageCount));
            }
        });
        viewPager.setCurrentItem(currentPosition);
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed so it is in place when the activity
        // finishes.
        showLoading();
        super.onBackPressed();
    }
}
