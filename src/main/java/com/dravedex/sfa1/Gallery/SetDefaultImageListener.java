/*
 * Makes the image at the captured position the default for the fragment's current record with two
 * updates. The first clears defaultImg on every row with the record's key, and the second sets it
 * on the row with this image name. Reversing the order would clear the new default.
 */
package com.dravedex.sfa1.Gallery;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

final class SetDefaultImageListener
    implements DialogInterface.OnClickListener
{
    final GalleryFragment
    owner;

    final int
    position;

    SetDefaultImageListener(
        GalleryFragment owner,
        int position)
    {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void
    onClick(
        DialogInterface dialog,
        int dialogId)
    {
        // The table and key column names are concatenated into the SQL, while the record id is
        // bound as a parameter.
        String deleteDefaultSql = "UPDATE  " +
            GalleryFragment.getTableName(owner) +
                " set defaultImg = 0 WHERE " +
                    GalleryFragment.getKeyColumn(owner) +
                        "  = ?;";

        SQLiteDatabase db = GalleryFragment.getDatabase(
            owner
        );

        db.execSQL(deleteDefaultSql, new Object[] {
            String.valueOf(GalleryFragment.getRecordId(owner))
        });

        List<GalleryImage> images = GalleryFragment.getImages(
            owner
        );

        String setDefaultSql = "UPDATE  " +
            GalleryFragment.getTableName(owner) +
                " set defaultImg = 1 WHERE imgname = ? and " +
                                GalleryFragment.getKeyColumn(owner) +
                                    " = ?;";

        db = GalleryFragment.getDatabase(
            owner
        );

        // position must be a valid index into the fragment's image list, or get throws
        // IndexOutOfBoundsException before the update runs.
        db.execSQL(setDefaultSql, new Object[] {
            String.valueOf(images.get(position).imageName),
            String.valueOf(GalleryFragment.getRecordId(owner))
        });

        dialog.dismiss();
    }
}
