/*
 * Confirmation handler that saves every image in the fragment's list through saveLimitedImage,
 * keyed by the fragment's table, key column and the given value. It then hides the save and check
 * menu items and shows a saved toast. It also finishes the activity for the cheque and expenses
 * screens.
 */
package com.dravedex.sfa1.Gallery;

import android.content.DialogInterface;
import android.widget.Toast;

import com.dravedex.sales.R;

import java.util.List;

final class SaveDataListener
    implements DialogInterface.OnClickListener
{
    final GalleryFragment
    owner;

    final String
    value;

    SaveDataListener(
        GalleryFragment owner,
        String value)
    {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public final void
    onClick(DialogInterface dialog,
        int onClickListenerId)
    {
        List< GalleryImage > images = GalleryFragment.getImages(
            owner
        );

        // With an empty list nothing is saved, but the menu items are still hidden and the toast
        // still shown.
        if (images.size() > 0) {

            // n is read once before the loop; every image is saved, whether checked or not.
            for (int i = 0, n = GalleryFragment.getImages(owner).size(); i < n; i++) {

                GalleryFragment.getDbHelper(
                    owner
                ).saveLimitedImage(

                    GalleryFragment.getTableName(
                        owner
                    ),
                    GalleryFragment.getImages(owner).get(i).title,
                    GalleryFragment.getImages(owner).get(i).path,
                    GalleryFragment.getImages(owner).get(i).imageName,
                    GalleryFragment.getKeyColumn(
                        owner
                    ),
                    String.valueOf(value)
                );
            }
        }

        owner.getItemSave().setVisible(
            false
        );

        owner.getItemCheck().setVisible(
            false
        );

        String activityName = GalleryFragment.getActivityName(
            owner
        );

        // Comparing from the literal side makes a null activity name simply not match.
        if ("cheque".equals(
            activityName) ||
                "expenses".equals(
                    GalleryFragment.getActivityName(owner)
                )
            )
        {

            // finish is called before the toast, which still shows using the fragment's context.
            owner.getActivity().finish();
        }

        Toast.makeText(
            GalleryFragment.getContext(owner),
            owner.getString(
                R.string.msg_data_saved
            ),
            Toast.LENGTH_SHORT
        ).show();

        dialog.dismiss();
    }
}
