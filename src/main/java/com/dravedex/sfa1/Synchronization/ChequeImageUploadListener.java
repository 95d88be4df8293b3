/*
 * Records a finished cheque image upload in the chequeimages table. On COMPLETED, onStateChanged
 * sets imguploaded to 1 on the row matching both chequeId and the uploaded file path; other
 * states, progress and error callbacks write nothing.
 */
package com.dravedex.sfa1.Synchronization;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

class ChequeImageUploadListener implements TransferListener {

    final CollectionImageSync outer;
    final SQLiteDatabase database;
    final int chequeId;
    final String sourceFile;

    ChequeImageUploadListener(CollectionImageSync outer, SQLiteDatabase database, int chequeId, String sourceFile) {
        this.outer = outer;
        this.database = database;
        this.chequeId = chequeId;
        this.sourceFile = sourceFile;
    }

    @Override
    public void onStateChanged(int id, TransferState state) {
        if (state == TransferState.COMPLETED) {
            ContentValues updateImgDetails = new ContentValues();
            updateImgDetails.put("imguploaded", 1);
            // The update matches both the row id and imgpath. If the row's stored path no longer
            // equals sourceFile by the time the upload completes, no row is updated and
            // imguploaded stays as it was.
            database.update("chequeimages", updateImgDetails, "_id = ? AND imgpath = ?", new String[]{String.valueOf(chequeId), sourceFile});
        }
    }

    @Override
    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

    }

    @Override
    public void onError(int id, Exception ex) {

    }
}
