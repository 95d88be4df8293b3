/*
 * Sets imgdownloadnotfound = 1 on an expenseimages row when its S3 transfer ends in FAILED,
 * matching by _id alone. The row id and database come in through the constructor. All other
 * states, and the progress and error callbacks, leave the table alone.
 */
package com.dravedex.sfa1.Synchronization;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

class ExpenseImageNotFoundListener implements TransferListener {

        final SQLiteDatabase database;
        final ExpenseSync expenseSync;
        final int rowId;

        ExpenseImageNotFoundListener(ExpenseSync expenseSync, SQLiteDatabase database, int rowId) {
            this.expenseSync = expenseSync;
            this.database = database;
            this.rowId = rowId;
        }

        @Override
        public void onStateChanged(int id, TransferState state) {
            // For rowId 12 and state FAILED this runs UPDATE expenseimages SET imgdownloadnotfound
            // = 1 WHERE _id = '12'. A COMPLETED state for the same transfer writes nothing.
            if (state == TransferState.FAILED) {
                // Handle a failed download.
                ContentValues values = new ContentValues();
                values.put("imgdownloadnotfound",1 );
                String dtable = "expenseimages";
                String where = "_id = ?" ;
                String[] whereArgs = new String[]{String.valueOf(rowId)};

                // onStateChanged can be called several times during one transfer, but only the
                // FAILED call reaches this write.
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
