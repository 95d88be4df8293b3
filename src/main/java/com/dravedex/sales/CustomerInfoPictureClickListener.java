/*
 * Handles a tap on the picture option of a dialog on the customer info screen. It shows a short
 * browse hint, closes the dialog, then asks the activity to start picking an image.
 */
package com.dravedex.sales;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

class CustomerInfoPictureClickListener implements android.view.View.OnClickListener {

    final ActivityCustomerInfo info;
    /**
     * The dialog this listener closes, fixed when the listener is built.
     */
    final AlertDialog dialog;
    CustomerInfoPictureClickListener(final ActivityCustomerInfo activity, final AlertDialog alertdialog) {
        info = activity;
        dialog = alertdialog;
    }

    @Override
    public void onClick(View v) {
        Toast.makeText(info.getApplicationContext(), R.string.browse_picture, Toast.LENGTH_SHORT).show();
        // The dialog is dismissed before pickImage runs.
        dialog.dismiss();
        info.pickImage();
    }
}
