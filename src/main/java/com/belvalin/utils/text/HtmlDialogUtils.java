/*
 * Translates a text from the app's current language into English in the background and shows the
 * result as rendered HTML in a dialog with Close and Copy buttons. StringChunker cuts the text
 * into fixed-size chunks, and Translator handles each chunk on an AsyncTask thread. The joined
 * result goes back to the main thread through mainHandler. The dialog appears only when every
 * chunk produced a non-empty translation; otherwise a failure toast is shown.
 */
package com.belvalin.utils.text;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belvalin.SdkCore;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.dialog.ChangeServerHostDialog;
import com.belvalin.language.Language;
import com.belvalin.language.LanguageManager;
import com.belvalin.net.ApiError;
import com.belvalin.res.R;
import com.belvalin.utils.toast.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class HtmlDialogUtils {

    /**
     * Bound to the main looper, so every runnable posted here runs on the main thread, whichever
     * thread posts it.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void translateAndShow(final Context context, final String content) {
        if (!canTranslate(context)) {
            Log.e("", "#### 只有在debug模式以及印地语模式下才可以翻译~~");
            return;
        }

        ToastUtils.showShortToast(context, "translating...");

        // content must not be null, since split reads its length on the caller's thread before the
        // task starts.
        final List<String> chunks = StringChunker.split(content);
        AsyncTask<Void, Void, List<String>> task = new AsyncTask<Void, Void, List<String>>() {
            @Override
            protected List<String> doInBackground(Void... voids) {
                List<String> translated = new ArrayList<>();
                try {
                    // Any exception stops the loop and keeps only the chunks translated so far, so
                    // onPostExecute then sees fewer results than chunks.
                    for(String chunk : chunks) {
                        String language = LanguageManager.getInstance().getLanguage(context);
                        String result = Translator.translate(chunk, Language.fromCode(language), Language.EN);
                        // Empty translations are dropped. For an empty content, split gives one
                        // empty chunk, so an empty result leaves 0 items for 1 chunk and the
                        // failure toast is shown.
                        if(!TextUtils.isEmpty(result)) {
                            translated.add(result);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return translated;
            }

            @Override
            protected void onPostExecute(List<String> result) {
                // Translator returns the original chunk when a request fails, so a size mismatch
                // comes only from dropped empty results or from an exception that ended the loop.
                if(result.size() == chunks.size()) {
                    String text = joinAll(result);
                    postResultDialog(context, text);
                } else {
                    showTranslateFailure(context, null);
                }
            }
        };
        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // queuing behind them on the serial default executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static boolean canTranslate(Context context) {
        // Allowed only when the app language isn't English and either the debug flag or the
        // translate switch of the developer dialog is on.
        return !LanguageManager.getInstance().isEnglish(context) && (SdkCore.DEBUG || ChangeServerHostDialog.translateEnabled);
    }

    /**
     * Joins with no separator; the chunks were cut at fixed character offsets, so joining them in
     * list order rebuilds one continuous text.
     */
    private static String joinAll(List<String> result) {
        StringBuilder builder = new StringBuilder();
        for(String line : result) {
            builder.append(line);
        }
        return builder.toString();
    }

    private static void showTranslateFailure(final Context context, final ApiError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showShortToast(context, "translate failed : ");
            }
        });
    }

    private static void postResultDialog(final Context context, final String html) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showResultDialog(context, html);
            }
        }, 100);
    }

    /**
     * context must be able to host a dialog, such as an Activity. The body is rendered through
     * Html.fromHtml, while Copy puts the raw HTML string on the clipboard.
     */
    private static void showResultDialog(final Context context, final String html) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.crash_log_dialog, null);
        ((TextView) view.findViewById(R.id.crash_log_tv)).setText(Html.fromHtml(html));
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(view);
        alertDialogBuilder.setTitle("Translation Result");
        alertDialogBuilder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setNegativeButton("Copy", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String copyInfo;
                if (TextUtils.isEmpty(html)) {
                    copyInfo = "Nothing can be copied";
                } else {
                    android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager)
                            context.getSystemService(BelvaLinApp.getInstance().CLIPBOARD_SERVICE);
                    clipboardManager.setText(html);
                    copyInfo = "copied";
                }
                Toast.makeText(context, copyInfo, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
