/*
 * Bottom sheet for choosing the reading font size from four levels and for starting a report
 * action. The stored level is read from AppSettings to set the first label. Each slider selection
 * saves the new level, notifies the FontChangeListener, updates the label and sends the choice to
 * a statistics API and the log manager. The report button notifies its listener and closes the
 * dialog.
 */
package com.belvalin.dialog.settings;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.config.AppSettings;
import com.belvalin.analytics.LogManager;
import com.belvalin.log.event.EventFactory;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.StatisticsApi;
import com.belvalin.res.R;
import com.belvalin.widgets.FontSlideView;

/**
 * Font size setting dialog with a report button
 */

public class FontSizeDialog extends Dialog {
    private Context context;
    private FontSlideView fontSlider;
    private LinearLayout reportButton;
    private TextView fontLevelView;
    private ReportListener reportListener;
    private FontChangeListener fontChangeListener;
    /**
     * Created for each dialog instance when the field initialiser runs, before the constructor
     * body.
     */
    StatisticsApi apiHelper = ApiFactory.createStatisticsApi();

    public FontSizeDialog(Context context) {
        super(context, R.style.share_dialog_style);
        setContentView(R.layout.webview_setting_dialog);
        this.context = context;
        initViews();
    }

    /**
     * Maps levels 0 to 3 to the small, normal, large and largest strings, so level 2 gives the
     * large label. Any other value gives an empty string, which is then shown and reported as it
     * is.
     */
    private String getFontLabel(int fontSizeLevel){
        String label;
        if (fontSizeLevel == 0) {
            label = context.getString(R.string.small);
        } else if (fontSizeLevel == 1) {
            label = context.getString(R.string.normal);
        } else if (fontSizeLevel == 2) {
            label = context.getString(R.string.large);
        } else if (fontSizeLevel == 3) {
            label = context.getString(R.string.largest);
        } else {
            label = "";
        }
        return label;
    }

    /**
     * Runs from the constructor through initViews, so the full-width, bottom-anchored layout and
     * slide animation are in place before the first show.
     */
    private void applyDialogWindow(){
        Window dialogWindow = getWindow();
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setWindowAnimations(R.style.BottomDialogsAnimation);
        dialogWindow.setAttributes(lp);
    }

    private void initViews(){
        fontSlider = (FontSlideView) findViewById(R.id.font_choice_view);
        reportButton = (LinearLayout) findViewById(R.id.report_btn);
        fontLevelView = (TextView) findViewById(R.id.font_level_tv);
        int fontSizeLevel = AppSettings.getInstance().getFontSize();
        String label = getFontLabel(fontSizeLevel);
        fontLevelView.setText(label);

        // Both listeners are used without null checks, so setFontChangeListener and
        // setReportListener must be called before the user can pick a size or tap report.
        fontSlider.setOnSelectListener(new FontSlideView.OnSelectListener() {
            @Override
            public void onSelected(int fontSize) {
                String label = getFontLabel(fontSize);
                // The level is saved before the listener is told, so a FontChangeListener that
                // reads AppSettings sees the new value.
                AppSettings.getInstance().setFontSize(fontSize);
                fontChangeListener.onFont(fontSize, label);
                fontLevelView.setText(label);
                apiHelper.setFontSize(label);
                LogManager.getInstance().addLog(EventFactory.fontSizeEvent(label));
            }
        });

        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportListener.onReport();
                dismiss();
            }
        });
        applyDialogWindow();
    }

    public void setFontChangeListener(FontChangeListener fontChangeListener){
        this.fontChangeListener = fontChangeListener;
    }

    public void setReportListener(ReportListener reportListener){
        this.reportListener = reportListener;
    }

    /**
     * Must be called after construction; it hides the report button with GONE, so the button takes
     * no space.
     */
    public void setReportVisible(boolean visible){
        reportButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public interface ReportListener{
        void onReport();
    }

    public interface FontChangeListener{
        void onFont(int fontSize, String label);
    }
}
