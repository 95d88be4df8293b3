/*
 * Click handler for a snackbar's acknowledge action: it just dismisses the snackbar given at
 * construction and changes no sync state.
 */
package com.dravedex.sfa1.Synchronization;

import android.support.design.widget.Snackbar;
import android.view.View;

class SnackbarOkListener implements View.OnClickListener {
    final Snackbar snackbar;
    final SyncProgressReceiver receiver;

    SnackbarOkListener(SyncProgressReceiver receiver, Snackbar snackbar) {
        this.receiver = receiver;
        this.snackbar = snackbar;
    }

    @Override
    public void onClick(View v) {
        snackbar.dismiss();
    }
}
