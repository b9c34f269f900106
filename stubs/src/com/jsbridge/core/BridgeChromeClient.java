package com.jsbridge.core;

import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import java.io.InputStream;
import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the app's in-house JS bridge module (no registry serves it): the chrome client
 * that carries a page's bridge calls. The page script (assets html/javascripts/JSBridge.js) sends
 * each call as prompt("jsbridge:" + JSON); they go to the bridge and the prompt is answered.
 * Pages that do not load the script themselves get it once they start rendering. Console errors
 * go to onConsoleError.
 */
public class BridgeChromeClient extends BaseWebChromeClient {

    static final String PREFIX = "jsbridge:";
    private static final String SCRIPT_ASSET = "html/javascripts/JSBridge.js";

    private JsBridgeBase bridge;
    private String injectedUrl;

    public BridgeChromeClient(JsBridgeBase bridge) {
        this.bridge = bridge;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        if (message != null && message.startsWith(PREFIX)) {
            String answer = bridge == null ? "" : bridge.handleCall(message.substring(PREFIX.length()));
            result.confirm(answer);
            return true;
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        String url = view.getUrl();
        if (bridge != null && newProgress >= 25 && url != null && !url.equals(injectedUrl)) {
            injectedUrl = url;
            String script = readScript(view);
            if (script != null) {
                view.evaluateJavascript(script, null);
            }
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
            onConsoleError(consoleMessage);
        }
        return super.onConsoleMessage(consoleMessage);
    }

    /** A script error of the page. */
    protected void onConsoleError(ConsoleMessage consoleMessage) {
    }

    /** Detaches the bridge: the page's later calls are dropped. */
    public void release() {
        if (bridge != null) {
            bridge.detach();
            bridge = null;
        }
    }

    private static String readScript(WebView view) {
        try (InputStream in = view.getContext().getAssets().open(SCRIPT_ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
