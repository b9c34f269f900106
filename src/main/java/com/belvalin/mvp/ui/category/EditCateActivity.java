/*
 * Lets the user review and reorder subscribed channels in a three-column grid, with the candidate
 * channels not yet selected listed alongside. The presenter fetches all channels and returns them
 * through showChannels, which saves them, recomputes the unselected list and refreshes the
 * adapter. Reorder callbacks from the adapter set hasChanged, and that flag gates whether leaving
 * the page commits the selection and which RangePair event is posted on EventBus. Tapping an item
 * commits, posts a switch event with that position and closes the page.
 */
package com.belvalin.mvp.ui.category;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.widget.TextView;

import com.belvalin.analytics.model.RangePair;
import com.belvalin.beans.ChannelItem;
import com.belvalin.config.AutoLocationStore;
import com.belvalin.db.dao.ChannelDao;
import com.belvalin.mvp.ui.BaseActionBarActivity;
import com.belvalin.mvp.ui.category.adapter.ChannelAdapter;
import com.belvalin.mvp.ui.category.presenter.EditCatePresenter;
import com.belvalin.mvp.ui.category.touch.CategoryItemTouchCallback;
import com.belvalin.mvp.ui.category.touch.ItemSpacingDecoration;
import com.belvalin.mvp.ui.category.view.CategoryView2;
import com.belvalin.res.R;
import com.belvalin.utils.ChannelManager;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.widgets.layoutmanager.FixedGridLayoutManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class EditCateActivity extends BaseActionBarActivity implements CategoryView2 {

    /**
     * Static and shared by all instances; it stays 10 until onViewsCreated replaces it with 4dp
     * converted to pixels.
     */
    public static int itemSpacing = 10;
    private RecyclerView recyclerView;
    private EditCatePresenter presenter;
    private ChannelAdapter adapter;
    private ArrayList<ChannelItem> selectedChannels = new ArrayList<ChannelItem>();
    private ArrayList<ChannelItem> unselectedChannels = new ArrayList<ChannelItem>();
    /**
     * Set only by the adapter's order-change listener and never reset, so once it is true every
     * exit path commits.
     */
    private boolean hasChanged = false;

    private void postChannelEvent(int position) {
        RangePair pair = new RangePair();
        // For example, tapping position 5 after a reorder posts start 3, end 5, and without a
        // reorder it posts start 2, end 5.
        pair.start = hasChanged ? 3 : 2;
        // start 1: 更改分类
        // start 2: 用户切换分类
        // start 3: 更改了分类并切换分类
        pair.end = position;
        EventBus.getDefault().post(pair);
    }

    private void saveChannels(List<ChannelItem> channels) {
        // Every currently selected item is flagged before saving, so loadUnselectedChannels later
        // excludes it from the candidates.
        for (ChannelItem item : selectedChannels) {
            item.selected = true;
        }
        presenter.saveAndUpdateChannels(selectedChannels, channels);
        if (!TextUtils.isEmpty(AutoLocationStore.getInstance().getCityKey())) {
            ChannelDao.applyLocalLocation(channels);
        }
        loadUnselectedChannels();
        // The presenter is asked to fetch before the adapter exists in onViewsCreated, so a result
        // that arrives early skips the refresh.
        if (adapter != null) {
            adapter.updateChannels(selectedChannels, unselectedChannels);
        }
    }

    private void loadUnselectedChannels() {
        // Cleared first so repeated calls rebuild the list rather than append duplicates.
        unselectedChannels.clear();
        for (ChannelItem item : ChannelManager.getInstance().getCandidateChannels()) {
            if (!item.selected) {
                unselectedChannels.add(item);
            }
        }
        // Local-location data is applied to both lists only when a city key is stored.
        if (!TextUtils.isEmpty(AutoLocationStore.getInstance().getCityKey())) {
            ChannelDao.applyLocalLocation(unselectedChannels);
            ChannelDao.applyLocalLocation(selectedChannels);
        }
    }

    private void detachPresenter() {
        if (presenter != null) {
            presenter.detach();
        }
    }

    @Override
    public void showChannels(List<ChannelItem> channels) {
        saveChannels(channels);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_cate;
    }

    @Override
    protected void onViewsCreated() {
        TextView titleView = findViewByIdAndCast(R.id.toolbar_title);
        titleView.setText(R.string.all_channels);
        presenter = new EditCatePresenter();
        presenter.attach(this, this);
        presenter.fetchAllChannel();
        // The selected list is filled from local subscriptions at once, before the fetched
        // channels arrive.
        selectedChannels.addAll(ChannelManager.getInstance().getSubscribedChannels());
        loadUnselectedChannels();
        recyclerView = (RecyclerView) findViewById(R.id.list_channel);
        FixedGridLayoutManager layoutManager = new FixedGridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        itemSpacing = DeviceInfo.dpToPx(this, 4.0F);
        recyclerView.addItemDecoration(new ItemSpacingDecoration(itemSpacing));
        ItemTouchHelper.Callback callback = new CategoryItemTouchCallback();
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recyclerView);
        adapter = new ChannelAdapter(helper, selectedChannels, unselectedChannels);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = adapter.getItemType(position);
                // Item types 1 and 3 take one of the three columns, and every other type spans the
                // full row. For example, three type-1 items share one row, and a type-2 row stands
                // alone.
                if (type == 1 || type == 3) {
                    return 1;
                }
                return 3;
            }
        });
        adapter.setOnOrderChangedListener(new ChannelAdapter.OnOrderChangedListener() {
            @Override
            public void onChannelsChanged(List<ChannelItem> selected, List<ChannelItem> unselected) {
                hasChanged = true;
            }
        });
        adapter.setOnItemClickListener(new ChannelAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                commitSelection();
                postChannelEvent(position);
                finish();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void commitSelection() {
        // Nothing is sent when the order was never changed; otherwise the presenter is updated and
        // then the selection is submitted.
        if (!hasChanged) return;
        presenter.updateSelectedChannel(selectedChannels, unselectedChannels);
        presenter.submitChosenCates(selectedChannels);
    }

    private void postCateChangedEvent() {
        // Posts a start-1 event with no end position, and only after a change.
        if (!hasChanged) return;
        RangePair pair = new RangePair();
        pair.start = 1;
        // start 1: 更改分类
        // start 2: 用户切换分类
        // start 3: 更改了分类并切换分类
        EventBus.getDefault().post(pair);
    }

    @Override
    public void onBackPressed() {
        commitSelection();
        postCateChangedEvent();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        detachPresenter();
        super.onDestroy();
    }

}
