/*
 * Dialog button handler that, when pressed, asks the main activity to start an upload sync, then
 * to restore the last user, and then closes the dialog.
 */
package com.dravedex.sfa1.Login;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
    final private ActivityMain activity;

    RetryClickListener(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startUploadSync();
        activity.restoreLastUser();
        dialog.dismiss();
    }
}
