/*
 * Marks a bank image row as missing when its S3 download fails. As a TransferListener, only
 * onStateChanged acts: on FAILED it sets imgdownloadnotfound to 1 on the bankimages row whose _id
 * equals bankId, and the progress and error callbacks do nothing.
 */
package com.dravedex.sfa1.Synchronization;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

class BankImageDownloadListener implements TransferListener {

    final CollectionImageSync outer;
    final SQLiteDatabase database;
    final int bankId;

    BankImageDownloadListener(CollectionImageSync outer, SQLiteDatabase database, int bankId) {
        this.outer = outer;
        this.database = database;
        this.bankId = bankId;
    }

    @Override
    public void onStateChanged(int id, TransferState state) {
        // Only FAILED triggers the write. COMPLETED, CANCELED and every other state leave the row
        // as it is, and a repeated FAILED callback just writes the same flag again.
        if (state == TransferState.FAILED) {
            ContentValues updateImgDetails = new ContentValues();
            updateImgDetails.put("imgdownloadnotfound",1);
            database.update("bankimages", updateImgDetails, "_id = ?", new String[]{String.valueOf(bankId)});
        }
    }

    @Override
    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

    }

    @Override
    public void onError(int id, Exception ex) {

    }
}
