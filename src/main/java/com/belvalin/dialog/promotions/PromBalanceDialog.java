/*
 * Lets the user choose between the Facebook account and the anonymous device account before
 * withdrawing, showing each account's revenue and coins from a balance JSON. The constructor
 * builds the views, fills them from the JSON and then attaches a PromBalancePresenter. The
 * withdraw button passes the choice to that presenter, which calls back with success or failure.
 * Success records the outcome, posts an event and closes the dialog. Failure only shows a toast,
 * so the user can try again. Back presses are ignored and outside touches do not cancel it.
 */
package com.belvalin.dialog.promotions;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.analytics.model.BundleCommand;
import com.belvalin.dialog.base.AutoDismissDialog;
import com.belvalin.res.R;
import com.belvalin.session.UserSession;
import com.belvalin.utils.toast.ToastUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class PromBalanceDialog extends AutoDismissDialog implements PromBalanceView {

    /**
     * Created together with the dialog, attached in the constructor and detached in dismiss.
     */
    private PromBalancePresenter presenter = new PromBalancePresenter();

    /**
     * Set only on success, so callers can tell after dismissal whether the withdrawal went
     * through.
     */
    private boolean withdrawSucceeded = false;
    private JSONObject balanceInfo;
    private TextView deviceUserInfoTv;
    private TextView deviceCashInfoTv;
    private ImageView deviceRadioImageView;
    private TextView fbUserInfoTv;
    private TextView fbCashInfoTv;
    private ImageView fbRadioImageView;
    private View promDivideLineView;
    private View fbInfoLayout;

    public PromBalanceDialog(Context context,JSONObject balanceInfo) {
        super(context, R.style.share_dialog_style);
        this.balanceInfo = balanceInfo;
        initViews();
        setCanceledOnTouchOutside(false);
        presenter.attach(context, this);
    }

    private void updateRadioState(boolean isFbAccount) {
        // The selected flag on fbRadioImageView is the only stored choice, and the withdraw button
        // reads it. The device image only changes its picture.
        if (isFbAccount){
            fbRadioImageView.setImageResource(R.drawable.check_or_selected);
            fbRadioImageView.setSelected(true);
            deviceRadioImageView.setImageResource(R.drawable.radio_button_normal);
        }else {
            fbRadioImageView.setImageResource(R.drawable.radio_button_normal);
            fbRadioImageView.setSelected(false);
            deviceRadioImageView.setImageResource(R.drawable.check_or_selected);
        }
    }

    private void initViews() {
        setContentView(R.layout.promotion_balance_dialog);

        deviceUserInfoTv = (TextView) findViewById(R.id.device_user_info_tv);
        deviceCashInfoTv = (TextView) findViewById(R.id.device_cash_info_tv);
        deviceRadioImageView = (ImageView) findViewById(R.id.device_radio_imageview);

        fbUserInfoTv = (TextView) findViewById(R.id.fb_user_info_tv);
        fbCashInfoTv = (TextView) findViewById(R.id.fb_cash_info_tv);
        fbRadioImageView = (ImageView) findViewById(R.id.fb_radio_imageview);
        promDivideLineView = findViewById(R.id.prom_divide_line_view);
        fbInfoLayout = findViewById(R.id.fb_info_layout);

        fbInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateRadioState(true);
            }
        });

        findViewById(R.id.device_info_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateRadioState(false);
            }
        });

        findViewById(R.id.withdraw_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // False means the device account, including when no choice was ever made, because
                // bindBalance returns before setting one when balanceInfo is null.
                boolean mergeToFb = fbRadioImageView.isSelected();
                presenter.submit(mergeToFb);
            }
        });
        // Bound last, after every view it writes to has been looked up.
        bindBalance();
    }

    private void bindBalance() {
        if (balanceInfo == null) {
            return;
        }

        //balance info data
        float fbRevenue = PromBalancePresenter.optValue(balanceInfo, "fb", "revenue");
        float fbCoins = PromBalancePresenter.optValue(balanceInfo, "fb", "coins");

        float deviceRevenue = PromBalancePresenter.optValue(balanceInfo, "device", "revenue");
        float deviceCoins = PromBalancePresenter.optValue(balanceInfo, "device", "coins");

        boolean isFbAccountRich = false;

        // The Facebook section shows only when it holds some revenue or coins. Otherwise it and
        // its divider are hidden, and isFbAccountRich stays false, which preselects the device
        // account.
        if (fbRevenue != 0 || fbCoins != 0) {
            fbUserInfoTv.setText(getContext().getString(R.string.fb_account) + ": " + UserSession.getInstance().getUser().name);
            fbCashInfoTv.setText(R.string.balance);
            // Values print as floats, so a revenue of 12 shows as ₹12.0.
            fbCashInfoTv.append(": ₹" + fbRevenue + "\n");
            fbCashInfoTv.append(getContext().getString(R.string.coins) + ": " + fbCoins);
            // Preselects the richer account. For example, Facebook with 10 revenue and 0 coins
            // against device with 5 revenue and 500 coins gives 10 against 7, so Facebook is
            // chosen.
            isFbAccountRich = PromBalancePresenter.isFbAccountRichMore(fbRevenue, fbCoins, deviceRevenue, deviceCoins);
        } else {
            fbInfoLayout.setVisibility(View.GONE);
            promDivideLineView.setVisibility(View.GONE);
        }
        updateRadioState(isFbAccountRich);

        deviceUserInfoTv.setText(R.string.anony_account);
        deviceCashInfoTv.setText(R.string.balance);
        deviceCashInfoTv.append(": ₹" + deviceRevenue + "\n");
        deviceCashInfoTv.append(getContext().getString(R.string.coins) + ": " + deviceCoins);
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onWithdrawSuccess() {
        // Set before dismiss, so the flag is already true when dismiss listeners run.
        withdrawSucceeded = true;
        EventBus.getDefault().post(BundleCommand.ofType7());
        dismiss();
    }

    @Override
    public void onWithdrawFailed() {
        ToastUtils.showShortToast(getContext(), R.string.failed);
    }

    public boolean isWithdrawSucceeded() {
        return withdrawSucceeded;
    }

    @Override
    public void dismiss() {
        // Detaching also closes any progress dialog the presenter opened.
        presenter.detach();
        super.dismiss();
    }
}
