package com.belvalin.mvp.ui.report;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvalin.analytics.model.ArticleHolder;
import com.belvalin.beans.NamedFlag;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.statistic.NewsReadRecord;
import com.belvalin.callback2.BooleanCallback;
import com.belvalin.log.event.EventFactory;
import com.belvalin.mvp.ui.BaseActionBarActivity;
import com.belvalin.mvp.ui.main.newslist.presenter.action.ReportPresenter;
import com.belvalin.mvp.ui.newsdetail.utils.NewsItemBus;
import com.belvalin.mvp.ui.report.adapter.ReportAdapter;
import com.belvalin.net.ApiError;
import com.belvalin.res.R;
import com.belvalin.utils.Validator;
import com.belvalin.utils.toast.ToastUtils;
import com.belvalin.widgets.FixListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class NewsReportActivity extends BaseActionBarActivity {
    /**
     * News item being reported, read from the launching intent. After a successful report it is
     * marked in its event bundle and wrapped into the posted ArticleHolder.
     */
    private NewsItem newsItem;
    /**
     * Read record passed in the intent under "news_read_record". It is the report target given to
     * the presenter and supplies the posted holder's position.
     */
    private NewsReadRecord readRecord;

    private FixListView listView;
    private EditText copyrightEmailInput;
    /**
     * Free-text field of the other choice. Visible means other is selected, and its text is
     * appended to the reason on send.
     */
    private EditText otherContentInput;
    private TextView copyrightLabel;
    private TextView otherLabel;
    private ImageView copyrightRadio;
    private ImageView otherRadio;
    private TextView copyrightError;

    private ScrollView scrollView;

    private ReportAdapter adapter;
    /**
     * Starts disabled in onViewsCreated, then each selection handler and emailWatcher enable or
     * disable it.
     */
    private TextView sendButton;

    /**
     * Label of the current choice, sent as the report reason. When "other" is open, its text is
     * appended to the reason that is sent.
     */
    private String reason = "";
    /**
     * Created with the activity, attached in onViewsCreated and detached in onDestroy.
     */
    private ReportPresenter presenter = new ReportPresenter();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_news_report;
    }

    @Override
    protected void onViewsCreated() {
        newsItem = NewsItemBus.getNewsItemFromIntent(getIntent());
        readRecord = getIntent().getParcelableExtra("news_read_record");
        presenter.attach(this, this);

        ((TextView) findViewByIdAndCast(R.id.toolbar_title)).setText(R.string.reasons);

        scrollView = (ScrollView) this.findViewByIdAndCast(R.id.sv_report);
        listView = (FixListView) this.findViewByIdAndCast(R.id.lv_report_list);
        this.adapter = new ReportAdapter();

        listView.setAdapter(this.adapter);
        // The list is filled once with the fixed reasons; their enabled flags are the selection
        // state that clearReasonSelection resets.
        this.adapter.addAll(buildReasons());

        // Taps on list rows arrive through the adapter's own listener, which ReportAdapter sets on
        // each bound row.
        this.adapter.setListener(new ReportAdapter.ItemClickListener() {
            @Override
            public void onItemClick(NamedFlag flag) {
                onReasonSelected(flag);
            }
        });

        this.copyrightEmailInput = (EditText) this.findViewByIdAndCast(R.id.et_copyright_mail);
        this.otherContentInput = (EditText) this.findViewByIdAndCast(R.id.et_other_content);

        this.copyrightEmailInput.addTextChangedListener(this.emailWatcher);
        // Tapping either input scrolls the form to its end after 300 ms, through
        // scrollToBottomListener.
        this.otherContentInput.setOnClickListener(this.scrollToBottomListener);
        this.copyrightEmailInput.setOnClickListener(this.scrollToBottomListener);

        this.copyrightLabel = (TextView) this.findViewByIdAndCast(R.id.tv_copyright);
        this.otherLabel = (TextView) this.findViewByIdAndCast(R.id.tv_other);
        this.copyrightRadio = (ImageView) this.findViewByIdAndCast(R.id.iv_copyright);
        this.otherRadio = (ImageView) this.findViewByIdAndCast(R.id.iv_other);
        this.copyrightError = (TextView) this.findViewByIdAndCast(R.id.tv_copyright_error);

        this.sendButton = (TextView) this.findViewByIdAndCast(R.id.btn_report_send);
        // Nothing is selected yet, so sending stays blocked until a selection handler enables it.
        this.sendButton.setEnabled(false);
        this.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReport();
            }
        });
        this.findViewById(R.id.rl_copyright).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCopyrightSelected();
            }
        });
        this.findViewById(R.id.rl_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOtherSelected();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregisters the watcher and presenter added in onViewsCreated before the base class
        // finishes destruction.
        this.copyrightEmailInput.removeTextChangedListener(this.emailWatcher);
        presenter.detach();

        super.onDestroy();
    }

    /**
     * Returns one NamedFlag per reason string, with only the name set, in the order the eight
     * strings are listed here, which is the order the rows appear.
     */
    private List<NamedFlag> buildReasons() {
        String[] strArr = new String[]{
                getString(R.string.fake_news),
                getString(R.string.sexual_content),
                getString(R.string.violent_content),
                getString(R.string.spam),
                getString(R.string.outdated),
                getString(R.string.repeated),
                getString(R.string.formatting_errors),
                getString(R.string.too_many_types),
        };
        List<NamedFlag> list = new ArrayList<>();

        for (String str : strArr) {
            NamedFlag flag = new NamedFlag();
            flag.name = str;
            list.add(flag);
        }

        return list;
    }

    private void onReasonSelected(NamedFlag item) {
        if (!item.enabled) {
            clearReasonSelection();

            item.enabled = true;
            this.adapter.notifyDataSetChanged();
            this.reason = item.name;

            if (this.copyrightEmailInput.isShown()) {
                clearCopyrightInput();
            }

            if (this.otherContentInput.isShown()) {
                clearOtherInput();
            }

            this.sendButton.setEnabled(true);
        }
    }

    private void clearReasonSelection() {
        for (NamedFlag flag : this.adapter.getItems()) {
            flag.enabled = false;
        }

        this.adapter.notifyDataSetChanged();
    }

    private void setRadioChecked(ImageView imageView) {
        imageView.setImageResource(R.drawable.check_or_selected);
    }

    private void setRadioUnchecked(ImageView imageView) {
        imageView.setImageResource(R.drawable.radio_button_normal);
    }

    private void onOtherSelected() {
        if (!this.otherContentInput.isShown()) {
            this.reason = this.otherLabel.getText().toString().trim();
            setRadioChecked(this.otherRadio);
            this.otherContentInput.setVisibility(View.VISIBLE);

            if (this.copyrightEmailInput.isShown()) {
                clearCopyrightInput();
            } else {
                clearReasonSelection();
            }

            this.sendButton.setEnabled(true);
            // Posting with delay 0 still defers the scroll until this click handling has returned
            // and the field has been made visible.
            scrollToBottom(0);
        }
    }

    /***
     * 选择了Copyright
     */
    private void onCopyrightSelected() {
        if (!this.copyrightEmailInput.isShown()) {
            this.reason = this.copyrightLabel.getText().toString().trim();
            setRadioChecked(this.copyrightRadio);
            this.copyrightEmailInput.setVisibility(View.VISIBLE);

            if (this.otherContentInput.isShown()) {
                clearOtherInput();
            } else {
                clearReasonSelection();
            }

            this.sendButton.setEnabled(false);
            scrollToBottom(0);
        }
    }

    /***
     * 发送按钮可用生效
     */
    private TextWatcher emailWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            if (NewsReportActivity.this.copyrightEmailInput.isShown()) {
                NewsReportActivity.this.sendButton.setEnabled(!TextUtils.isEmpty(sequence));
            }

            if (NewsReportActivity.this.copyrightError.isShown()) {
                NewsReportActivity.this.copyrightError.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
    };

    /**
     * Shared by both input fields; each tap on either of them schedules a scroll 300 ms later.
     */
    private View.OnClickListener scrollToBottomListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            scrollToBottom(300);
        }
    };

    /**
     * Scrolls the form to its bottom after delay milliseconds by posting a runnable to the
     * ScrollView.
     */
    private void scrollToBottom(long delay) {
        this.scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }, delay);
    }

    private void sendReport() {
        String email = "";

        if (NewsReportActivity.this.copyrightEmailInput.isShown()) {
            email = NewsReportActivity.this.copyrightEmailInput.getText().toString().trim();

            if (!Validator.isEmail(email)) {
                showEmailError();
                return;
            }
        }

        String sentReason = reason;
        if (NewsReportActivity.this.otherContentInput.isShown()) {
            String otherContent = NewsReportActivity.this.otherContentInput.getText().toString().trim();
            sentReason = reason + ":" + otherContent;
        }

        // Send is disabled before the request so further taps do not send again.
        this.sendButton.setEnabled(false);
        presenter.doReport(readRecord, sentReason, email, new BooleanCallback() {
            @Override
            public void onResult(ApiError apiError, Boolean success) {
                if (success) {
                    ToastUtils.showShortToast(getApplicationContext(),
                            R.string.report_success);
                    // Marks the news item as reported in its event bundle before the holder is
                    // posted.
                    EventFactory.putBundleBoolean(newsItem, "is_report", true);
                    postReportEvent();
                }
            }
        });

        // The close is scheduled apart from the callback, so the screen leaves 300 ms after
        // sending whether or not the request has answered or succeeded.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        }, 300);
    }

    /**
     * Wraps the reported item in an ArticleHolder whose position is the read record's readCount
     * and whose index is fixed at 1. It then posts the holder on the default EventBus.
     */
    private void postReportEvent() {
        ArticleHolder holder = new ArticleHolder(newsItem);
        holder.position = readRecord.readCount;
        holder.index = 1;
        EventBus.getDefault().post(holder);
    }

    /**
     * Flags a failed email check with the error background, the error label and a toast. The
     * background stays until clearCopyrightInput resets it.
     */
    private void showEmailError() {
        this.copyrightEmailInput.setBackgroundResource(R.drawable.bg_report_input_error);
        this.copyrightError.setVisibility(View.VISIBLE);
        ToastUtils.showShortToast(this, getString(R.string.invalid_email));
    }

    private void clearCopyrightInput() {
        setRadioUnchecked(this.copyrightRadio);
        this.copyrightEmailInput.setVisibility(View.GONE);
        this.copyrightEmailInput.setBackgroundResource(R.drawable.bg_report_input_normal);
        this.copyrightEmailInput.setText(null);
        this.copyrightError.setVisibility(View.GONE);
    }

    /***
     * 清空其他
     */
    private void clearOtherInput() {
        // Only the radio and the visibility are reset; the typed text stays in the field and is
        // still there if other is reopened.
        setRadioUnchecked(this.otherRadio);
        this.otherContentInput.setVisibility(View.GONE);
    }
}
