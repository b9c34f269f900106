package com.belvalin.mvp.ui.category.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.beans.ChannelItem;
import com.belvalin.mvp.ui.category.holder.BaseCategoryHolder;
import com.belvalin.mvp.ui.category.holder.ChannelHolder;
import com.belvalin.mvp.ui.category.holder.ChannelNameHolder;
import com.belvalin.mvp.ui.category.holder.EditCategoryHolder;
import com.belvalin.mvp.ui.category.touch.ItemMoveListener;
import com.belvalin.res.R;

import java.util.List;

/**
 * The channel editing grid: a header row with the edit toggle, the user's channels, a header row
 * for the other channels, then the other channels. It works on the two lists it is given, in
 * place.
 * <ul>
 * <li>Tapping one of the user's channels outside edit mode opens it.</li>
 * <li>In edit mode, tapping one of the user's channels moves it to the others; the first channel
 * stays.</li>
 * <li>Tapping one of the other channels adds it at the end of the user's channels.</li>
 * <li>A long press on one of the user's channels (not the first) enters edit mode and drags it
 * to a new place.</li>
 * </ul>
 */
public class ChannelAdapter extends RecyclerView.Adapter<BaseCategoryHolder> implements ItemMoveListener {

    public static final int TYPE_EDIT_HEADER = 0;
    public static final int TYPE_SELECTED = 1;
    public static final int TYPE_MORE_HEADER = 2;
    public static final int TYPE_UNSELECTED = 3;

    /**
     * Told after each change of order or selection.
     */
    public interface OnOrderChangedListener {
        void onChannelsChanged(List<ChannelItem> selected, List<ChannelItem> unselected);
    }

    /**
     * Told the index, among the user's channels, of the channel tapped outside edit mode.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final ItemTouchHelper touchHelper;
    private List<ChannelItem> selected;
    private List<ChannelItem> unselected;
    private boolean editMode = false;
    private OnOrderChangedListener orderChangedListener;
    private OnItemClickListener itemClickListener;

    public ChannelAdapter(ItemTouchHelper touchHelper, List<ChannelItem> selected, List<ChannelItem> unselected) {
        this.touchHelper = touchHelper;
        this.selected = selected;
        this.unselected = unselected;
    }

    public void updateChannels(List<ChannelItem> selected, List<ChannelItem> unselected) {
        this.selected = selected;
        this.unselected = unselected;
        notifyDataSetChanged();
    }

    public void setOnOrderChangedListener(OnOrderChangedListener listener) {
        this.orderChangedListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * The view type at position: TYPE_SELECTED and TYPE_UNSELECTED are grid cells, the two header
     * types span a row.
     */
    public int getItemType(int position) {
        if (position == 0) {
            return TYPE_EDIT_HEADER;
        }
        if (position <= selected.size()) {
            return TYPE_SELECTED;
        }
        if (position == selected.size() + 1) {
            return TYPE_MORE_HEADER;
        }
        return TYPE_UNSELECTED;
    }

    @Override
    public int getItemViewType(int position) {
        return getItemType(position);
    }

    @Override
    public int getItemCount() {
        return selected.size() + unselected.size() + 2;
    }

    @Override
    public BaseCategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_EDIT_HEADER:
                return new EditCategoryHolder(inflater.inflate(R.layout.item_channel_header, parent, false));
            case TYPE_SELECTED:
                return new ChannelHolder(inflater.inflate(R.layout.item_channel, parent, false));
            case TYPE_MORE_HEADER:
                return new BaseCategoryHolder(inflater.inflate(R.layout.item_channel_more_header, parent, false)) {
                };
            default:
                return new ChannelNameHolder(inflater.inflate(R.layout.item_channel_unselected, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(final BaseCategoryHolder holder, int position) {
        int type = getItemType(position);
        if (type == TYPE_EDIT_HEADER) {
            holder.bind(null, editMode);
            ((EditCategoryHolder) holder).editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setEditMode(!editMode);
                }
            });
        } else if (type == TYPE_SELECTED) {
            holder.bind(selected.get(position - 1), editMode);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelectedClicked(holder.getAdapterPosition());
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (holder.getAdapterPosition() <= 1) {
                        return false;
                    }
                    if (!editMode) {
                        setEditMode(true);
                    }
                    touchHelper.startDrag(holder);
                    return true;
                }
            });
        } else if (type == TYPE_UNSELECTED) {
            holder.bind(unselected.get(position - selected.size() - 2), editMode);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onUnselectedClicked(holder.getAdapterPosition());
                }
            });
        }
    }

    private void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    private void onSelectedClicked(int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (!editMode) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position - 1);
            }
            return;
        }
        if (position <= 1) {
            return;
        }
        ChannelItem item = selected.remove(position - 1);
        item.selected = false;
        unselected.add(0, item);
        notifyItemMoved(position, selected.size() + 2);
        notifyItemChanged(selected.size() + 2);
        notifyChanged();
    }

    private void onUnselectedClicked(int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        ChannelItem item = unselected.remove(position - selected.size() - 2);
        item.selected = true;
        selected.add(item);
        notifyItemMoved(position, selected.size());
        notifyItemChanged(selected.size());
        notifyChanged();
    }

    /**
     * Moves one of the user's channels, both positions being adapter positions of TYPE_SELECTED
     * items.
     */
    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        if (fromPosition < 1 || toPosition < 1 || fromPosition > selected.size() || toPosition > selected.size()) {
            return;
        }
        ChannelItem item = selected.remove(fromPosition - 1);
        selected.add(toPosition - 1, item);
        notifyItemMoved(fromPosition, toPosition);
        notifyChanged();
    }

    private void notifyChanged() {
        if (orderChangedListener != null) {
            orderChangedListener.onChannelsChanged(selected, unselected);
        }
    }
}
