/*
 * Binds a NewsItem into a title view and an optional info line, and wires row clicks and an
 * optional long-click comment popup. bind stores the item and then fills the title, long-click,
 * extras and info, so flags such as useHtml and longClickEnabled must be set before bind. Clicks
 * go through notifyClick, which subclasses override to add behavior before the listener runs.
 */
package com.belvalin.adapters.vh.recycler.news;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belvalin.adapters.vh.recycler.RecyclerViewHolder;
import com.belvalin.analytics.model.ActivityResult;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.applink.ActionLogSender;
import com.belvalin.beans.NewsItem;
import com.belvalin.callback2.ClickListener;
import com.belvalin.dialog.comment2.CommentPopup;
import com.belvalin.dialog.video.VideoTipsManager;
import com.belvalin.mvp.ui.search.KeyWordUtil;
import com.belvalin.res.R;
import com.belvalin.utils.ClipboardUtils;
import com.belvalin.utils.DebugLog;
import com.belvalin.utils.date.SimpleRelativeTimeFormatter;
import com.belvalin.widgets.NewsInfoTextView;

public class NewsViewHolder extends RecyclerViewHolder {
  protected NewsInfoTextView infoView;
  public NewsItem newsItem;
  protected boolean enabled = true;

  public TextView titleView = null;

  /**
   * Stores the video tips group as the "user_group" extra, and only when that group is non-empty.
   */
  protected void addUserGroup(final NewsItem item) {
    String ug = VideoTipsManager.getInstance().getGroup();
    if (!TextUtils.isEmpty(ug)) {
      DebugLog.logError("", "### us group : " + ug);
      item.putStringExtra("user_group", ug);
    }
  }

  /**
   * Chooses in bindTitle between a keyword-highlighted HTML title and plain trimmed text.
   */
  boolean useHtml = false;
  public NewsViewHolder(View itemView) {
    super(itemView);
    titleView = findViewOrNull(R.id.news_item_title_tv);
    infoView = findViewOrNull(R.id.news_info_tv);
  }

  private void onBindExtra(final NewsItem item) {
    // do nothing
  }

  public View getExtraView() {
    return null;
  }

  /**
   * The item is stored first because bindTitle and the long-click popup read the field, not the
   * argument.
   */
  public void bind(int position, final NewsItem item) {
    this.newsItem = item;
    bindTitle();
    setLongClickIfEnabled(itemView);
    onBindExtra(item);
    bindInfo(item);
  }

  protected boolean longClickEnabled;

  /**
   * Only attaches the listener; a false flag leaves any listener from an earlier bind in place.
   */
  protected void setLongClickIfEnabled(View v) {
    if (longClickEnabled && v != null) {
      v.setOnLongClickListener(longClickListener);
    }
  }

  protected void bindInfo(final NewsItem item) {
    if (infoView != null) {
      String raw = item.url;
      // A 45-character URL is shown as its first 30 characters plus "...", which is 33 characters.
      if (!TextUtils.isEmpty(raw) && raw.length() > 30) {
        raw = raw.substring(0, 30) + "...";
      }
      infoView.setLeftText(raw);
      infoView.setRightText(SimpleRelativeTimeFormatter.getInstance().formatTimestamp(item.origin));
    }
  }


  public void recordView(final NewsItem item, final int index) {
    // Null and special items are not recorded at all.
    if (item == null || NewsItem.isSpecial(item)) {
      return;
    }

    // On Wi-Fi, live and YouTube items get the user group extra before the content-view event is
    // logged.
    if(BelvaLinApp.getInstance().getDataManager().isWifi()){
      if (item.isLiveVideo() || item.isYoutube()) {
        addUserGroup(item);
      }
    }

    // fb内容阅读记录
    ActionLogSender.logEvent(getContext(), "fb_mobile_content_view");
  }

  public void setClickHandler(final NewsItem item, final ClickListener<NewsItem> listener) {
    setItemClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Clicks on items of type 23 are swallowed; a null item is still passed to the listener.
        if (item == null || item.type != 23) {
          notifyClick(item, listener);
        }
      }
    });
  }

  /**
   * Opens the comment popup for the most recently bound item and returns true so the long press is
   * consumed.
   */
  protected View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
    @Override
    public boolean onLongClick(View v) {
      CommentPopup popup = new CommentPopup(getContext(), itemView);
      popup.setNewsItem(newsItem);
      popup.showAtAnchor();
      return true;
    }
  };

  protected ActivityResult locationEvent;

  public void setLocationEvent(ActivityResult locationEvent) {
    this.locationEvent = locationEvent;
  }

  protected void notifyClick(NewsItem item, ClickListener<NewsItem> listener) {
    if (listener != null) {
      listener.onClick(item);
    }
  }

  public void setUseHtml(boolean useHtml) {
    this.useHtml = useHtml;
  }

  public void setLongClickEnabled(boolean enableLongClick) {
    this.longClickEnabled = enableLongClick;
  }

  public void onBindIndex(int position) {
    return;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  protected void bindTitle() {
    // Returns early without clearing any earlier text when there is no title view, no item or an
    // empty title.
    if (titleView == null || this.newsItem == null || TextUtils.isEmpty(newsItem.title)) {
      return;
    }
    if (useHtml) {
      // Replaces the item's own title with the highlighted version before it is rendered as HTML.
      newsItem.title = KeyWordUtil.getHighlightTitle(newsItem);
      titleView.setText(Html.fromHtml(newsItem.title));
    } else {
      titleView.setText(ClipboardUtils.getInstance().formatText(newsItem.title.trim()));
    }
  }
}
