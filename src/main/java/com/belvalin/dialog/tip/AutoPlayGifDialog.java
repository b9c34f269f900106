/*
 * Same tip dialog as BigImageTipDialog, with only the message swapped to the auto-play GIF prompt.
 */
package com.belvalin.dialog.tip;

import android.content.Context;

import com.belvalin.res.R;

public class AutoPlayGifDialog extends BigImageTipDialog {

    public AutoPlayGifDialog(Context context) {
        super(context);
    }

    @Override
    protected int getMessageResId() {
        return R.string.enable_auto_play_gif;
    }
}
