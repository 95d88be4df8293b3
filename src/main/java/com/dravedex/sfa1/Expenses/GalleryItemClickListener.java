/*
 * Opens ActivityImgEnlarge for a tapped picture in ActivityExpenseGallery's grid. It passes the
 * tapped position, the gallery's expense number and the activity code 1 as extras.
 */
package com.dravedex.sfa1.Expenses;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dravedex.sales.Classes.ActivityImgEnlarge;
import com.dravedex.sales.Classes.BankImageItem;

class GalleryItemClickListener implements AdapterView.OnItemClickListener {
    final ActivityExpenseGallery gallery;

    GalleryItemClickListener(ActivityExpenseGallery gallery) {
        this.gallery = gallery;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        BankImageItem item = (BankImageItem) parent.getItemAtPosition(position);
        //Create intent
        Intent intent = new Intent(gallery, ActivityImgEnlarge.class);
        Bundle b = new Bundle();
        // The position follows the order of rows from loadImages, which the enlarge screen
        // receives along with the expense number.
        b.putInt("position", position);
        b.putString("NO", gallery.expenseNo);
        b.putInt("Activity", 1);
        intent.putExtras(b);
        //Start enlarged image activity
        gallery.startActivity(intent);
    }
}
