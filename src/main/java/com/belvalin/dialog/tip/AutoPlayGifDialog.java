package com.belvalin.dialog.tip;

import android.content.Context;

import com.belvalin.res.AppResources;

/**
 * Same tip as BigImageTipDialog, with only the message changed.
 */
public class AutoPlayGifDialog extends BigImageTipDialog {

    public AutoPlayGifDialog(Context context) {
        super(context);
    }

    @Override
    protected int getMessageResId() {
        return AppResources.StringIds.enable_auto_play_gif;
    }
}
