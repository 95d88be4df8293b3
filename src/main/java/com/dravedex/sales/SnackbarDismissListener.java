/*
 * Dismisses the Snackbar it was built with when the Snackbar's action view is clicked.
 */
package com.dravedex.sales;

import android.support.design.widget.Snackbar;
import android.view.View;

class SnackbarDismissListener implements View.OnClickListener
{
    final ActivityMainMenu _activity;
    final Snackbar _sb;

    SnackbarDismissListener(ActivityMainMenu activity, Snackbar snackbar)
    {
        _activity = activity;
        _sb = snackbar;
    }

    @Override
    public void onClick(View v)
    {
        _sb.dismiss();
    }
}
