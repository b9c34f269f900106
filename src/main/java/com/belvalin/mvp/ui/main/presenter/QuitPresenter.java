/*
 * Turns two back-key presses within 1.5 seconds into a quit signal to the view.
 */
package com.belvalin.mvp.ui.main.presenter;

import android.view.KeyEvent;

import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.main.view.RefreshView;
import com.belvalin.res.R;
import com.belvalin.utils.toast.ToastUtils;

public class QuitPresenter extends BasePresenter<RefreshView> {

  private long lastBackPressTime = 0L;

  public void onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      long currentBackPressTime = System.currentTimeMillis();
      // A first press, or one more than 1500 ms after the last, only shows the hint and restarts
      // the window.
      if ((currentBackPressTime - lastBackPressTime) > 1500) {
        ToastUtils.showShortToast(getContext(), R.string.click_again_quit);
        lastBackPressTime = currentBackPressTime;
      } else {
        getView().onSendSuccess();
      }
    }

  }


}
