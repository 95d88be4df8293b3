/*
 * On a long press, asks the gallery to confirm making the pressed image the customer's default,
 * passing the image name and the customer id as a string.
 */
package com.dravedex.sfa1.Customer;

import android.view.View;
import android.widget.AdapterView;

import com.dravedex.sales.Classes.BankImageItem;

class GalleryItemLongClickListener implements AdapterView.OnItemLongClickListener {
    private final ActivityCustomerGallery gallery;

    GalleryItemLongClickListener(ActivityCustomerGallery gallery) {
        this.gallery = gallery;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        BankImageItem item = (BankImageItem) parent.getItemAtPosition(position);
        gallery.confirmDefaultImage(item.imageName, String.valueOf(gallery.customerId));
        // Returning true consumes the long press, so the normal item click does not fire as well.
        return true;
    }
}
