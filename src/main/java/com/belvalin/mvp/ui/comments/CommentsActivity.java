/*
 * Shows the comments for one news item. The screen has a paged list, an optional hot-comments
 * header, an input bar that opens a comment dialog, likes, and a falling-image celebration after
 * the user posts. onViewsCreated reads the intent, wires CommentPresenter and the adapters, then
 * posts a loading state and the first fetch. The presenter answers through onFetchedComments,
 * onLoadMoreComment, likeSuccess and onPostComment. Both presenters and the EventBus registration
 * are set up in onViewsCreated and released in onDestroy. pendingReply links a reply started from
 * a hot comment to the later onLogin callback.
 */
package com.belvalin.mvp.ui.comments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.adapters.list.CommentAdapter;
import com.belvalin.analytics.model.ArticleHolder;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.comment.Comment;
import com.belvalin.beans.comment.CommentCache;
import com.belvalin.callback2.ClickListener;
import com.belvalin.dialog.comment.CommentDialog;
import com.belvalin.facebook.User;
import com.belvalin.mvp.news.data.NewsRepository;
import com.belvalin.mvp.ui.BaseLoginActivity;
import com.belvalin.mvp.ui.comments.presenter.CelebrationPresenter;
import com.belvalin.mvp.ui.comments.presenter.CommentPresenter;
import com.belvalin.mvp.ui.comments.view.CelebrationView;
import com.belvalin.mvp.ui.comments.view.CommentView;
import com.belvalin.mvp.ui.newsdetail.utils.NewsItemBus;
import com.belvalin.res.R;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.utils.ListUtils;
import com.belvalin.widgets.FallCelebrateLayout;
import com.belvalin.widgets.ListLinearLayout;
import com.belvalin.widgets.LoadMoreListView;
import com.belvalin.widgets.image.LoadingImageView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class CommentsActivity extends BaseLoginActivity implements CelebrationView,
        CommentView {

    private RelativeLayout inputLayout;
    private TextView emptyTip;
    private LoadingImageView loadingView;
    private LoadMoreListView commentList;
    private NewsItem newsItem;
    private CommentAdapter adapter;
    private CommentAdapter hotAdapter;
    private ListLinearLayout hotListView;
    private View hotHeader;

    /**
     * This comes from the "comment_type" extra and defaults to 0; a value of 1 makes the delayed
     * runnable open the reply dialog.
     */
    private int commentType;
    /**
     * Taken from the "reply_comment" extra, this may be null, and every dialog opened from the
     * input bar passes it.
     */
    private Comment replyTarget;

    /**
     * This is used only in onPostComment, right after the comment count is bumped.
     */
    private NewsRepository counter = NewsRepository.create();
    private CommentPresenter commentPresenter;

    private Comment pendingReply; // hot comment the user is replying to
    private CelebrationPresenter celebrationPresenter = new CelebrationPresenter();

    private ViewStub celebrateStub;
    /**
     * The celebration layout stays null until the stub is first inflated in startCelebrateAnim.
     */
    private FallCelebrateLayout celebrateLayout;

    @Override
    public void doLoginFacebook() {
        super.loginToFacebook();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_comments;
    }

    @Override
    protected void onViewsCreated() {
        super.onViewsCreated();

        // The intent is read first so that newsItem, commentType and replyTarget are set before
        // any listener or posted task uses them.
        readIntent();

        TextView titleTv = findViewByIdAndCast(R.id.toolbar_title);
        titleTv.setText(R.string.comments);

        commentList = findViewByIdAndCast(R.id.comment_lv);
        loadingView = findViewByIdAndCast(R.id.comment_loading_iv);
        loadingView.setImageResource(R.drawable.belvalin_loading);
        emptyTip = findViewByIdAndCast(R.id.no_comments_tip_tv);
        inputLayout = findViewByIdAndCast(R.id.comment_input_layout);

        // commentPresenter must exist before the posted fetch and the input-bar click run, since
        // both call it.
        initPresenter();
        initAdapter();

        inputLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // popup reply window
                commentPresenter.showCommentDialog(newsItem, replyTarget);
            }
        });
        commentList.setAdapter(adapter);
        commentList.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreComments();
            }
        });

        // Posting defers the loading state and fetch until after onViewsCreated returns, on the
        // main thread.
        commentList.post(new Runnable() {
            @Override
            public void run() {
                showLoadingState();
                fetchComments();
            }
        });
        // just for comment reply
        commentList.postDelayed(new Runnable() {

            @Override
            public void run() {
                // showLoadingState hides the input bar, so the bar is made visible again before
                // the reply dialog opens.
                if (commentType == 1) {
                    if (inputLayout.getVisibility() == View.GONE) {
                        inputLayout.setVisibility(View.VISIBLE);
                    }
                    commentPresenter.showCommentDialog(newsItem, replyTarget);
                }
            }
        }, 1000);

        // Paired with EventBus.getDefault().unregister(this) in onDestroy.
        EventBus.getDefault().register(this);

        // The celebration view stays as a stub until a celebration actually starts.
        celebrateStub = findViewByIdAndCast(R.id.comment_celebrate_vs);
        celebrationPresenter.attach(getApplicationContext(), this);
    }

    /**
     * Nothing happens for a null or empty list. Otherwise each call inflates a new header with its
     * own adapter and adds it, and a non-null hotHeader shifts scrollToFirstComment to position 1.
     */
    private void renderHotComments(List<Comment> cache) {
        if (cache != null && cache.size() > 0) {
            hotHeader = LayoutInflater.from(this).inflate(R.layout.hot_comments_layout, null);
            hotListView = (ListLinearLayout) hotHeader.findViewById(R.id.hot_comment_listview);
            hotAdapter = new CommentAdapter(R.layout.common_comment_layout);
            hotAdapter.setActionListener(new CommentAdapter.CommentActionListener() {
                @Override
                public void clickCommentText(View v, Comment comment) {
                    // Tapping the text clears any remembered reply, so a later login does not
                    // restore a stale one.
                    pendingReply = null;
                    commentPresenter.clickCommentText(v, comment, newsItem);
                }

                @Override
                public void commentReply(Comment comment, String replyId) {
                    // The reply target is remembered so that onLogin can hand it back to the
                    // presenter.
                    pendingReply = comment;
                    commentPresenter.showCommentDialog(newsItem, pendingReply);
                }
            });
            hotAdapter.setOnLikeClickListener(new ClickListener<Comment>() {
                @Override
                public void onClick(Comment comment) {
                    commentPresenter.like(newsItem, comment);
                }
            });
            hotAdapter.addAll(cache);
            hotListView.setAdapter(hotAdapter);
            // 15 dp of top padding is converted to pixels for this device.
            hotHeader.setPadding(0, DeviceInfo.dpToPx(this, 15.0F), 0, 0);
            commentList.addHeaderView(hotHeader);
        }
    }

    /**
     * Incoming comments already in the adapter, matched by equals, are first removed from the
     * caller's list. For example, adapter [a, b] plus list [b, c] gives [a, b, c].
     */
    private void appendComments(List<Comment> list) {
        list.removeAll(adapter.getItems());
        adapter.getItems().addAll(list);
        adapter.notifyDataSetChanged();
    }

    private void initPresenter() {
        commentPresenter = new CommentPresenter();
        commentPresenter.attach(this, this);
        commentPresenter.setCommentDialogListener(new CommentDialog.CommentHideListener() {
            @Override
            public void hideComment() {
                commentPresenter.dismissDialog();
            }
        });
    }

    /**
     * Replies from the main list pass the comment straight to the dialog and leave pendingReply
     * unchanged.
     */
    private void initAdapter() {
        adapter = new CommentAdapter();
        adapter.setOnLikeClickListener(new ClickListener<Comment>() {

            @Override
            public void onClick(Comment comment) {
                commentPresenter.like(newsItem, comment);
            }
        });

        adapter.setActionListener(new CommentAdapter.CommentActionListener() {
            @Override
            public void clickCommentText(View v, Comment comment) {
                commentPresenter.clickCommentText(v, comment, newsItem);
            }

            @Override
            public void commentReply(Comment comment, String replyId) {
                commentPresenter.showCommentDialog(newsItem, comment);
            }
        });
    }

    @Override
    public void hideActionLayout() {
    }

    @Override
    public void likeSuccess(Comment comment) {
        // Both adapters are updated because the same comment can appear in the hot header and in
        // the main list; hotAdapter is null until hot comments have been rendered.
        if (adapter != null) adapter.updateComment(comment);
        if (hotAdapter != null) hotAdapter.updateComment(comment);
    }

    private void readIntent() {
        // extract newsItem from intent
        newsItem = extractNewsItem();

        // Without an intent, commentType stays 0 and replyTarget stays null.
        if (null != getIntent()) {
            commentType = getIntent().getIntExtra("comment_type", 0);
            replyTarget = (Comment) getIntent().getParcelableExtra("reply_comment");
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open comment dialog and only leaves the screen on a second press.
        if (commentPresenter.isCommentDialogShow) {
            commentPresenter.dismissDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering pairs with the register call in onViewsCreated.
        EventBus.getDefault().unregister(this);

        celebrationPresenter.detach();
        commentPresenter.detach();
    }

    public void onEventMainThread(ArticleHolder holder) {
        // Events with any other index are ignored; a matching one replaces newsItem before the
        // images are preloaded.
        if (holder.index != 7) return;

        newsItem = holder.article;

        celebrationPresenter.preloadCelebrationImages();
    }

    private NewsItem extractNewsItem() {
        return NewsItemBus.getNewsItemFromIntent(getIntent());
    }

    private void fetchComments() {
        commentPresenter.fetchCommentsFromServer(newsItem);
    }

    private void loadMoreComments() {
        // Nothing is requested for an empty list; otherwise the id of the last shown comment goes
        // to the presenter.
        if (adapter != null && adapter.getCount() > 0) {
            commentPresenter.loadMoreComments(newsItem, lastCommentId());
        }
    }

    /**
     * focus on the first comment after refreshing comments
     */
    private void scrollToFirstComment() {
        if (commentList != null) {
            // A ListView header takes position 0, so the first comment sits at 1 when the hot
            // header exists.
            commentList.setSelection(hotHeader == null ? 0 : 1);
        }
    }

    private String lastCommentId() {
        if (adapter != null && adapter.getCount() > 0) {
            int size = adapter.getCount();
            Comment last = adapter.getItems().get(size - 1);
            return last.id;
        }
        // This branch is not reached from loadMoreComments, which checks for items first.
        return "";
    }

    /**
     * Of the state helpers, only this one hides loadingView; showListState leaves it as it is,
     * which is why hideLoading resets it first.
     */
    private void showEmptyState() {
        emptyTip.setVisibility(View.VISIBLE);
        commentList.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        inputLayout.setVisibility(View.VISIBLE);
    }

    private void showListState() {
        emptyTip.setVisibility(View.GONE);
        commentList.setVisibility(View.VISIBLE);
        inputLayout.setVisibility(View.VISIBLE);
    }

    private void showLoadingState() {
        emptyTip.setVisibility(View.GONE);
        commentList.setVisibility(View.GONE);
        inputLayout.setVisibility(View.GONE);
        loadingView.showLoading();
    }

    private void hideLoading() {
        loadingView.resetState();
        showListState();
    }

    /**
     * callback while comment fetching finished
     */
    @Override
    public void onFetchedComments(CommentCache hotHeaderData) {
        // Hot comments are rendered even when the regular list is empty, but showEmptyState then
        // hides the whole list, header included.
        renderHotComments(hotHeaderData.comments);
        if (!ListUtils.isEmpty(hotHeaderData.pendingComments)) {
            hideLoading();
            appendComments(hotHeaderData.pendingComments);
        } else {
            showEmptyState();
        }
        // finishLoadMore runs on both branches so that paging is never left in its loading state.
        commentList.finishLoadMore();

        celebrationPresenter.preloadCelebrationImages();
    }

    @Override
    public void onLoadMoreComment(List<Comment> list) {
        // An empty or null page only ends the load-more state.
        if (!ListUtils.isEmpty(list)) {
            appendComments(list);
        }
        commentList.finishLoadMore();
    }

    @Override
    public void onLogin(User user) {
        super.onLogin(user);
        // open the comment bar and restore the comment being replied to
        commentPresenter.showPostCommentLayout();
        // The dialog's user name and portrait are filled from the logged-in account, and the
        // pending hot-comment reply, possibly null, is restored.
        commentPresenter.setupCommentUser(user.name, user.portraitUrl);
        commentPresenter.setLoginReplyComment(pendingReply);
    }

    /**
     * called after the user's comment was posted:
     * shows it in the list and starts the celebration animation
     */
    @Override
    public void onPostComment(Comment comment) {
        if (comment != null) {
            // Posting into an empty screen switches from the empty state to the list state.
            if (adapter.getItems().size() <= 0) {
                showListState();
            }

            // The new comment leads the list (updateComment only replaces a comment it holds).
            adapter.getItems().add(0, comment);
            adapter.updateComment(comment);

            // The in-memory newsItem's count goes up by one for each posted comment.
            newsItem.commentCount++;
            counter.deleteItem(newsItem);

            // show the user's comment in the comments page
            scrollToFirstComment();

            // The presenter decides whether the celebration actually starts, calling back
            // startCelebrateAnim.
            celebrationPresenter.shouldStartCelebrateAnim();
        }
    }

    @Override
    public void startCelebrateAnim(List<String> celebrationImages) {
        // A ViewStub can be inflated only once, so the layout is kept and reused for later
        // celebrations.
        if (celebrateLayout == null) {
            View celebrate = celebrateStub.inflate();
            celebrateLayout = (FallCelebrateLayout) celebrate.findViewById(R.id.comment_celebrate_layout);
        }
        celebrateLayout.celebrate(celebrationImages);
    }
}
