/*
 * Shows a city picker: a full city list grouped under sticky key headers with a side letter bar, a
 * second list filtered from the search box, and a header button for the detected location.
 * onViewCreated asks LocationPresenter for cities; showCities fills the full list, records where
 * each key first appears for side-bar jumps, and starts locating once. Typing filters the stored
 * full list into the second list. Tapping a city, or confirming the located one, uploads it
 * through the presenter, and a successful showAutoLocated stores and broadcasts the city,
 * finishing the activity when fromType is 1. locationState decides whether the header button
 * confirms the located city or retries locating.
 */
package com.belvalin.mvp.ui.search.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.MetricAffectingSpan;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.adapters.feed.BaseListAdapter;
import com.belvalin.adapters.vh.recycler.RecyclerViewHolder;
import com.belvalin.adapters.vh.recycler.news.tips.LocalNewsHolder;
import com.belvalin.beans.KeywordEntry;
import com.belvalin.beans.WeatherInfo;
import com.belvalin.config.AutoLocationStore;
import com.belvalin.mvp.ui.localnews.presenter.LocationPresenter;
import com.belvalin.mvp.ui.localnews.view.LocalNewsView;
import com.belvalin.net.parser.CategoryParser;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.utils.ListUtils;
import com.belvalin.res.R;
import com.belvalin.widgets.image.LoadingImageView;
import com.belvalin.widgets.layoutmanager.FixedLinearLayoutManager;
import com.objectlife.sidebar.OnSideBarTouchListener;
import com.objectlife.sidebar.SideBarTipsView;
import com.objectlife.sidebar.SideBarView;
import com.stickyheader.decoration.StickyHeaderAdapter;
import com.stickyheader.decoration.StickyHeaderDecoration;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectCityFragment extends Fragment implements
        TextWatcher, View.OnKeyListener, LocalNewsView, OnSideBarTouchListener {

    /**
     * Argument key written by newInstance and read back in initViews.
     */
    public static final String KEY_FROM_TYPE = "from_type";

    private RecyclerView cityRecycler;
    private SideBarView sideBar;
    private SideBarTipsView sideBarTips;
    /**
     * Maps each key to the adapter position of its first entry in the full list; only
     * updateCityList with isSearch false fills it.
     */
    private Map<String, Integer> letterPositions = new HashMap<>();

    /**
     * cityAdapter backs the full list with sticky headers; filterAdapter backs the search results.
     */
    private CityHeaderAdapter cityAdapter;
    private CityAdapter filterAdapter;
    private LocationPresenter locationPresenter;
    private TextView noCityTips;
    private LoadingImageView loadingView;

    private EditText searchInput;
    private ImageView clearButton;
    private TextView headerTip;
    private TextView chooseLocationButton;
    /**
     * Set both by showLocation and by tapping a row; the header button and showAutoLocated read
     * it.
     */
    private KeywordEntry selectedCity;
    private LinearLayout filterContainer;
    private RecyclerView filterRecycler;
    /**
     * Copy of the first non-empty full list received; later full lists do not replace it, so
     * filtering always searches this copy.
     */
    private List<KeywordEntry> allCities;
    private View searchHeaderLayout;

    //filter city results
    private List<KeywordEntry> filteredCities = new ArrayList<>();

    /**
     * Stays 0 until locating starts or a location arrives; the header button is hidden and ignores
     * clicks in that state.
     */
    private int locationState = 0; // 1: city located, 2: locating or failed.
    /**
     * With 1, the search header is hidden, the side bar is centred, and the activity finishes
     * after a city is saved.
     */
    private int fromType;

    /**
     * Ensures showCities starts locating at most once per fragment instance.
     */
    private boolean locatingHintShown = false;

    public interface CityClickListener {
        public void onItemClick(int index);
    }

    /**
     * Reports a single tap on a row as its adapter position, and never consumes the event, since
     * onInterceptTouchEvent always returns false, so the list still scrolls.
     */
    public class CityTouchListener implements RecyclerView.OnItemTouchListener {
        GestureDetector gestureDetector;
        private CityClickListener listener;

        public CityTouchListener(Context context, CityClickListener listener) {
            this.listener = listener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes gestureDetector.onTouchEvent return true on the up
                    // event of a tap, which is the only event that triggers onItemClick.
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
            View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());

            if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
                listener.onItemClick(recyclerView.getChildAdapterPosition(childView));
            }

            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    @Override
    public void onSideBarTouch(String key, int x, int y, int height) {
        // Scrolls so the first city of the touched key sits at the top; a key with no city leaves
        // the list where it is, but the bubble is still shown.
        if (letterPositions.containsKey(key)) {
            ((LinearLayoutManager)cityRecycler.getLayoutManager()).scrollToPositionWithOffset(letterPositions.get(key), 0);
        }

        // Bubble offset is the passed height minus the bubble height, the status bar height and
        // 100 dp, clamped at 0; for example 900 - 120 - 60 - 300 (100 dp at 3x density) gives 420.
        int tipsY = height - sideBarTips.getBubbleHeight()
                - DeviceInfo.getStatusBarHeight(getActivity())
                - DeviceInfo.dpToPx(getActivity(), 100f);
        tipsY = Math.max(0, tipsY);
        sideBarTips.setText(key, tipsY);
    }

    @Override
    public void onSideBarTouchStateChanged(boolean isVisible) {
        // The bubble is visible only while the side bar is being touched.
        sideBarTips.setVisibility(isVisible ?
                View.VISIBLE :
                View.INVISIBLE);
    }

    public static SelectCityFragment newInstance(int fromType) {
        SelectCityFragment fragment = new SelectCityFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_FROM_TYPE, fromType);
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews(View rootView) {
        // Without arguments, fromType stays 0.
        Bundle args = getArguments();
        if (args != null) {
            fromType = args.getInt(KEY_FROM_TYPE);
        }
        cityRecycler = (RecyclerView) rootView.findViewById(R.id.location_recycler_view);
        sideBar = (SideBarView) rootView.findViewById(R.id.location_sidebar);
        sideBar.setWillNotDraw(true);
        sideBarTips = (SideBarTipsView) rootView.findViewById(R.id.location_sidebar_tips);
        sideBar.setOnSideBarTouchListener(this);

        locationPresenter = new LocationPresenter();
        // Attached here before any view can use it, and detached in onDestroyView.
        locationPresenter.attach(getActivity(), this);

        noCityTips = (TextView) rootView.findViewById(R.id.no_city_tips_tv);
        // The no-city tip works as a retry: it fetches cities again and shows the loader.
        noCityTips.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                locationPresenter.fetchCities(getActivity());
                showLoading();
            }
        });

        loadingView = (LoadingImageView) rootView.findViewById(R.id.city_loading_imgview);
        loadingView.setImageResource(R.drawable.belvalin_loading);

        searchHeaderLayout = rootView.findViewById(R.id.header_search_layout);
        searchInput = (EditText) rootView.findViewById(R.id.et_search);
        clearButton = (ImageView) rootView.findViewById(R.id.btn_search_clear);
        searchInput.addTextChangedListener(this);
        searchInput.setOnKeyListener(this);
        headerTip = (TextView) rootView.findViewById(R.id.location_header_tip);
        chooseLocationButton = (TextView) rootView.findViewById(
                R.id.choose_location_btn);
        // Hidden until showLocation or showLocateFailed decides what it does.
        chooseLocationButton.setVisibility(View.GONE);
        chooseLocationButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // State 1 confirms the located city; state 2 starts locating again. While
                // locating, startLocating has made the button unclickable.
                if (locationState == 1) {
                    if (selectedCity != null) {
                        locationPresenter.uploadLocationCity(selectedCity.name,
                                selectedCity.url, true);
                    }
                } else if(locationState == 2){
                    locationPresenter.isLocating = false;
                    startLocating();
                }
            }
        });
        filterContainer = (LinearLayout) rootView.findViewById(
                R.id.filter_recycler_container);
        filterContainer.setVisibility(View.GONE);
        filterRecycler = (RecyclerView) rootView.findViewById(
                R.id.location_filter_recycler);

        // Needs cityRecycler and filterRecycler, which are looked up above.
        initCityList();

        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchInput.setText("");
            }

        });

        // Runs after fromType is read from the arguments, because the layout depends on it.
        applySideBarLayout();

    }

    private void saveCityAndFinish(String cityUrl, String cityName) {
        LocalNewsHolder.broadcastCity(cityName, cityUrl, false);
        hideKeyboard();
        // Only fromType 1 closes the activity; otherwise the picker stays open after the
        // broadcast.
        if (fromType == 1) {
            getActivity().finish();
        }
    }

    /**
     * all local city lists
     * @param items city lists
     * @param isSearch search for city or not
     */
    private void updateCityList(List<KeywordEntry> items, boolean isSearch) {
        // An empty list leaves both adapters unchanged.
        if (ListUtils.isEmpty(items)) return;
        // Only the first full list is kept for filtering.
        if (allCities == null && !isSearch) {
            allCities = new ArrayList<>();
            allCities.addAll(items);
        }
        List<String> tmpList = new ArrayList<>();
        int index = 0;
        // The side bar jumps within the full list, so only the full list records where each key
        // first appears.
        if (!isSearch) {
            letterPositions.clear();
        }
        // index counts every entry, so keys A, A, B give A at 0 and B at 2.
        for(KeywordEntry entry : items){
            if (!isSearch && !letterPositions.containsKey(entry.key)) {
                letterPositions.put(entry.key, index);
                tmpList.add(entry.key);
            }
            index++;
        }
        if (isSearch) {
            filterAdapter.clearItems();
            filterAdapter.addItems(items);
        } else {
            cityAdapter.clearItems();
            cityAdapter.addItems(items);
            // The side bar letters come from CategoryParser's key list, not from the keys found in
            // this list.
            sideBar.setLetters(CategoryParser.getKeyList());
        }
    }

    private void selectCity(KeywordEntry city) {
        // showAutoLocated later reads selectedCity, so it must hold the city being uploaded.
        selectedCity = city;
        if (selectedCity != null && locationPresenter != null) {
            locationPresenter.uploadLocationCity(selectedCity.name, selectedCity.url,
                    true);
        }
    }

    /**
     * encode
     * @param keyword search keyword
     * @return encoded
     */
    private String encodeUtf8(String keyword) {
        // If encoding throws, the keyword is returned unchanged; Java always supports UTF-8.
        String content = keyword;
        try {
            content = URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return content;
    }

    private void applySideBarLayout() {
        // The side bar width comes from a text-size dimension, its height from a dedicated
        // bar-height dimension.
        int width = getActivity().getResources().getDimensionPixelSize(
                R.dimen.city_slide_text_size);
        int height = getActivity().getResources().getDimensionPixelSize(
                R.dimen.city_slidebar_height);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.rightMargin = 3;
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, R.id.location_sidebar);
        // fromType 1 hides the search header and centres the bar vertically; otherwise the bar is
        // pinned to the bottom with a 20 dp margin.
        if (fromType == 1) {
            searchHeaderLayout.setVisibility(View.GONE);
            params.addRule(RelativeLayout.CENTER_VERTICAL,R.id.location_sidebar);
        } else {
            searchHeaderLayout.setVisibility(View.VISIBLE);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,R.id.location_sidebar);
            params.bottomMargin = DeviceInfo.dpToPx(
                    getActivity(), 20f);
        }
        sideBar.setLayoutParams(params);
    }

    private void startLocating() {
        // State 2 covers both locating and a failed attempt; the button is made unclickable here
        // and clickable again by showLocateFailed or showLocation.
        locationState = 2;
        headerTip.setText(R.string.locating);
        chooseLocationButton.setBackgroundResource(
                R.drawable.local_button_failed_bg);
        chooseLocationButton.setClickable(false);
        locationPresenter.startLocating(getActivity(), true);
    }


    private void initCityList() {
        cityAdapter = new CityHeaderAdapter();
        cityRecycler.setAdapter(cityAdapter);
        initCityLayoutManager();

        // Taps on the full list resolve their position through cityAdapter.
        cityRecycler.addOnItemTouchListener(new CityTouchListener(getActivity(), new CityClickListener() {
            @Override
            public void onItemClick(int index) {
                if (cityAdapter != null) {
                    selectCity((KeywordEntry) cityAdapter.getItem(index));
                }
            }
        }));

        filterAdapter = new CityAdapter();
        filterRecycler.setAdapter(filterAdapter);
        initFilterLayoutManager();

        filterRecycler.addOnItemTouchListener(new CityTouchListener(getActivity(), new CityClickListener() {
            @Override
            public void onItemClick(int index) {
                if (filterAdapter != null) {
                    selectCity((KeywordEntry) filterAdapter.getItem(index));
                }
            }
        }));
    }

    private void initCityLayoutManager() {
        FixedLinearLayoutManager layoutManager
                = new FixedLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        cityRecycler.setLayoutManager(layoutManager);

        cityRecycler.setHasFixedSize(true);
        // The decoration groups rows by CityHeaderAdapter.getHeaderId and draws a sticky header
        // for each group.
        StickyHeaderDecoration decor = new StickyHeaderDecoration(cityAdapter);
        cityRecycler.addItemDecoration(decor);
    }

    private void initFilterLayoutManager() {
        FixedLinearLayoutManager layoutManager
                = new FixedLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        filterRecycler.setLayoutManager(layoutManager);

        // The filter list has no header decoration, so results appear as a flat list.
        filterRecycler.setHasFixedSize(true);
    }

    private void submitSearch() {
        String keyword = searchInput.getText().toString();
        if(TextUtils.isEmpty(keyword))
        {
            return;
        }
        // The Enter path filters on the URL-encoded text, while typing filters on the raw text, so
        // "new york" is matched as "new+york" here.
        keyword = encodeUtf8(keyword);
        hideKeyboard();
        filterCities(keyword);
    }

    private void hideKeyboard() {
        DeviceInfo.hideSoftInput(getActivity());
    }


    /**
     * No-city tip shown; list and loader hidden.
     */
    private void showNoCityTips() {
        noCityTips.setVisibility(View.VISIBLE);
        cityRecycler.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Loader shown; tip and list hidden.
     */
    private void showLoading() {
        noCityTips.setVisibility(View.GONE);
        cityRecycler.setVisibility(View.GONE);
        loadingView.showLoading();
    }

    /**
     * List shown; loader reset and tip hidden.
     */
    private void showCityList() {
        loadingView.resetState();
        noCityTips.setVisibility(View.GONE);
        cityRecycler.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLocateFailed() {
        // Moves to state 2, so a click on the now-enabled button retries locating.
        locationState = 2;
        chooseLocationButton.setText(R.string.retry);
        headerTip.setText(R.string.city_not_found);
        chooseLocationButton.setBackgroundResource(
                R.drawable.local_button_bg);
        chooseLocationButton.setClickable(true);
        chooseLocationButton.setVisibility(View.VISIBLE);
    }

    public void clearFilter() {
        // Null checks allow calls before the views and adapters exist.
        if (filterContainer != null) {
            filterContainer.setVisibility(View.GONE);
        }
        if (filterAdapter != null) {
            filterAdapter.clearItems();
            // The adapter is cleared and then told to redraw its now empty rows.
            filterAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showWeather(WeatherInfo weatherInfo) {
    }

    @Override
    public void showLatLng(String info) {
    }

    @Override
    public void showLocation(KeywordEntry location) {
        selectedCity = location;
        // State 1: the button now uploads this city; the tip shows its url, the same field each
        // row displays.
        locationState = 1;
        chooseLocationButton.setText(R.string.ok);
        chooseLocationButton.setBackgroundResource(R.drawable.local_button_bg);
        chooseLocationButton.setClickable(true);
        chooseLocationButton.setVisibility(View.VISIBLE);
        headerTip.setText(getResources().getString(R.string.located_in)
                + " " + location.url);
    }

    @Override
    public void showCities(boolean isLocated, List<KeywordEntry> cityList) {
        updateCityList(cityList, false);

        // The list is shown when a location exists or any cities arrived.
        if (isLocated || ListUtils.isNotEmpty(cityList)) {
            showCityList();
        }

        // Three or fewer entries count as no usable list, so the tip replaces the list and
        // locating is not started.
        if (cityAdapter.getItemCount() <= 3) { // too few cities to show.
            showNoCityTips();            
        } else if (!locatingHintShown) { // only do this once.
            startLocating();
            locatingHintShown = true; 
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Strips spans that change text size or font, such as those carried in from pasted text,
        // so the input keeps plain text metrics.
        CharacterStyle[] spans = s.getSpans(0, s.length(), MetricAffectingSpan.class);
        for (int i = 0; i < spans.length; i++) {
            s.removeSpan(spans[i]);
        }
    }

    public void resetSearch() {
        hideKeyboard();
        if (searchInput != null) {
            searchInput.setText("");
        }
    }

    public void filterCities(String key) {
        // Nothing is filtered until a full list has been received.
        if (allCities == null || allCities.size() == 0) return;
        filteredCities.clear();
        filterContainer.setVisibility(View.VISIBLE);
        // Matching ignores case and checks both the displayed url and the entry's own keyword
        // test.
        key = key.toLowerCase();
        for (KeywordEntry city : allCities) {
            if (city.url.toLowerCase().contains(key)
                    || city.containsKeyword(key)) {
                filteredCities.add(city);
            }
        }
        // Passing isSearch true fills only the filter list and leaves the side-bar positions
        // untouched.
        updateCityList(filteredCities, true);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }


    @Override
    public void showAutoLocated(boolean isSuccess) {
        // Ignored once the activity is gone or finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (isSuccess && selectedCity != null) {
            AutoLocationStore.getInstance().setCityName(selectedCity.url);
            AutoLocationStore.getInstance().setCityKey(selectedCity.name);

            saveCityAndFinish(selectedCity.url, selectedCity.name);
            // The filter is cleared 400 ms after the save, not at once.
            filterRecycler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    clearFilter();
                }
            }, 400);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_select_location,
                container, false);
        // initViews runs before the view is returned, so the presenter exists when onViewCreated
        // calls it.
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (locationPresenter != null) locationPresenter.detach();
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Only the key-down of Enter submits, and it is consumed so the input does not also handle
        // it.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            submitSearch();
            return true;
        }
        return false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        clearButton.setVisibility(TextUtils.isEmpty(s)
                ? View.INVISIBLE
                : View.VISIBLE);
        // Each keystroke refilters; emptying the box hides the filter list.
        if (TextUtils.isEmpty(s)) {
            clearFilter();
        } else {
            filterCities(s.toString());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init city data.
        locationPresenter.fetchCities(getActivity());
        showLoading();
    }

    /**
     * Plain city rows; each row shows the entry's url.
     */
    private class CityAdapter extends BaseListAdapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                int viewType) {
            return createCityViewHolder(parent, viewType);
        }

        @Override
        protected void bindItem(RecyclerView.ViewHolder holder,
                int position, Object item) {
            bindCity((RecyclerViewHolder) holder, position, (KeywordEntry) item);
        }

        public RecyclerViewHolder createCityViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_city, parent, false);
            return new RecyclerViewHolder(view);
        }

        protected void bindCity(RecyclerViewHolder holder, int index, KeywordEntry item) {
            TextView cityText = (TextView) holder.itemView.findViewById(R.id.item_city_tv);
            // The text is read through getItem(index), not from the item argument.
            cityText.setText(((KeywordEntry) getItem(index)).url);
        }
    }

    private class CityHeaderAdapter extends CityAdapter implements StickyHeaderAdapter<RecyclerView.ViewHolder> {

        /**
         * Header id is the char code of the key's first character, so key "B" gives 66; an empty
         * key is rewritten to "*" in place, so the header binder shows the "other" label.
         */
        @Override
        public long getHeaderId(int position) {
            KeywordEntry entry = (KeywordEntry) getItem(position);
            if (TextUtils.isEmpty(entry.key)) {
                entry.key = "*";
            }
            return entry.key.charAt(0);
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_city_header, parent, false);
            return new RecyclerViewHolder(view);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            TextView textView = (TextView) viewHolder.itemView;
            String text = ((KeywordEntry) getItem(position)).key;
            // The "*" placeholder key is shown as the localized "other" label.
            if (!TextUtils.isEmpty(text) && text.equals("*")) {
                text = getString(R.string.other);
            }
            textView.setText(text);
        }
    }
}
