/*
 * Supplies a two-page notification pager: page 0 holds a fragment built for unread entries only
 * and page 1 holds one for all entries. The unreadCount given at construction labels page 0, and
 * the title shows whatever the field holds when the pager asks for it.
 */
package com.belvalin.mvp.ui.notificationcenter.adapter;

import android.app.Fragment;
import android.app.FragmentManager;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.mvp.ui.main.adapter.MainPagerAdapter;
import com.belvalin.mvp.ui.notificationcenter.NotificationFragment;
import com.belvalin.res.R;

public class NotificationPagerAdapter extends MainPagerAdapter {

    int unreadCount;

    public NotificationPagerAdapter(FragmentManager fm, int unreadCount) {
        super(fm);
        this.unreadCount = unreadCount;
    }

    private String getResString(int resId){
        return BelvaLinApp.getInstance().getString(resId);
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 passes true, so only the first page is unread-only; any other position gets
        // the full list.
        return NotificationFragment.newInstance(position == 0);
    }

    @Override
    protected String getCategory(int position) {
        // Each page needs its own tag, or the pager finds the first page's fragment for both.
        return position == 0 ? "unread" : "all";
    }

    @Override
    public int getCount() {
        return 2;
    }

    /**
     * A count of zero or below gives the bare unread label. A count of 3 gives the label followed
     * by " ( 3 )".
     */
    public String getUnreadTitle(int count) {
        return count <= 0 ?
                (getResString(R.string.unread)) :
                (getResString(R.string.unread) + " ( " + count + " )");
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0)
            return getUnreadTitle(unreadCount);
        return getResString(R.string.all);
    }
}
