/*
 * Drives the comment screen's UI. Network work goes to an inner CommentNetPresenter attached to
 * the same view, while this class owns the comment input dialog, the login dialog and the
 * copy/share popup. showCommentDialog records any reply target, prepares the reusable
 * CommentDialog, fills in the logged-in or anonymous identity and shows the input layout with a
 * delayed focus. Dismissing the dialog resets the reply state and the hint. detach and
 * releaseHostActivity cancel pending main-thread work and dismiss the dialogs. releaseHostActivity
 * also drops the dialog, so the next open builds one for the current activity.
 */
package com.belvalin.mvp.ui.comments.presenter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvalin.analytics.model.BundleCommand;
import com.belvalin.app.ImageDisplayer;
import com.belvalin.applink.ActionLogSender;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.comment.Comment;
import com.belvalin.beans.comment.CommentCache;
import com.belvalin.callback2.BooleanCallback;
import com.belvalin.config.DeviceUserStore;
import com.belvalin.dialog.DialogUtils;
import com.belvalin.dialog.comment.CommentDialog;
import com.belvalin.dialog.comment.FacebookLoginDialog;
import com.belvalin.facebook.User;
import com.belvalin.language.LanguageManager;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.comments.view.CommentView;
import com.belvalin.mvp.ui.main.newslist.presenter.action.NewsActionPresenter;
import com.belvalin.net.ApiError;
import com.belvalin.session.UserSession;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.utils.toast.ToastUtils;
import com.belvalin.res.R;

import de.greenrobot.event.EventBus;

public class CommentPresenter extends BasePresenter<CommentView> {
	CommentNetPresenter netPresenter = new CommentNetPresenter();
	PopupWindow commentPopup;
	FacebookLoginDialog loginDialog;
	NewsActionPresenter actionPresenter;
	LoginListener loginListener = new LoginListener();
	/**
	 * Clears the typed text only after a successful post, so the text of a failed post stays in
	 * the box. success comes from comment != null, so it is never null.
	 */
	BooleanCallback postListener = new BooleanCallback() {
		@Override
		public void onResult(ApiError error, Boolean success) {
			if (commentDialog != null && success)
				commentDialog.commentEdit.setText("");
		}
	};

	/**
	 * Reply target state. showCommentDialog or setLoginReplyComment sets it, and resetDialog
	 * clears it when the dialog is dismissed.
	 */
	private String replyUserName;
	private Comment replyComment;
	public boolean isCommentDialogShow = false;
	private CommentDialog commentDialog;
	private CommentDialog.CommentHideListener dialogListener;
	/**
	 * Carries the delayed focus runnable from showPostCommentLayout. detach and
	 * releaseHostActivity clear it.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	@Override
	public void attach(Context context, CommentView view) {
		super.attach(context, view);
		netPresenter.attach(context, view);
		// When a post updates the stored anonymous name, the open dialog switches to the new name
		// and avatar.
		netPresenter.setProfileListener(new CommentNetPresenter.ProfileListener() {
			@Override
			public void onProfileChanged() {
				setupCommentUser(DeviceUserStore.getInstance().getAnonymousName(), DeviceUserStore.getInstance().getAnonymousUserImg());
			}
		});
	}

	@Override
	public void detach() {
		// The pending focus runnable is cancelled first so it cannot touch the dialog after
		// detach.
		mainHandler.removeCallbacksAndMessages(null);
		super.detach();
		if (netPresenter != null) {
			netPresenter.detach();
		}
		if (actionPresenter != null) {
			actionPresenter.detach();
		}
		// The hide listeners are cleared before the dialogs are dismissed, so this dismissal does
		// not call the host's hideComment.
		dialogListener = null;
		if (commentDialog != null) {
			commentDialog.setHideListener(null);
		}
		if (commentPopup != null) {
			commentPopup.dismiss();
		}
		DialogUtils.dismissDialogSafely(commentDialog);
		DialogUtils.dismissDialogSafely(loginDialog);
	}

	public void fetchCommentsFromServer(final NewsItem item) {
		// With no network, the view gets the shared CommentCache.instance and no request is made.
		if (!hasNetwork()) {
			if (getView() != null) {
				getView().onFetchedComments(CommentCache.instance);
			}
		} else {
			netPresenter.fetchCommentsFromServer(item);
		}
	}

	public void like(final NewsItem item, final Comment comment) {
		netPresenter.like(item, comment);
	}

	public void loadMoreComments(NewsItem item, String cursor) {
		netPresenter.loadMoreComments(item, cursor);
	}

	public void postComment(final NewsItem item, final Comment replyTo, final String content, boolean isAnonymous) {
		netPresenter.postComment(item, replyTo, content, isAnonymous, postListener);
	}

	/**
	 * Only this top-level overload logs the post action. Replies through the four-argument
	 * overload are not logged.
	 */
	public void postComment(final NewsItem item, final String content, boolean isAnonymous) {
		postComment(item, null, content, isAnonymous);
		ActionLogSender.logCommentPost(getContext(), LanguageManager.getInstance().getLanguage(getContext()));

	}

	/**
	 * Highlights the tapped comment view and shows a copy/share popup next to it. The highlight is
	 * cleared when the popup is dismissed or after a copy.
	 */
	public void clickCommentText(final View v, final Comment comment, final NewsItem newsItem) {
		View view2PopupWindow = LayoutInflater.from(getContext()).inflate(R.layout.comment_action_layout, null);

		final View tipsLayout = view2PopupWindow.findViewById(R.id.comments_tips_layout);
		int screenHeight = DeviceInfo.getScreenHeight(getContext());
		v.setBackgroundColor(getContext().getResources().getColor(R.color.color_f0f0f0));

		final int popupHeight = DeviceInfo.dpToPx(getContext(), 40.0F);
		int actionBarWidth = (int) getContext().getResources().getDimension(R.dimen.comment_copy_share_width);
		commentPopup = createCommentPopup(view2PopupWindow, actionBarWidth);
		TextView copy = (TextView) view2PopupWindow.findViewById(R.id.copy_comment_tv);
		TextView share = (TextView) view2PopupWindow.findViewById(R.id.share_comment_tv);
		copy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setPrimaryClip(ClipData.newPlainText(null, comment.content));
				ToastUtils.showShortToast(getContext(), R.string.copied);
				dismissCommentPopup();
				clearBackground(v);
			}
		});
		share.setOnClickListener(new View.OnClickListener() {
			// In the share payload, the comment text becomes the title, and channel, summary and
			// extra are copied from the article.
			private NewsItem createShareItem(NewsItem item, String content) {
				NewsItem newItem = NewsItem.createEmpty();
				newItem.title = content;
				newItem.channelId = item.channelId;
				newItem.summary = item.summary;
				newItem.extra = item.extra;
				return newItem;
			}

			private void shareItem(NewsItem item) {
				if (getActivity() == null) {
					return;
				}
				// Created lazily with a null view, and detached in detach.
				if (actionPresenter == null) {
					actionPresenter = new NewsActionPresenter();
					actionPresenter.attach(getContext(), null);
				}
				actionPresenter.shareToMorePlatforms(item);
			}

			@Override
			public void onClick(View view) {
				shareItem(createShareItem(newsItem, comment.content));
				dismissCommentPopup();
			}
		});
		commentPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				clearBackground(v);
			}
		});

		// location[1] is the top of v on screen. Example at density 2: 100dp is 200px and the
		// popup is 80px. A view whose top is at 300px and clears the status-bar test gets the
		// popup above it, shifted up by its height plus 80px. A view at 150px fails the 100dp
		// test, so the popup drops below it if at least 180px remain under its bottom; otherwise
		// it is centred on screen. The x offset centres the popup: a 600px view and a 200px bar
		// give 200.
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		if (location[1] > 0 && Math.abs(location[1]) > DeviceInfo.dpToPx(getContext(), DeviceInfo.getStatusBarHeight(getContext())) && location[1] >= DeviceInfo.dpToPx(getContext(), 100.0F)) {
			tipsLayout.setBackgroundResource(R.drawable.comment_tips_bg);
			commentPopup.showAsDropDown(v, v.getMeasuredWidth() / 2 - actionBarWidth / 2, -(v.getMeasuredHeight() + popupHeight));
		} else {
			if (screenHeight - Math.abs(location[1] + v.getHeight()) >= popupHeight + DeviceInfo.dpToPx(getContext(), 50.0F)) {
				tipsLayout.setBackgroundResource(R.drawable.comment_tip_down_bg);
				commentPopup.showAsDropDown(v, v.getMeasuredWidth() / 2 - actionBarWidth / 2, 0);
			} else {
				tipsLayout.setBackgroundResource(R.drawable.comment_tips_bg);
				commentPopup.showAtLocation(v, Gravity.CENTER, 0, 0);
			}
		}
	}

	private PopupWindow createCommentPopup(View view2PopupWindow, int actionBarWidth) {
		// The popup has a transparent background and accepts outside touches.
		PopupWindow popupWindow = new PopupWindow(view2PopupWindow, actionBarWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		return popupWindow;
	}

	public void dismissCommentPopup() {
		if (commentPopup != null && commentPopup.isShowing()) {
			commentPopup.dismiss();
		}
	}

	/**
	 * The activity the presenter is attached to (its dialogs need one), or null.
	 */
	public Activity getActivity() {
		Context context = getContext();
		return context instanceof Activity ? (Activity) context : null;
	}

	public void createLoginDialog() {
		if (getActivity() == null) {
			return;
		}
		// One login dialog is kept and shown again on later calls.
		if (loginDialog == null) {
			loginDialog = new FacebookLoginDialog(getActivity(), loginListener);
		}
		loginDialog.show();
	}

	public boolean isCommentLayoutShowing() {
		// The visibility of the input layout, not whether the dialog itself is showing, decides
		// this result.
		return commentDialog != null && commentDialog.interceptLayout.getVisibility() == View.VISIBLE;
	}

	private void showAnonymousComment() {
		setupCommentUser(DeviceUserStore.getInstance().getAnonymousName(), DeviceUserStore.getInstance().getAnonymousUserImg());
		setDialogHint(getString(R.string.anonymous_comment_hint));
		showPostCommentLayout();
		// A reply target, when present, replaces the anonymous hint set just above.
		if (!TextUtils.isEmpty(replyUserName)) {
			setCommentEditText(replyUserName);
		}
	}

	private void clearBackground(View v) {
		if (v != null) v.setBackgroundColor(0);
	}

	private void prepareCommentDialog(NewsItem item) {
		if (getActivity() == null) {
			return;
		}
		// The dialog is built once per host activity. Every open reconfigures it with the current
		// item, reply target and listeners.
		if (commentDialog == null) {
			commentDialog = new CommentDialog(getActivity());
		}
		commentDialog.setNewsItem(item);
		commentDialog.setReplyComment(replyComment);
		commentDialog.setHideListener(dialogListener);
		commentDialog.setPresenter(this);
		commentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				// Text is cleared on dismiss only for replies, so an unfinished top-level comment
				// survives closing the dialog.
				if (!TextUtils.isEmpty(replyUserName)) {
					commentDialog.commentEdit.setText("");
				}
				if (dialogListener != null) dialogListener.hideComment();
				resetDialog();
			}
		});
	}

	private void refreshDialogUser() {
		String userName = DeviceUserStore.getInstance().getAnonymousName();
		// Does nothing when no anonymous name is stored, keeping the current name and avatar.
		if (!TextUtils.isEmpty(DeviceUserStore.getInstance().getAnonymousName()) && commentDialog != null) {
			commentDialog.usernameView.setText(userName);
			ImageDisplayer.getInstance().show(DeviceUserStore.getInstance().getAnonymousUserImg(), commentDialog.avatarView);
		}
	}

	private void setDialogHint(String hint) {
		if (commentDialog != null) {
			commentDialog.setHint(hint);
		}
	}

	private void showDialog() {
		if (commentDialog != null && !commentDialog.isShowing()) {
			// This flag is set here and cleared by resetDialog on dismiss.
			isCommentDialogShow = true;
			commentDialog.show();
		}
	}

	private void resetDialog() {
		if (commentDialog != null) {
			// Without an edit field, the reply state is left unchanged.
			if (commentDialog.commentEdit == null) {
				return;
			}
			replyComment = null;
			replyUserName = "";
			isCommentDialogShow = false;
			// Logged-in users get no hint, and anonymous users get the anonymous-comment hint.
			if (UserSession.getInstance().isLoggedIn()) {
				commentDialog.commentEdit.setHint("");
			} else {
				commentDialog.commentEdit.setHint(getString(R.string.anonymous_comment_hint));
			}
		}
	}

	public void dismissDialog() {
		if (commentDialog != null && commentDialog.isShowing()) {
			commentDialog.dismiss();
		}
	}

	public void hideCommentDialog() {
		if (commentDialog != null) {
			// Acts only while the input layout is visible: it hides the layout, closes the
			// keyboard and dismisses the dialog.
			if (!commentDialog.isInterceptVisible()) {
				return;
			}
			if (commentDialog.isInterceptVisible()) {
				commentDialog.interceptLayout.setVisibility(View.GONE);
			}
			commentDialog.hideKeyboard();
			dismissDialog();
		}
	}

	public void setCommentDialogListener(CommentDialog.CommentHideListener hideListener) {
		dialogListener = hideListener;
	}

	public void setCommentEditText(String replyName) {
		if (commentDialog != null) {
			// Sets the hint, not the text, to the reply prefix: author "abc" gives "@abc : ". Set
			// replyComment first so the reply target carries the comment.
			String hint = "@" + replyName + " : ";
			commentDialog.setHint(hint);
			commentDialog.setReplyTarget(replyComment, replyName);
		}
	}

	public class LoginListener implements FacebookLoginDialog.LoginActionListener {
		@Override
		public void onLoginClicked() {
			if (getView() != null) {
				// The dialog is hidden before the view starts the login flow.
				hideCommentDialog();
				getView().doLoginFacebook();
			}
		}

		@Override
		public void onLogout() {
			// After logout, the dialog switches to the stored anonymous identity and is shown
			// again with the anonymous hint.
			refreshDialogUser();
			showPostCommentLayout();
			setDialogHint(getString(R.string.anonymous_comment_hint));
			EventBus.getDefault().post(BundleCommand.ofType3());
		}
	}

	public LoginListener getCommentLoginListener() {
		return loginListener;
	}

	/**
	 * Call this when the host activity goes away. The dialog is dismissed, the intercept layout
	 * lets go of the activity, and the dialog is dropped so prepareCommentDialog builds a new one.
	 */
	public void releaseHostActivity() {
		mainHandler.removeCallbacksAndMessages(null);
		if (commentDialog != null) {
			DialogUtils.dismissDialogSafely(commentDialog);
			commentDialog.interceptLayout.clearHostActivity();
			commentDialog.interceptLayout = null;
		}
		commentDialog = null;
	}

	public void setLoginReplyComment(Comment replyComment) {
		this.replyComment = replyComment;
		if (this.replyComment != null) {
			replyUserName = this.replyComment.getAuthorName();
		}
		if (commentDialog != null) {
			commentDialog.setHint("");
			if (this.replyComment != null && !TextUtils.isEmpty(replyUserName)) {
				setCommentEditText(replyUserName);
				commentDialog.setReplyComment(this.replyComment);
			}
		}

	}

	public void setupCommentUser(String displayName, String avatarUrl) {
		if (commentDialog != null) {
			commentDialog.setUserInfo(displayName, avatarUrl);
		}
	}

	public void showCommentDialog(NewsItem item) {
		showCommentDialog(item, null);
	}

	/**
	 * A null replyTo keeps any leftover replyUserName; resetDialog clears it on dismiss.
	 */
	public void showCommentDialog(NewsItem item, Comment replyTo) {
		if (commentDialog != null) {
			commentDialog.hideReplyView();
		}
		replyComment = replyTo;
		if (replyTo != null) {
			replyUserName = replyTo.getAuthorName();
		}
		prepareCommentDialog(item);
		// Anonymous users take the anonymous path and return. Logged-in users get the session
		// user's name and avatar.
		if (!UserSession.getInstance().isLoggedIn()) {
			showAnonymousComment();
			return;
		}
		User currentUser = UserSession.getInstance().getUser();
		setupCommentUser(currentUser.name, currentUser.portraitUrl);
		showPostCommentLayout();
		if (!TextUtils.isEmpty(replyUserName)) {
			setCommentEditText(replyUserName);
		}
	}

	public void showPostCommentLayout() {
		if (commentDialog == null) {
			return;
		}
		showDialog();
		commentDialog.interceptLayout.setVisibility(View.VISIBLE);
		// Focus and keyboard run 100 ms later on the main thread. If the edit field refuses focus
		// the keyboard stays hidden, but the host's action layout is hidden either way.
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (commentDialog.commentEdit.requestFocus()) {
					commentDialog.showKeyboard();
				}
				if (getView() != null) {
					getView().hideActionLayout();
				}
			}
		}, 100);
	}
}
