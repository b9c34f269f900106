package com.belvalin.adapters.viewholder.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.res.AppResources;

public class TitleImageViewHolder extends BaseViewHolder {
  public TextView titleView;
  public ImageView iconView;

  public TitleImageViewHolder(View itemView) {
    super(itemView);

    this.titleView = (TextView) itemView.findViewById(AppResources.Id.textView);
    this.iconView = (ImageView) itemView.findViewById(AppResources.Id.imageView);
  }

  public void showChecked() {
    this.iconView.setImageResource(AppResources.AppDrawables.check_or_selected);
  }

  public void showUnchecked() {
    this.iconView.setImageResource(AppResources.AppDrawables.radio_button_normal);
  }
}
