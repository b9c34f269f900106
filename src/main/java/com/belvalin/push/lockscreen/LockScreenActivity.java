/*
 * Shows a full-screen activity over the lock screen with a news card, a clock and the wallpaper as
 * background. onCreate shows the news from intent extras at once, queries the full NewsItem from
 * the chosen data source, and binds WallPaperService. The service's reply comes back through
 * MessageHandler and EventBus to onEventMainThread, which loads the saved wallpaper. The clock and
 * the swipe-hint animation run only between onResume and onPause. The static news fields survive
 * across instances, so each news item's show event is reported once.
 */
package com.belvalin.push.lockscreen;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.analytics.LogManager;
import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.app.ImageDisplayer;
import com.belvalin.beans.ImageItem;
import com.belvalin.beans.NewsItem;
import com.belvalin.db.dao.BaseDao;
import com.belvalin.log.event.EventFactory;
import com.belvalin.mvp.news.data.RelatedNewsRepository;
import com.belvalin.mvp.ui.newsdetail.NewsDetailActivity;
import com.belvalin.mvp.ui.newsdetail.VideoDetailActivity;
import com.belvalin.mvp.ui.newsdetail.utils.NewsItemBus;
import com.belvalin.mvp.ui.setting.SettingActivity;
import com.belvalin.quickread.cache.QuickReadCache;
import com.belvalin.services.WallPaperService;
import com.belvalin.utils.DebugLog;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.utils.ListUtils;
import com.belvalin.res.R;
import com.belvalin.widgets.swipe.AllSwipeLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.simple.database.callback.DbCallback;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LockScreenActivity extends Activity {
    /**
     * Static, so the last reported id persists across activity instances; onResume compares
     * against it before logging a show.
     */
    private static String lastNewsId = "";
    /**
     * The news the card opens on tap. It is set from intent extras in setupNewsView and replaced
     * by the database copy in loadNews.
     */
    private static NewsItem currentNews;

    private ImageView backgroundView;
    private TextView clockMonth;
    private TextView clockDay;
    private TextView clockHour;
    private TextView clockMinute;

    /**
     * Touch-down coordinates, compared with the touch-up position in dispatchTouchEvent.
     */
    private float downX;
    private float downY;

    private LockScreenNewsView styleOneView;
    private LockScreenNewsView styleTwoView;
    private PowerManager powerManager;
    private ClockTicker clockTicker;
    private BaseDao newsModel;

    private View scrollTips;
    private ValueAnimator tipsAnimator;

    private Messenger serviceMessenger;
    private MessageHandler messageHandler = new MessageHandler();
    /**
     * Sent as replyTo, so the wallpaper service can answer through messageHandler.
     */
    private Messenger replyMessenger = new Messenger(messageHandler);

    /**
     * Becomes true once any wallpaper load succeeds, so the reload after the service reply is
     * skipped if the first load already worked.
     */
    private boolean wallPaperLoaded = false;

    private ServiceConnection wallPaperConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            DebugLog.logError("", "### onServiceConnected : " + String.valueOf(this));
            serviceMessenger = new Messenger(service);
            // Sends message what 1 with the reply messenger; the service's answer arrives in
            // MessageHandler.
            Message message = Message.obtain(null, 1);
            message.replyTo = replyMessenger;
            try {
                serviceMessenger.send(message);
                DebugLog.logError("", "### send take wall paper command");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Static, so it holds no reference to the activity; it forwards the reply through EventBus to
     * onEventMainThread of whichever instance is registered.
     */
    private static class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // 2: the wallpaper service finished saving the wallpaper
            if (2 == msg.what) {
                EventBus.getDefault().post(msg);
            }
        }
    }

    /**
     * Inflates the ViewStub only on first use; after that the stub is gone from the hierarchy, so
     * the existing newsView is reused and only rebound. For the large style, width is screen width
     * minus 20dp and height is half of that, e.g. 1080px wide at density 3 gives 1080 − 60 = 1020
     * by 510. Returns null if neither the view nor the stub exists.
     */
    private LockScreenNewsView setupNewsView(LockScreenNewsView newsView, int viewId, int bgId, final NewsItem news) {
        if (null == newsView) {
            ViewStub viewStub = (ViewStub) findViewById(viewId);
            if (null != viewStub) {
                View root = viewStub.inflate();
                if (viewId == R.id.notification_style2) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) root.getLayoutParams();
                    int w = getResources().getDisplayMetrics().widthPixels;
                    params.width = w - DeviceInfo.dpToPx(this, 20f);
                    params.height = params.width / 2;
                }

                newsView = new LockScreenNewsView(root);
            }
        }

        if (null != newsView) {
            newsView.bind(news, bgId);
            newsView.show();
            newsView.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads currentNews at click time, so after loadNews replaces it the tap opens
                    // the database copy rather than the item bound here.
                    openNewsDetail(currentNews);
                }
            });
            newsView.getSettingText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSettings();
                }
            });

            currentNews = news;
        }

        return newsView;
    }

    private static String wallPaperUri(Context context) {
        String path = WallPaperService.getWallpaperPath(context);
        path = path + File.separator + "wallpaper.png";
        return "file://" + path;
    }

    /**
     * The card is shown from intent extras first, so it appears before the asynchronous database
     * query returns.
     */
    private void handleIntent(Intent intent) {
        String newsId = intent.getStringExtra("id");
        showNews(intent, newsId);
        loadNews(intent, newsId);
    }

    private void loadNews(Intent intent, final String newsId) {
        // Only the source "QuickRead" (any case) selects the quick-read cache; any other value,
        // including null, queries the related-news repository.
        newsModel = "QuickRead".equalsIgnoreCase(intent.getStringExtra("db_source")) ? new QuickReadCache() : new RelatedNewsRepository();
        newsModel.queryList("id=?", new String[] { newsId }, new DbCallback<List<NewsItem>>() {
            @Override
            public void onResult(List<NewsItem> newsItems) {
                if (ListUtils.isNotEmpty(newsItems)) {
                    NewsItem newsItem = newsItems.get(0);
                    if (newsItem != null) {
                        currentNews = newsItem;
                        markNewsRead(newsId);
                    }
                } else {
                    // An empty result finishes the activity; a non-empty list with a null first
                    // item leaves the card as shown from the extras.
                    DebugLog.logError("##lock", "mBaseModel query news: query failed");
                    finish();
                }
            }
        });
    }

    private void loadWallPaper(SimpleImageLoadingListener imageLoadingListener) {
        String path = wallPaperUri(getApplicationContext());
        // The target size comes from the background view's measured size at the time of the call.
        ImageSize targetSize = new ImageSize(backgroundView.getMeasuredWidth(), backgroundView.getMeasuredHeight());
        ImageDisplayer.getInstance().loadImage(path, targetSize, buildImageOptions(), imageLoadingListener);

        DebugLog.logDebug("", "### load wall paper from cache : " + path);
    }

    private void markNewsRead(String newsId) {
        // Only quick-read items are removed after being shown; items from the related-news
        // repository are not touched here.
        if (newsModel != null && newsModel instanceof QuickReadCache) {
            ((QuickReadCache) newsModel).removeById(newsId);
        }
    }

    private void setupSwipeLayout() {
        AllSwipeLayout swipeLayout = new AllSwipeLayout(this);
        swipeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        swipeLayout.attachToActivity(this);
        swipeLayout.setEdgeTrackingEnabled(8);
        // The edge size is set to the full screen height.
        swipeLayout.setEdgeSize(getResources().getDisplayMetrics().heightPixels);
    }

    private void showNews(Intent intent, String newsId) {
        // The card is built from intent extras only: id, title and one image whose width and
        // height are given as 0.
        NewsItem newsItem = NewsItem.createEmpty();
        newsItem.newsId = newsId;
        newsItem.title = intent.getStringExtra("title");

        List<ImageItem> newsImages = new ArrayList<>();
        newsImages.add(new ImageItem(intent.getStringExtra("top_image_url"), 0, 0));
        newsItem.images = newsImages;

        boolean isLarge = shouldUseLargeStyle(newsItem);

        if (isLarge) {
            if (styleOneView != null) {
                styleOneView.hide();
            }
            styleTwoView = setupNewsView(styleTwoView, R.id.notification_style2, R.drawable.lock_scr_news_b, newsItem);
        } else {
            if (styleTwoView != null) {
                styleTwoView.hide();
            }
            styleOneView = setupNewsView(styleOneView, R.id.notification_style1, R.drawable.lock_scr_news_s, newsItem);
        }
    }

    private void reportNewsShown(NewsItem news) {
        if (news != null
                && !TextUtils.isEmpty(news.newsId)) {
            AnalyticsEvents.logNamedEvent("lock_scr_news_show");

            LogManager.getInstance().logNow(EventFactory.newsLockScreenEvent(news.newsId, "show"));
        }
    }

    private void startClock() {
        clockTicker = new ClockTicker(this);
        new Thread(clockTicker).start();
    }

    private void openNewsDetail(final NewsItem news) {
        // The activity finishes now, and the detail screen starts 350 ms later from a posted
        // runnable. The item is posted on NewsItemBus before startActivity.
        backgroundView.postDelayed(new Runnable() {
            @Override
            public void run() {
                NewsItemBus.postNewsItemEvent(news);
                startActivity(buildDetailIntent(news));
            }
        }, 350);

        finish();
    }

    private void stopClock() {
        if (clockTicker != null) {
            clockTicker.stop();
        }
    }

    private boolean shouldUseLargeStyle(NewsItem newsItem) {
        return false;
    }

    private Intent buildDetailIntent(NewsItem news) {
        Intent intent = new Intent();
        Class detailCls;
        // Live videos and YouTube items open VideoDetailActivity; all others open
        // NewsDetailActivity.
        if (!news.isLiveVideo() && !news.isYoutube()) {
            detailCls = NewsDetailActivity.class;
        } else {
            detailCls = VideoDetailActivity.class;
        }
        intent.setClass(this, detailCls);

        intent.putExtra("lock_screen_news", true);
        intent.putExtra("ignore_status", true);
        intent.putExtra("news_source", "lock_screen");

        // The timestamp in the data URI gives each detail intent distinct data.
        intent.setData(Uri.parse("lockscreen://news/" + System.currentTimeMillis()));

        return intent;
    }

    private boolean isScreenOn() {
        // PowerManager is fetched once and cached in the field.
        if (powerManager == null) {
            powerManager = ((PowerManager) getSystemService(POWER_SERVICE));
        }

        return powerManager.isScreenOn();
    }

    private void initViews() {
        backgroundView = (ImageView) findViewById(R.id.background);
        clockMonth = (TextView) findViewById(R.id.clock_month);
        clockDay = (TextView) findViewById(R.id.clock_day);
        clockHour = (TextView) findViewById(R.id.clock_hour);
        clockMinute = (TextView) findViewById(R.id.clock_minute);
        scrollTips = findViewById(R.id.scroll_tips);

        // If this first load fails, nothing is set here; the service reply later retries with a
        // fallback.
        loadWallPaper(new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                wallPaperLoaded = true;
                backgroundView.setImageBitmap(loadedImage);
            }
        });
    }

    private void openSettings() {
        AnalyticsEvents.logNamedEvent("lock_scr_news_setting");

        backgroundView.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(LockScreenActivity.this, SettingActivity.class);
                intent.putExtra("ignore_status", true);
                startActivity(intent);
            }
        }, 350);
        finish();
    }

    /**
     * Alpha fades from 0 to 1 over 2500 ms and back, forever, so each full pulse takes 5000 ms.
     * The animator is recreated after stopTipsAnimation sets it to null.
     */
    private void startTipsAnimation() {
        if (tipsAnimator == null) {
            tipsAnimator = ObjectAnimator.ofFloat(scrollTips, View.ALPHA, 0.f, 1.f);
        }
        tipsAnimator.setDuration(2500);
        tipsAnimator.setRepeatCount(ValueAnimator.INFINITE);
        tipsAnimator.setRepeatMode(ValueAnimator.REVERSE);
        tipsAnimator.start();
    }

    private void setWindowFlags() {
        Window window = getWindow();
        // Full screen plus FLAG_SHOW_WHEN_LOCKED lets the window appear above the keyguard; the
        // flags are set before setContentView.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    private static DisplayImageOptions buildImageOptions() {
        // No memory or disk caching, so each load reads the file again; RGB_565 uses 2 bytes per
        // pixel instead of 4.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    private void stopTipsAnimation() {
        if (tipsAnimator != null) {
            tipsAnimator.cancel();
            tipsAnimator = null;
        }
    }

    /**
     * Called on the UI thread by ClockTicker's update runnable.
     */
    public void updateClock(String month, String day, String hour, String minute) {
        clockMonth.setText(month);
        clockDay.setText(day);
        clockHour.setText(hour);
        clockMinute.setText(minute);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // && binds tighter than ||, so the test is a horizontal move over 350 px, or a
                // downward vertical move over 350 px. E.g. down at (100,100) and up at (120,500)
                // finishes, while down at (100,600) and up at (120,200) does not. The event still
                // goes to super either way.
                if (Math.abs(ev.getX() - downX) > 350 || Math.abs(ev.getY() - downY) > 350 && ev.getY() > downY) {
                    finish();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish path exits with fade_out and no enter animation.
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.logError("##lock", "onCreate");
        setWindowFlags();
        setContentView(R.layout.notification_lockscreen_main);
        // initViews runs first because later steps and callbacks use backgroundView and the clock
        // views.
        initViews();
        handleIntent(getIntent());
        setupSwipeLayout();
        // Registration lets onEventMainThread receive the Message forwarded by MessageHandler.
        EventBus.getDefault().register(this);

        bindService(new Intent(this, WallPaperService.class), wallPaperConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
        DebugLog.logError("##lock", "onDestroy");
        backgroundView.setImageBitmap(null);
        stopTipsAnimation();
        // Drops any queued service replies, so none are forwarded after unregister.
        messageHandler.removeCallbacksAndMessages(null);
        unbindService(wallPaperConnection);
    }

    /**
     * Runs on the main thread for any Message posted to EventBus; MessageHandler posts only those
     * with what 2. If no wallpaper has loaded yet, it retries and falls back to
     * WallPaperService.loadWallpaper on failure. The service is stopped in every case.
     */
    public void onEventMainThread(Message msg) {

        DebugLog.logDebug("", "### SAVE_WALL_PAPER_DONE , 加载锁屏图 1 : " + wallPaperLoaded);

        if (!wallPaperLoaded) {
            DebugLog.logDebug("", "### SAVE_WALL_PAPER_DONE , 加载锁屏图 2 : ");
            loadWallPaper(new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    wallPaperLoaded = true;
                    backgroundView.setImageBitmap(loadedImage);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    backgroundView.setImageBitmap(WallPaperService.loadWallpaper(getApplicationContext()));
                    wallPaperLoaded = true;
                }
            });
        }

        stopService(new Intent(getApplicationContext(), WallPaperService.class));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key gets default handling; all other keys are consumed by returning true.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        DebugLog.logError("##lock", "onNewIntent");
        // Reuses this instance for a new news item; the card is rebound and currentNews is
        // replaced.
        handleIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DebugLog.logError("##lock", "onPause");
        stopTipsAnimation();
        // Pairs with startClock in onResume, so each resume starts a new ClockTicker thread.
        stopClock();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // With the screen off, neither the animation nor the clock starts, and no show event is
        // logged.
        if (!isScreenOn()) {
            return;
        }

        startTipsAnimation();
        DebugLog.logError("##lock", "onResume");
        startClock();

        // 防止重复打点的问题
        if (currentNews == null) {
            return;
        } else if (!TextUtils.isEmpty(lastNewsId)
                && lastNewsId.equals(currentNews.newsId)) {
            return;
        }
        lastNewsId = currentNews.newsId;
        reportNewsShown(currentNews);
    }

}
