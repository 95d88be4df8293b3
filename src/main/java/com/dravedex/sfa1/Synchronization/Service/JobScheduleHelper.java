/*
 * Registers the periodic background job that runs SyncSchedulerService, on devices with API 21 or
 * later.
 */
package com.dravedex.sfa1.Synchronization.Service;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.util.Log;

public class JobScheduleHelper {
    private static final String logTag = "a";

    public static void scheduleJob(Context context) {
        // Below API 21 nothing is scheduled and the method returns silently.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler jobScheduler =
                    (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            ComponentName serviceName =
                    new ComponentName(context, SyncSchedulerService.class);
            // periodic sync every 2 hours, kept across reboots
            JobInfo jobInfo = new JobInfo.Builder(100, serviceName)
                    .setPersisted(true)
                    .setPeriodic(1 * 60 * 60 * 1000 * 2)
                    .build();
            // Scheduling again with the same job id 100 replaces any pending job with that id, so
            // repeated calls from boot or elsewhere do not pile up jobs. The interval
            // 1*60*60*1000*2 works out to 7,200,000 ms, which fits in an int.
            int result = jobScheduler.schedule(jobInfo);
            // A failed schedule is not logged or retried.
            if (result == JobScheduler.RESULT_SUCCESS) {
                Log.d(logTag, "Job scheduled successfully!");
            }
        }
    }
}
