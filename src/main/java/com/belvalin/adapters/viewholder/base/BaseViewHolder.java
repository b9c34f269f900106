package com.belvalin.adapters.viewholder.base;

import android.content.Context;
import android.view.View;

public class BaseViewHolder {

  protected Context context;
  public View itemView;

  public BaseViewHolder(View itemView) {
    this.itemView = itemView;
    this.context = (itemView == null) ? null : itemView.getContext();
  }

  // our own findViewById()
  // use type-cast based on its internal logic
  protected <T extends View> T findView(int id) {
    return (T) itemView.findViewById(id);
  }
}
