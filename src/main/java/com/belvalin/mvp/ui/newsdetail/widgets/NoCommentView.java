/*
 * Placeholder in the comments area of a news detail page. It inflates its own layout, starts
 * hidden and tagged "clear", and switches between a loading spinner, an empty-state image with
 * text, and a no-network message. In the no-network state, tapping the text retries through
 * CommentActionListener once the network is back, showing the spinner first.
 */
package com.belvalin.mvp.ui.newsdetail.widgets;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.res.R;
import com.belvalin.utils.DeviceInfo;

public class NoCommentView extends RelativeLayout {
    private TextView emptyTextView;
    private ImageView emptyImageView;
    private ProgressBar progressBar;
    private TextView tipsView;
    private CommentActionListener commentActionListener;

    public NoCommentView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.detail_comment_header_no_comment, this);
        emptyTextView = (TextView) findViewById(R.id.comment_empty);
        emptyImageView = (ImageView) findViewById(R.id.no_comment_imgview);
        progressBar = (ProgressBar) findViewById(R.id.comment_pb);
        tipsView = (TextView)findViewById(R.id.news_comment_tips);
        setVisibility(View.GONE);
        // This tag is never read inside this class.
        setTag("clear");
    }

    private void hideEmptyViews() {
        emptyImageView.setVisibility(View.GONE);
        emptyTextView.setVisibility(View.GONE);
    }

    private void showEmptyViews() {
        emptyTextView.setVisibility(View.VISIBLE);
        emptyImageView.setVisibility(View.VISIBLE);
        emptyImageView.setImageResource(R.drawable.no_comment);
    }

    public void showLoading() {
        hideEmptyViews();
        progressBar.setVisibility(VISIBLE);
    }

    /**
     * This also hides the empty image and text, so nothing shows until another state method runs.
     */
    public void hideLoading() {
        hideEmptyViews();
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The empty image and text always appear. Only when the network is down is the image made
     * invisible, keeping its space, and the text centred and turned into a retry button. The cast
     * requires the text view's parent to be a FrameLayout.
     */
    public void showNoNetwork() {
        showEmptyViews();
        progressBar.setVisibility(GONE);
        if(!DeviceInfo.isNetworkAvailable(getContext())) {
            emptyImageView.setVisibility(INVISIBLE);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) emptyTextView.getLayoutParams();
            params.gravity = Gravity.CENTER;
            emptyTextView.setLayoutParams(params);
            emptyTextView.setText(R.string.no_network);
            emptyTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap while still offline, or with no listener set, does nothing.
                    if(DeviceInfo.isNetworkAvailable(getContext()) && commentActionListener != null) {
                        showLoading();
                        commentActionListener.onRetryComment();
                    }
                }
            });
        }
    }

    public void setCommentActionListener(CommentActionListener commentActionListener) {
        this.commentActionListener = commentActionListener;
    }
    /**
     * Sets the labels for the first-comment prompt without changing any visibility.
     */
    public void setTvText(){
        tipsView.setText(R.string.comments);
        emptyTextView.setText(R.string.surprise_to_first_comment);
    }

    public interface CommentActionListener {
        void onRetryComment();
    }

}
