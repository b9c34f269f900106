/*
 * Sends subscribe and unsubscribe requests for a media and reports each outcome three ways: a
 * short toast, the attached SubscribeView, and a MediaState event on the default EventBus. The
 * event carries count 1, the media id in title, and the resulting subscribed state in loading,
 * which MediaNewsListFragment listens for. handleResult first maps two error codes to fixed
 * states, and any other outcome goes through each callback's own path.
 */
package com.belvalin.mvp.ui.subscribe.presenters;

import android.content.Context;

import com.belvalin.analytics.model.MediaState;
import com.belvalin.callback2.BooleanCallback;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.subscribe.view.SubscribeView;
import com.belvalin.net.ApiError;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.MediaApi;
import com.belvalin.res.R;
import com.belvalin.utils.toast.ToastUtils;

import de.greenrobot.event.EventBus;

public class SubscribePresenter extends BasePresenter<SubscribeView> {
    MediaApi repository = ApiFactory.createMediaApi();

    /**
     * count is set to 1, the only value MediaNewsListFragment handles.
     */
    private void postSubscribeEvent(String mediaId, boolean success) {
        MediaState mediaState = new MediaState();
        mediaState.count = 1;
        mediaState.title = mediaId;
        mediaState.loading = success;
        EventBus.getDefault().post(mediaState);
    }

    /**
     * Shared outcome path for the two codes in handleResult: updates the view if one is attached,
     * shows hint as a toast and posts the event.
     */
    private void onSubscribeResult(String mediaId, boolean success, Context context, String hint) {
        if (getView() != null) {
            getView().showSubscribeState(mediaId, success);
        }
        ToastUtils.showShortToast(getContext(), hint);
        postSubscribeEvent(mediaId, success);
    }

    // The two known codes are handled here and report the resulting state
    private boolean handleResult(ApiError e, String mediaId, int type) {
        if (e != null) {
            if (e.code == 50002) {
                // Code 50002 ends with the media shown as subscribed, together with the
                // subscribe-succeeded message.
                onSubscribeResult(mediaId, true, getContext(), getString(R.string.subscribe) + " " + getString(R.string.successed));
                return true;
            } else if (e.code == 50003) {
                // Code 50003 ends with the media shown as not subscribed.
                onSubscribeResult(mediaId, false, getContext(), getString(R.string.following) + " " + getString(R.string.successed));
                return true;
            }
            // Other errors fall through to the caller, which reports a failed result.
            return false;
        }
        return false;
    }

    public void subscribe(final String mediaId) {
        this.repository.subscribe(mediaId, new BooleanCallback() {
            @Override
            public void onResult(ApiError e, Boolean obj) {
                if (!handleResult(e, mediaId, 1)) {
                    String status;
                    // Nothing is reported once the context is gone. A null obj counts as failure:
                    // true gives success and the subscribe-succeeded toast, while null or false
                    // gives false and subscribe-failed.
                    if (getContext() != null) {
                        boolean success = obj == null ? false : obj;
                        postSubscribeEvent(mediaId, success);
                        if (obj != null && obj) {
                            status = getString(R.string.successed);
                        } else {
                            status = getString(R.string.failed);
                        }
                        ToastUtils.showShortToast(getContext(), getString(R.string.subscribe) + " " + status);
                        // The toast and the event have already gone out even when no view is
                        // attached.
                        if (getView() == null) {
                            return;
                        }
                        getView().showSubscribeState(mediaId, success);
                    }
                }
            }
        });
    }

    public void unSubscribe(final String mediaId) {
        this.repository.unsubscribe(mediaId, new BooleanCallback() {
            @Override
            public void onResult(ApiError e, Boolean obj) {
                if (!handleResult(e, mediaId, 2)) {
                    String status;
                    if (getContext() != null) {
                        // The reported state is the subscribed state after the call. obj true
                        // gives false with unfollow-succeeded, while obj false or null gives true
                        // with unfollow-failed.
                        boolean success = obj != null ? !obj : true;
                        postSubscribeEvent(mediaId, success);
                        if (obj != null && obj) {
                            status = getString(R.string.successed);
                        } else {
                            status = getString(R.string.failed);
                        }
                        ToastUtils.showShortToast(getContext(), getString(R.string.unfollow) + " " + status);
                        if (getView() == null) {
                            return;
                        }
                        getView().showSubscribeState(mediaId, success);
                    }
                }
            }
        });
    }
}
