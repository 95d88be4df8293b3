/*
 * Confirmation handler that deletes the files of checked gallery images and drops each deleted one
 * from the fragment's list. It then hides menu items, leaves selection mode and refreshes the
 * adapter. Finally it either finishes the activity or shows a toast, depending on finishActivity.
 */
package com.dravedex.sfa1.Gallery;

import android.content.DialogInterface;
import android.widget.Toast;

import com.dravedex.sales.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class DeleteImagesListener
    implements DialogInterface.OnClickListener
{
    final GalleryFragment owner;
    final boolean finishActivity;

    DeleteImagesListener(
        GalleryFragment owner,
        boolean finishActivity)
    {
        this.owner = owner;
        this.finishActivity = finishActivity;
    }

    @Override
    public final void
    onClick(
        DialogInterface dialog,
        int onClickListenerId)
    {
        List<GalleryImage> images = GalleryFragment.getImages(
            owner
        );

        // Iterates a copy because matching images are removed from the live list inside the loop,
        // which would otherwise throw ConcurrentModificationException. Images whose file is
        // missing or fails to delete stay in the list.
        for ( GalleryImage image : new ArrayList<>(images) ) {

            if ( image.checked ) {

                File file = new File(
                    image.path
                );

                if ( file.exists() ) {

                    if ( file.delete() ) {

                        images = GalleryFragment.getImages(
                            owner
                        );

                        images.remove(image);
                    }
                }
            }
        }

        // Save and check items are hidden only when getUncheckedCount reports zero; the delete
        // item is hidden in every case.
        if ( GalleryFragment.getUncheckedCount(
            owner) == 0
        ) {

            owner.getItemSave().setVisible(
                false
            );
            owner.getItemCheck().setVisible(
                false
            );
        }

        owner.getItemDelete().setVisible(
            false
        );

        ImageAdapter imageAdapterRef = GalleryFragment.getAdapter(
            owner
        );

        imageAdapterRef.setSelectionMode(
            false
        );

        GalleryFragment.getAdapter(
            owner
        ).notifyDataSetChanged();

        // With finishActivity true the activity closes and no toast is shown.
        if (finishActivity) {

            owner.getActivity().finish();

        } else {

            Toast.makeText(
                GalleryFragment.getContext(owner),
                owner.getString(
                    R.string.image_deleted
                ),
                Toast.LENGTH_LONG
             ).show();
        }

        dialog.dismiss();
    }
}
