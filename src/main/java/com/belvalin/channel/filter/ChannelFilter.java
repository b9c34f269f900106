/*
 * Chooses which subscribed channels to show. getChannels builds a list of channel names, taken
 * from the offline channels saved by OfflineChannelStore or, when there are none, "rec" plus the
 * user's interest categories with excluded names removed. filterChannels then maps those names
 * onto the channels ChannelManager reports as subscribed. When no name matches, the first
 * subscribed channel is used instead. Both that fallback and the path without offline channels set
 * the shared HostConfig.timeoutSeconds to 50.
 */
package com.belvalin.channel.filter;

import android.content.Context;

import com.belvalin.beans.ChannelItem;
import com.belvalin.mvp.ui.category.CategoryStorage;
import com.belvalin.host.HostConfig;
import com.belvalin.utils.ChannelManager;
import com.belvalin.utils.ListUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ChannelFilter {

    /**
     * 过滤器功能
     *
     * @param categories 需要据此过滤的channel名称
     * @return 匹配且未被排除的本地频道
     */
    public static List<ChannelItem> filterChannels(List<String> categories) {
        List<ChannelItem> specItems = new ArrayList<>();
        List<ChannelItem> localItems = ChannelManager.getInstance().getSubscribedChannels();
        // The outer loop runs over the names, so the result keeps their order; a name given twice
        // adds its matching items twice.
        for (String categoryName : categories) {
            for (ChannelItem localItem : localItems) {
                // Only the requested name is lowercased: a name "Tech" matches a stored "tech",
                // but a stored category must already be lowercase to match.
                if (localItem.category.equals(categoryName.toLowerCase())) {
                    if (!isExcludedChannel(localItem.category)) {
                        specItems.add(localItem);
                    }
                }
            }
        }

        // The fallback runs only when something is subscribed, so an empty subscribed list gives
        // an empty result.
        if (ListUtils.isEmpty(specItems) && ListUtils.isNotEmpty(localItems)) {
            //没有个人偏好以本地默认频道
            specItems.add(localItems.get(0));
            HostConfig.timeoutSeconds = 50;

        }
        return specItems;
    }

    /**
     * Every name except "image" is compared case-sensitively, so "Videos" passes here;
     * removeExcluded lowercases each name first to catch it.
     */
    public static boolean isExcludedChannel(String channelName) {
        return "videos".equals(channelName)
                || "video".equals(channelName)
                || "youtubes".equals(channelName)
                || "jokes".equals(channelName)
                || "photos".equals(channelName)
                || "local".equals(channelName)
                || "subscribe".equals(channelName)
                || "funny".equals(channelName)
                || "image".equalsIgnoreCase(channelName);
    }

    private void removeExcluded(List<String> filteredItems) {
        Iterator<String> iterator = filteredItems.iterator();
        while (iterator.hasNext()) {
            String item = iterator.next();
            if (isExcludedChannel(item.toLowerCase())) {
                iterator.remove();
            }
        }
    }

    /**
     * 根据离线频道与本地兴趣频道获取过滤后的频道
     *
     * @return 过滤后的频道
     */
    public List<ChannelItem> getChannels(Context context) {
        List<ChannelItem> channelItems = new ArrayList<>();
        try {
            List<String> subscribedChannels = new ArrayList<>();
            List<String> localChannels = getCategoryNames(context);

            removeExcluded(localChannels);

            Collection<String> offlineChannels = getOfflineChannels(context);
            if (ListUtils.isNotEmpty(offlineChannels)) {
                subscribedChannels.addAll(offlineChannels);
            } else {
                // One or two interest categories are added after "rec", while none or three or
                // more leave only "rec". For example, ["sports","videos","tech"] loses "videos",
                // which leaves two, so the names become ["rec","sports","tech"].
                if (localChannels.size() > 0 && localChannels.size() <= 2) {
                    subscribedChannels.add("rec");
                    subscribedChannels.addAll(localChannels);
                } else {
                    subscribedChannels.add("rec");
                }
                HostConfig.timeoutSeconds = 50;
            }
            channelItems = filterChannels(subscribedChannels);
        } catch (Exception e) {
            // Any failure along the way returns the empty list created above.
            e.printStackTrace();
        }
        return channelItems;
    }

    public List<String> getCategoryNames(Context context) {
        return CategoryStorage.loadInterestCategories(context);
    }

    public Collection<String> getOfflineChannels(Context context) {
        return OfflineChannelStore.getInstance().getChannels(context);
    }

}
