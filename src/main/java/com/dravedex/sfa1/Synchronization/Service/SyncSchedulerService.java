/*
 * Job entry point for the scheduled sync. It checks the stored logged-in flag and, if it is set,
 * raises the synchronizing flag and starts SynchronizeDataIntentService for a non-login sync.
 * Otherwise it only logs.
 */
package com.dravedex.sfa1.Synchronization.Service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.dravedex.sales.R;
import com.dravedex.sfa1.Synchronization.SynchronizeDataIntentService;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class SyncSchedulerService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        // Both flags live in the same preference file, named by R.string.preference_synchronize.
        SharedPreferences tokenPreferences = getSharedPreferences(getString(R.string.preference_synchronize), MODE_PRIVATE);
        SharedPreferences.Editor editor = tokenPreferences.edit();
        String logTag;
        String msg;

        // If the key is missing, the default is false, so no sync starts until a login has stored
        // true.
        Boolean isLoggedIn = tokenPreferences.getBoolean(getString(R.string.pref_isuserloggedin_key), false);
        if(isLoggedIn) {
            // The synchronizing flag is set before the service starts. apply updates the in-memory
            // preferences at once and writes to disk in the background.
            editor.putBoolean(getString(R.string.pref_issynchronizing_key),true);
            editor.apply();
            Intent intent = new Intent(this , SynchronizeDataIntentService.class);
            // Marks the started sync as a non-login one.
            intent.putExtra("isLogin",false);
            startService(intent);
            logTag = SyncSchedulerService.class.getSimpleName();
            msg = "Started Scheduled Sync";
        } else {
            logTag = SyncSchedulerService.class.getSimpleName();
            msg = "User not logged in";
        }
        Log.d(logTag, msg);

        // The sync runs in its own service, so the job's work is done when this method returns.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks the system to reschedule the job if it is stopped while running.
        return true;
    }
}
