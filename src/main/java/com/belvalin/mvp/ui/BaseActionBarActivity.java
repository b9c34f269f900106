/*
 * Base activity that locks portrait orientation, applies the stored language, and connects a
 * NetworkPresenter to the "net.change.action" broadcast. It also pauses the shared YouTube and MP4
 * players when the screen is left. onCreate runs its steps in a fixed order: onBeforeCreate first,
 * then the platform onCreate, the layout, ActivityStack registration, presenter and fragment
 * manager setup, then initViews, onViewsCreated and onDataReady. Last comes the StatusHolder
 * check, which may send the user back to MainActivity. The receiver is registered in onResume and
 * unregistered in onPause, and mainHandler is emptied in onDestroy so delayed posts cannot run
 * after destruction.
 */
package com.belvalin.mvp.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.belvalin.SdkCore;
import com.belvalin.adapters.vh.recycler.news.video.player.Mp4PlayerManager;
import com.belvalin.adapters.vh.recycler.news.video.player.YoutubePlayerManager;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.app.state.StatusHolder;
import com.belvalin.config.DeviceUserStore;
import com.belvalin.news.NetworkMonitor;
import com.belvalin.dialog.DialogUtils;
import com.belvalin.dialog.ShareNetworkDialog;
import com.belvalin.language.LanguageManager;
import com.belvalin.log.event.Event;
import com.belvalin.mvp.presenter.NetworkPresenter;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.main.fragments.MiniVideoController;
import com.belvalin.mvp.view.DialogView;
import com.belvalin.res.R;
import com.belvalin.utils.ActivityStack;
import com.belvalin.utils.DebugLog;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.utils.FlurryInitializer;
import com.belvalin.utils.LocaleUtils;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Iterator;

public abstract class BaseActionBarActivity extends
        BaseAppCompatActivity implements DialogView {

    /**
     * Taken from the application singleton when the instance is constructed, so it is available
     * before onCreate runs.
     */
    protected NetworkMonitor dataManager = BelvaLinApp.getInstance().getDataManager();

    protected FragmentManager fragmentManager;

    protected abstract int getLayoutId();

    /**
     * Bound to the main looper so posted runnables run on the UI thread; onDestroy removes every
     * pending message.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Created on the first showDialog call and reused afterwards; finish dismisses it.
     */
    private ShareNetworkDialog loadingDialog;
    public NetworkPresenter mNetPresenter;
    protected RelativeLayout actionBar;
    protected ImageView backButton;
    protected ImageView rightButton;

    /**
     * Registered only between onResume and onPause. It calls into mNetPresenter, which onCreate
     * assigns before the first onResume.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("net.change.action")) {
                mNetPresenter.disposeNetworkChange();
            }
        }
    };

    /**
     * Shows no UI; it checks shared app state. If the intent extra "ignore_status" is true, the
     * StatusHolder is marked active. Otherwise a state of -1 sends the user back to MainActivity
     * and finishes this screen.
     */
    private void showLoading() {
        Intent intent = getIntent();
        boolean ignoreStatus = intent.getBooleanExtra("ignore_status", false);
        if (ignoreStatus) {
            StatusHolder.getInstance().markActive();
        } else {
            int state = StatusHolder.getInstance().getState();
            DebugLog.logError("", "### status : " + state + ", activity : " + this.getClass().getSimpleName());
            if (state == -1) {
                backToMain();
            }
        }
    }

    /**
     * Starts MainActivity only when ActivityStack reports it is needed; this activity stays open.
     */
    protected void goToMainIfNotLoggedIn() {
        if (ActivityStack.needsMainActivity()) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Same check and launch as goToMainIfNotLoggedIn.
     */
    protected void goToMainIfLoggedIn() {
        if (ActivityStack.needsMainActivity()) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

    protected boolean isNetworkAvailable() {
        return DeviceInfo.isNetworkAvailable(getApplicationContext());
    }

    /**
     * Sets the extra "back_to_action" to 120 for MainActivity to read. finish() removes this
     * screen so back does not return to it.
     */
    protected void backToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("back_to_action", 120);
        startActivity(intent);
        finish();
    }

    /**
     * Uses the FragmentManager assigned in onCreate, so calling this before onCreate hits a null
     * manager.
     */
    protected void addFragment(int containerResId, Fragment fragment) {
        fragmentManager.beginTransaction().add(containerResId, fragment).commit();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped with the stored language before any resources resolve, so
        // the first inflation already uses that locale.
        String language = LanguageManager.getInstance().getLanguage(this);
        super.attachBaseContext(LocaleUtils.wrapContext(newBase, language));
    }

    /**
     * onCreate calls this before setContentView, updating this activity's configuration to the
     * stored language.
     */
    protected final void applyLocale() {
        String language = LanguageManager.getInstance().getLanguage(this);
        LocaleUtils.setLocale(this, language);
    }

    /**
     * Any of the three views may be absent from a subclass layout. Only the back button is
     * null-checked, and it routes to onBackPressed, so player pausing applies to it as well.
     */
    protected void initViews() {
        actionBar = findViewByIdAndCast(R.id.action_bar);
        backButton = findViewByIdAndCast(R.id.back_btn);
        rightButton = findViewByIdAndCast(R.id.right_btn);

        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * Runs before super.onCreate, so no layout or presenter exists yet; BaseLoginActivity creates
     * its social presenter here.
     */
    protected void onBeforeCreate() {
    }

    protected void onViewsCreated() {
    }

    protected void onDataReady() {
    }

    /**
     * Unchecked generic cast: a wrong target type fails with ClassCastException where the result
     * is assigned, not inside this method.
     */
    public <T extends View> T findViewByIdAndCast(int id) {
        return (T) super.findViewById(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onBeforeCreate();

        // Platform setup comes after onBeforeCreate so subclasses can prepare fields first.
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The locale must be applied before setContentView so inflated text uses the stored
        // language.
        applyLocale();
        setContentView(getLayoutId());
        // Unregistered again in both onBackPressed and onDestroy.
        ActivityStack.register(this);
        // Must exist before onResume registers networkReceiver, which dereferences it.
        mNetPresenter = new NetworkPresenter();
        mNetPresenter.attach(this, this);
        fragmentManager = getFragmentManager();
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        Event.initSessionKey();

        FlurryInitializer.getInstance().initFlurry(getApplicationContext());

        // The hooks run only after the layout is inflated, in the order views, view setup, then
        // data.
        initViews();
        onViewsCreated();
        onDataReady();

        // Runs last because it may call backToMain, which finishes this activity.
        showLoading();
        DeviceUserStore.getInstance().generateDeviceId();
    }

    /**
     * custom full screen styles
     */
    public void setStatus4FullScreen(ViewGroup root, boolean isFullScreen){}

    /**
     * override this in sub classes to do custom animations
     */
    protected void exitAnimation() {
        // Called after finish() so the transition applies to this exit; an enter animation of 0
        // means none.
        overridePendingTransition(0, R.anim.base_slide_right_out);
    }

    @Override
    protected void onDestroy() {
        // Drops the delayed refreshAfterResume post and any other queued work, so nothing runs
        // against a destroyed activity.
        mainHandler.removeCallbacksAndMessages(null);
        ActivityStack.unregister(this);
        // Purges queued AsyncTask work tied to text views or ad views before the superclass
        // releases image requests.
        onTabSwitched();
        super.onDestroy();
    }

    @Override
    public void finish() {
        // The loading dialog is dismissed as part of closing, so the closing activity does not
        // keep it on screen.
        super.finish();
        DialogUtils.dismissDialogSafely((DialogInterface) loadingDialog);
    }

    /**
     * Drops pending serial AsyncTask runnables that belong to text views or Facebook ad views.
     */
    private static void onTabSwitched() {
        // Reads the private mTasks queue of the default serial executor by reflection and walks it
        // while holding the executor's monitor. Each queued wrapper keeps the submitted runnable
        // in its captured field val$r, and that runnable's enclosing instance is in this$0. Tasks
        // whose outer object is a TextView, EditText, AppCompatEditText or com.facebook.ads class
        // are removed. A task lacking those fields throws, which stops the scan for all later
        // tasks; the trace is printed only when SdkCore.enabled.
        try {
            Field THREAD_POOL_EXECUTOR;
            THREAD_POOL_EXECUTOR = AsyncTask.SERIAL_EXECUTOR.getClass().getDeclaredField("mTasks");
            THREAD_POOL_EXECUTOR.setAccessible(true);
            ArrayDeque<Runnable> tasks = (ArrayDeque<Runnable>) THREAD_POOL_EXECUTOR.get(AsyncTask.SERIAL_EXECUTOR);
            synchronized (AsyncTask.SERIAL_EXECUTOR) {
            Iterator<Runnable> iterator = tasks.iterator();
            while(iterator.hasNext()) {
                Runnable each = iterator.next();
                if(each == null) {
                    continue;
                }
                Field method = each.getClass().getDeclaredField("val$r");
                method.setAccessible(true);
                Object mValue = method.get(each);

                Field accessMethod = mValue.getClass().getDeclaredField("this$0");
                accessMethod.setAccessible(true);
                Object object = accessMethod.get(mValue);
                String className = object.getClass().getName();
                if(className.startsWith("android.widget.TextView") || className.startsWith("android.widget.EditText")) {
                    iterator.remove();
                } else if (className.startsWith("android.support.v7.widget.AppCompatEditText")) {
                    iterator.remove();
                } else if (className.startsWith("com.facebook.ads")) {
                    iterator.remove();
                }
            }
            }
        } catch (Exception e) {
            if(SdkCore.enabled) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // unregisterReceiver throws when the receiver is not registered; catching that lets
            // the player pausing below still run.
            unregisterReceiver(networkReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Both shared players are paused whenever this activity leaves the foreground, whichever
        // screen started them.
        if (YoutubePlayerManager.getInstance().isPlayerReady()) {
            YoutubePlayerManager.getInstance().pausePlayer();
        }

        if (Mp4PlayerManager.getInstance().isPlayerReady()) {
            Mp4PlayerManager.getInstance().pausePlayer();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("net.change.action");
        // Paired with the unregister in onPause, so broadcasts are handled only while resumed.
        registerReceiver(networkReceiver, filter);
        refreshAfterResume();
    }

    /**
     * override this in sub classes to do custom work after onResume
     */
    protected void refreshAfterResume() {
        // Runs 200 ms after resume on the main thread, and onDestroy cancels it if the activity
        // dies first. Subclasses that override without calling super skip this event.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MiniVideoController.sendVideoClosedEvent();
            }
        }, 200);
    }

    @Override
    public void onBackPressed() {
        // If either shared player reports ready, the press only pauses it and returns without
        // closing; the screen closes only when neither player is ready.
        if (YoutubePlayerManager.getInstance().isPlayerReady()) {
            YoutubePlayerManager.getInstance().pausePlayer();
            return;
        }

        if (Mp4PlayerManager.getInstance().isPlayerReady()) {
            Mp4PlayerManager.getInstance().pausePlayer();
            return;
        }

        // exitAnimation must follow finish() for its transition to take effect.
        ActivityStack.unregister(this);
        finish();
        exitAnimation();
    }

    @Override
    public void showDialog() {
        onSendSuccess();
    }

    private void onSendSuccess() {
        if (this.loadingDialog == null) {
            this.loadingDialog = new ShareNetworkDialog(this);
        }
        // Showing is skipped while the dialog is already visible or the activity is finishing, so
        // no window is added to a closing activity.
        if (!this.loadingDialog.isShowing() && !isFinishing()) {
            this.loadingDialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Flurry sessions follow visibility, started here and ended in onStop.
        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
