/*
 * An ad view that can be shown, resized to a width, hidden, destroyed and returned as a View.
 */
package com.belvalin.ad.config.view;

import android.view.View;

public interface AdViewHolder {

  void show();

  void resize(int width);

  void hide();

  void destroy();

  View getView();
}
