/*
 * Reschedules the periodic sync job whenever this receiver gets a broadcast, without checking the
 * intent's action.
 */
package com.dravedex.sfa1.Synchronization.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dravedex.sfa1.Synchronization.Service.JobScheduleHelper;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        JobScheduleHelper.scheduleJob(context);
    }
}
