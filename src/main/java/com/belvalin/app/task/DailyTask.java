/*
 * Base runnable that runs the subclass work through execute, then reports a session to
 * AppsFlyerTracker at most once per day. It stores the reported date in UserConfig so later runs
 * on the same day skip the report.
 */
package com.belvalin.app.task;

import android.text.TextUtils;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.analytics.tracking.AppsFlyerTracker;
import com.belvalin.config.UserConfig;
import com.belvalin.utils.date.DateUtils;

import java.util.Date;

public abstract class DailyTask implements Runnable {

    @Override
    public final void run() {
        try {
            //1. 获取当天日期和最后一次上报的日期
            final String nowDate = DateUtils.getDateFormat().format(new Date());
            final String lastReportDate = UserConfig.getInstance().getAfReport(BelvaLinApp.getInstance());
            // execute runs before the day check, so an exception from it skips the report; every
            // exception ends in the catch below.
            execute();
            //2. 新的一天则上报
            final boolean isDiffDay = isNewDay(nowDate, lastReportDate);
            if (isDiffDay) {
                AppsFlyerTracker.reportSession(BelvaLinApp.getInstance());
                //3. 保存当天日期
                UserConfig.getInstance().setAfReport(nowDate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected abstract void execute();

    public static boolean isNewDay(final String nowDate, String afLastReportDate) {
        // An empty stored date means nothing was reported yet, so it counts as a new day.
        if (TextUtils.isEmpty(afLastReportDate)) {
            return true;
        }
        if (TextUtils.isEmpty(nowDate)) {
            return false;
        }
        // Dates compare as text, so the format must sort in time order.
        return nowDate.compareTo(afLastReportDate) > 0;
    }
}
