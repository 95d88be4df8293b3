/*
 * Opens ActivityImgEnlarge when a gallery thumbnail is tapped, passing the tapped grid position,
 * the fragment's survey number and a fixed value 2 under the key Activity.
 */
package com.dravedex.sfa1.Survey_Old;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dravedex.sales.Classes.ActivityImgEnlarge;

class GalleryItemClickListener implements AdapterView.OnItemClickListener {
    final SurveyGalleryFragment galleryFragment;

    GalleryItemClickListener(SurveyGalleryFragment galleryFragment) {
        this.galleryFragment = galleryFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        com.dravedex.sales.Classes.BankImageItem item = (com.dravedex.sales.Classes.BankImageItem) parent.getItemAtPosition(position);
        Intent intent = new Intent(galleryFragment.getActivity(), ActivityImgEnlarge.class);
        Bundle bundle = new Bundle();
        // The position is the grid index, which follows the row order produced by
        // SurveyGalleryFragment.loadImageItems.
        bundle.putInt("position", position);
        bundle.putString("NO", galleryFragment.surveyNo);
        bundle.putInt("Activity",2);
        intent.putExtras(bundle);
        galleryFragment.startActivity(intent);
    }
}
