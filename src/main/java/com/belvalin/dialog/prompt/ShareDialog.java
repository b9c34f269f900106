/*
 * Share prompt whose confirm action builds a plain-text send intent and hands it to
 * SystemShareDialog rather than launching it directly. Only an actual pick in that chooser marks
 * the prompt as never to be shown again. The confirm tap itself is logged separately, and
 * PromptDialog then closes this prompt.
 */
package com.belvalin.dialog.prompt;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.flurry.android.FlurryAgent;
import com.belvalin.dialog.share.SystemShareDialog;
import com.belvalin.mvp.ui.main.presenter.ShareRatingPresenter;
import com.belvalin.res.R;

public class ShareDialog extends PromptDialog {

    private ShareRatingPresenter sharePresenter = new ShareRatingPresenter();

    public ShareDialog(Context context) {
        super(context, R.layout.app_share_dialog);
        sharePresenter.attach(context, null);
    }

    @Override
    protected void onConfirm() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The new-task flag lets the intent be started from a context that is not an Activity.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.putExtra(Intent.EXTRA_TITLE, "DailyFeed");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "DailyFeed");
        // The tip string and the link are joined with no separator, so any space must come from
        // the string resource.
        shareIntent.putExtra(Intent.EXTRA_TEXT, getContext().getResources().getString(R.string.share_app_tips) + "http://www.dailyfeed.example/app");
        SystemShareDialog dialog = new SystemShareDialog(getContext());
        dialog.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sharePresenter.neverShareDialogShow();
                FlurryAgent.logEvent("share_app_dlg_share");
            }
        });
        dialog.setShareIntent(shareIntent);
        dialog.show();

        FlurryAgent.logEvent("share_app_dlg_ok");
    }

    @Override
    public void show() {
        super.show();
        FlurryAgent.logEvent("share_app_dlg_show");
    }
}
