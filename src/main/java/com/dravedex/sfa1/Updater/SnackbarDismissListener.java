/*
 * Click handler for the Dismiss action on the sync-in-progress snackbar. It only closes that
 * snackbar and does not touch the activity.
 */
package com.dravedex.sfa1.Updater;

import android.support.design.widget.Snackbar;
import android.view.View;

class SnackbarDismissListener implements View.OnClickListener {
    final ActivityUpdateApp activity;
    final Snackbar snackbar;

    SnackbarDismissListener (ActivityUpdateApp activity, Snackbar snackbar)
    {
        this.activity = activity;
        this.snackbar = snackbar;
    }

    @Override
    public void onClick(View v) {
        snackbar.dismiss();
    }
}
