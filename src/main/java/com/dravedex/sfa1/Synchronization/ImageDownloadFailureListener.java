/*
 * Flags one survey image row as not found when the S3 download it listens to fails. Each instance
 * is bound to one database handle and one row id at construction, and only the FAILED state
 * writes; progress and error callbacks do nothing.
 */
package com.dravedex.sfa1.Synchronization;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

// Class that implements TransferListener for the purpose of marking a survey image as not found
// when its download fails.
class ImageDownloadFailureListener implements TransferListener {

    final SurveySync syncTask;
    final SQLiteDatabase database;
    final int imageId;

    ImageDownloadFailureListener (SurveySync syncTask, SQLiteDatabase database, int imageId) {
        this.syncTask = syncTask;
        this.database = database;
        this.imageId = imageId;
    }

    @Override
    public void onStateChanged(int id, TransferState state) {
        // Only FAILED sets the flag; COMPLETED or other states leave the row as it was, and
        // onError alone never marks it.
        if (state == TransferState.FAILED) {
            ContentValues imageValues = new ContentValues();
            imageValues.put("imgdownloadnotfound", 1);

            // The row is matched by _id only, with the id bound as a string argument, so imageId 7
            // updates the row whose _id is 7.
            database.update("surveyimages", imageValues, "_id = ?", new String[]{String.valueOf(imageId)});
        }
    }

    @Override
    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {}

    @Override
    public void onError(int id, Exception ex) {}

}
