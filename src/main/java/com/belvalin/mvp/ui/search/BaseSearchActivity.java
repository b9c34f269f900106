/*
 * Base search screen: it wires the keyword field and the clear, back and search controls, attaches
 * the subclass fragment and a SearchNewsPresenter, and leaves searching to subclasses through
 * doSearch, clearResults and onSearchReset. Submitting by the action view or Enter URL-encodes the
 * keyword, marks a search in progress and disables the action until showNewsList or showMediaList
 * delivers results. Emptying the text, by the clear button or by editing, resets the search, and
 * only a search still in progress triggers onSearchReset.
 */
package com.belvalin.mvp.ui.search;

import android.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.MetricAffectingSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.applink.ActionLogSender;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.NewsMedia;
import com.belvalin.mvp.ui.BaseActivity;
import com.belvalin.mvp.ui.search.presenter.SearchNewsPresenter;
import com.belvalin.mvp.ui.search.view.SearchResultView;
import com.belvalin.res.R;
import com.belvalin.utils.DeviceInfo;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.List;

/***
 * 基础搜索界面，负责输入框等界面元素的初始化部分。
 */
public abstract class BaseSearchActivity extends BaseActivity implements View.OnClickListener, View.OnKeyListener, SearchResultView {
    private View backButton;
    private ImageView clearButton;
    private TextView searchAction;

    /**
     * Created in initPresenter after the fragment is attached, and detached in onDestroy; null
     * before initViews runs.
     */
    protected SearchNewsPresenter presenter;

    /**
     * Taken from the intent extra "news_source", or "search" when that extra is missing or empty.
     */
    protected String newsSource;
    /**
     * Last submitted keyword in URL-encoded form, as passed to doSearch; empty until the first
     * search.
     */
    protected String keyword = "";
    protected EditText keywordInput;
    TextWatcher textWatcher;

    /**
     * True from performSearch until results arrive or the search is reset; resetSearch reads it to
     * decide whether to call onSearchReset.
     */
    private boolean searching = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_news;
    }

    @Override
    protected void initViews() {
        // Runs the setup steps in a fixed order, with onPostInit called last, after the views,
        // fragment and presenter are in place.
        readIntentSource();

        bindViews();
        this.attachFragment();
        this.initPresenter();
        this.onPostInit();
    }

    private void readIntentSource() {
        this.newsSource = this.getIntent().getStringExtra("news_source");

        if (TextUtils.isEmpty(this.newsSource)) {
            this.newsSource = "search";
        }
    }

    /**
     * 创建当前Search Activity使用的Fragment
     */
    protected abstract Fragment createFragment();

    /**
     * 删除UI上面显示的搜索结果
     */
    protected abstract void clearResults();

    /***
     * 当搜索关键字改变时，进行UI上该变化的处理。
     */
    protected void onKeywordChanged(String keyword) {

    }

    protected void onPostInit() {

    }

    protected void bindViews() {
        backButton = this.findViewById(R.id.btn_search_news_back);
        backButton.setOnClickListener(this);

        keywordInput = (EditText) this.findViewById(R.id.et_search_news_keyword);

        clearButton = (ImageView) this.findViewById(R.id.btn_search_news_clear);
        clearButton.setOnClickListener(this);

        searchAction = (TextView) this.findViewById(R.id.tv_search_news_action);
        searchAction.setOnClickListener(this);

        // The watcher holds the activity only weakly and is removed again in onDestroy.
        textWatcher = new SearchTextWatcher(this);
        keywordInput.addTextChangedListener(textWatcher);
        keywordInput.setOnKeyListener(this);
    }

    protected void hideKeyboard() {
        DeviceInfo.hideSoftInput(this);
    }

    protected void showSoftInput() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // When the watcher fires, setText("") already leads to resetSearch. The explicit call then
        // only re-enables the action and clears the results again, since searching is already
        // false.
        if (v.getId() == R.id.btn_search_news_clear) {
            keywordInput.setText("");

            resetSearch();
        } else if (v.getId() == R.id.btn_search_news_back) {
            onBackPressed();
        } else if (v.getId() == R.id.tv_search_news_action) {
            this.performSearch();
        }
    }

    @Override
    protected void onDestroy() {
        this.hideKeyboard();
        this.backButton.setOnClickListener(null);
        this.clearButton.setOnClickListener(null);
        this.searchAction.setOnClickListener(null);
        this.keywordInput.removeTextChangedListener(this.textWatcher);
        this.keywordInput.setKeyListener(null);

        presenter.detach();

        super.onDestroy();
    }

    /**
     * Watches the keyword field through a WeakReference and ignores events once the activity is
     * gone or finishing. Each change updates the query state. Afterwards every span that changes
     * text metrics, such as size or typeface spans from pasted text, is stripped from the field.
     */
    static class SearchTextWatcher implements TextWatcher {
        WeakReference<BaseSearchActivity> activityRef;

        public SearchTextWatcher(BaseSearchActivity searchActivity) {
            this.activityRef = new WeakReference<>(searchActivity);
        }

        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            BaseSearchActivity searchActivity = (BaseSearchActivity) this.activityRef.get();
            if (searchActivity != null) {
                if (!searchActivity.isFinishing()) {
                    searchActivity.onQueryChanged(sequence);
                }
            }
        }

        public void afterTextChanged(Editable editable) {
            BaseSearchActivity searchActivity = (BaseSearchActivity) this.activityRef.get();
            if (searchActivity != null) {
                if (!searchActivity.isFinishing()) {
                    CharacterStyle[] characterStyleArr = (CharacterStyle[]) editable.getSpans(0, editable.length(), MetricAffectingSpan.class);
                    for (int i = 0; i < characterStyleArr.length; i++) {
                        editable.removeSpan(characterStyleArr[i]);
                    }
                }
            }
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the Enter key-down submits and is consumed; key-up and all other keys pass through.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            performSearch();
            return true;
        }

        return false;
    }

    /**
     * Arrival of either result list ends the in-progress state and hides the keyboard;
     * MediaSearchActivity calls this before showing its list.
     */
    @Override
    public void showNewsList(List<NewsItem> list, boolean isRefresh, boolean isLoad) {
        cancelSearchState();
        hideKeyboard();
    }

    @Override
    public void showMediaList(List<NewsMedia> mediaList) {
        cancelSearchState();
        hideKeyboard();
    }

    /**
     * Shows the clear button only for non-empty text. Empty text resets the search, and any other
     * text goes to the onKeywordChanged hook without searching.
     */
    private void onQueryChanged(CharSequence query) {
        this.clearButton.setVisibility(
                TextUtils.isEmpty(query) ? View.INVISIBLE : View.VISIBLE);

        if (TextUtils.isEmpty(query)) {
            this.resetSearch();
        } else {
            this.onKeywordChanged(query.toString());
        }
    }

    /**
     * Replaces the content of search_news_container with the subclass fragment; commit schedules
     * the transaction rather than running it at once.
     */
    private void attachFragment() {
        Fragment fragment = this.createFragment();
        this.getFragmentManager().beginTransaction()
                .replace(R.id.search_news_container, fragment)
                .commit();
    }

    private void initPresenter() {
        this.presenter = new SearchNewsPresenter();
        this.presenter.attach(this, this);
    }

    /**
     * Does nothing for empty text. Otherwise the raw text is URL-encoded and stored in keyword,
     * e.g. hello world becomes hello+world. The action is made unclickable until cancelSearchState
     * or resetSearch re-enables it, and the subclass search runs before the search event is
     * logged.
     */
    private void performSearch() {
        String keyword = keywordInput.getText().toString();
        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        this.keyword = this.encodeKeyword(keyword);
        this.searchAction.setClickable(false);
        this.hideKeyboard();

        this.searching = true;
        this.doSearch(this.keyword);
        ActionLogSender.logEvent(this.getApplicationContext(), "fb_mobile_search");
    }

    /**
     * 将语言编码后的进行搜索动作执行
     */
    protected abstract void doSearch(String keyword);


    /**
     * Every Java platform must support UTF-8, so the catch, which returns the keyword unencoded,
     * is not reached in practice.
     */
    protected String encodeKeyword(String keyword) {
        try {
            keyword = URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return keyword;
    }

    private void cancelSearchState() {
        this.searching = false;
        this.searchAction.setClickable(true);
    }

    /**
     * Always re-enables the action and empties the results. onSearchReset is called only while a
     * search is still waiting for results, and searching is cleared first, so one search triggers
     * it at most once.
     */
    private void resetSearch() {
        this.searchAction.setClickable(true);
        this.clearResults();

        if (this.searching) {
            this.searching = false;

            this.onSearchReset();
        }
    }

    /***
     * 搜索状态被重置时的事件。
     * 子类在这时应该进行网络fetch的cancel操作
     */
    protected abstract void onSearchReset();
}
