/*
 * On confirmation, makes the named image the customer's default in customerimages. The first
 * update clears defaultImg on all of that customer's images, and the second sets it on rows with
 * this name; doing them in the reverse order would clear the chosen image.
 */
package com.dravedex.sfa1.Customer;

import android.content.DialogInterface;

class SetDefaultImageClickListener implements DialogInterface.OnClickListener {
    private final ActivityCustomerGallery gallery;
    private final String customerId;
    private final String imageName;

    SetDefaultImageClickListener(ActivityCustomerGallery gallery, String customerId, String imageName) {
        this.gallery = gallery;
        this.customerId = customerId;
        this.imageName = imageName;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        String removeDefaultSql = "UPDATE  customerimages set defaultImg = 0 WHERE custid = ?;";
        // Values are bound through ? placeholders rather than joined into the SQL text.
        gallery.database.execSQL(removeDefaultSql, new Object[]{this.customerId});

        String setSql = "UPDATE  customerimages set defaultImg = 1 WHERE imgname = ? and custid = ?;";
        gallery.database.execSQL(setSql, new Object[]{this.imageName, this.customerId});

        dialog.dismiss();
    }
}
