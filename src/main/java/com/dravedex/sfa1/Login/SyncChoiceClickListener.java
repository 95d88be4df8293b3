/*
 * Dialog button handler that starts the database sync service with the extra "type" set to
 * "unsynceddata". It then asks the activity to show its login dialog with true, and closes the
 * dialog.
 */
package com.dravedex.sfa1.Login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.dravedex.sfa1.Synchronization.DatabaseSyncService;

class SyncChoiceClickListener implements DialogInterface.OnClickListener {
    final private ActivityMain activity;
    final private Context context;

    SyncChoiceClickListener(ActivityMain activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(context, DatabaseSyncService.class);
        intent.putExtra("type", "unsynceddata");
        activity.startService(intent);
        activity.showLoginDialog(true);
        dialog.dismiss();
    }
}
