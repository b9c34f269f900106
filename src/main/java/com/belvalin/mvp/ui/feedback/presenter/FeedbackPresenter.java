/*
 * Turns a picked image path into compressed bytes off the main thread, uploads them, and submits
 * feedback items, reporting each outcome to the attached view. handleImage shows loading and
 * decodes a sampled bitmap on the thread pool. Back on the main thread, it either passes the bytes
 * to uploadImage or reports a null upload result. Each server callback first checks that a view is
 * still attached, so a result that arrives after detach is dropped.
 */
package com.belvalin.mvp.ui.feedback.presenter;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.ItemData;
import com.belvalin.callback2.BooleanCallback;
import com.belvalin.callback2.Callback;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.feedback.view.FeedbackView;
import com.belvalin.net.ApiError;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.FeedbackApi;
import com.belvalin.res.R;
import com.belvalin.utils.BitmapUtils;
import com.belvalin.utils.StreamUtils;
import com.belvalin.utils.toast.ToastUtils;

import org.json.JSONObject;

public class FeedbackPresenter extends BasePresenter<FeedbackView> {
    /**
     * One API instance per presenter serves both the image upload and the feedback submission.
     */
    FeedbackApi apiService = ApiFactory.createFeedbackApi();

    /**
     * Takes already-encoded bytes and passes the server's JSON result to the view as it arrives.
     */
    private void uploadImage(byte[] image) {
        apiService.uploadImage(image, new Callback<JSONObject>() {
            @Override
            public void onResult(ApiError error, JSONObject result) {
                if (getView() == null) {
                    return;
                }
                getView().onImageUploaded(result);
            }
        });
    }


    public void handleImage(final String path) {
        // Running on the shared thread pool instead of AsyncTask's default serial executor lets
        // this decode run alongside other AsyncTasks.
        new AsyncTask<Void, Void, byte[]>() {
            @Override
            protected byte[] doInBackground(Void... params) {
                // If decoding fails the bytes stay null, and onPostExecute reports the image as
                // failed without uploading it.
                Bitmap mBitmap = BitmapUtils.decodeSampledBitmap(path, 4);
                byte[] byt = null;
                if (mBitmap != null) {
                    byt = StreamUtils.toByteArray(mBitmap);
                }
                return byt;
            }

            // Runs on the main thread before the background decode starts.
            protected void onPreExecute() {
                getView().showLoading();
            }

            // Runs on the main thread after decoding, so both the upload call and the view
            // callback start from there.
            protected void onPostExecute(byte[] result) {
                if (result != null) {
                    uploadImage(result);
                } else if (getView() != null) {
                    getView().onImageUploaded(null);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void submitFeedback(ItemData item) {
        // Loading is shown before the request, and both outcomes below end with a toast and a view
        // callback.
        getView().showLoading();
        apiService.submitFeedback(item, new BooleanCallback() {
            @Override
            public void onResult(ApiError error, Boolean result) {
                if (getView() == null) {
                    return;
                }
                // A null or false result counts as failure: the dialog closes and a toast tells.
                if (result == null || result != true) {
                    getView().onTabSwitched();
                    ToastUtils.showShortToast(getContext(), R.string.feedback_send_failed);
                    return;
                }
                // The success toast uses the application instance as its context, while the
                // failure toast above uses the presenter's context.
                ToastUtils.showShortToast(BelvaLinApp.getInstance(), R.string.feedback_tips);
                getView().onSendSuccess();
            }
        });
    }
}
