/*
 * Loads the channel list either from the local table or from the category API. A stored fetch time
 * in DeviceUserStore decides which source load() uses. A non-empty remote result is saved in one
 * of two ways: a full clear-and-insert, or per-id updates when categories are customised. Only
 * that case records the fetch time, so an empty response makes the next load go remote again.
 * Cached loads hand the selected and candidate channels to ChannelManager before the callback
 * runs. Database writes run on DbTask or DbVoidTask background tasks.
 */
package com.belvalin.db.dao;

import android.text.TextUtils;

import com.belvalin.api.ApiFactory;
import com.belvalin.api.CategoryApi;
import com.belvalin.beans.ChannelItem;
import com.belvalin.callback2.Callback;
import com.belvalin.config.AutoLocationStore;
import com.belvalin.config.CustomCategoryConfig;
import com.belvalin.config.DeviceUserStore;
import com.belvalin.db.callback.ChannelListCallback;
import com.belvalin.net.ApiError;
import com.belvalin.SdkCore;
import com.belvalin.utils.ChannelManager;
import com.belvalin.utils.ListUtils;
import com.belvalin.utils.date.DateUtils;
import com.simple.database.async.DbTask;
import com.simple.database.async.DbVoidTask;
import com.simple.database.dao.async.AsyncDao;
import com.simple.database.callback.DbCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelDao extends BaseDao<ChannelItem> {

    private CategoryApi remoteSource = ApiFactory.createCategoryApi();

    public ChannelDao() {
        dao = AsyncDao.create(com.belvalin.cache2.ChannelDao.class);
    }

    /**
     * The callback gets null when the API returns a null or empty list. The ApiError is not
     * inspected.
     */
    private void processRemoteChannels(final ChannelListCallback callback, List<ChannelItem> channels, boolean isCustomized) {
        List<ChannelItem> validList = null;
        //接口返回有效数据时才更新
        if (ListUtils.isNotEmpty(channels)) {
            ChannelManager.removeSubscribeItem(channels);
            validList = channels;
            if (isCustomized) {
                persistRemote(channels);
            } else {
                persistChannels(channels);
            }
            // Once this time is set, isCacheEmpty returns false and load() reads from the table.
            DeviceUserStore.getInstance().setFetchCateTime(DateUtils.getDateTimeFormat().format(new Date()));
        }
        callback.onResult(validList);
    }

    /**
     * Runs only when both a city name and a city key are stored. Every item whose id equals
     * "local", ignoring case, takes the city name and key.
     */
    public static void applyLocalLocation(List<ChannelItem> list) {
        String cityName = AutoLocationStore.getInstance().getCityName();
        String cityKey = AutoLocationStore.getInstance().getCityKey();
        if (TextUtils.isEmpty(cityName) || TextUtils.isEmpty(cityKey)) {
            return;
        }

        if (ListUtils.isEmpty(list)) {
            return;
        }
        for (ChannelItem item : list) {
            if ("local".equals(item.id.toLowerCase())) {
                item.name = cityName;
                item.category = cityKey;
            }
        }
    }

    /**
     * An empty stored fetch time means no remote fetch has yet returned channels.
     */
    private boolean isCacheEmpty() {
        String fetchTime = DeviceUserStore.getInstance().getFetchCateTime();
        return fetchTime.isEmpty();
    }

    /**
     * Deletes rows whose id is one or two characters and parses to a non-negative integer. For
     * example, "7" and "12" are deleted; "123" and "-1" are kept; "ab" throws
     * NumberFormatException, which is caught and printed only when SdkCore.isEnabled().
     */
    private void deleteChannels(final List<ChannelItem> channels) {
        new DbTask() {
            @Override
            protected Void doWork() {
                return runInTransaction();
            }

            protected Void runInTransaction() {
                for (ChannelItem channel : channels) {
                    try {
                        if (!TextUtils.isEmpty(channel.id) && channel.id.length() <= 2 && Integer.valueOf(channel.id) >= 0) {
                            dao.getDao().delete("id=?", new String[]{channel.id});
                        }
                    } catch (Exception e) {
                        if (SdkCore.isEnabled()) {
                            e.printStackTrace();
                        }
                    }
                }
                return null;
            }
        }.execute();
    }

    /**
     * Each selected channel's sortOrder becomes its 1-based position in the full list. For [A
     * selected, B not, C selected], A gets 1 and C gets 3. Unselected channels keep their old
     * value.
     */
    private void updateIndexes(List<ChannelItem> list) {
        int index;
        for (index = 0; index < list.size(); index++) {
            ChannelItem channel = list.get(index);
            if (channel.selected) {
                channel.sortOrder = index + 1;
            }
        }
    }

    public void load(ChannelListCallback callback) {
        if (isCacheEmpty()) {
            loadRemote(callback);
        } else {
            loadCached(callback);
        }
    }

    public void fetchChosenChannels(Callback<List<ChannelItem>> callback) {
        remoteSource.fetchChosenCategories(callback);
    }

    /**
     * Clears and inserts inside one background task, so the table ends up holding exactly this
     * list.
     */
    @Override
    public void insertAll(final List<ChannelItem> channels) {
        new DbVoidTask() {
            @Override
            protected Void doWork() {
                return runInTransaction();
            }

            protected Void runInTransaction() {
                clearTable();
                dao.getDao().insertAll(channels);
                return null;
            }
        }.execute();
    }

    /**
     * Matches channels by category. Each channel in the second list inherits selected and
     * sortOrder from its match in the first list, and unmatched ones become unselected. If the
     * first list repeats a category, its last entry wins. The table is cleared here on the calling
     * thread and cleared again by insertAll before the merged list is written.
     */
    public void mergeSelection(List<ChannelItem> busiesOrId1, List<ChannelItem> busiesOrId2) {
        clearTable();

        Map<String, ChannelItem> idMap1 = new HashMap<>();
        for (ChannelItem busy : busiesOrId1) {
            idMap1.put(busy.category, busy);
        }

        for (ChannelItem busy : busiesOrId2) {
            ChannelItem busy1 = idMap1.get(busy.category);
            if (busy1 != null) {
                busy.selected = busy1.selected;
                busy.sortOrder = busy1.sortOrder;
            } else {
                busy.selected = false;
            }
        }
        ChannelManager.getInstance().setCandidateChannels(busiesOrId2);
        insertAll(busiesOrId2);
    }

    /**
     * Returns a new list sorted by ChannelItem's own compareTo. The input list is not changed.
     */
    public List<ChannelItem> getSelected(List<ChannelItem> channels) {
        List<ChannelItem> temp = new ArrayList<>();
        for (ChannelItem channel : channels) {
            if (channel.selected) {
                temp.add(channel);
            }
        }
        Collections.sort(temp);
        return temp;
    }

    public void clearTable() {
        dao.getDao().deleteAll();
    }

    /**
     * A null query result means the callback is never called. deleteChannels runs only after the
     * callback, so the rows it removes are still present in the lists already handed out.
     */
    public void loadCached(final ChannelListCallback callback) {
        dao.queryAll(new DbCallback<List<ChannelItem>>() {
            @Override
            public void onResult(List<ChannelItem> channels) {
                if (channels == null) {
                    return;
                }
                List<ChannelItem> subscribedChannels = getSelected(channels);
                ChannelManager.getInstance().setSubscribedChannels(subscribedChannels);
                ChannelManager.getInstance().setCandidateChannels(channels);

                ChannelManager.removeSubscribeItem(subscribedChannels);

                if (callback != null) {
                    callback.onResult(subscribedChannels);
                }
                deleteChannels(channels);
            }
        });
    }

    /**
     * CustomCategoryConfig chooses between the chosen-categories endpoint and the full category
     * list. The boolean passed on selects how processRemoteChannels persists the result.
     */
    public void loadRemote(final ChannelListCallback callback) {

        if (CustomCategoryConfig.getInstance().isCustomizeCate()) {
            fetchChosenChannels(new Callback<List<ChannelItem>>() {
                @Override
                public void onResult(ApiError error, List<ChannelItem> chosenCategories) {
                    processRemoteChannels(callback, chosenCategories, true);
                }
            });

        } else {

            remoteSource.fetchCategories(new Callback<List<ChannelItem>>() {
                @Override
                public void onResult(ApiError error, List<ChannelItem> channels) {
                    processRemoteChannels(callback, channels, false);
                }
            });
        }
    }

    /**
     * Full replacement path: indexes and the local city are applied before the list becomes the
     * subscribed set and replaces the table.
     */
    public void persistChannels(List<ChannelItem> channels) {
        updateIndexes(channels);
        applyLocalLocation(channels);
        ChannelManager.getInstance().setSubscribedChannels(channels);
        insertAll(channels);
    }

    /**
     * Same preparation as persistChannels, but rows are updated by id instead of the table being
     * cleared and refilled.
     */
    public void persistRemote(List<ChannelItem> channels) {
        updateIndexes(channels);
        applyLocalLocation(channels);
        updateEach(channels);
    }

    public void updateEach(final List<ChannelItem> channels) {
        new DbVoidTask() {
            @Override
            protected Void doWork() {
                return runInTransaction();
            }

            protected Void runInTransaction() {
                for (ChannelItem channel : channels) {
                    dao.getDao().updateById(channel, channel.id);
                }
                return null;
            }
        }.executeConcurrent();
    }
}
