/*
 * Asks for a group of Android runtime permissions from a BaseAppCompatActivity and reports one
 * yes/no result to a PermissionGrantListener. The factories forContacts, forPhone and forGps each
 * fix the permission set, the rationale text, a PermissionConfig key and two analytics event
 * names. request() drops permissions already held and answers at once when none remain or when the
 * key is already stored; otherwise it prompts. The result callback may show a rationale dialog
 * whose confirm button calls request() again. requestCount, the narrowed permissions array and the
 * resolved message live on the instance, so the retry flow depends on reusing the same object.
 */
package com.belvalin.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.belvalin.analytics.events.AnalyticsEvents;
import com.belvalin.config.PermissionConfig;
import com.belvalin.dialog.PermissionRequestDialog;
import com.belvalin.mvp.ui.BaseAppCompatActivity;
import com.belvalin.res.R;
import com.belvalin.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequest {
    /**
     * Narrowed in place by each request() call to the permissions not yet held, so a retry asks
     * only for what is still missing.
     */
    private String[] permissions;

    private PermissionGrantListener listener;

    private PermissionRequestDialog rationaleDialog;

    /**
     * Number of system prompts shown by this instance; a denial that arrives while the count is
     * above 1 is treated as final.
     */
    private int requestCount = 0;

    private String grantedStatKey = "";

    private String deniedStatKey = "";

    /**
     * PermissionConfig key stored once the outcome is final; while it is stored, request() answers
     * false without prompting for anything still missing.
     */
    private String prefKey = "";

    private String message = "";

    private int messageResId = 0;

    /**
     * When true, the first denial is final and no rationale dialog is shown.
     */
    private boolean noRetry = false;

    private PermissionRequest(String[] permissions) {
        this.permissions = permissions;
    }

    private PermissionRequestDialog createDialog(Context context,
                                                 String tips, View.OnClickListener listener) {
        PermissionRequestDialog dialog = new PermissionRequestDialog(context);
        dialog.setTipsText(tips);
        dialog.setCancelable(false);
        dialog.setConfirmListener(listener);
        return dialog;
    }

    /**
     * The rationale text is passed in, but noRetry makes the first denial final, so this request
     * never reaches the rationale dialog.
     */
    public static PermissionRequest forContacts(String message) {
        PermissionRequest request = new PermissionRequest(new String[]{
                Manifest.permission.READ_CONTACTS
        });
        request.message = message;
        request.prefKey = "p_contacts";
        request.noRetry = true;
        request.grantedStatKey = "p_contact_grant";
        request.deniedStatKey = "p_contact_denied";
        return request;
    }

    private void showRationaleDialog(final BaseAppCompatActivity activity) {
        if (rationaleDialog != null && rationaleDialog.isShowing()) {
            // 显示着了，不重复显示
            return;
        }

        // Resolves messageResId only while message is empty, so the text is built once and kept.
        // "BelvaLin" is replaced with app_name.
        if (TextUtils.isEmpty(message) && messageResId != 0) {
            message = activity.getString(messageResId);
            if (!TextUtils.isEmpty(message) && message.contains("BelvaLin")) {
                message = message.replace(
                        "BelvaLin", activity.getResources().getString(
                                R.string.app_name));
            }
        }

        // Confirm re-runs request() with the same listener, and requestCount then reaches 2.
        // Example: a first denial (count 1) shows this dialog; confirm and deny again (count 2),
        // and the result is false, prefKey is stored and deniedStatKey is logged.
        rationaleDialog = createDialog(activity, this.message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                request(activity, listener);
            }
        });
        rationaleDialog.show();
    }

    private void notifyListener(boolean allow) {
        if (listener != null) {
            listener.onGrantResult(allow);
        }
    }

    /**
     * True only if every entry is PERMISSION_GRANTED; an empty array would give true, which is why
     * the callback checks for empty results first.
     */
    private boolean allGranted(int[] grantResults) {
        boolean allow = true;
        for (int result : grantResults) {
            allow &= (result == PackageManager.PERMISSION_GRANTED);
        }
        return allow;
    }

    /**
     * Returns a new array of the entries PermissionUtils reports as not held, in their original
     * order; for example, [PHONE, READ, WRITE] with READ already held gives [PHONE, WRITE].
     */
    private String[] filterUngranted(Context context, String[] permissions) {
        List<String> ungrantedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (!PermissionUtils.hasPermission(context, permission)) {
                ungrantedPermissions.add(permission);
            }
        }
        return ungrantedPermissions.toArray(new String[ungrantedPermissions.size()]);
    }

    /**
     * Phone and storage permissions. The rationale comes from a string resource resolved when the
     * dialog is first shown, and one retry is allowed after a first denial.
     */
    public static PermissionRequest forPhone() {
        PermissionRequest request = new PermissionRequest(new String[]{
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        });
        request.messageResId = R.string.permission_phone_tips;
        request.prefKey = "p_phone";
        request.grantedStatKey = "p_phone_grant";
        request.deniedStatKey = "p_phone_denied";
        return request;
    }

    /**
     * Fine and coarse location, with the same one-retry flow and resource-based rationale as
     * forPhone.
     */
    public static PermissionRequest forGps() {
        PermissionRequest request = new PermissionRequest(new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
        });
        request.messageResId = R.string.permission_gps_tips;
        request.prefKey = "p_gps";
        request.grantedStatKey = "p_gps_grant";
        request.deniedStatKey = "p_gps_denied";
        return request;
    }

    /**
     * True while prefKey has not been stored in PermissionConfig, that is, while no final outcome
     * has been recorded for this group.
     */
    private boolean needsPrompt() {
        return (!PermissionConfig.getInstance().isPermissionGranted(prefKey));
    }

    private void markAsRequested() {
        PermissionConfig.getInstance().grantPermission(prefKey);
    }

    public void clearListener() {
        listener = null;
    }

    /**
     * Precondition: context must be a BaseAppCompatActivity, whose requestPermissions takes a
     * result listener; a null or other context reports false at once. The listener replaces any
     * earlier one and can be dropped with clearListener().
     */
    public void request(Context context, PermissionGrantListener listener) {
        this.listener = listener;

        if (context == null || !(context instanceof BaseAppCompatActivity)) {
            Log.e("", "### requestPermissions -> activity is not instance of " +
                    "BaseAppCompatActivity. " + context);
            notifyListener(false);
            return;
        }

        final BaseAppCompatActivity activity = (BaseAppCompatActivity) context;

        // 已授权过的过滤掉
        permissions = filterUngranted(activity, permissions);

        // Everything is already held: report true and store the key, with no prompt and no
        // analytics event.
        if (permissions.length == 0) {
            notifyListener(true);
            markAsRequested();
            return;
        }

        // The key is already stored but some permission is still missing: report false without
        // asking again.
        if (!needsPrompt()) {
            notifyListener(false);
            return;
        }

        requestCount++;
        activity.requestPermissions(permissions, new PermissionResultListener() {
            @Override
            public void onRequestResult(int requestCode, String[] permissions,
                                        int[] grantResults) {
                // Results are handled only on Android M and later; below that, this callback
                // notifies nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        // An interrupted prompt delivers empty results: reported as not granted,
                        // not counted and nothing stored, so the next request prompts again.
                        if (grantResults.length == 0) {
                            requestCount--;
                            notifyListener(false);
                            return;
                        }
                        String statKey;
                        if (allGranted(grantResults)) {
                            notifyListener(true);
                            markAsRequested();

                            statKey = grantedStatKey;

                        } else {
                            // The denial is final when retries are off or this was at least the
                            // second prompt; the key is stored, so later request() calls stop
                            // prompting.
                            if (noRetry || requestCount > 1) {
                                notifyListener(false);
                                markAsRequested();

                                statKey = deniedStatKey;

                            } else {
                                //  第 1 次拒绝，带着提示语再请求
                                showRationaleDialog(activity);

                                // 返回，没有统计事件
                                return;
                            }
                        }

                        // 统计
                        AnalyticsEvents.logNamedEvent(statKey);

                    } catch (Exception e) {
                        // Any exception from the listener, the dialog or the analytics call is
                        // printed and not rethrown.
                        e.printStackTrace();
                    }
                }

            }
        });
    }
}
