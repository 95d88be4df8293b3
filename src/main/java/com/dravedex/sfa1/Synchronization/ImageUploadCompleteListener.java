/*
 * Sets the uploaded flag on one survey image row once its S3 upload reaches COMPLETED. Each
 * instance holds the database handle, row id and file path given at construction. The update
 * matches both id and path, and progress and error callbacks are ignored.
 */
package com.dravedex.sfa1.Synchronization;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

// Class that implements TransferListener for the purpose of updating the uploaded status of a survey image
// once it has been completely uploaded to Amazon S3.
class ImageUploadCompleteListener implements TransferListener {

    final SurveySync syncTask;
    final SQLiteDatabase database;
    final int imageId;
    final String imagePath;

    ImageUploadCompleteListener (SurveySync syncTask, SQLiteDatabase database, int imageId, String imagePath) {
        this.syncTask = syncTask;
        this.database = database;
        this.imageId = imageId;
        this.imagePath = imagePath;
    }

    @Override
    public void onStateChanged(int id, TransferState state) {
        // Other states, such as FAILED, leave imguploaded unchanged.
        if (state == TransferState.COMPLETED) {
            ContentValues imageValues = new ContentValues();
            imageValues.put("imguploaded", 1);

            // Both id and path must match, so imageId 7 with path a.jpg updates nothing if row 7
            // now stores a different path.
            database.update("surveyimages", imageValues, "_id = ? AND imgpath = ?", new String[]{String.valueOf(imageId), imagePath});
        }
    }

    @Override
    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {}

    @Override
    public void onError(int id, Exception ex) {}
}
