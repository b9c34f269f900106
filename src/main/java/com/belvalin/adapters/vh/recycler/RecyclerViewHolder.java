/*
 * Base RecyclerView holder that adds whole-row click wiring, context access and a typed,
 * null-tolerant view lookup.
 */
package com.belvalin.adapters.vh.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerViewHolder extends RecyclerView.ViewHolder {

  public RecyclerViewHolder(View itemView) {
    super(itemView);
  }

  public void setItemClickListener(View.OnClickListener listener) {
    itemView.setOnClickListener(listener);
  }

  protected <T extends View> T findViewOrNull(int id) {
    if (itemView == null) {
      return null;
    }
    View view = itemView.findViewById(id);
    // The cast is unchecked, so a wrong target type fails where the caller assigns the result.
    return (view != null) ? (T) view : null;
  }

  public Context getContext() {
    return itemView.getContext();
  }

}
