/*
 * Fills a ListView with one tinted row per channel, showing the channel's name and a category
 * icon, and reports row taps as positions. show stores the click listener in a field that the
 * inner adapter's click handlers read. It then binds a new CategoryAdapter and adds the channels.
 * On each bind, the adapter derives an icon URL from the category and evicts that URL from the
 * image caches when the icon style has changed. It then loads the icon with category image
 * options.
 */
package com.belvalin.mvp.ui.main.helper;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvalin.adapters.list.BaseListAdapter;
import com.belvalin.adapters.viewholder.base.BaseViewHolder;
import com.belvalin.app.ImageDisplayer;
import com.belvalin.beans.ChannelItem;
import com.belvalin.config.AppStyleConfig;
import com.belvalin.config.AutoLocationStore;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.utils.DebugLog;
import com.belvalin.res.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CategoryDrawer {

    /**
     * Nine row background colours, cycled by row position.
     */
    private static final int[] colors = new int[] {
            Color.parseColor("#f9bf45"),
            Color.parseColor("#00838f"),
            Color.parseColor("#66c3b1"),
            Color.parseColor("#2b80b9"),
            Color.parseColor("#b4316c"),
            Color.parseColor("#4e4f97"),
            Color.parseColor("#ed6767"),
            Color.parseColor("#3b5fc5"),
            Color.parseColor("#029688")};

    /**
     * Does nothing when listView is null. Each call replaces both the listener and the adapter, so
     * rows from an earlier call are discarded.
     */
    public void show(ListView listView, List<ChannelItem> channels, OnCategoryClickListener listener) {
        if (listView == null) {
            return;
        }
        this.listener = listener;
        CategoryAdapter adapter = new CategoryAdapter();
        listView.setAdapter(adapter);
        adapter.addAll(channels);
    }

    private class CategoryAdapter extends BaseListAdapter<ChannelItem, CategoryViewHolder> {

        /**
         * Builds the icon URL from the item's category. A category equal to the city key is mapped
         * to "local", so every city shares one icon. A null item or an empty category gives an
         * empty URL.
         */
        private String getIconUrl(ChannelItem item) {
            String localKey = AutoLocationStore.getInstance().getCityKey();
            String category = item != null ? item.category : "";
            if (!TextUtils.isEmpty(localKey) && localKey.equalsIgnoreCase(category)) {
                category = "local";
            }

            String iconUrl = "";
            if (!TextUtils.isEmpty(category)) {
                iconUrl = "http://static.cdn-host.example/icon/nav/" + category + ".png";
            }
            return iconUrl;
        }

        /**
         * Removes the URL from both the memory and the disk cache so the next load fetches the
         * changed icon. Any failure is only printed, so binding carries on.
         */
        private void clearIconCache(String iconUrl) {
            if (!TextUtils.isEmpty(iconUrl)) {
                try {
                    ImageLoader.getInstance().getMemoryCache().remove(iconUrl);
                    ImageLoader.getInstance().getDiskCache().remove(iconUrl);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }

        /**
         * When decoding runs out of memory, the cached images are cleared instead of letting the
         * error crash the list; that icon stays unloaded.
         */
        private void loadIcon(String url, ImageView iv) {
            try {
                ImageDisplayer.getInstance().showWithOptions(url, iv, ImageOptions.getCategoryOptions());
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                ImageDisplayer.getInstance().clearMemory();
            }
        }

        @Override
        protected CategoryViewHolder createViewHolder(ViewGroup parent, ChannelItem channelItem) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_drawer_cate, parent, false);
            return new CategoryViewHolder(view);
        }

        @Override
        protected void bindViewHolder(CategoryViewHolder viewHolder, final int position, ChannelItem item) {
            if (viewHolder != null) {
                viewHolder.name.setText(item.name);
                // Colours repeat every nine rows: position 10 gets colours[1], the same as
                // position 1.
                viewHolder.itemView.setBackgroundColor(colors[position % 9]);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // Reports the row position, which matches the index in the channel
                            // list passed to show.
                            listener.onCategoryClick(position);
                        }
                    }
                });

                final String iconUrl = getIconUrl(item);
                DebugLog.logError("##", "cate_icon: " + iconUrl);
                // While the icon-changed flag is set, the cache is cleared on every bind, so icons
                // are fetched fresh each time.
                if (AppStyleConfig.getInstance().isCateIconChanged()) {
                    clearIconCache(iconUrl);
                }

                loadIcon(iconUrl, viewHolder.icon);
            }
        }
    }

    private class CategoryViewHolder extends BaseViewHolder {
        public ImageView icon;
        public TextView name;

        public CategoryViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.iv_cate_img);
            name = (TextView) view.findViewById(R.id.tv_cate_name);
        }
    }

    /**
     * Written by show and read inside each row's click handler. It may be null, in which case taps
     * are ignored.
     */
    private OnCategoryClickListener listener;

    public interface OnCategoryClickListener {
        void onCategoryClick(int position);
    }
}
