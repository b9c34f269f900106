/*
 * A full-screen picker for offline download, where the user chooses a per-batch count of 30, 50 or
 * 100 and a set of subscribed channels shown as tags. The constructor restores the saved count and
 * builds the tags, preselecting those whose category is among the interest categories or the saved
 * offline channels. The download button is wired only in show. A tap on it with at least one tag
 * selected logs the choice, saves it as the new offline channel set, hands it to the listener and
 * closes the dialog.
 */
package com.belvalin.dialog.common;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belvalin.beans.ChannelItem;
import com.belvalin.channel.filter.ChannelFilter;
import com.belvalin.channel.filter.OfflineChannelStore;
import com.belvalin.config.DynamicConfig;
import com.belvalin.analytics.LogManager;
import com.belvalin.log.event.OfflineEvents;
import com.belvalin.mvp.ui.category.CategoryStorage;
import com.belvalin.host.HostConfig;
import com.belvalin.res.R;
import com.belvalin.utils.ChannelManager;
import com.belvalin.utils.ListUtils;
import com.belvalin.utils.toast.ToastUtils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ChannelSelectDialog extends Dialog {

    TagFlowLayout cateTagLayout;
    RadioButton radio30;
    RadioButton radio50;
    RadioButton radio100;

    ImageView closeButton;

    List<ChannelItem> channelItems = new ArrayList<>();

    private OnChannelsSelectedListener listener;

    public ChannelSelectDialog(Context context) {
        super(context, R.style.fullscreen_dialog_style);
        setContentView(R.layout.channel_dialog_layout);

        closeButton = (ImageView)findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        radio30 = (RadioButton)findViewById(R.id.button_30);
        radio50 = (RadioButton)findViewById(R.id.button_50);
        radio100 = (RadioButton)findViewById(R.id.button_100);

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.request_count_group);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                // Maps the checked id to a count: button_30 gives 30, button_50 gives 50, and any
                // other id gives 100. The value is kept in HostConfig.timeoutSeconds and also
                // saved as the offline per-count.
                HostConfig.timeoutSeconds = i == R.id.button_30 ?
                        30 : (i == R.id.button_50 ? 50 : 100);
                DynamicConfig.getInstance().setOfflinePerCount(HostConfig.timeoutSeconds);
            }
        });
        // This runs after the group listener is set, so checking the restored button fires
        // onCheckedChanged and writes the count back; a saved 70, for example, checks radio100 and
        // stores 100.
        checkSavedRequestCount();

        cateTagLayout = (TagFlowLayout) findViewById(R.id.cate_tag_layout);
        populateCategories();
    }

    private void checkSavedRequestCount() {
        int savedPerCount = DynamicConfig.getInstance().getOfflinePerCount();

        RadioButton radioButton = savedPerCount == 30 ? radio30 :
                (savedPerCount == 50 ? radio50 : radio100);
        radioButton.setChecked(true);

    }

    private void bindDownloadButton() {
        findViewById(R.id.start_download_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty selection shows a toast and keeps the dialog open.
                if (ListUtils.isEmpty(cateTagLayout.getSelectedItems())) {
                    ToastUtils.showShortToast(getContext(), R.string.at_least_one_category);
                    return;
                }
                // Logging, saving and dismissing all sit inside this check, so with no listener
                // set a valid tap leaves the dialog open and changes nothing.
                if (listener != null) {
                    List<ChannelItem> selectedItems = cateTagLayout.getSelectedItems();
                    LogManager.getInstance().addLog(OfflineEvents.startOffline(selectedItems));

                    OfflineChannelStore.getInstance().saveChannels(getContext(), selectedItems);

                    listener.onChannelsSelected(selectedItems);
                    dismiss();
                }
            }
        });
    }

    private void populateCategories() {

        List<String> interCategories = CategoryStorage.loadInterestCategories(getContext());
        Set<String> offlineChannels = OfflineChannelStore.getInstance().getChannels(getContext());
        // Removing the saved channels and then appending them again moves them to the end without
        // duplicates: interests [A, B] with saved {B, C} become [A, B, C], with the saved part in
        // set iteration order.
        interCategories.removeAll(offlineChannels);

        interCategories.addAll(offlineChannels);

        // add "rec" as category when no offline channels are saved
        if (ListUtils.isEmpty(offlineChannels)) {
            interCategories.add(getContext().getResources().getString(R.string.rec));
        }

        final List<String> categories = interCategories;

        List<ChannelItem> allChannels = ChannelManager.getInstance().getSubscribedChannels();

        // collect the channels matching the categories
        for (String firstItem: categories) {
            for (ChannelItem channelItem: allChannels) {
                if (channelItem.category.equals(firstItem)) {
                    channelItems.add(channelItem);
                }
            }
        }

        // move 'rec' to the begin and remove excluded channels
        Iterator<ChannelItem> it = allChannels.iterator();
        // This walks the subscribed list itself, so it.remove edits the list returned by
        // getSubscribedChannels. The rec check compares the lower-cased category, while the
        // matching loop above compares exact strings.
        while(it.hasNext()) {
            ChannelItem item = it.next();
            String category = item.category.toLowerCase();
            if ("rec".equals(category) && !channelItems.contains(item)) {
                channelItems.add(0, item);
            }

            if (ChannelFilter.isExcludedChannel(category)) {
                it.remove();
            }
        }

        // Tags are built from allChannels after the exclusions, one inflated TextView per channel
        // showing its name. setSelected preselects a tag when its category is in the final
        // categories list, compared by exact string.
        TagAdapter<ChannelItem> adapter = new TagAdapter<ChannelItem>(allChannels) {
            @Override
            public View getView(FlowLayout parent, int position, ChannelItem item) {
                TextView tv = (TextView) LayoutInflater.from(getContext())
                        .inflate(R.layout.cate_tg_tv_download_layout,
                                parent, false);
                tv.setText(item.name);

                return tv;
            }

            @Override
            public boolean setSelected(int position, ChannelItem channelItem) {
                return categories.contains(channelItem.category);
            }
        };

        cateTagLayout.setAdapter(adapter);
    }

    public void setListener(OnChannelsSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();

        // Binding here instead of in the constructor sets a fresh click listener on every show,
        // replacing the earlier one.
        bindDownloadButton();
    }

    public interface OnChannelsSelectedListener {
        void onChannelsSelected(List<ChannelItem> channels);
    }
}
