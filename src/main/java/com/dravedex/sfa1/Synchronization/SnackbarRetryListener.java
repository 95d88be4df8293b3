/*
 * Retry action for a sync snackbar: it dismisses the snackbar and starts
 * SynchronizeDataIntentService again as a non-login run.
 */
package com.dravedex.sfa1.Synchronization;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.view.View;

class SnackbarRetryListener implements View.OnClickListener {
    final Snackbar snackbar;
    final SyncProgressReceiver receiver;
    final Context context;

    SnackbarRetryListener(SyncProgressReceiver receiver, Snackbar snackbar, Context context) {
        this.receiver = receiver;
        this.snackbar = snackbar;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        snackbar.dismiss();

        Intent intent = new Intent(context, SynchronizeDataIntentService.class);
        // Only isLogin is set here; unlike the login submit path, no credentials or singleTask
        // value are passed to the service.
        intent.putExtra("isLogin",false);
        context.startService(intent);
    }
}
