package com.belvalin.adapters.notification;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.adapters.feed.BaseListAdapter;
import com.belvalin.beans.ListEntry;
import com.belvalin.res.R;

import de.greenrobot.event.EventBus;

/**
 * Adapter for comment notifications.
 */
public class CommentNotificationAdapter extends BaseListAdapter<ListEntry, RecyclerView.ViewHolder> {

    public CommentNotificationHolder createCommentHolder(ViewGroup p, int viewType) {
        View view = inflateView(p, R.layout.notification_center_comment_item);
        return new CommentNotificationHolder(view);
    }

    /**
     * Every row uses the comment holder created below, so items must be ListEntry objects; any
     * other type fails the cast.
     */
    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position, ListEntry item) {
        bindHolder((CommentNotificationHolder) holder, position, item);
    }

    protected void bindHolder(final CommentNotificationHolder holder, int position, final ListEntry entry) {
        holder.bindNotification(entry);
        // entry.visible is set after the listener, which reads it to tell an unread entry. A later
        // rebind through bindNotification keeps the same muted look. The listener is optional.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.setUnread(true);
                EventBus.getDefault().post(entry);
                if (listener != null) {
                    listener.onClick(entry);
                }
                entry.visible = true;
            }
        });
    }

    /**
     * viewType is ignored because there is only one row layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCommentHolder(parent, viewType);
    }
}
