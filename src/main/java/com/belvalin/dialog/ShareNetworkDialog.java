/*
 * Asks how images should load on mobile data and hands the answer to a NetworkPresenter. The
 * presenter is attached in the constructor and detached on every dismiss. It can trigger display
 * through the DialogView callback showDialog. Confirm selects no images and cancel selects
 * thumbnails; both pass the checked flag and then dismiss.
 */
package com.belvalin.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belvalin.dialog.base.AutoDismissDialog;
import com.belvalin.mvp.presenter.NetworkPresenter;
import com.belvalin.mvp.view.DialogView;
import com.belvalin.res.R;

public class ShareNetworkDialog extends AutoDismissDialog implements DialogView{

    protected TextView confirmButton = null;
    protected TextView cancelButton = null;
    private NetworkPresenter presenter;
    /**
     * Initialised true and passed to the presenter by both click handlers.
     */
    boolean checked=true;
    /**
     * Bound to the cancel button: thumbnails on mobile networks.
     */
    private View.OnClickListener thumbnailClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            presenter.setThumbnailImageOnMobileNet(checked);
            dismiss();
        }
    };
    /**
     * Bound to the confirm button: no images on mobile networks.
     */
    private View.OnClickListener noImageClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            presenter.setNoImageOnMobileNet(checked);
            dismiss();
        }
    };

    public ShareNetworkDialog(Context context) {
        this(context, R.style.share_dialog_style);
    }

    public ShareNetworkDialog(Context context, int theme) {
        super(context, theme);
        initView(context);
    }

    private void bindButtons(){
        confirmButton=(TextView) findViewById(R.id.confirm_textview);
        cancelButton=(TextView) findViewById(R.id.cancel_textview);
        confirmButton.setOnClickListener(noImageClickListener);
        cancelButton.setOnClickListener(thumbnailClickListener);


    }


    private void initView(Context context) {
        setContentView(R.layout.network_change_dialog);
        presenter=new NetworkPresenter();
        // Attaches the presenter with this dialog as its DialogView, so it can call showDialog.
        presenter.attach(context,this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The presenter is detached after each dismiss, which covers both button paths.
        presenter.detach();
    }

    @Override
    public void show() {
        // Buttons are looked up and bound each time, just before the window appears.
        bindButtons();
        super.show();
    }

    @Override
    public void showDialog() {
        // DialogView entry point the presenter uses to show this dialog.
        show();
    }
}
