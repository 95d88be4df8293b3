/*
 * Opens the enlarged image screen for the tapped gallery cell. The extras carry the cell's
 * position, the gallery's customer id as a string under "NO", and a fixed "Activity" value of 5.
 */
package com.dravedex.sfa1.Customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dravedex.sales.Classes.ActivityImgEnlarge;
import com.dravedex.sales.Classes.BankImageItem;

class GalleryItemClickListener implements AdapterView.OnItemClickListener {
    private final ActivityCustomerGallery gallery;

    GalleryItemClickListener(ActivityCustomerGallery gallery) {
        this.gallery = gallery;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        BankImageItem item = (BankImageItem) parent.getItemAtPosition(position);

        Intent itemintent = new Intent(gallery, ActivityImgEnlarge.class);

        Bundle presentingdata = new Bundle();
        // This is the index within the gallery's adapter.
        presentingdata.putInt("position", position);
        presentingdata.putString("NO", String.valueOf(gallery.customerId));
        presentingdata.putInt("Activity", 5);
        itemintent.putExtras(presentingdata);

        gallery.startActivity(itemintent);
    }
}
