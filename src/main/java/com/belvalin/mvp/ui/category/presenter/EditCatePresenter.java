package com.belvalin.mvp.ui.category.presenter;

import com.belvalin.beans.ChannelItem;
import com.belvalin.callback2.BooleanCallback;
import com.belvalin.callback2.Callback;
import com.belvalin.config.CustomCategoryConfig;
import com.belvalin.db.dao.ChannelDao;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.category.view.CategoryView2;
import com.belvalin.net.ApiError;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.CategoryApi;
import com.belvalin.utils.ChannelManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the channel-editing screen. It fetches the full channel list for the view, writes the
 * chosen and unchosen split to ChannelDao, and sends the selection to the server, which sets a
 * stored "customized" flag on success. updateSelectedChannel rewrites sort orders and selection
 * flags in place on the given items before it persists them and updates ChannelManager's in-memory
 * lists.
 */
public class EditCatePresenter extends BasePresenter<CategoryView2> {

    private ChannelDao channelStore = new ChannelDao();
    private CategoryApi repository = ApiFactory.createCategoryApi();

    public void fetchAllChannel() {
        repository.fetchCategories(new Callback<List<ChannelItem>>() {
            @Override
            public void onResult(ApiError error, List<ChannelItem> channels) {
                // Errors, null and empty results are all ignored in silence, so the view keeps
                // whatever it showed before.
                if (channels == null || channels.size() == 0 || getView() == null) return;

                getView().showChannels(channels);
            }
        });
    }

    public void saveAndUpdateChannels(List<ChannelItem> chosenChannels,
                                      List<ChannelItem> unchosenChannels) {
        // The DAO does the merge here, without touching sort orders or ChannelManager.
        channelStore.mergeSelection(chosenChannels, unchosenChannels);
    }

    /**
     * A static nested class holds no reference to the presenter or its view, so the callback can
     * outlive them.
     */
    private static class SaveChoiceCallback implements BooleanCallback {

        @Override
        public void onResult(ApiError error, Boolean result) {
            // A null result counts as failure.
            if (result != null && result) {

                CustomCategoryConfig.getInstance().setCustomizeCate(true);

            } else {

                // keep the stored flag
                Boolean customized = CustomCategoryConfig.getInstance().isCustomizeCate();
                CustomCategoryConfig.getInstance().setCustomizeCate(customized);
            }
        }
    }

    /**
     * submit new chosen categories to server
     */
    public void submitChosenCates(List<ChannelItem> list) {
        // The outcome is not passed to the view; it only changes CustomCategoryConfig.
        repository.saveChosenCategories(list, new SaveChoiceCallback());
    }

    /**
     * stores the new order and selection of the channels
     */
    public void updateSelectedChannel(List<ChannelItem> userChannelList, List<ChannelItem> otherChannelList) {
        // Subscribed channels are numbered 1..n in list order, using pre-increment.
        int index = 0;
        for (ChannelItem sub : userChannelList) {
            sub.sortOrder = ++index;
            sub.selected = true;
        }

        // Every unsubscribed channel shares the order n+1 so they all sort after the subscribed
        // ones; with 3 subscribed, they get 1, 2 and 3, and each other channel gets 4.
        int other = userChannelList.size() + 1;
        for (ChannelItem unsub : otherChannelList) {
            unsub.sortOrder = other;
            unsub.selected = false;
        }

        // Subscribed channels come first in the combined list, which becomes the candidate list.
        List<ChannelItem> persistent = new ArrayList<>();
        persistent.addAll(userChannelList);
        persistent.addAll(otherChannelList);

        channelStore.updateEach(persistent);
        ChannelManager.getInstance().setSubscribedChannels(userChannelList);
        ChannelManager.getInstance().setCandidateChannels(persistent);
    }
}
