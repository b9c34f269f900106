package com.belvalin.mvp.ui.cooperation;

import android.app.ProgressDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvalin.app.BelvaLinApp;
import com.belvalin.mvp.ui.BaseActionBarActivity;
import com.belvalin.mvp.ui.cooperation.view.PartnershipView;
import com.belvalin.mvp.ui.cooperation.model.CooperationInfo;
import com.belvalin.mvp.ui.cooperation.presenter.PartnerShipPresenter;
import com.belvalin.utils.Validator;
import com.belvalin.utils.toast.ToastUtils;
import com.belvalin.res.R;

public class PartnershipActivity extends BaseActionBarActivity implements PartnershipView {

    /**
     * Created with the activity but attached only in onViewsCreated, once the intent type is
     * known.
     */
    private PartnerShipPresenter presenter = new PartnerShipPresenter();

    private EditText webInput;
    private EditText mailInput;
    private EditText phoneInput;
    private EditText whatsappInput;

    private TextView webError;
    private TextView emailError;

    private TextView sendButton;
    /**
     * Set by showLoading; onSendSuccess and onTabSwitched dismiss it and rely on it having been
     * created.
     */
    private ProgressDialog progressDialog;

    // 0: partnership request, 1: copyright complaint
    private int cooperationType;

    /**
     * onTextChanged fires on every edit, so the send button state is recomputed and the red error
     * state is reset as soon as the user types.
     */
    TextWatcher webWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateSendButton();
            // isShown is true only while the error view is visible on screen; the input background
            // goes back to normal together with it.
            if (webError.isShown()) {
                webError.setVisibility(View.GONE);
                webInput.setBackgroundResource(R.drawable.bg_report_input_normal);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    TextWatcher mailWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateSendButton();
            if (emailError.isShown()) {
                emailError.setVisibility(View.GONE);
                mailInput.setBackgroundResource(R.drawable.bg_report_input_normal);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Whitespace-only input becomes empty, so a field of spaces counts as missing for the send
     * button and fails validation.
     */
    private String getTrimmedText(TextView editText) {
        return editText.getText().toString().trim();
    }

    private void submitInfo(CooperationInfo info) {
        // getIntExtra defaults to 0, so a missing extra is sent as a partnership request; any
        // value other than 0 or 1 submits nothing.
        if (cooperationType == 0) {

          presenter.commitMediaInfo(info);
        } else if (cooperationType == 1) {

          presenter.commitIssuesInfo(info);
        }
    }

    private void initToolbar() {
        TextView toolbarTitle = findViewByIdAndCast(R.id.toolbar_title);
        toolbarTitle.setText((cooperationType == 0)
                ? R.string.coopration : R.string.copyright_issues);
    }

    private void initTips() {
        TextView tipsView = findViewByIdAndCast(R.id.tv_tips);
        tipsView.setText((cooperationType == 0)
                ? R.string.tip_partnership : R.string.tip_copyright_issues);
    }

    private void validateAndSubmit() {
        String webUrl = getTrimmedText(webInput);
        // The website is checked first, so if both fields are invalid only the website error
        // shows, and the email error appears on the next press.
        if (!Validator.isUrl(webUrl)) {
            showWebError();
            return;
        }
        String mail = getTrimmedText(mailInput);
        if (!Validator.isEmail(mail)) {
            showEmailError();
            return;
        }
        // Phone and WhatsApp are optional and stored trimmed even when empty; buildContent leaves
        // the empty ones out.
        String phone = getTrimmedText(phoneInput);
        String whatsApp = getTrimmedText(whatsappInput);

        CooperationInfo info = CooperationInfo.create();
        info.website = webUrl;
        info.email = mail;
        info.phone = phone;
        info.whatsapp = whatsApp;

        submitInfo(info);

    }

    private void updateSendButton() {
        String webUrl = getTrimmedText(webInput);
        String mail = getTrimmedText(mailInput);
        // Enabled only when both required fields have non-space text; for example "a.com" with an
        // empty email gives a disabled button.
        sendButton.setEnabled(!TextUtils.isEmpty(webUrl) && !TextUtils.isEmpty(mail));
    }

    private void showEmailError() {
        mailInput.setBackgroundResource(R.drawable.bg_report_input_error);
        emailError.setVisibility(View.VISIBLE);
        ToastUtils.showShortToast(this, getString(R.string.invalid_email));
    }

    private void showWebError() {
        webInput.setBackgroundResource(R.drawable.bg_report_input_error);
        webError.setVisibility(View.VISIBLE);
        ToastUtils.showShortToast(this, getString(R.string.invalid_website));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_partner_ship;
    }

    @Override
    protected void onViewsCreated() {

        // Read first because initToolbar and initTips pick their strings from it.
        cooperationType = getIntent().getIntExtra("type_cooperation", 0);
        presenter.attach(this, this);
        initToolbar();
        initTips();

        webInput = findViewByIdAndCast(R.id.et_cooperation_web);
        mailInput = findViewByIdAndCast(R.id.et_cooperation_mail);
        whatsappInput = findViewByIdAndCast(R.id.et_cooperation_whatsapp);
        phoneInput = findViewByIdAndCast(R.id.et_cooperation_phone);

        // Only the two required fields get watchers, so phone and WhatsApp edits never change the
        // send button.
        webInput.addTextChangedListener(webWatcher);
        mailInput.addTextChangedListener(mailWatcher);


        webError = findViewByIdAndCast(R.id.tv_cooperation_web_error);
        emailError = findViewByIdAndCast(R.id.tv_cooperation_email_error);

        sendButton = findViewByIdAndCast(R.id.btn_cooperation_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateAndSubmit();
            }
        });
    }

    /**
     * Cancelable is left at the dialog default here, unlike the statement screen's loading dialog.
     */
    @Override public void showLoading() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.feedback_sending));
        progressDialog.show();
    }

    @Override protected void onDestroy() {
        // Watchers are removed before the presenter is detached and the views go away.
        webInput.removeTextChangedListener(webWatcher);
        mailInput.removeTextChangedListener(mailWatcher);
        presenter.detach();
        super.onDestroy();
    }

    @Override
    public void onSendSuccess() {
        progressDialog.dismiss();
        // The toast uses the application context because this activity finishes shortly after.
        ToastUtils.showShortToast(BelvaLinApp.getInstance(), R.string.success_to_send);
        // finish runs 2000 ms later through the button's handler, so the screen stays up while the
        // success toast shows.
        sendButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        },2000);
    }

    @Override
    public void onTabSwitched() {
        // Called whenever the server did not report success; the form keeps its input so the user
        // can press send again.
        progressDialog.dismiss();
        ToastUtils.showShortToast(this, R.string.failed_to_send);
    }
}
