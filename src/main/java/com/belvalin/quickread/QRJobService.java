/*
 * Keeps the quick-read notifier service alive by scheduling a persisted periodic job with id 1.
 * Each start or stop of that job asks QuickReadNotifier to start its service. scheduleJob checks
 * RECEIVE_BOOT_COMPLETED against the calling pid and uid, and uses the static flag to run at most
 * once per process.
 */
package com.belvalin.quickread;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;

import com.belvalin.utils.DebugLog;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class QRJobService extends JobService {

    /**
     * Per-process flag. Once scheduleJob has run it is false, so onStopJob returns false from then
     * on.
     */
    private static boolean enabled = true;

    public static void scheduleJob(Context context) {
        int result = context.checkPermission(Manifest.permission.RECEIVE_BOOT_COMPLETED, Binder.getCallingPid(),
                Binder.getCallingUid());

        boolean permissionGranted = result == PackageManager.PERMISSION_GRANTED;
        // Without the permission nothing is scheduled and the flag stays true, so a later call can
        // try again.
        if (permissionGranted && enabled) {
            try {
                // The flag is cleared before scheduling, so an exception inside the try still uses
                // up the single attempt.
                enabled = false;
                JobInfo.Builder builder = new JobInfo.Builder(1, new ComponentName(context, QRJobService.class));
                builder.setPeriodic(10 * 1000);//10秒
                // setPersisted keeps the job across reboots, and JobScheduler requires the
                // RECEIVE_BOOT_COMPLETED permission checked above for that.
                builder.setPersisted(true);
                JobScheduler scheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
                scheduler.schedule(builder.build());
            } catch (Throwable ex) {
                DebugLog.logError("QRJobService", ex.getMessage());
            }
        }
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        QuickReadNotifier.getInstance().startService();
        // Returning false tells JobScheduler the work is finished and no jobFinished call will
        // follow.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        QuickReadNotifier.getInstance().startService();
        return enabled;
    }
}
