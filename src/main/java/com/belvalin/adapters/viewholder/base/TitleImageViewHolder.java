/*
 * Holds a row's title and icon views and switches the icon between checked and unchecked
 * drawables, for example to mark the selected choice in a list.
 */
package com.belvalin.adapters.viewholder.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.res.R;

public class TitleImageViewHolder extends BaseViewHolder {
  public TextView titleView;
  public ImageView iconView;

  public TitleImageViewHolder(View itemView) {
    super(itemView);

    // Both lookups are cast directly, so the layout must supply a TextView and an ImageView under
    // these ids.
    this.titleView = (TextView) itemView.findViewById(R.id.textView);
    this.iconView = (ImageView) itemView.findViewById(R.id.imageView);
  }

  public void showChecked() {
    this.iconView.setImageResource(R.drawable.check_or_selected);
  }

  public void showUnchecked() {
    this.iconView.setImageResource(R.drawable.radio_button_normal);
  }
}
