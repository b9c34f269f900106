/*
 * Receives Xiaomi push callbacks and turns them into app actions. A clicked notification's content
 * is parsed into a Bundle and routed to a type-specific handler; if parsing or checks fail, the
 * app's main screen opens instead. A pass-through message is parsed, checked, tagged, queued and
 * reported. A successful registration uploads the returned token. Both message paths add
 * "mi_msg_id" and "push_sdk" = "mi" to the Bundle before handing it on, and the shared main-looper
 * Handler is used so the fallback activity start runs on the UI thread.
 */
package com.belvalin.push.xiaomi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.analytics.LogManager;
import com.belvalin.log.event.Event;
import com.belvalin.log.event.EventFactory;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.push.PushConfig;
import com.belvalin.host.HostConfig;
import com.belvalin.push.PushUtils;
import com.belvalin.push.common.PushSdk;
import com.belvalin.push.common.PushStats;
import com.belvalin.push.common.handler.AbstractPushHandler;
import com.belvalin.push.common.handler.PushHandlerFactory;
import com.belvalin.push.common.queue.PendingPushManager;
import com.belvalin.push.common.token.PushTokenBinder;
import com.belvalin.push.report.PushErrorReporter;
import com.belvalin.push.report.PushEventReporter;
import com.belvalin.utils.DebugLog;
import com.belvalin.utils.DeviceInfo;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MiMessageReceiver extends PushMessageReceiver {

    /**
     * Static, so it is shared by every receiver instance; bound to the main looper, so posted
     * Runnables run on the UI thread.
     */
    private static Handler sHandler = new Handler(Looper.getMainLooper());

    /**
     * Opens MainActivity when the Bundle is null, lacks a push id or type, or fails the language
     * check; otherwise dispatches to a handler. Any exception is printed and swallowed, so a
     * malformed payload ends the click with neither a handler call nor a screen.
     */
    private void clickMiMsg(final Context context, MiPushMessage miPushMessage) {
        try {
            Bundle source = PushUtils.parseBundle(miPushMessage.getContent());
            String pushId = PushUtils.getPushId(source);
            if (source == null || TextUtils.isEmpty(pushId) || !PushUtils.isLanguageMatched(source) || TextUtils.isEmpty
                    (PushUtils.getType(source))) {
                // Only a language mismatch is logged to Flurry; a missing id or type falls back to
                // the main screen without an event.
                if (source != null && !PushUtils.isLanguageMatched(source)) {
                    FlurryAgent.logEvent("mi_notify_lang_error");
                }
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        goMainActivity(context);
                    }
                });
                return;
            }
            source.putString("mi_msg_id", miPushMessage.getMessageId());
            source.putString("push_sdk", "mi");
            // A type with no registered handler yields null, and the click is then dropped without
            // opening any screen.
            AbstractPushHandler handler = PushHandlerFactory.getHandler(PushUtils.getType(source));
            if (handler != null) {
                handler.handle(source, true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the context here is not an Activity, and Android
     * refuses to start an activity from such a context without it.
     */
    private void goMainActivity(Context ctx) {
        Intent intent = new Intent(ctx, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /**
     * Delegates to the SDK base class only; there is no app-side handling of command results or
     * arrival events.
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        super.onCommandResult(context, miPushCommandMessage);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        super.onNotificationMessageArrived(context, miPushMessage);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        clickMiMsg(context, miPushMessage);
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        // The session is reported before any check, so null, empty or unparsable messages still
        // count.
        PushStats.reportSdkSession(PushSdk.XIAOMI);
        if (miPushMessage == null) {
            return;
        }

        String msgContent = miPushMessage.getContent();
        if (TextUtils.isEmpty(msgContent)) {
            return;
        }

        String msgId = miPushMessage.getMessageId();
        // A message missing either content or an id is dropped silently, with no error event.
        if (TextUtils.isEmpty(msgId)) {
            return;
        }

        Bundle source = null;
        try {
            source = PushUtils.parseBundle(msgContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (source == null) {
            return;
        }

        // Payloads without "push_id" are never processed. When PushConfig enables error logging,
        // the "af-uinstall-tracking" kind gets its own named event, and any other payload is
        // logged with its raw content.
        if (!source.containsKey("push_id")) {
            if (PushConfig.getInstance().isPushErrLog()) {
                if (source.containsKey("af-uinstall-tracking")) {
                    Log.e("##", "it is af-uinstall-tracking msg");
                    AnalyticsEvents.logNamedEvent("push_af_uinstall_tracking_mi");
                    return;
                }
                Bundle errorData = new Bundle();
                errorData.putString("msg", msgContent);
                AnalyticsEvents.logEvent("push_id_is_null_mi", errorData);
            }
            return;
        }

        // On Xiaomi devices, processing stops here after validation, so nothing is queued or
        // reported.
        if (DeviceInfo.isXiaomi()) {
            return;
        }

        try {
            source.putString("mi_msg_id", msgId);
            // From here on the Bundle returned by prefixTitle is used. "mi_msg_id" was put on
            // source before the call, while "push_sdk" is put on the result.
            Bundle local = PushUtils.prefixTitle(source, "<XIAOMI>");
            local.putString("push_sdk", "mi");

            //上报通知到达
            PushEventReporter.reportReceived(PushSdk.XIAOMI.getSdkName());

            // The message is queued and counted before the push id value is read, so one whose id
            // turns out empty is still queued even though the event below is skipped.
            PendingPushManager.getInstance().enqueue(local);

            PushStats.reportReceived(local, PushSdk.XIAOMI);
            String pushId = PushUtils.getPushId(local);
            if (TextUtils.isEmpty(pushId)) {
                return;
            }

            // A language-matched message logs a push event with a random delay; any other goes to
            // the language error reporter instead.
            if (PushUtils.isLanguageMatched(local)) {
                Event event = EventFactory.pushEvent("mi", pushId);
                LogManager.getInstance().logRandomDelayed(event);
            } else {
                PushErrorReporter.reportLanguageError(local, "mi");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miRegisterResult) {
        if (miRegisterResult == null) {
            return;
        }

        // The token is the first command argument, or null when there are no arguments.
        String command = miRegisterResult.getCommand();
        List<String> arguments = miRegisterResult.getCommandArguments();
        String cmdArg = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String token = cmdArg;
        Log.e("REG-PUSH", "dev ### mi tk >> " + token);
        // Only a "register" command with result code 0 uploads the token. HostConfig is
        // initialised from the application first. Any other command or code falls through to the
        // failure log with the SDK's reason.
        if ("register".equals(command) && miRegisterResult.getResultCode() == 0L) {
            HostConfig.initFromContext(BelvaLinApp.getInstance());
            PushTokenBinder.XIAOMI.uploadTokenIfChanged(token, "MiMessageReceiver");
            return;
        }
        DebugLog.logError("REG-PUSH", "### xiaomi token 注册失败失败>>>: " + miRegisterResult.getReason());
    }
}
