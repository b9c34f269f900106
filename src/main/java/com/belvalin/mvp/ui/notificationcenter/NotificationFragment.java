package com.belvalin.mvp.ui.notificationcenter;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aspsine.irecyclerview.XRecyclerView;
import com.aspsine.irecyclerview.listeners.OnLoadMoreListener;
import com.aspsine.irecyclerview.listeners.OnRefreshListener;
import com.belvalin.adapters.notification.CommentNotificationAdapter;
import com.belvalin.analytics.model.IntPair;
import com.belvalin.beans.ListEntry;
import com.belvalin.beans.NewsItem;
import com.belvalin.callback2.ClickListener;
import com.belvalin.mvp.ui.comments.CommentsActivity;
import com.belvalin.mvp.ui.newsdetail.GifDetailActivity;
import com.belvalin.mvp.ui.newsdetail.ImageDetailActivity;
import com.belvalin.mvp.ui.newsdetail.NewsDetailActivity;
import com.belvalin.mvp.ui.newsdetail.VideoDetailActivity;
import com.belvalin.mvp.ui.newsdetail.utils.NewsItemBus;
import com.belvalin.mvp.ui.notificationcenter.presenter.NotificationCenterPresenter;
import com.belvalin.mvp.ui.notificationcenter.view.NotificationCenterView;
import com.belvalin.res.R;
import com.belvalin.utils.ListUtils;
import com.belvalin.widgets.image.LoadingImageView;
import com.belvalin.widgets.layoutmanager.FixedLinearLayoutManager;
import com.belvalin.widgets.ptr.BelvaLinHeaderView;
import com.belvalin.widgets.ptr.pulse.BelvaLinFooter;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Lists comment notifications, either unread only or all, as chosen through newInstance. It
 * supports pull-to-refresh and load-more.
 */
public class NotificationFragment extends Fragment implements NotificationCenterView {

  private View rootView;
  //loading
  private LoadingImageView loadingView;

  private CommentNotificationAdapter adapter;
  private XRecyclerView recyclerView;
  private NotificationCenterPresenter presenter;
  private TextView emptyTipView;

  private NotificationCenterPresenter clickPresenter;
  /**
   * Kept in the fragment arguments, so an instance recreated by the system restores it.
   */
  private boolean unreadOnly = true;

  public static NotificationFragment newInstance(boolean unreadOnly) {
    NotificationFragment fragment = new NotificationFragment();
    fragment.unreadOnly = unreadOnly;
    Bundle args = new Bundle();
    args.putBoolean("unread_only", unreadOnly);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * A separate presenter, created on the first click and never attached to this view.
   */
  private void handleNotificationClick(ListEntry notification) {
    if (clickPresenter == null) {
      clickPresenter = new NotificationCenterPresenter();
    }
    if (!TextUtils.isEmpty(notification.title)) {
      clickPresenter.clickNotification(notification.title);
    }
  }

  private void fetchNotifications(String firstId) {
    if (unreadOnly) {
      presenter.fetchUnReadNotifications(firstId);
    } else {
      presenter.fetchNotifications(firstId);
    }
  }

  /**
   * The entry title serves as its id. Load-more uses the last item and refresh the first. An empty
   * list gives "", the same value the initial fetch uses.
   */
  private String getLastNotificationId(boolean isLast) {
    String lastId = "";
    ListEntry lastNotification =
        isLast ? adapter.getLastItem() : adapter.getFirstItem();
    if (lastNotification != null) {
      lastId = lastNotification.title;
    }
    return lastId;
  }

  private void initViews() {
    emptyTipView = (TextView) findViewById(R.id.no_notification_tips_tv);
    loadingView = (LoadingImageView) findViewById(R.id.notification_loading_imgview);
    loadingView.setImageResource(R.drawable.belvalin_loading);
    recyclerView = (XRecyclerView) findViewById(R.id.notification_recyclerview);
    recyclerView.setLayoutManager(new FixedLinearLayoutManager(getActivity()));
    recyclerView.setHasFixedSize(true);
    adapter = new CommentNotificationAdapter();
    adapter.setListener(new ClickListener() {
      @Override
      public void onClick(Object obj) {
        openEntry((ListEntry) obj);
      }

      public void openEntry(ListEntry entry) {
        // Entries without a news item ignore clicks.
        if (entry.newsItem != null) {
          openNotificationTarget(entry);
          // Autoboxed to Integer. NotificationCenterActivity lowers its unread count by one on
          // the first click of an unread entry.
          if (!entry.visible) {
            entry.visible = true;
            EventBus.getDefault().post(-1);
          }
          handleNotificationClick(entry);
        }
      }
    });
    recyclerView.setRefreshHeaderView(new BelvaLinHeaderView(getActivity()));
    recyclerView.setLoadMoreFooterView(new BelvaLinFooter(getActivity()));
    recyclerView.setAdapter(adapter);
    recyclerView.setOnRefreshListener(new OnRefreshListener() {
      @Override
      public void onRefresh() {
        refreshNotifications();
      }
    });
    recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
      @Override
      public void onLoadMore() {
        loadMoreNotifications();
      }
    });
    presenter = new NotificationCenterPresenter();
    presenter.attach(getActivity(), this);
    // Deferred to the view's message queue, so the first fetch runs after onCreateView has
    // returned.
    recyclerView.post(new Runnable() {
      @Override
      public void run() {
        showLoading();
        fetchNotifications("");
      }
    });
  }

  private void openNotificationTarget(ListEntry notification) {
    NewsItem newsItem = notification.newsItem;
    Intent detailIntent;
    // Order matters: an item matching several checks opens the first matching screen.
    if (newsItem.isLiveVideo() || newsItem.isYoutube()) {
      detailIntent = new Intent(getActivity(), VideoDetailActivity.class);
    } else if (newsItem.type == 2) {
      detailIntent = new Intent(getActivity(), CommentsActivity.class);
      detailIntent.putExtra("comment_type", 1);
    } else if (newsItem.isImageType()) {
      detailIntent = new Intent(getActivity(), ImageDetailActivity.class);
    } else if (newsItem.isFunny()) {
      detailIntent = new Intent(getActivity(), GifDetailActivity.class);
    } else {
      detailIntent = new Intent(getActivity(), NewsDetailActivity.class);
    }
    detailIntent.putExtra("from_notify_center", true);
    detailIntent.putExtra("comment_id", notification.title);
    detailIntent.putExtra("reply_comment", notification.comment);
    // Sent through the bus rather than the intent, and posted before startActivity.
    NewsItemBus.postNewsItemEvent(newsItem);
    startActivity(detailIntent);
  }

  private ListEntry findNotification(ListEntry notification) {
    for (ListEntry commentNotification : adapter.getItems()) {
      // Matches on title and returns the first entry with that id.
      if (commentNotification.title.equals(notification.title)) {
        return commentNotification;
      }
    }
    return null;
  }

  private void refreshNotifications() {
    fetchNotifications(getLastNotificationId(false));
  }

  private void loadMoreNotifications() {
    String lastId = getLastNotificationId(true);
    if (unreadOnly) {
      presenter.loadMoreUnReadNotifications(lastId);
    } else {
      presenter.loadMoreNotifications(lastId);
    }
  }

  private void showEmptyState() {
    emptyTipView.setVisibility(View.VISIBLE);
    recyclerView.setVisibility(View.GONE);
    loadingView.resetState();
  }

  private void showLoading() {
    emptyTipView.setVisibility(View.GONE);
    recyclerView.setVisibility(View.GONE);
    loadingView.showLoading();
  }

  private void showList() {
    loadingView.resetState();
    emptyTipView.setVisibility(View.GONE);
    recyclerView.setVisibility(View.VISIBLE);
  }

  private void postUnreadCount() {
    IntPair pair = new IntPair();
    pair.first = 1;
    pair.second = countUnread();
    EventBus.getDefault().post(pair);
  }

  /**
   * Counts entries whose visible flag is still false. An empty list gives 0.
   */
  public int countUnread() {
    int count = 0;
    for (ListEntry commentNotification : adapter.getItems()) {
      if (!commentNotification.visible) {
        ++count;
      }
    }
    return count;
  }

  public <T extends View> T findViewById(int resId) {
    return (T) rootView.findViewById(resId);
  }

  @Override
  public void showNotifications(List<ListEntry> notifications) {
    // New items go on top. The empty state appears only when the adapter ends up with no items, so
    // an empty refresh keeps existing items on screen.
    showList();
    if (ListUtils.isNotEmpty(notifications)) {
      adapter.addItemsToTop(notifications);
    }
    if (adapter.getItems().size() == 0) {
      showEmptyState();
    }
    recyclerView.setRefreshing(false);
  }

  @Override
  public void showMoreNotifications(List<ListEntry> notifications) {
    if (ListUtils.isNotEmpty(notifications)) {
      adapter.addItems(notifications);
    }
    recyclerView.loadMoreComplete();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    if (getArguments() != null) {
      unreadOnly = getArguments().getBoolean("unread_only", true);
    }
    rootView = inflater.inflate(R.layout.fragment_notification, container, false);
    initViews();
    EventBus.getDefault().register(this);
    return rootView;
  }

  @Override
  public void onDestroyView() {
    // Posted before unregistering, while the adapter still holds the items being counted.
    postUnreadCount();
    EventBus.getDefault().unregister(this);
    super.onDestroyView();
  }

  public void onEventMainThread(ListEntry commentNotification) {
    // Ignored while this fragment is the visible page or before its views exist. Only entries
    // already in the list get marked visible.
    if (getUserVisibleHint() || adapter == null) {
      return;
    }
    // update status info
    ListEntry oldNotification = findNotification(commentNotification);
    if (oldNotification != null) {
      oldNotification.visible = true;
      adapter.notifyDataSetChanged();
    }
  }
}
