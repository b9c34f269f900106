/*
 * Bottom-sheet dialog offering nine languages, each row a TextView tied to a fixed two-letter
 * code. It supplies the layout, view lookups and click listeners to BaseBottomDialog. A tap goes
 * through selectLanguage, which compares the code with the one LanguageManager reports for the
 * stored context. Tapping the current language just closes the dialog; any other choice is handed
 * to the registered LanguageListener, which decides what happens next.
 */
package com.belvalin.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belvalin.dialog.base.BaseBottomDialog;
import com.belvalin.language.LanguageManager;
import com.belvalin.res.R;

public class LanguageDialog extends BaseBottomDialog {

    /**
     * Kept so that selectLanguage can ask LanguageManager for the active language on each tap.
     */
    private Context context;
    private TextView knText;
    private TextView hiText;
    private TextView taText;
    private TextView teText;
    private TextView mlText;
    private TextView paText;
    /**
     * Optional; while it is null, picking a different language does nothing.
     */
    private LanguageListener listener;

    public LanguageDialog(Context context) {
        super(context, R.style.share_dialog_style);
        this.context = context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.language_setting_dialog;
    }

    public void setListener(LanguageListener listener) {
        this.listener = listener;
    }

    @Override
    protected void initViews() {
        // Paints the window's decor view with this color resource before the rows are looked up.
        getWindow().getDecorView().setBackgroundResource(R.color.day_news_recycler_bg_color);
        hiText = findView(R.id.hidin_tv);
        taText = findView(R.id.ta_tv);
        teText = findView(R.id.te_tv);
        mlText = findView(R.id.ml_tv);
        knText = findView(R.id.kn_tv);
        paText = findView(R.id.pa_tv);
    }

    @Override
    protected void bindListeners() {
        hiText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLanguage("hi");
            }
        });
        taText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLanguage("ta");
            }
        });
        teText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLanguage("te");
            }
        });
        mlText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLanguage("ml");
            }
        });
        knText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLanguage("kn");
            }
        });
        paText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLanguage("pa");
            }
        });

        // The last three rows are not kept in fields and are looked up here, so the layout must
        // contain these IDs or setOnClickListener is called on null.
        findViewById(R.id.mr_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLanguage("mr");
            }
        });

        findViewById(R.id.bn_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLanguage("bn");
            }
        });

        findViewById(R.id.gu_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLanguage("gu");
            }
        });
    }

    @Override
    public void onAttachedToWindow() {

        getWindow().setWindowAnimations(R.style.BottomDialogsAnimation);  //添加动画
        super.onAttachedToWindow();
    }

    /**
     * Example: if LanguageManager reports "ta" and the user taps the "ta" row, the dialog
     * dismisses; tapping "hi" instead calls onLanguageSelected("hi") and leaves the dialog open. A
     * null current language never equals a tapped code, so that tap falls through to the listener.
     */
    private void selectLanguage(String lang) {
        String currentLang = LanguageManager.getInstance().getLanguage(context);
        if(lang.equals(currentLang)){
            dismiss();
        }else if (listener != null) {
            listener.onLanguageSelected(lang);
        }
    }

    /**
     * Called only for a language other than the current one, with the code exactly as written in
     * bindListeners.
     */
    public interface LanguageListener {

        void onLanguageSelected(String language);
    }
}
