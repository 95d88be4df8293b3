/*
 * Click handler for a snackbar action: pressing it dismisses the snackbar passed to the
 * constructor, and the click does nothing else.
 */
package com.dravedex.sfa1.Login;

import android.support.design.widget.Snackbar;
import android.view.View;

class SnackbarDismissListener implements View.OnClickListener {

    final private ActivityMain activity;
    final private Snackbar snackbar;

    SnackbarDismissListener(ActivityMain activity, Snackbar snackbar) {
        this.activity = activity;
        this.snackbar = snackbar;
    }

    @Override
    public void onClick(View v) {
        snackbar.dismiss();
    }
}
