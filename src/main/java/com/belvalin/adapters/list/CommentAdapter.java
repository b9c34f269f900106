/*
 * Shows Comment rows. Each bind writes the author name, highlighted when it matches
 * highlightKeyword, plus a relative time and the text without a leading "@name:" prefix. It also
 * fills an optional quoted reply, the avatar, the like state and a divider. Clicks on the text,
 * the reply or the reply container go to a CommentActionListener, and a first like goes to a
 * ClickListener; release drops both listeners. createViewHolder captures the context and loads the
 * shared static colors, so it must run before any bind, because binds use that context for dp
 * conversion and toasts.
 */
package com.belvalin.adapters.list;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.adapters.viewholder.recycler.comment.CommentViewHolder;
import com.belvalin.app.ImageDisplayer;
import com.belvalin.beans.comment.Comment;
import com.belvalin.callback2.ClickListener;
import com.belvalin.config.DeviceUserStore;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.utils.ClipboardUtils;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.utils.FontSizeManager;
import com.belvalin.utils.date.UtcRelativeTimeFormatter;
import com.belvalin.utils.toast.ToastUtils;
import com.belvalin.res.R;
import com.belvalin.widgets.text.TouchConsumeTextView;

import java.util.List;

public class CommentAdapter extends BaseListAdapter<Comment, CommentViewHolder> {

    private static int textColor = Color.parseColor("#222222");
    /**
     * Zero as an ARGB color int is fully transparent, so names that are not highlighted get no
     * visible background.
     */
    private static int defaultBgColor = 0;
    private static int highlightTextColor = Color.parseColor("#ED728D");
    private static int highlightBgColor = Color.parseColor("#FFEEF5");

    /**
     * -1 marks these as not yet loaded, and initColors tests likedColor for it.
     */
    private static int timeColor = -1;
    private static int likedColor = -1;

    /**
     * Replaced by the parent's context each time a holder is created, and read by
     * updateBottomMargin and the like toast.
     */
    private Context context;
    private int layoutResId = R.layout.comment_item;
    private ClickListener<Comment> onLikeClickListener;
    private String highlightKeyword = "";
    private CommentActionListener actionListener;

    /**
     * Divider top margins in pixels, computed from dp on first use: 30dp under the last row and
     * 10dp elsewhere. Zero means not yet computed.
     */
    private int lastBottomMargin = 0;

    // dp10.
    private int bottomMargin = 0;

    /**
     * Handed to each content view on bind; the layout-id constructor switches it off.
     */
    private boolean clearStatusOnDetach = true;

    public CommentAdapter() {

    }

    public CommentAdapter(int layoutId) {
        layoutResId = layoutId;
        clearStatusOnDetach = false;
    }

    private String stripReplyPrefix(String text) {
        if (text.startsWith("@") && text.contains(":")) {
            int startIndex = text.indexOf(":");
            text = text.substring(startIndex + 1, text.length());
        }
        return text;
    }

    /**
     * Reads both colors once, while likedColor still holds its -1 marker; later calls skip the
     * resource lookups.
     */
    private static void initColors(Context context) {
        if (likedColor == -1) {
            timeColor = context.getResources().getColor(R.color.comment_time_tx_color);
            likedColor = context.getResources().getColor(R.color.comment_liked_color);
        }
    }

    @Override
    protected CommentViewHolder createViewHolder(ViewGroup parent, Comment tag) {
        // The application context is used for the static colors so the shared fields hold no
        // reference to an activity.
        context = parent.getContext();
        initColors(context.getApplicationContext());
        View convertView = inflate(layoutResId, parent);
        return new CommentViewHolder(convertView);
    }

    public void setActionListener(CommentActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Holders move between positions, so both branches set visibility and margin on every bind.
     * The params are cast to RelativeLayout ones, so the divider must sit in a RelativeLayout. For
     * example, with 4 items, position 3 hides its divider with a 30dp margin, while positions 0 to
     * 2 show it with 10dp.
     */
    private void updateBottomMargin(CommentViewHolder holder, int position) {
        if (getCount() > 0) {
            if (holder.dividerView != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.dividerView.getLayoutParams();
                if (params == null) return;
                if (lastBottomMargin == 0) {
                    lastBottomMargin = DeviceInfo.dpToPx(context, 30f);
                }
                if (bottomMargin == 0) {
                    bottomMargin = DeviceInfo.dpToPx(context, 10f);
                }
                if (position == getCount() - 1) {
                    holder.dividerView.setVisibility(View.INVISIBLE);
                    params.topMargin = lastBottomMargin;
                } else {
                    holder.dividerView.setVisibility(View.VISIBLE);
                    params.topMargin = bottomMargin;
                }
                holder.dividerView.setLayoutParams(params);
            }
        }
    }

    @Override
    protected void bindViewHolder(final CommentViewHolder holder, int position, final Comment comment) {
        int textColor2;
        int backgroundColor;
        final Comment comment2 = comment;
        final int position2 = position;
        // 高亮
        String name = comment2.getAuthorName();

        // The match ignores case and uses the trimmed author name, so the keyword "ann" highlights
        // " Ann ". An empty keyword highlights no one.
        boolean highlight = !TextUtils.isEmpty(highlightKeyword) && highlightKeyword.equalsIgnoreCase(name.trim());

        textColor2 = highlight ? highlightTextColor : textColor;
        backgroundColor = highlight ? highlightBgColor : defaultBgColor;

        SpannableString highlightName = ClipboardUtils.getInstance().highlight(name, 0, name.length(), textColor2,
                backgroundColor);
        holder.creatorName.setText(highlightName);

        holder.timeView.setText(UtcRelativeTimeFormatter.getInstance().formatTimestamp(comment2.createTime));
        holder.contentView.setClearStatusWhenDetach(clearStatusOnDetach);
        holder.contentView.setText(stripReplyPrefix(comment2.content));

        holder.contentView.setMovementMethod(TouchConsumeTextView.TouchConsumeMovementMethod.getInstance());
        // A new listener is set on each bind so a click in a reused holder refers to the comment
        // shown now, not to an earlier one.
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.clickCommentText(holder.contentView, comment2);
                }
            }
        });

        bindReply(holder, comment2);

        FontSizeManager.getInstance().applyTextSize(holder.contentView);
        bindAvatar(holder, comment2);
        bindActions(holder, comment2);

        // The tips layout shows only on the row at position 0.
        if (holder.tipsLayout != null) {
            holder.tipsLayout.setVisibility(position2 == 0 ? View.VISIBLE : View.GONE);
        }
        updateBottomMargin(holder, position);
    }

    /**
     * The avatar comes from the author's portrait URL when present. Otherwise it is the stored
     * anonymous image, used when that exists and the author id equals the device user's id.
     * Failing both, it is the default drawable.
     */
    private void bindAvatar(final CommentViewHolder holder, final Comment comment) {
        String pictureUrl = "";
        if (comment.author != null) {
            pictureUrl = comment.author.portraitUrl;
        }
        if (!TextUtils.isEmpty(pictureUrl)) {
            ImageDisplayer.getInstance().showWithOptions(pictureUrl, holder.creatorImage, ImageOptions.getAvatarOptions());
        } else {
            String anonymousImg = DeviceUserStore.getInstance().getAnonymousUserImg();
            if (comment.author != null && !TextUtils.isEmpty(anonymousImg)
                    && comment.author.id.equals(DeviceUserStore.getInstance().getUser().id)) {
                ImageDisplayer.getInstance().show(anonymousImg, holder.creatorImage);
            } else {
                holder.creatorImage.setImageResource(R.drawable.user_portraits);
            }
        }
    }

    private void bindActions(final CommentViewHolder holder, final Comment comment) {
        holder.likeView.setSelected(comment.liked);
        holder.likeView.setText(String.valueOf(comment.likeCount));
        holder.likeView.setTextColor(comment.liked ? likedColor : timeColor);
        holder.likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A like is one-way: once liked, a click only shows a toast. The first click sets
                // liked, recolors the count and notifies the listener, but likeCount itself is not
                // changed here.
                if (comment.liked) {
                    ToastUtils.showShortToast(context, R.string.comment_liked);
                } else {
                    comment.liked = !comment.liked;
                    v.setSelected(comment.liked);
                    holder.likeView.setTextColor(comment.liked ? likedColor : timeColor);
                    if (onLikeClickListener != null) {
                        onLikeClickListener.onClick(comment);
                    }
                }
            }
        });
        holder.replyContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.commentReply(comment, comment.getAuthorName());
                }
            }
        });
    }

    private void bindReply(final CommentViewHolder holder, final Comment comment) {
        if (!TextUtils.isEmpty(comment.replyTo)) {
            holder.replyLayout.setVisibility(View.VISIBLE);
            // The reply text view is looked up inside replyLayout again on each bind.
            holder.replyView = (TextView) holder.replyLayout.findViewById(R.id.comment_replay_tv);
            // @xxx：
            String replyText = TextUtils.isEmpty(comment.replyAuthor.name) ? comment.replyTo
                    : "@" + comment.replyAuthor.name + " : " + comment.replyTo;
            holder.replyView.setText(replyText);
            holder.replyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        // The listener gets a new Comment that carries only the quoted text, with
                        // no id or author.
                        Comment replyComment = new Comment();
                        replyComment.content = comment.replyTo;
                        actionListener.clickCommentText(holder.replyView, replyComment);
                    }
                }
            });
            FontSizeManager.getInstance().applyTextSize(holder.replyView);
        } else {
            holder.replyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * indexOf uses Comment.equals, and the first equal element is replaced. The list is redrawn
     * even when the comment is null or matched nothing.
     */
    public void updateComment(Comment comment) {
        if (comment != null && getCount() > 0) {
            List<Comment> items = getItems();
            int index = items.indexOf(comment);
            if (index != -1) {
                items.set(index, comment);
            }
        }
        notifyDataSetChanged();
    }

    public void setOnLikeClickListener(ClickListener<Comment> listener) {
        onLikeClickListener = listener;
    }

    /**
     * Returns the id of the item at the last index, e.g. index 2 for 3 items, or "" when the list
     * is empty.
     */
    public String getLastCommentId() {
        if (getCount() > 0) {
            int lastPos = getCount();
            return getItems().get(lastPos - 1).id;
        }
        return "";
    }

    /**
     * After this, like clicks and text, reply and reply-container clicks reach no listener until
     * new ones are set.
     */
    public void release() {
        onLikeClickListener = null;
        actionListener = null;
    }

    public interface CommentActionListener {

        /**
         * 点击comments中的评论
         */
        void clickCommentText(View view, Comment comment);

        /**
         * 评论某条评论
         */
        void commentReply(Comment comment, String name);
    }
}
