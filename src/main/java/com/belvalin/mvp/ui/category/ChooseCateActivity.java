/*
 * Shows the user's channels as selectable tags, preselects the names saved for the current
 * language, and submits the chosen channels through CategoryPresenter. Channels come from a
 * one-time sticky UserChannels event, or from the subscribed channels when that event is missing
 * or empty. onSaveFinished, the CategoryView callback this class implements, handles the outcome:
 * on success it marks categories as chosen, leaves the page and stores the selected names, and on
 * failure it shows a timeout toast. The "from_list" and "from_menu" intent extras decide whether
 * leaving the page just finishes or opens MainActivity.
 */
package com.belvalin.mvp.ui.category;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.belvalin.beans.ChannelItem;
import com.belvalin.beans.UserChannels;
import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.config.AppSettings;
import com.belvalin.language.LanguageManager;
import com.belvalin.mvp.ui.category.presenter.CategoryPresenter;
import com.belvalin.mvp.ui.category.view.CategoryView;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.res.R;
import com.belvalin.utils.ActivityStack;
import com.belvalin.utils.ChannelManager;
import com.belvalin.utils.ListUtils;
import com.belvalin.utils.LocaleUtils;
import com.belvalin.utils.statusbar.StatusBarUtils;
import com.belvalin.utils.toast.ToastUtils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Implements CategoryView so the presenter attached in onCreate can report loading and save
 * results back here.
 */
public class ChooseCateActivity extends Activity implements CategoryView {

    /**
     * Created during field initialisation on the main thread, so posted runnables run on the UI
     * thread.
     */
    private Handler handler = new Handler();
    private LayoutInflater inflater;
    private TagFlowLayout tagLayout;
    private Button doneButton;
    private ProgressDialog progressDialog;

    private final List<ChannelItem> channelItems = new ArrayList<>();
    private CategoryPresenter presenter = new CategoryPresenter();
    /**
     * Set from intent extras in onCreate; they choose between finishing back to the caller and
     * opening the main screen.
     */
    private boolean fromList = false;
    private boolean fromMenu = false;

    /**
     * A selected background gets cate_done_btn_non_color text, and any other background gets
     * cate_done_btn_color text.
     */
    private void updateDoneButton(int resId) {
        doneButton.setBackgroundResource(resId);
        doneButton.setTextColor(getResources().getColor(
                resId == R.drawable.cate_done_btn_selected_bg ? R.color.cate_done_btn_non_color
                        : R.color.cate_done_btn_color));
    }

    private void updateDoneButtonState(Set<Integer> set) {
        // For example, two selected tags switch to the selected background, and zero tags switch
        // back to the plain one.
        updateDoneButton(set.size() > 0 ? R.drawable.cate_done_btn_selected_bg : R.drawable.cate_done_btn_bg);
    }

    private void loadChannels() {
        // The sticky event is read once and removed below, so a later launch falls back to the
        // subscribed channels unless a new event is posted.
        UserChannels userChannels = EventBus.getDefault().getStickyEvent(UserChannels.class);
        if (userChannels != null && ListUtils.isNotEmpty(userChannels.interests)) {
            channelItems.addAll(userChannels.interests);
        } else {
            channelItems.addAll(ChannelManager.getInstance().getSubscribedChannels());
        }
        EventBus.getDefault().removeStickyEvent(UserChannels.class);

        // Stored names for the current language decide which tags start out selected, matched by
        // channel name through setSelected.
        final List<String> interests = CategoryStorage.loadInterestCategories(this);

        TagAdapter<ChannelItem> adapter = new TagAdapter<ChannelItem>(channelItems) {
            @Override
            public View getView(FlowLayout parent, int position, ChannelItem channel) {
                // Inflated with the application context held in the inflater field.
                TextView tv = (TextView) inflater.inflate(R.layout.cate_tg_tv_layout, parent, false);
                tv.setText(channel.name);
                return tv;
            }

            @Override
            public boolean setSelected(int position, ChannelItem channel) {
                return interests.contains(channel.name);
            }
        };

        tagLayout.setAdapter(adapter);
        // Each selection change restyles the done button and logs how many tags are selected.
        tagLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> set) {
                ChooseCateActivity.this.updateDoneButtonState(set);
                Bundle bundle = new Bundle();
                bundle.putInt("size", set.size());
                AnalyticsEvents.logEvent("choose_category_item", bundle);
            }
        });
    }

    private void onSkipClicked() {
        AnalyticsEvents.logNamedEvent("skip_category_page");
        // Skip from the list only closes this page; from any other entry point, including the
        // menu, it opens the main screen.
        if (!fromList) {
            openMainScreen();
        } else {
            finish();
        }
    }

    private void onDoneClicked() {
        AnalyticsEvents.logNamedEvent("submit_category_items");
        // The selected ChannelItem objects are handed to the presenter, and the result comes back
        // through onSaveFinished.
        presenter.submitInterestedCategories(tagLayout.getSelectedItems());
    }

    private List<String> collectSelectedNames() {
        List<ChannelItem> items = tagLayout.getSelectedItems();
        List<String> names = new ArrayList<>();
        for (ChannelItem item : items) {
            names.add(item.name);
        }
        return names;
    }

    private void openMainScreen() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Only reached after a successful save. The list and menu entry points broadcast the
     * remove-item action and close, and first-run entry goes on to MainActivity.
     */
    private void finishWithResult() {
        AppSettings.getInstance().setChoosedCate(true);
        if (fromList || fromMenu) {
            sendBroadcast(new Intent("com.belvalin.remove.cate.item"));
            finish();
            return;
        }
        openMainScreen();
    }

    private boolean isProgressShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    @Override
    public void showLoading() {
        // Skips showing a dialog on a finishing activity, and reuses one dialog instance across
        // calls.
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }

        progressDialog.show();
    }

    @Override
    public void onSaveFinished(boolean result) {
        // Dismisses the dialog only while it is showing and the activity is not finishing.
        if (isProgressShowing()) {
            if (!isFinishing()) {
                progressDialog.dismiss();
            }
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("result", result);
        AnalyticsEvents.logEvent("submit_category_items_result", bundle);
        if (result) {
            // finish() does not stop this method, so the selected names are still saved afterwards
            // while tagLayout keeps its selection.
            finishWithResult();
            CategoryStorage.saveInterestCategories(this, collectSelectedNames());
        } else {
            // A failed save leaves the user on the page with the selection intact, so they can
            // submit again.
            ToastUtils.showShortToast(this, R.string.request_timeout);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is applied before any layout is inflated so resources load in the chosen
        // language, and the no-title feature is requested before setContentView, as the window
        // requires.
        LocaleUtils.setLocale(this, LanguageManager.getInstance().getLanguage(this));
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_category);
        StatusBarUtils.setStatusBarColor(this, 0xFFCCCCCC);
        // Registered here and unregistered in onDestroy, keeping ActivityStack balanced per instance.
        ActivityStack.register(this);
        inflater = LayoutInflater.from(getApplicationContext());
        tagLayout = (TagFlowLayout) findViewById(R.id.cate_tag_layout);
        presenter.attach(this, this);
        findViewById(R.id.skip_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSkipClicked();
            }
        });
        doneButton = (Button) findViewById(R.id.done_btn);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDoneClicked();
            }
        });
        fromList = getIntent().getBooleanExtra("from_list", false);
        fromMenu = getIntent().getBooleanExtra("from_menu", false);
        loadChannels();
        AnalyticsEvents.logNamedEvent("enter_category_page");
    }

    @Override
    protected void onDestroy() {
        ActivityStack.unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted rather than run directly, so the button state is refreshed from the layout's
        // current selection after onResume returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (tagLayout != null) {
                    updateDoneButtonState(tagLayout.getSelectedList());
                }
            }
        });
        AppSettings.getInstance().setCateActShow(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes a dialog that is still showing when the page leaves the foreground.
        if (isProgressShowing()) {
            progressDialog.dismiss();
        }
    }

}
