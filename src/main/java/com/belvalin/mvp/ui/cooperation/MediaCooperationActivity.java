/*
 * Shows a cooperation statement and two buttons that open PartnershipActivity, one for each
 * request type. onViewsCreated binds the views and then attaches a CooperationPresenter. That
 * presenter may call showLoading and later showStatement. showStatement dismisses any open
 * progress dialog before it renders the text as HTML. The presenter is detached in onDestroy.
 */
package com.belvalin.mvp.ui.cooperation;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belvalin.mvp.ui.BaseActionBarActivity;
import com.belvalin.mvp.ui.cooperation.view.MediaCooperationView;
import com.belvalin.mvp.ui.cooperation.presenter.CooperationPresenter;
import com.belvalin.res.R;

public class MediaCooperationActivity extends BaseActionBarActivity implements MediaCooperationView {

    private TextView statementView;
    private CooperationPresenter presenter;
    /**
     * Created by showLoading and null until then, which is why showStatement checks it before
     * dismissing.
     */
    private ProgressDialog progressDialog;

    private void initTitle() {
        TextView toolbarTitle = findViewByIdAndCast(R.id.toolbar_title);
        toolbarTitle.setText(R.string.media_at_bloggers);
    }

    private void initEntryButtons() {

        // "type_cooperation": 0 opens a partnership request, 1 a copyright complaint
        findViewById(R.id.cooperation_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent startIntent = new Intent(MediaCooperationActivity.this, PartnershipActivity.class);
                startIntent.putExtra("type_cooperation", 0);
                MediaCooperationActivity.this.startActivity(startIntent);
            }
        });

        findViewById(R.id.complaint_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent startIntent = new Intent(MediaCooperationActivity.this, PartnershipActivity.class);
                startIntent.putExtra("type_cooperation", 1);
                MediaCooperationActivity.this.startActivity(startIntent);
            }
        });
    }

    @Override
    public void showStatement(String statement) {
        // Only a showing dialog is dismissed, because showStatement can arrive without showLoading
        // having run, as when cached text was found.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Empty or null text leaves the current statement in place, so an empty network result
        // does not clear text already shown from the cache.
        if (!TextUtils.isEmpty(statement)) {
            statementView.setText(Html.fromHtml(statement));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_media_coopration;
    }

    @Override protected void onViewsCreated() {
        super.onViewsCreated();
        initTitle();
        initEntryButtons();
        statementView = findViewByIdAndCast(R.id.tv_statement_content);
        // The presenter is created and attached only after statementView is bound, since
        // showStatement writes to it.
        presenter = new CooperationPresenter();
        presenter.attach(this, this);
        presenter.loadStatement();
    }

    @Override
    public void showLoading() {
        // Each call creates a new dialog that the user cannot cancel, so it stays up until
        // showStatement dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override protected void onDestroy() {
        // Detaching ends the presenter's link to this activity; the presenter's callbacks check
        // getView() for null before touching any view.
        presenter.detach();
        super.onDestroy();
    }
}
