/*
 * Loads election results for an ElectionView and submits votes for an ElectionView2. Candidate
 * data first comes from a cache file read on a background thread and posted to the main thread. A
 * network fetch then replaces it and rewrites the cache when the response has a "data" key.
 * Loading is skipped when there is no context or the language is Tamil or Telugu. A successful
 * vote records the voted state and party in ElectionPrefs for the current language, reports to
 * ElectionView2 and posts a ValueHolder with value 1 on the default EventBus.
 */
package com.belvalin.mvp.ui.elections;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belvalin.analytics.model.ValueHolder;
import com.belvalin.beans.ScoredItem;
import com.belvalin.api.ElectionApi;
import com.belvalin.callback2.BooleanCallback;
import com.belvalin.callback2.Callback;
import com.belvalin.language.LanguageManager;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.elections.prefs.ElectionPrefs;
import com.belvalin.mvp.ui.main.newslist.utils.CacheTextFile;
import com.belvalin.net.ApiError;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.utils.toast.ToastUtils;
import com.belvalin.res.R;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public class VotePresenter extends BasePresenter<ElectionView> {

    /**
     * Static, so one API client and one parser are shared by every VotePresenter.
     */
    private static ElectionApi voteApi = new ElectionApi();
    private static ElectionApi.ElectionListParser voteParser = new ElectionApi.ElectionListParser();

    /**
     * Weak, so a pending vote callback does not keep its view alive; only the ElectionView2
     * constructor sets it, and vote reads it.
     */
    private WeakReference<ElectionView2> viewRef;
    /**
     * Brings the cache read back to the main thread before the view is touched.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public VotePresenter() {

    }

    public VotePresenter(ElectionView2 view2) {
        viewRef = new WeakReference<>(view2);
    }

    /**
     * Records the vote only for English or Hindi; other languages leave the prefs unchanged.
     */
    private void openElectionPage(Context context) {
        if (LanguageManager.getInstance().isEnglish(context)) {
            ElectionPrefs.setEnVoted(context);
        } else if (LanguageManager.getInstance().isHindi(context)) {
            ElectionPrefs.setHiVoted(context);
        }
    }

    /**
     * Same per-language rule as openElectionPage, storing the party name instead of a flag.
     */
    private void openVotePage(Context context, String party) {
        if (LanguageManager.getInstance().isHindi(context)) {
            ElectionPrefs.setHiVotedParty(context, party);
        } else if(LanguageManager.getInstance().isEnglish(context)) {
            ElectionPrefs.setEnVotedParty(context, party);
        }
    }

    /**
     * Each save starts its own thread, so the API callback does not wait on the disk write.
     */
    private void saveCache(final JSONObject json) {
        new Thread(){
            @Override
            public void run() {
                CacheTextFile file = new CacheTextFile("election_file");
                file.writeText(json.toString());
            }
        }.start();
    }

    private boolean isUnavailable() {
        return getContext() == null
                || LanguageManager.getInstance().isTamil(getContext())
                || LanguageManager.getInstance().isTelugu(getContext());
    }

    public void fetchElectionData() {

        if (isUnavailable()) {
            return;
        }

        voteApi.getElections(new Callback<JSONObject>() {
            @Override
            public void onResult(ApiError error, JSONObject result) {

                // Only responses with a "data" key are cached, so other responses leave the last
                // cache in place; the view still gets whatever the parser makes of the result.
                if (result != null && result.has("data")) {
                    saveCache(result);
                }

                if (getView() != null) {
                    getView().showCandidates(voteParser.convert(result));
                }
            }
        });
    }

    public void loadCacheData() {

        if (isUnavailable()) {
            return;
        }

        new Thread(){
            @Override
            public void run() {
                // The file is read on this background thread, and the JSON is parsed later on the
                // main thread.
                CacheTextFile file = new CacheTextFile("election_file");
                final String cache = file.readText();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() != null) {
                            // A null or malformed cache string throws in the JSONObject
                            // constructor or the parser; it is logged and skipped so the fetch
                            // below still runs.
                            try {
                                List<ScoredItem> data = voteParser.convert(new JSONObject(cache));
                                getView().showCandidates(data);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The network fetch starts only after the cache attempt, and only
                            // while the view is still attached.
                            fetchElectionData();
                        }
                    }
                });
            }
        }.start();
    }

    public void vote(final Context context, final String party) {
        // With no context or an empty party, the method returns without calling back the view.
        if (context == null) return;
        if (TextUtils.isEmpty(party)) return;

        // When offline, it shows a toast and reports failure at once without calling the API.
        if (!DeviceInfo.isNetworkAvailable(context)) {
            ToastUtils.showShortToast(context, context.getString(R.string.no_network));
            if (viewRef.get() != null) {
                viewRef.get().onVoteResult(false);
            }
            return;
        }

        ToastUtils.showShortToast(context, context.getString(R.string.vote_for) + " " + party);
        voteApi.submitElection(party, new BooleanCallback() {
            @Override
            public void onResult(ApiError error, Boolean result) {
                if (viewRef.get() != null) {
                    // Success needs a non-null context and a result that is Boolean true.
                    if (context != null && result != null && result) {
                        openElectionPage(context);
                        openVotePage(context, party);
                        viewRef.get().onVoteResult(result);

                        ValueHolder holder = new ValueHolder();
                        holder.value = 1;
                        // Value 1 tells ElectionFragment to reload its data and then open the
                        // share dialog.
                        EventBus.getDefault().post(holder);
                    } else if (error != null
                            && error.code == 602) {
                        // 602: the vote was already counted, treat it as a success
                        openElectionPage(context);
                        openVotePage(context, party);
                        // Unlike a fresh success, no ValueHolder is posted, so no share dialog
                        // follows.
                        viewRef.get().onVoteResult(true);
                    } else {
                        // Every other outcome passes the raw result on, and it can be null.
                        viewRef.get().onVoteResult(result);
                    }

                    // The server message is shown for every error, including a 602 that was
                    // treated as success above.
                    if (context != null && error != null) {
                        ToastUtils.showShortToast(context, error.message);
                    }
                }
            }
        });
    }
}
