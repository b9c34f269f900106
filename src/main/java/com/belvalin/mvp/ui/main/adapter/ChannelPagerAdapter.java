/*
 * Backs the main screen's channel pager: each page is a fragment chosen from its channel's
 * category. setChannels fills the shared channel list. getCount, getPageTitle and getCategory all
 * read that same list, so positions index into it directly. getItem resolves the category for a
 * position, picks the fragment type, and passes the category to the fragment as its "category"
 * argument.
 */
package com.belvalin.mvp.ui.main.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.belvalin.beans.ChannelItem;
import com.belvalin.config.AutoLocationStore;
import com.belvalin.mvp.ui.elections.ElectionFragment;
import com.belvalin.mvp.ui.main.newslist.fragments.ForUNewsFragment;
import com.belvalin.mvp.ui.main.newslist.fragments.GifNewsFragment;
import com.belvalin.mvp.ui.main.newslist.fragments.LocalNewsFragment;
import com.belvalin.mvp.ui.main.newslist.fragments.NewsListFragment;
import com.belvalin.mvp.ui.main.newslist.fragments.SubscribeFragment;
import com.belvalin.mvp.ui.main.newslist.fragments.VideoCategoryNewsFragment;
import com.belvalin.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class ChannelPagerAdapter extends MainPagerAdapter{

    /**
     * Holds the single backing list for the adapter; getChannels returns this same live list
     * rather than a copy.
     */
    final List<ChannelItem> channels = new ArrayList<>();

    public ChannelPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * A category counts as local when it is literally "local" or matches the stored city key,
     * ignoring case.
     */
    private boolean isLocalCategory(String category) {
        return category.equalsIgnoreCase("local") ||
                category.equalsIgnoreCase(AutoLocationStore.getInstance().getCityKey());
    }

    /**
     * The checks run in order and the first match wins, so the local test beats every other rule.
     * "funny" is a substring match: for example, "funny-videos" yields a GifNewsFragment. Any
     * category that matches no rule falls back to NewsListFragment.
     */
    private Fragment createFragment(String category) {
        String lowerCategory = category.toLowerCase();
        Fragment fragment;
        if (isLocalCategory(category)) {
            fragment = new LocalNewsFragment();
        } else if (lowerCategory.equals("rec")) {
            fragment = new ForUNewsFragment();
        } else if (lowerCategory.contains("funny")) {
            fragment = new GifNewsFragment();
        } else if (lowerCategory.equals("subscribe")) {
            fragment = SubscribeFragment.newInstance();
        } else if (lowerCategory.equals("up-elections")) {
            fragment = new ElectionFragment();
        } else if (lowerCategory.equals("video")) {
            fragment = new VideoCategoryNewsFragment();
        } else {
            fragment = new NewsListFragment();
        }
        return fragment;
    }

    /**
     * Each call builds a fresh fragment. The unchanged category string is stored under "category"
     * so the fragment knows which feed it shows.
     */
    @Override
    public Fragment getItem(int position) {
        String category = getCategory(position);
        Fragment fragment = createFragment(category);
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * An empty input keeps the current channels instead of wiping them. A non-empty list replaces
     * the whole content.
     */
    public void setChannels(List<ChannelItem> channels) {
        if (!ListUtils.isEmpty(channels)) {
            this.channels.clear();
            this.channels.addAll(channels);
        }
    }

    public List<ChannelItem> getChannels() {
        return channels;
    }

    /**
     * Uses the channel's category when it is non-empty and otherwise its display name. For
     * example, an item with an empty category and the name "Sports" maps to "Sports".
     */
    @Override
    protected String getCategory(int position) {
        ChannelItem channelItem = channels.get(position);
        return TextUtils.isEmpty(channelItem.category) ? channelItem.name : channelItem.category;
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
       return channels.get(position).name;
    }
}
