/*
 * Closes the dialog when its button is pressed and does nothing else.
 */
package com.dravedex.sfa1.Customer;

import android.content.DialogInterface;

class DismissDialogClickListener implements DialogInterface.OnClickListener {
    private  final ActivityCustomerGallery gallery;

    DismissDialogClickListener(ActivityCustomerGallery gallery){
        this.gallery = gallery;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
