/*
 * One candidate's column: a round image loaded from the candidate's title, the score shown with a
 * percent sign, and a bar view whose height follows the score. setCandidate has to run before
 * updateBarHeight, which reads the stored candidate's score and maps it onto a pixel height
 * through interpolate. Clicks on the image and on the bar only log analytics events.
 */
package com.belvalin.mvp.ui.elections.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.belvalin.beans.ScoredItem;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.res.R;
import com.belvalin.widgets.image.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CandidateView extends RelativeLayout {
    private View progressBgView;
    private TextView rateTextView;
    private CircleImageView imageView;
    private ScoredItem candidate;


    public CandidateView(Context context) {
        this(context, null);
    }

    public CandidateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CandidateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.up_eclection_layout, this, true);
        // In the layout editor the child views are never looked up, so setCandidate and
        // updateBarHeight would find null fields there.
        if (isInEditMode()) return;
        rateTextView = (TextView) findViewById(R.id.support_rate_tv);
        imageView = (CircleImageView) findViewById(R.id.election_imageview);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryAgent.logEvent("click_up_candidate");
            }
        });
        progressBgView = findViewById(R.id.election_user_bg_view);
        progressBgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryAgent.logEvent("click_up_progress");
            }
        });
    }

    // Linear mapping of x in [0, x1] onto [y2, y1], clamped at both ends
    public static int interpolate(float x, float x1, int y1, int y2) {
        if (x < 0) {
            return y2;
        }
        if (x >= x1) {
            return y1;
        }
        // For x 30, x1 60, y1 240 and y2 50: ratio 0.5, v 95, result 145; an x1 of 0 never reaches
        // this division, because any x of 0 or more has already returned y1.
        float ratio = x * 1.0f / x1;
        final float v = ratio * (y1 - y2);
        return y2 + (int) v;
    }

    public void updateBarHeight(float rate, int maxHeight) {
        // A score of 0 maps to the smallest height, half the image size plus 2 pixels, and the
        // highest score maps to maxHeight; with a highest score of 40, a score of 20 lands halfway
        // between.
        int currentHeight = interpolate(candidate.score, rate, maxHeight, 2 + (int) getContext().getResources().getDimension(R.dimen.up_candidate_image_size)/2);
        LayoutParams layoutParams = (LayoutParams) progressBgView.getLayoutParams();
        layoutParams.height = currentHeight;
        progressBgView.setLayoutParams(layoutParams);
    }

    public void setCandidate(ScoredItem candidate) {
        this.candidate = candidate;
        rateTextView.setText(candidate.score + "%");
        // The image is loaded from the candidate's title field, not from a separate image field.
        ImageLoader.getInstance().displayImage(candidate.title, imageView, ImageOptions.getUpElectionOptions());
    }
}
