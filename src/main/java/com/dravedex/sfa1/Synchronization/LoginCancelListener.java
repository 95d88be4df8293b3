/*
 * Handles the login dialog's negative button: it asks the shared receiver to show sync progress
 * for the dialog's context, then closes the dialog.
 */
package com.dravedex.sfa1.Synchronization;

import android.view.View;

class LoginCancelListener implements View.OnClickListener {
    final LoginDialogShowListener showListener;

    LoginCancelListener(LoginDialogShowListener showListener) {
        this.showListener = showListener;
    }

    @Override
    public void onClick(View v) {
        showListener.receiver.showSyncInProgress(showListener.context);
        showListener.dialog.dismiss();
    }
}
