/*
 * Bottom-anchored comment composer that collects text, checks it against a configurable minimum
 * length and hands it to a CommentPresenter as either a new comment or a reply. Callers must
 * supply the presenter and news item before the post button is used, because postComment uses the
 * presenter without a null check. A reply target is optional. The text watcher is attached when
 * the window attaches and removed on dismiss and detach, so the post button's selected state
 * follows the length rule only while the dialog is on screen. Detaching also clears the reply
 * target, so the next session posts a top-level comment unless a target is set again.
 */
package com.belvalin.dialog.comment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.applink.ActivityShareProvider;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.comment.Comment;
import com.belvalin.config.DynamicConfig;
import com.belvalin.mvp.ui.comments.presenter.CommentPresenter;
import com.belvalin.res.R;
import com.belvalin.utils.toast.ToastUtils;
import com.belvalin.widgets.InterceptRelativeLayout;
import com.belvalin.widgets.text.PasteEditText;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;

public class CommentDialog extends Dialog {
    public PasteEditText commentEdit;
    public TextView usernameView;
    public ImageView avatarView;
    public InterceptRelativeLayout interceptLayout;
    public InputMethodManager inputMethodManager;
    private Context context;
    private TextView postButton;
    private TextView replyView;
    private CommentPresenter presenter;
    private Comment replyComment;
    private NewsItem newsItem;
    /**
     * Created once in initViews and kept for the dialog's life, so the same instance can be added
     * and removed; it reaches the dialog only through a weak reference.
     */
    private CommentTextWatcher textWatcher = null;
    private CommentHideListener hideListener;

    /**
     * The context must be an Activity: initViews casts it for the intercept layout, and any other
     * context throws ClassCastException during construction.
     */
    public CommentDialog(Context context) {
        super(context, R.style.share_dialog_style);
        this.context = context;
        setContentView(getLayoutId());
        initViews();
        bindListeners();
    }

    private int getLayoutId() {
        return R.layout.activity_detail_post_comment_layout;
    }

    private void bindListeners() {
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postComment();
            }
        });
        usernameView.setOnClickListener(loginClickListener);
        avatarView.setOnClickListener(loginClickListener);
    }

    private void initViews() {
        interceptLayout = (InterceptRelativeLayout) findViewById(R.id.post_comment_layout);
        postButton = (TextView) findViewById(R.id.post_comment_btn);
        commentEdit = (PasteEditText) findViewById(R.id.comment_edittext);
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Sets the post action that bindListeners sets again afterwards; the later call replaces
        // this listener, so one click still posts once.
        findViewById(R.id.post_comment_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postComment();
            }
        });

        interceptLayout.setHostActivity((Activity) context);
        usernameView = (TextView) findViewById(R.id.comment_username_tv);
        avatarView = (ImageView) findViewById(R.id.comment_user_imageview);
        replyView = (TextView) findViewById(R.id.reply_tv);
        // Hidden by default; only setReplyTarget makes it visible.
        replyView.setVisibility(View.GONE);
        textWatcher = new CommentTextWatcher(this);
    }

    /**
     * Checks run in order: empty trimmed text, then the minimum length from DynamicConfig, and
     * either failure shows a toast and posts nothing. With a minimum of 5, the input " hi " trims
     * to "hi" (length 2) and is rejected as too short. A logged-out user only gets an
     * informational toast and the post still goes ahead. The reply overload is used when
     * replyComment is set; then the hide listener is notified and a send event is logged.
     */
    private void postComment() {
        String commentText = getCommentText();
        if (TextUtils.isEmpty(commentText)) {
            ToastUtils.showShortToast(context, R.string.comment_text_is_empty);
            return;
        }
        if (commentText.length() < DynamicConfig.getInstance().getMinCmChars()) {
            ToastUtils.showShortToast(context, R.string.comment_too_short);
            return;
        }
        String content = getPostContent();
        if (!isLoggedIn()){
            ToastUtils.showShortToast(context, R.string.post_comment_automatically);
        }
        if (replyComment != null) {
            presenter.postComment(newsItem, replyComment, content, commentEdit.consumePasteFlag());
        } else {
            presenter.postComment(newsItem, content, commentEdit.consumePasteFlag());
        }
        if (hideListener != null) {
            hideListener.hideComment();
        }
        AnalyticsEvents.commentSend();
    }

    /**
     * Trimming here means whitespace-only input counts as empty in every check that uses this
     * method.
     */
    private String getCommentText() {
        return commentEdit.getText().toString().trim();
    }

    private String getPostContent() {
        if (replyComment != null) {
            return getCommentText();
        } else {
            return commentEdit.getText().toString().trim();
        }
    }

    private boolean isLoggedIn() {
        return BelvaLinApp.getInstance().getDataManager().isOnline();
    }

    /**
     * Calls updateSubmitState at once so the button reflects any text already present when the
     * window attaches again.
     */
    private void addTextWatcher() {
        if (commentEdit != null && textWatcher != null) {
            commentEdit.addTextChangedListener(textWatcher);
            updateSubmitState();
        }

    }

    /**
     * Leaves the button state untouched when the trimmed text is empty; in that case only the
     * watcher's onTextChanged can clear it.
     */
    private void updateSubmitState() {
        String text = getCommentText();
        if (postButton != null && !TextUtils.isEmpty(text)) {
            postButton.setSelected(text.length() >= DynamicConfig.getInstance().getMinCmChars());
        }
    }

    private void removeTextWatcher() {
        if (commentEdit != null && textWatcher != null) {
            commentEdit.removeTextChangedListener(textWatcher);
        }
    }

    public void setNewsItem(NewsItem newsItem) {
        this.newsItem = newsItem;
    }

    public void setReplyComment(Comment comment) {
        replyComment = comment;
    }

    public void setReplyTarget(Comment comment, String username) {
        if (comment == null || TextUtils.isEmpty(username)) {
            return;
        }
        replyComment = comment;
        replyView.setVisibility(View.VISIBLE);
        replyView.setText("@" + username + " : " + comment.content);
    }

    public void setHideListener(CommentHideListener listener) {
        hideListener = listener;
    }

    public void setPresenter(CommentPresenter presenter) {
        this.presenter = presenter;
    }

    public void setHint(String hint) {
        commentEdit.setHint(hint);
    }

    /**
     * The placeholder portrait is set first so it shows until ImageLoader replaces it with the
     * loaded image.
     */
    public void setUserInfo(String username, String avatarUrl) {
        usernameView.setText(username);
        avatarView.setImageResource(R.drawable.user_portraits);
        ImageLoader.getInstance().displayImage(avatarUrl, avatarView);
    }

    public boolean isInterceptVisible() {
        return interceptLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Uses the intercept layout's window token, so it only has an effect while that layout is
     * attached.
     */
    public void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(interceptLayout.getWindowToken(), 0);
    }

    public void showKeyboard() {
        inputMethodManager.showSoftInput(commentEdit, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideReplyView() {
        replyView.setVisibility(View.GONE);
    }

    @Override
    public void dismiss() {
        // The watcher is removed before super.dismiss so it stops reacting as the dialog closes;
        // onDetachedFromWindow removes it again, which does no harm if it is already gone.
        removeTextWatcher();
        super.dismiss();
    }

    @Override
    public void onAttachedToWindow() {
        // The window layout is set here on attach: full width, wrap-content height, pinned to the
        // bottom. Assigning flags replaces every existing window flag with FLAG_DIM_BEHIND alone
        // rather than adding to them.
        Window window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(params);
        super.onAttachedToWindow();
        // The watcher is added only after attachment, pairing with its removal in dismiss and
        // onDetachedFromWindow.
        addTextWatcher();
        if (commentEdit != null) {
            commentEdit.enablePaste();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        removeTextWatcher();
        super.onDetachedFromWindow();
        // Clearing the target makes the next post top-level unless setReplyTarget or
        // setReplyComment is called again; hiding the reply banner is left to hideReplyView.
        replyComment = null;
    }

    /**
     * Tapping the name or avatar does nothing until a presenter is set, and it opens the
     * presenter's login dialog only when ActivityShareProvider reports that login is needed.
     */
    View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (presenter == null) {
                return;
            }
            boolean needsLogin = ActivityShareProvider.needsLogin();
            if (needsLogin) {
                presenter.createLoginDialog();
            }
        }
    };


    static class CommentTextWatcher implements TextWatcher {
        /**
         * Held weakly so the watcher registered on the edit text does not by itself keep the
         * dialog strongly reachable; each callback checks it before use.
         */
        private WeakReference<CommentDialog> dialogRef;

        public CommentTextWatcher(CommentDialog dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (dialogRef == null || dialogRef.get() == null) {
                return;
            }
            // Unlike updateSubmitState, this also runs for empty text: with a minimum of 3,
            // clearing the field gives 0 >= 3, which is false, and the button is deselected.
            boolean validSubmit = dialogRef.get().commentEdit.getText().toString().trim().length() >= DynamicConfig.getInstance().getMinCmChars();
            dialogRef.get().postButton.setSelected(validSubmit);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Called after each post that passes validation, so the host can close or collapse the
     * composer.
     */
    public interface CommentHideListener {
        void hideComment();
    }
}
