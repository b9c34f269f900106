/*
 * Spaces out incoming push payloads and pulled news items so their notifications appear one at a
 * time on the main thread. enqueue posts each bundle with a delay that grows with the number
 * already waiting. handleData then validates the bundle, picks a handler by type and records the
 * push in PushMsgDao, whose returned count drives the launcher badge. scheduleList shows up to
 * three pulled items, one every 10 seconds, through a chain of posted runnables.
 * clearCachedMessages reloads stored payloads and feeds them back through enqueue marked as
 * cached. Both chains share one Handler, so cancelPending stops them together.
 */
package com.belvalin.push.common.queue;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.belvalin.SdkCore;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.AppInfo;
import com.belvalin.beans.comment.CommentItem;
import com.belvalin.beans.push.PushNewsItem;
import com.belvalin.cache2.PushMsgDao;
import com.belvalin.mvp.ui.main.presenter.LanguagePresenter;
import com.belvalin.mvp.ui.push.PushNewsCache;
import com.belvalin.push.PushUtils;
import com.belvalin.push.common.handler.AbstractPushHandler;
import com.belvalin.push.common.handler.ApkPushHandler;
import com.belvalin.push.common.handler.CommentPushHandler;
import com.belvalin.push.common.handler.NewsPushHandler;
import com.belvalin.push.common.handler.PushHandlerFactory;
import com.belvalin.push.report.PushErrorReporter;
import com.belvalin.utils.ListUtils;
import com.belvalin.utils.storage.CrashReporter;
import com.simple.database.callback.DbCallback;

import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

public final class PendingPushManager  {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile PendingPushManager instance;
    /**
     * Created on the first updateAppInfo call and reused afterwards.
     */
    ApkPushHandler store;
    private PushMsgDao database = new PushMsgDao();

    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Counts posted bundles that have not yet run; it sets the next delay and is decremented as
     * each one runs.
     */
    private volatile int pendingCount = 0;

    // singleton
    private PendingPushManager(){}

    public static PendingPushManager getInstance() {
        if (instance == null) {
            synchronized (PendingPushManager.class) {
                if (instance == null) {
                    instance = new PendingPushManager();
                }
            }
        }
        return instance;
    }

    private void saveMessage(final Bundle data, final String pushId) {
        // Passes the push id and the bundle's JSON to the DAO in one call; the count it returns
        // sets the badge.
        getDatabase().deleteByIdsWithCount(new String[] {pushId , PushUtils.bundleToJson(data).toString()}, new DbCallback<Integer>() {
            @Override
            public void onResult(Integer count) {
                updateBadge(count);
            }
        });
    }

    private void updateBadge(Integer count) {
        // A null count sets the badge to 0.
        ShortcutBadger.applyCount(BelvaLinApp.getInstance(), count != null ? count : 0);
    }

    /**
     * Items without a push id, or already seen, are dropped without being shown. The item is
     * removed either way, so the list shrinks each round and the chain ends when it is empty.
     */
    private void processItem(final List<PushNewsItem> list, PushNewsItem item) {
        if (item.pushId != null && !PushNewsCache.isPushIdSeen(item.pushId)) {
            // Marked "pull" before being handed to the news handler.
            item.pushType = "pull";
            NewsPushHandler.getInstance().showNews(item);
        }
        list.remove(item);

        // repeat with a new runnable
        scheduleNext(list);
    }

    private void scheduleDelayed(final Bundle bundle) {
        // Incremented before posting, so the delay counts this bundle too. Example: three bundles
        // enqueued back to back wait 10, 20 and 30 seconds. After the first has run, the count
        // drops to 2, so a new bundle makes it 3 and waits 30 seconds.
        pendingCount ++;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // one run done
                if (pendingCount > 0) pendingCount --;
                // run
                if (bundle != null) {
                    handleData(bundle);
                }
            }
        }, pendingCount * 10000);

    }

    private void reportError(String string) {
        // Raw payloads without a push id are saved as crashes only when SdkCore.enabled is set.
        if (SdkCore.enabled) {
            CrashReporter.getInstance().saveCrash(new Throwable(string));
        }
    }

    /**
     * Checks run in order (push id, language match, type, then already seen); each failure is
     * reported to PushErrorReporter and stops processing.
     */
    private void handleData(Bundle data) {
        // show notification popup
        Log.e("psh_data", "data: " + data.toString());
        String pushId = PushUtils.getPushId(data);
        if (TextUtils.isEmpty(pushId)) {
            PushErrorReporter.reportPushIdNull();
            reportError(data.toString());
            return;
        }
        if (!PushUtils.isLanguageMatched(data)) {
            PushErrorReporter.reportLanguageError(data, "");
            return;
        }

        String type = PushUtils.getType(data);
        if (TextUtils.isEmpty(type)) {
            PushErrorReporter.reportTypeNull();
            return;
        }
        // Bundles replayed from the database carry cached_msg, which lets an already seen push id
        // through and keeps it from being saved again.
        if (PushNewsCache.isPushIdSeen(pushId) && !data.getBoolean("cached_msg")) {
            PushErrorReporter.reportPushShown();
            return;
        }
        AbstractPushHandler handler = PushHandlerFactory.getHandler(type);
        if (handler != null) {
            handler.handle(data);
            // Only a push that found a handler and is not a cached replay is written to the
            // database, after the handler has shown it.
            if (!data.getBoolean("cached_msg")) saveMessage(data, pushId);
        }
        if (handler == null) PushErrorReporter.reportHandlerNull();
    }

    /**
     * 每10秒从推送缓存队列中弹出一条通知
     */
    private void scheduleNext(final List<PushNewsItem> list) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The list is read when the runnable fires, and an empty list ends the chain with
                // no further post.
                PushNewsItem next = null;
                // 取出队首的推送进行显示
                if (ListUtils.isNotEmpty(list)) {
                    next = list.get(0);
                }
                if (next != null) {
                    processItem(list, next);
                }
            }
        }, 10000);
    }

    private PushMsgDao getDatabase() {
        // Recreated if null, though the field is also initialised at construction.
        if (database == null) database = new PushMsgDao();
        return database;
    }

    /**
     * 入队
     */
    public final synchronized void enqueue(Bundle bundle) {
        if (bundle == null) {
            // A null bundle is only reported; nothing is scheduled or counted.
            PushErrorReporter.reportDataNull();
            return;
        }
        scheduleDelayed(bundle);
    }

    public void updateAppInfo(AppInfo item) {
        if (store == null) {
            store = new ApkPushHandler();
        }
        store.showApkPush(item);
    }

    /**
     * 从数据库中删除一条并更新角标
     */
    public void clearMessage(String pushId) {
        getDatabase().deleteByIdWithCount(pushId, new DbCallback<Integer>() {
            @Override
            public void onResult(Integer count) {
                updateBadge(count);
            }
        });
    }

    /**
     * 最多取前3条放入队列
     */
    public synchronized void scheduleList(List<PushNewsItem> list) {
        if (list.size() > 3) { //只取3条
            // subList is a view, so the removals made by processItem also shrink the caller's
            // list. With five items, only the first three are shown, at 10, 20 and 30 seconds.
            list = list.subList(0, 3);
        }
        scheduleNext(list);
    }

    /**
     * 取消所有轮询
     */
    public void cancelPending() {
        // Removes every pending runnable on the shared Handler, both queued bundles and the
        // pulled-news chain, and resets the count so the next enqueue waits 10 seconds.
        handler.removeCallbacksAndMessages(null);
        pendingCount = 0;
    }

    /**
     * 批量发出评论通知
     */
    public void postComments(List<CommentItem> list) {
        for (CommentItem commentItem : list) {
            // Each comment notification is shown at once, with none of the spacing the push and
            // news queues use.
            CommentPushHandler.getInstance().showCommentNotification(false, null, commentItem);
        }
    }

    public void clearCachedMessages() {
        // Existing push notifications are cancelled before the stored payloads are queued to be
        // shown again.
        LanguagePresenter.cancelPushNotification(BelvaLinApp.getInstance());
        getDatabase().loadAndTrim(new DbCallback<List<String[]>>() {
            @Override
            public void onResult(List<String[]> list) {
                if (list != null) {
                    // The badge is set to the number of loaded rows before they are replayed.
                    updateBadge(list.size());
                }
                try {
                    for (String[] strings : list) {
                        // Each row is read as id then JSON payload, and rows with fewer than two
                        // entries are skipped. A row with both is deleted from the database after
                        // the enqueue attempt, whether or not its payload parsed.
                        if (strings.length > 1) {
                            Bundle bundle = PushUtils.parseBundle(strings[1]);
                            if (bundle != null) {
                                bundle.putBoolean("cached_msg", true);
                                enqueue(bundle);
                            }
                            getDatabase().deleteByIdWithCount(strings[0], null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
