/*
 * Turns HTML into a single line of plain text. Script and style blocks, and then all remaining
 * tags, become spaces. Whitespace runs collapse to one space, and one leading space is removed.
 * extractText returns "" for empty input and otherwise delegates.
 */
package com.belvalin.mvp.ui.newsdetail.html;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class HtmlTextExtractor {

    public static String stripTags(String htmlStr) {
        if (TextUtils.isEmpty(htmlStr)) {
            return "";
        }
        String script = "<script[^>]*?>[\\s\\S]*?<\\/script>";
        String style = "<style[^>]*?>[\\s\\S]*?<\\/style>";
        String html = "<[^>]+>";
        // Script and style blocks go before the general tag pattern, so their contents are removed
        // too, not just their tags.
        htmlStr = Pattern.compile(script, Pattern.CASE_INSENSITIVE)
                .matcher(htmlStr).replaceAll(" ");
        htmlStr = Pattern.compile(style, Pattern.CASE_INSENSITIVE)
                .matcher(htmlStr).replaceAll(" ");
        htmlStr = Pattern.compile(html, Pattern.CASE_INSENSITIVE)
                .matcher(htmlStr).replaceAll(" ");

        // Example: "<p>Hi</p>\n<p>there</p>" becomes " Hi   there " after the tag steps, then " Hi
        // there ", then "Hi there "; a trailing space is kept.
        htmlStr = htmlStr.replaceAll("\\s+", " ");
        htmlStr = htmlStr.replaceAll("(\\r\\n|\\n)", "");
        if (!TextUtils.isEmpty(htmlStr) && " ".equals(htmlStr.substring(0, 1))) {
            htmlStr = htmlStr.replaceFirst(" ", "");
        }
        return htmlStr;
    }

    public static String extractText(String html) {
        if (TextUtils.isEmpty(html)) {
            return "";
        }
        html = stripTags(html);
        return html;
    }

}
