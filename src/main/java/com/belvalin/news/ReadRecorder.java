/*
 * Builds a read record for one news item when the reader finishes, and reports it through a
 * statistics API created once in the static initializer. A recorder is built with the item and its
 * list position and given a start time through setStartTime. finish then builds the record,
 * reports it and keeps it in the record field.
 */
package com.belvalin.news;

import android.os.Bundle;

import com.belvalin.beans.NewsItem;
import com.belvalin.beans.statistic.NewsReadRecord;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.StatisticsApi;

import java.sql.Timestamp;

public class ReadRecorder {
    private int position;

    // startTime
    private long startTime;

    private NewsItem news;

    private NewsReadRecord record;

    private static StatisticsApi reportService;

    static {
        reportService = ApiFactory.createStatisticsApi();
    }

    public ReadRecorder(NewsItem news, int position) {
        this.news = news;
        this.position = position;
    }

    /**
     * 根据当前数据构建一个阅读记录
     *
     * @param news          资讯
     * @param position      位置
     * @param startTime     开始阅读的时间
     * @param completeRatio 阅读比例，最大为1
     * @param ext           附加数据
     *
     * @return 阅读记录
     */
    public static NewsReadRecord buildReadRecord(NewsItem news, int position, long startTime, float completeRatio, Bundle ext) {
        NewsReadRecord record = new NewsReadRecord();
        record.newsId = news.newsId;
        // The list position is stored in the readCount field.
        record.readCount = position;

        long cTime = new Timestamp(System.currentTimeMillis()).getTime();
        // duration holds the current wall-clock time in milliseconds, not an elapsed span.
        record.duration = cTime;

        // 比例最大为1
        record.speed = Math.min(completeRatio, 1);
        record.source = news.tagJson;
        // Elapsed seconds: a start 90,500 ms ago gives 90. The int cast applies to the millisecond
        // difference before dividing by 1000.
        record.progress = (int) (System.currentTimeMillis() - startTime) / 1000;

        // 最多7200秒
        record.progress = Math.min(record.progress, 7200);
        record.timestamp = news.order;
        record.channel = news.publisher;
        record.referrer = news.reason;

        if (ext != null)
            record.extras.putAll(ext);

        return record;
    }

    public NewsReadRecord finish(float completeRatio, Bundle bExt) {
        record = buildReadRecord(news, position, startTime, completeRatio, bExt);
        report(record);
        return record;
    }

    public NewsReadRecord finish(float completeRatio, String endTime) {
        Bundle bundle = new Bundle();
        // endTime is stored in the extras under the key "source".
        bundle.putString("source", endTime);
        return finish(completeRatio, bundle);
    }

    /**
     * 设置开始阅读的时间
     *
     * @param startTime 开始时间
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * 上报阅读记录
     *
     * @param record 阅读记录
     */
    public void report(NewsReadRecord record) {
        // Passes a null callback, so the report's outcome is not observed.
        reportService.reportStaying(record, null);
    }

}
