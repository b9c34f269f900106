/*
 * Handles incoming VIEW links by forwarding each one to SplashActivity and finishing at once,
 * without drawing anything. Links containing "/article/" are first rewritten, when possible, into
 * an internal detail URI carrying the article id and language. All other links pass through
 * unchanged.
 */
package com.belvalin.mvp.ui.viewsource;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.belvalin.language.LanguageManager;
import com.belvalin.mvp.ui.splash.SplashActivity;
import com.belvalin.utils.ListUtils;

import java.util.List;

public class BrowserRouteActivity extends Activity {

    /**
     * Maps a subdomain label to a language code, with "www" meaning "en"; unknown or empty labels
     * give an empty string.
     */
    private String languageCode(String language) {
        if (TextUtils.isEmpty(language)) {
            return "";
        }

        switch (language) {
            case "www":
                return "en";
            case "hindi":
                return "hi";
            case "tamil":
                return "ta";
            case "telugu":
                return "te";
            case "malayalam":
                return "ml";
            case "kannada":
                return "kn";
            case "punjabi":
                return "pa";
            case "marathi":
                return "mr";
            case "gujarati":
                return "gu";
            case "bengali":
                return "bn";
        }


        return "";
    }

    private boolean isArticleUri(Uri uri) {
        boolean result = false;

        if (uri != null) {
            String url = uri.toString();
            if (!TextUtils.isEmpty(url)) {
                if (url.contains("/article/")) {
                    result = true;
                }
            }
        }

        return result;
    }

    private Uri rewriteUri(Uri oldUri) {
        Uri result = oldUri;
        String host = oldUri.getHost();
        List<String> uriPaths = oldUri.getPathSegments();

        String language = "";
        String articleId = "";
        if (host.contains("linkhub.example")) {
            // The language is the host's first label, the part before the first dot.
            language = languageCode(host.substring(0, host.indexOf(".")));

            if (ListUtils.isNotEmpty(uriPaths) && uriPaths.size() > 2) {
                articleId = uriPaths.get(2);
            }
        } else if (host.contains("portal.example")) {

            if (ListUtils.isNotEmpty(uriPaths) && uriPaths.size() > 2) {
                // On this host the language is the first path segment as written, not mapped
                // through languageCode.
                language = uriPaths.get(0);
                articleId = uriPaths.get(2);
            }

        }

        boolean isValidLanguage = LanguageManager.getInstance().isLanguage(getApplicationContext(), language);
        if (!isValidLanguage) {
            return result;
        }

        if (TextUtils.isEmpty(language) || TextUtils.isEmpty(articleId)) {
            return result;
        }

        String url = "belvalin://detail?id=" + articleId + "&type=article&lang=" + language;

        result = Uri.parse(url);
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(this, SplashActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        Uri oldUri = getIntent().getData();
        // Only article links are rewritten, and a null data URI is passed on as null.
        Uri newUri = isArticleUri(oldUri) ? rewriteUri(oldUri) : oldUri;
        intent.setData(newUri);
        startActivity(intent);
        finish();
    }
}
