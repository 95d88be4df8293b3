/*
 * Marks a customerimages row as uploaded once its S3 transfer reports COMPLETED, matching the row
 * by both _id and imgpath. The listener holds the open database and the row details given at
 * construction. No other callback writes anything.
 */
package com.dravedex.sfa1.Synchronization;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

class CustomerImageUploadListener implements TransferListener {

        final SQLiteDatabase database;
        final CustomerSync customerSync;
        final int rowId;
        final String imagePath;

        CustomerImageUploadListener(CustomerSync customerSync, SQLiteDatabase database, int rowId, String imagePath) {
            this.customerSync = customerSync;
            this.database = database;
            this.rowId = rowId;
            this.imagePath = imagePath;
        }

        @Override
        public void onStateChanged(int id, TransferState state) {
            // For rowId 7 this runs UPDATE customerimages SET imguploaded = 1 WHERE _id = '7' AND
            // imgpath = imagePath, with both values bound as strings.
            if (state == TransferState.COMPLETED) {
                // Handle a completed upload.
                ContentValues values = new ContentValues();
                values.put("imguploaded",1 );
                String dtable = "customerimages";
                String where = "_id = ? AND imgpath = ?" ;
                String[] whereArgs = new String[]{String.valueOf(rowId), imagePath};

                // The write uses the database handle passed in when the listener was built, so
                // that handle must still be open when the upload finishes.
                database.update(dtable, values,where,whereArgs);
            }
        }

        @Override
        public void onProgressChanged(int id, long current, long total) {
        }

        @Override
        public void onError(int id, Exception ex) {
        }

    }
