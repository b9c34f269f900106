package com.belvalin.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Pattern;

/**
 * Text helpers for display and the clipboard: the title formatter of the lists and the detail
 * page, coloured highlights, and copying text.
 */
public final class ClipboardUtils {

    private static final Pattern ENTITY = Pattern.compile("&(#\\d+|#x[0-9a-fA-F]+|[a-zA-Z]+);");
    private static final Pattern BREAKS = Pattern.compile("\\s*[\\r\\n]+\\s*");

    private static ClipboardUtils instance;

    private ClipboardUtils() {
    }

    public static synchronized ClipboardUtils getInstance() {
        if (instance == null) {
            instance = new ClipboardUtils();
        }
        return instance;
    }

    /**
     * A title as it is shown: HTML entities decoded and line breaks turned into single spaces.
     * Null gives "".
     */
    public CharSequence formatText(String title) {
        if (TextUtils.isEmpty(title)) {
            return "";
        }
        String text = title;
        if (ENTITY.matcher(text).find()) {
            text = Html.fromHtml(text.replace("<", "&lt;")).toString();
        }
        return BREAKS.matcher(text).replaceAll(" ").trim();
    }

    /**
     * The text with the characters from start to end coloured, on the background colour.
     */
    public SpannableString highlight(String text, int start, int end, int textColor, int bgColor) {
        SpannableString span = new SpannableString(text == null ? "" : text);
        int from = Math.max(0, Math.min(start, span.length()));
        int to = Math.max(from, Math.min(end, span.length()));
        span.setSpan(new ForegroundColorSpan(textColor), from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new BackgroundColorSpan(bgColor), from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * Puts the text on the system clipboard as plain text.
     */
    public void copyText(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }
}
