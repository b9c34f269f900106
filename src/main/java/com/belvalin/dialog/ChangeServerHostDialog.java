/*
 * A developer settings screen that shows build and install details and edits the API host, the
 * promotion check-in URL, the debug tags and a shared translate flag. The constructor fills every
 * field from current config and wires the buttons. Submit then runs in a fixed order: store the
 * debug tags, apply the host if needed (submitHost), store the check-in URL and post a
 * BundleCommand on the EventBus, then dismiss. The static applyHost can also be called without the
 * dialog to switch hosts and reload dependent config.
 */
package com.belvalin.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belvalin.analytics.model.BundleCommand;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.channel.ChannelInfo;
import com.belvalin.config.DeveloperConfig;
import com.belvalin.config.PromotionConfig;
import com.belvalin.dialog.base.AutoDismissDialog;
import com.belvalin.host.HostConfig;
import com.belvalin.host.HostSelector;
import com.belvalin.install.InstallReferrer;
import com.belvalin.news.NewsCategoryLoader;
import com.belvalin.res.R;
import com.belvalin.utils.ClipboardUtils;
import com.belvalin.utils.DeviceInfo;
import com.belvalin.utils.FlurryInitializer;
import com.belvalin.utils.storage.CrashReporter;
import com.belvalin.utils.toast.ToastUtils;

import de.greenrobot.event.EventBus;

public class ChangeServerHostDialog extends AutoDismissDialog {

    /**
     * Becomes true on any edit of the host field. It stays false for the initial fill, because
     * that text is set before the watcher is added.
     */
    private boolean hostChanged = false;
    private RadioButton translateRadio;
    /**
     * Static, so the choice is shared by every instance and survives the dialog being dismissed
     * while the process lives.
     */
    public static boolean translateEnabled=false;

    public ChangeServerHostDialog(Context context) {
        super(context, R.style.fullscreen_dialog_style);
        //load layout
        setContentView(R.layout.dialog_change_server_host);
        setCanceledOnTouchOutside(false);

        translateRadio= (RadioButton) findViewById(R.id.translate_radio);
        translateRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The radio's checked state is copied straight into the shared static flag.
                translateEnabled=isChecked;
            }
        });
        // The listener is already attached here, so restoring the saved flag writes the same value
        // back to it.
        translateRadio.setChecked(translateEnabled);
        //set app info
        appInfoView = (TextView) findViewById(R.id.app_info_tv);
        showAppInfo();
        //hostEdit
        checkinEdit = (EditText) findViewById(R.id.checkin_edit);
        checkinEdit.setText(PromotionConfig.getPromCheckinUrl());

        newHostEdit = (EditText) findViewById(R.id.newhost_edit);
        // The text is set before the watcher is attached so that pre-filling the field does not
        // mark the host as changed.
        newHostEdit.setText(HostConfig.getHostUrl());
        newHostEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                hostChanged = true;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        bindButtons();

        // debugTag
        debugTagsEdit = (EditText) findViewById(R.id.debug_tags_edit);
        debugTagsEdit.setText(DeveloperConfig.getInstance().getDebugTags());
    }

    @Deprecated
    public static String getQuizHost(Context context) {
        // Reads "quiz_host" from the private "host_pref" preferences and returns "" when the key
        // is absent.
        SharedPreferences pref = context.getSharedPreferences("host_pref", Context.MODE_PRIVATE);
        return pref.getString("quiz_host", "");
    }

    private EditText newHostEdit,checkinEdit,debugTagsEdit;
    private TextView appInfoView;

    /**
     * Builds the multi-line info text (channel, version name and code, the Flurry key resolved for
     * the channel, tid and install referrer). The copy button copies this exact text.
     */
    private void showAppInfo() {
        String versionName = DeviceInfo.getAppVersionName(getContext());
        String versionCode = DeviceInfo.getAppVersionCode(getContext());

        String channel = ChannelInfo.getInstance().channel;
        appInfoView.setText("Channel: " + channel +
                ", version : " + versionName + ", code : " + versionCode);
        appInfoView.append("\n flurry key : " + FlurryInitializer.resolveFlurryKey(ChannelInfo.getInstance().channel));
        appInfoView.append(";\n tid : " + ChannelInfo.getInstance().version);
        appInfoView.append(";\n referrer : " + InstallReferrer.getInstallReferrer(getContext()));
    }

    /**
     * Writes the given URL into DeveloperConfig first. HostConfig's URL is then taken from
     * HostSelector's current language name, not from hostUrl. HostConfig is re-initialised and a
     * category update is broadcast with null.
     */
    public static void applyHost(String hostUrl) {
        BelvaLinApp appContext = BelvaLinApp.getInstance();
        DeveloperConfig.getInstance().setUrl(hostUrl);

        HostConfig.setHostUrl(HostSelector.getInstance().currentLanguageName(appContext));
        HostConfig.initFromContext(appContext);
        NewsCategoryLoader.broadcastCategoryUpdate(null);
    }

    private void bindButtons(){
        findViewById(R.id.host_submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeveloperConfig config = DeveloperConfig.getInstance();
                // Debug tags are saved before the host is applied and before the check-in URL is
                // stored, all on the same DeveloperConfig singleton.
                config.setDebugTags(debugTagsEdit.getText().toString().trim());

                submitHost();
                saveCheckinAndTags();
                dismiss();
            }
        });
        findViewById(R.id.host_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.show_log_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashReporter reporter = CrashReporter.getInstance();
                reporter.showLogListDialog(getContext());
            }
        });
        findViewById(R.id.copy_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardUtils.getInstance().copyText(getContext(), appInfoView.getText().toString());
            }
        });
    }

    private void submitHost(){
        String host = newHostEdit.getText().toString().trim();
        // Applies when the user edited the field, or when the text lacks "api.service.example",
        // even if untouched. So an empty field (""), which never contains it, is passed to
        // applyHost. A pre-filled host that contains it and was not edited is left alone.
        if(hostChanged || !host.contains("api.service.example")){
            ChangeServerHostDialog.applyHost(host);
            ToastUtils.showLongToast(getContext(),
                    "注意 : 要恢复线上api,请清空配置的url地址");
        }
    }

    private void saveCheckinAndTags(){
        String checkin = checkinEdit.getText().toString().trim();
        DeveloperConfig config = DeveloperConfig.getInstance();
        config.setPromUrl(checkin);
        // Posts a type-3 BundleCommand on the default EventBus after the new check-in URL is
        // stored, so subscribers see the updated value.
        EventBus.getDefault().post(BundleCommand.ofType3());
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = this.getWindow();
        // Stretches the dialog window to fill the screen in both directions and centres it.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
    }
}
