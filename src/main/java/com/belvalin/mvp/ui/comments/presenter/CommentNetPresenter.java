/*
 * Runs the comment network calls for one view: fetching comments, paging with a cursor, liking and
 * posting. Each result goes back to the view and to handleError. A failed post is kept as a local
 * draft. The static reSendCommentDrafts later reposts every stored draft and deletes each one
 * after its attempt. The API and draft store are static, so every instance and the static resend
 * path share them. After a successful post, a changed author name updates the stored anonymous
 * identity and notifies the profile listener.
 */
package com.belvalin.mvp.ui.comments.presenter;

import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.belvalin.analytics.model.ArticleHolder;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.CommentApi;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.comment.Comment;
import com.belvalin.beans.comment.CommentCache;
import com.belvalin.cache2.CommentDraftDao;
import com.belvalin.callback2.BooleanCallback;
import com.belvalin.callback2.Callback;
import com.belvalin.callback2.CommentCallback;
import com.belvalin.config.DeviceUserStore;
import com.belvalin.facebook.User;
import com.belvalin.mvp.news.data.NewsRepository;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.comments.view.CommentView;
import com.belvalin.net.ApiError;
import com.belvalin.session.UserSession;
import com.belvalin.utils.ChannelManager;
import com.belvalin.utils.ListUtils;
import com.belvalin.res.R;
import com.simple.database.async.DbVoidTask;
import com.simple.database.dao.async.AsyncDao;
import com.simple.database.callback.DbCallback;

import de.greenrobot.event.EventBus;

import java.util.List;

public class CommentNetPresenter extends BasePresenter<CommentView> {
	/**
	 * Because this is static, setsCommentAPI replaces the API for every instance and for draft
	 * resending too.
	 */
	private static CommentApi commentApi = ApiFactory.createCommentApi();
	private static AsyncDao<Comment> draftDao = AsyncDao.create(CommentDraftDao.class);

	ProfileListener profileListener;

	public interface ProfileListener {
		void onProfileChanged();
	}

	public static void setsCommentAPI(CommentApi commentApi) {
		CommentNetPresenter.commentApi = commentApi;
	}

	/**
	 * Stops loadMoreComments from starting overlapping page requests. It is set before the request
	 * and cleared in the request's callback.
	 */
	boolean loadingMore = false;

	public void fetchCommentsFromServer(final NewsItem item) {
		// handleError runs even after the view has detached, so errors are still reported.
		commentApi.getMixedComments(item, new Callback<CommentCache>() {
			@Override
			public void onResult(ApiError error, CommentCache data) {
				if (getView() != null) {
					handleFetchedComments(item, data);
				}
				handleError(error);
			}
		});
	}

	/**
	 * Example: the item says 10 and the server total is 12. The item's count becomes 12, its
	 * cached copy is deleted from NewsRepository, and an ArticleHolder event is posted. Equal
	 * totals leave the item untouched. A null cache is reported to the view as the shared
	 * CommentCache.instance.
	 */
	private void handleFetchedComments(NewsItem item, CommentCache commentCache) {
		if (commentCache != null) {
			final int commentCount = item.commentCount;
			getView().onFetchedComments(commentCache);
			if (commentCache.total != commentCount) {
				item.commentCount = commentCache.total;
				NewsRepository.create().deleteItem(item);
				postNewsEvent(item);
			}
		} else {
			getView().onFetchedComments(CommentCache.instance);
		}
	}

	public void like(final NewsItem item, final Comment comment) {
		commentApi.likeComment(item, comment.id, new BooleanCallback() {
			@Override
			public void onResult(ApiError error, Boolean likeSuccess) {
				handleLikeResult(comment, error, likeSuccess);
			}
		});
	}

	/**
	 * A failure (an error, or a null or false result) clears comment.liked, and success increments
	 * likeCount. The view gets likeSuccess either way and reads the outcome from the comment.
	 */
	private void handleLikeResult(Comment comment, ApiError error, Boolean likeSuccess) {
		if (error != null || likeSuccess == null || !likeSuccess) {
			comment.liked = false;
		} else {
			comment.likeCount++;
		}
		if (getView() != null) {
			getView().likeSuccess(comment);
		}
	}

	public void loadMoreComments(final NewsItem item, String cursor) {
		// An empty cursor, or a load already in flight, sends null to the view and makes no
		// request.
		if (TextUtils.isEmpty(cursor) || loadingMore) {
			if (getView() != null) {
				getView().onLoadMoreComment(null);
			}
			return;
		}
		loadingMore = true;

		commentApi.getComments(item, cursor, new Callback<List<Comment>>() {
			@Override
			public void onResult(ApiError error, List<Comment> data) {
				if (getView() != null) {
					getView().onLoadMoreComment(data);
				}
				loadingMore = false;
				// A page with no error and no items skips handleError. Any error, or a non-empty
				// page, goes through it.
				if (error != null || !ListUtils.isEmpty(data)) {
					handleError(error);
				}
			}
		});
	}

	public void postComment(final NewsItem item, final Comment replyTo, final String content, boolean isAnonymous, final BooleanCallback callback) {
		commentApi.postComment(item, replyTo, content, isAnonymous, new CommentCallback() {
			@Override
			public void onResult(ApiError error, Comment comment) {
				// If the view detached before the reply arrived, none of the steps below run: no
				// callback, no draft and no error handling.
				if (getView() == null) {
					return;
				}
				handlePostResult(item.newsId, content, comment);
				// The event is posted whether or not the post succeeded.
				postNewsEvent(item);
				if (callback != null) {
					// The callback reports success whenever a comment came back, even if error is
					// also set.
					callback.onResult(error, comment != null);
				}
				if (isPostFailed(error, comment)) {
					saveDraft(item, replyTo, content);
				}
				if (error != null && error.code == 20005) {
					showWarningRes(R.string.exit_comment_error_tip);
				}
				handleError(error);
			}
		});
	}

	/**
	 * Example: error code 20005 saves no draft and shows the warning tip instead. Any other error,
	 * or no error with no comment, saves a draft.
	 */
	private boolean isPostFailed(ApiError error, Comment comment) {
		return (error != null && error.code != 20005) || (error == null && comment == null);
	}

	private void handlePostResult(final String newsId, final String content, Comment comment) {
		if (comment != null) {
			// The returned comment gets the news id as its parent and the typed text, and its
			// author may then update the local anonymous identity.
			comment.parentId = newsId;
			comment.content = content;
			FlurryAgent.logEvent("comments");
			saveLoginUser(comment);
		}
		getView().onPostComment(comment);
	}

	private void postNewsEvent(NewsItem item) {
		ArticleHolder payload = new ArticleHolder(item);
		payload.index = 6;
		payload.article = item;
		// A blank recTag is filled with the currently selected channel id, which changes the
		// caller's NewsItem.
		if (payload.article != null && TextUtils.isEmpty(payload.article.recTag)) {
			payload.article.recTag = ChannelManager.getInstance().getSelectedChannelId();
		}
		EventBus.getDefault().post(payload);
	}

	/**
	 * This is static, so it runs without a view, and each stored draft gets its own post request.
	 */
	public static void reSendCommentDrafts() {
		draftDao.queryAll(new DbCallback<List<Comment>>() {
			@Override
			public void onResult(List<Comment> drafts) {
				if (ListUtils.isNotEmpty(drafts)) {
					for (Comment draft : drafts) {
						resendDraft(draft);
					}
				}
			}
		});
	}

	// The draft is removed once the resend attempt has completed
	private static void resendDraft(final Comment comment) {
		// No NewsItem is passed. The draft, built by saveDraft through fillCommentFromItem, goes
		// in as the replyTo argument, and its source supplies the text.
		commentApi.postComment(null, comment, comment.source, false, new CommentCallback() {
			@Override
			public void onResult(ApiError error, Comment postedComment) {
				// The draft is removed even when the resend fails, so each draft gets only one
				// resend.
				removeDraft(comment);
			}
		});
	}

	private static void removeDraft(final Comment comment) {
		// The delete runs through DbVoidTask.execute, whose doWork delegates to runVoid, rather
		// than inline.
		new DbVoidTask() {
			protected Void runVoid() {
				((CommentDraftDao) draftDao.getDao()).removeComment(comment);
				return null;
			}

			@Override
			protected Void doWork() {
				return runVoid();
			}
		}.execute();
	}

	/**
	 * Acts only for an anonymous user whose server-returned name differs from the stored anonymous
	 * name. It then stores the new name and avatar in DeviceUserStore and in its saved User, and
	 * fires onProfileChanged. Logged-in users and invalid authors leave the store unchanged.
	 */
	private void saveLoginUser(Comment comment) {
		String localName = DeviceUserStore.getInstance().getAnonymousName();
		User commentAuthor = comment.author;
		if (commentAuthor != null && commentAuthor.isValid()) {
			if (!localName.equals(commentAuthor.name) && !UserSession.getInstance().isLoggedIn()) {
				DeviceUserStore.getInstance().setAnonymousName(commentAuthor.name);
				DeviceUserStore.getInstance().setAnonymousUserImg(commentAuthor.portraitUrl);
				User user = DeviceUserStore.getInstance().getUser();
				user.name = commentAuthor.name;
				user.portraitUrl = commentAuthor.portraitUrl;
				DeviceUserStore.getInstance().saveUser(user);
				if (profileListener != null) {
					profileListener.onProfileChanged();
				}
			}

		}
	}

	public void setProfileListener(ProfileListener listener) {
		this.profileListener = listener;
	}

	protected void saveDraft(NewsItem item, Comment replyTo, String content) {
		Comment comment = CommentApi.fillCommentFromItem(item, replyTo);
		// The typed text goes into source because resendDraft posts comment.source as the content.
		comment.source = content;
		draftDao.insert(comment);
	}
}
