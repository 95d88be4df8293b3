/*
 * Marks an expenseimages row as uploaded when its S3 transfer reaches COMPLETED. It sets
 * imguploaded = 1 only where both _id and imgpath still match the values passed at construction.
 * Other states and the progress and error callbacks do nothing.
 */
package com.dravedex.sfa1.Synchronization;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

class ExpenseImageUploadListener implements TransferListener {

        final SQLiteDatabase database;
        final ExpenseSync expenseSync;
        final int rowId;
        final String imagePath;

        ExpenseImageUploadListener(ExpenseSync expenseSync, SQLiteDatabase database, int rowId, String imagePath) {
            this.expenseSync = expenseSync;
            this.database = database;
            this.rowId = rowId;
            this.imagePath = imagePath;
        }

        @Override
        public void onStateChanged(int id, TransferState state) {
            // For rowId 3 this runs UPDATE expenseimages SET imguploaded = 1 WHERE _id = '3' AND
            // imgpath = imagePath. Any other state writes nothing.
            if (state == TransferState.COMPLETED) {
                // Handle a completed upload.
                ContentValues values = new ContentValues();
                values.put("imguploaded",1 );
                String dtable = "expenseimages";
                String where = "_id = ? AND imgpath = ?" ;
                // imagePath must not be null, because Android's SQLiteDatabase rejects null bind
                // arguments with an IllegalArgumentException.
                String[] whereArgs = new String[]{String.valueOf(rowId), imagePath};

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
