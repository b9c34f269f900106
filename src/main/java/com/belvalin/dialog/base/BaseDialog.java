/*
 * Template dialog: the constructor inflates the subclass's layout, and every show call runs
 * initViews and then bindListeners, so views and listeners are set up again on each showing.
 */
package com.belvalin.dialog.base;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

public abstract class BaseDialog extends Dialog {

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        // Runs before subclass field initializers, so getLayoutId must not depend on subclass
        // fields.
        setContentView(getLayoutId());
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void bindListeners();

    protected <T extends View> T findView(int id) {
        return (T) super.findViewById(id);
    }

    @Override
    public void show() {
        initViews();
        bindListeners();
        super.show();
    }
}
