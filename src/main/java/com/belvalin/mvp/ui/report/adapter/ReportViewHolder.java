/*
 * Holds the title and check icon of one report row and swaps the icon between the checked and
 * normal drawables that the activity also uses for its radio rows.
 */
package com.belvalin.mvp.ui.report.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.adapters.viewholder.base.BaseViewHolder;
import com.belvalin.res.R;

public class ReportViewHolder extends BaseViewHolder {
    public TextView titleView;
    public ImageView checkView;

    public ReportViewHolder(View itemView) {
        super(itemView);
        // Both views are looked up by the row layout's textView and imageView ids.
        this.titleView = (TextView) itemView.findViewById(R.id.textView);
        this.checkView = (ImageView) itemView.findViewById(R.id.imageView);
    }

    public void showChecked() {
        this.checkView.setImageResource(R.drawable.check_or_selected);
    }

    public void showUnchecked() {
        this.checkView.setImageResource(R.drawable.radio_button_normal);
    }
}
