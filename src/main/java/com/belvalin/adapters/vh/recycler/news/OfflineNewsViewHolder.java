/*
 * Extends the news holder with an action bar, read and unread title colors, an offline
 * recommendation label, and filtering of rapid repeat clicks. bind lazily creates the action bar
 * once and rebinds it on every call, runs the base bind, then applies font size, read color and
 * the label. A click is dropped when it comes too fast; otherwise the item is marked read and then
 * the listener runs.
 */
package com.belvalin.adapters.vh.recycler.news;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belvalin.adapters.action.NewsActionBar;
import com.belvalin.beans.NewsItem;
import com.belvalin.callback2.ClickListener;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.res.R;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.utils.FontSizeManager;
import com.belvalin.utils.date.SimpleRelativeTimeFormatter;
import com.belvalin.utils.toast.FastClickUtils;

public class OfflineNewsViewHolder extends NewsViewHolder {

  /**
   * Static, so the 13dp-to-pixel value is computed once from the first holder's context and shared
   * by all holders.
   */
  private static int labelTextSize = -1;

  protected NewsActionBar actionBar;


  public TextView offlineLabel;
  protected boolean visited = false;
  /**
   * -1 marks colors not yet loaded; initColors fills both on first use.
   */
  protected int titleColor = -1;
  protected int readColor = -1;

  public OfflineNewsViewHolder(View itemView) {
    super(itemView);
    this.offlineLabel = findViewOrNull(R.id.news_offline_item_tv);
    if (labelTextSize < 0) {
      labelTextSize = DeviceInfo.dpToPx(getContext(), 13.0F);
    }
  }

  private void bindOfflineLabel(final NewsItem item) {
    if (offlineLabel != null) {
      // Hidden when long-click is enabled or the item is not an offline recommendation; otherwise
      // it shows the offline label, a dash and the source.
      if (longClickEnabled || !isOfflineRecommended(item)) {
        offlineLabel.setVisibility(View.GONE);
      } else {
        String str = getContext().getString(R.string.offline_label);
        if (!TextUtils.isEmpty(item.from)) {
          str = str + " - " + item.from;
        } else {
          str = str + " - " + getContext().getString(R.string.for_you);
        }
        offlineLabel.setText(str);
        offlineLabel.setVisibility(View.VISIBLE);
      }
    }
  }

  private boolean isOfflineRecommended(final NewsItem item) {
    // Requires a tagged item, a recTag of exactly "rec" and a non-empty source.
    return item.tagged && "rec".equals(item.recTag) && !TextUtils.isEmpty(item.from);
  }

  protected NewsActionBar createDelegate() {
    return new NewsActionBar(itemView);
  }

  protected void initColors() {
    if (titleColor == -1) {
      titleColor = getContext().getResources().getColor(R.color.news_title_textcolor);
      readColor = getContext().getResources().getColor(R.color.news_title_readed_textcolor);
    }
  }

  @Override
  public void bind(int position, final NewsItem item) {
    // Created and wired for clicks only once per holder, then rebound with each new item and
    // position.
    if (actionBar == null) {
      actionBar = createDelegate();
      actionBar.onViewClicked(itemView);
    }

    // The formatter context is set before super.bind, because bindInfo formats the timestamp
    // there.
    SimpleRelativeTimeFormatter.getInstance().setContext(
            MainActivity.getInstance());

    actionBar.setFromFavorite(longClickEnabled);
    actionBar.bind(item, position);

    super.bind(position, item);

    // Runs after super.bind so it sizes the title view whose text was just set.
    FontSizeManager.getInstance().applyTextSize(titleView);

    setTitleReaded(item.read);
    bindOfflineLabel(item);

  }

  @Override
  public void onBindIndex(int position) {
  }

  public void setTitleReaded(boolean readed) {
    initColors();
    if (titleView != null) {
      int color = (readed) ? readColor : titleColor;
      titleView.setTextColor(color);
    }
  }

  protected void adjustLines(final TextView titleView, final TextView tipsView) {
    if (tipsView == null || titleView == null) {
      return;
    }
    // Posted so the line count is read after layout; a title of two or more lines gets 2 lines and
    // the tips 1, otherwise 1 and 2, so three lines in total.
    titleView.post(new Runnable() {
      @Override
      public void run() {
        int ln = titleView.getLineCount();
        if (ln >= 2) {
          titleView.setMaxLines(2);
          tipsView.setMaxLines(1);
        } else {
          titleView.setMaxLines(1);
          tipsView.setMaxLines(2);
        }
      }
    });
  }


  /**
   * Uses readColor loaded by an earlier bind; display type 4 keeps its title color.
   */
  protected void markRead(final NewsItem item) {
    item.read = true;
    if (item.getDisplayType() != 4 && this.titleView != null) {
      this.titleView.setTextColor(readColor);
    }
  }

  @Override
  protected void notifyClick(NewsItem item, ClickListener<NewsItem> listener) {
    // A click that comes too fast does nothing, so the item is not marked read either.
    if (FastClickUtils.isFastClick()) {
      return;
    }
    markRead(item);
    super.notifyClick(item, listener);
  }

}
