/*
 * Title text view for a news detail page. inflate3 inflates it from its own layout without
 * attaching it to the container and shows the formatted title. applyStyle can then set a 10 dp top
 * padding and the detail title text style.
 */
package com.belvalin.mvp.ui.newsdetail.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.res.R;
import com.belvalin.utils.ClipboardUtils;
import com.belvalin.utils.DeviceInfo;

public class NewsTitleHeaderView extends AppCompatTextView {

    public NewsTitleHeaderView(Context context) {
        super(context);
    }

    public NewsTitleHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewsTitleHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The container gives only the context and the parent's layout params, so the caller must add
     * the returned view itself. The cast needs the layout's root to be this class.
     */
    public static NewsTitleHeaderView inflate3(ViewGroup container, String title) {
        View root = LayoutInflater.from(container.getContext())
                .inflate(R.layout.detail_title_header_textview_layout, container, false);
        NewsTitleHeaderView newsTitleHeaderView = (NewsTitleHeaderView) root;
        newsTitleHeaderView.setNewsTitle(title);
        return newsTitleHeaderView;
    }

    /**
     * Only the top gets the 10 dp padding; the other three sides are set to 0, replacing any
     * padding from the layout.
     */
    public void applyStyle(Context context) {
        int topBottomPadding = DeviceInfo.dpToPx(context, 10.0F);
        setPadding(0, topBottomPadding, 0, 0);
        setTextAppearance(context, R.style.video_detail_title_style);
    }

    public void setNewsTitle(String newsTitle) {
        // The title goes through ClipboardUtils.formatText before it is shown.
        this.setText(ClipboardUtils.getInstance().formatText(newsTitle));
    }
}
