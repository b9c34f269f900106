package com.belvalin.widgets.ptr.pulse;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.aspsine.irecyclerview.c.a_2;
import com.belvalin.res.R;

/**
 * Load-more footer of the news lists: a spinner while more items load, nothing otherwise.
 */
public class BelvaLinFooter extends FrameLayout implements a_2 {

    private final View progressView;
    private a_3 status = a_3.GONE;

    public BelvaLinFooter(Context context) {
        this(context, null);
    }

    public BelvaLinFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.load_more_footer, this);
        progressView = findViewById(R.id.load_more_progressBar);
        setStatus(a_3.GONE);
    }

    @Override
    public void setStatus(a_3 status) {
        this.status = status;
        setVisibility(status == a_3.GONE ? View.GONE : View.VISIBLE);
        if (progressView != null) {
            progressView.setVisibility(status == a_3.LOADING ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public a_3 getStatus() {
        return status;
    }
}
