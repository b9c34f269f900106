/*
 * Inflates its layout into itself and maps each Status to visibility: GONE collapses the footer,
 * LOADING shows it with the spinner, any other status keeps its space with the spinner invisible.
 */
package com.belvalin.widgets.ptr.pulse;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.aspsine.irecyclerview.footer.FooterView;
import com.belvalin.res.R;

/**
 * Load-more footer of the news lists: a spinner while more items load, nothing otherwise.
 */
public class BelvaLinFooter extends FrameLayout implements FooterView {

    private final View progressView;
    private Status status = Status.GONE;

    public BelvaLinFooter(Context context) {
        this(context, null);
    }

    public BelvaLinFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.load_more_footer, this);
        progressView = findViewById(R.id.load_more_progressBar);
        // The field already starts as GONE, but this call is what hides the freshly inflated
        // footer.
        setStatus(Status.GONE);
    }

    @Override
    public void setStatus(Status status) {
        this.status = status;
        setVisibility(status == Status.GONE ? View.GONE : View.VISIBLE);
        // Guarded because findViewById gives null when the layout lacks that id.
        if (progressView != null) {
            progressView.setVisibility(status == Status.LOADING ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public Status getStatus() {
        return status;
    }
}
