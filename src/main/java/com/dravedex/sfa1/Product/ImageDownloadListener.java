/*
 * Marks a product image as not found in the local database when its S3 TransferUtility download
 * fails. The listener is built with the shared SQLiteDatabase and a productimages row id. On a
 * FAILED state it sets imgdownloadnotfound to 1 on that row, and its progress and error callbacks
 * do nothing.
 */
package com.dravedex.sfa1.Product;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

class ImageDownloadListener implements TransferListener {
        final ProductImageDownloadService service;
        final int imageId;
        final SQLiteDatabase database;

        ImageDownloadListener(ProductImageDownloadService service, SQLiteDatabase database, int imageId) {
            this.service = service;
            this.database = database;
            this.imageId = imageId;
        }

        @Override
        public void onStateChanged(int id, TransferState state) {
            // Only FAILED writes. The row is chosen by the imageId given to the constructor, not
            // by the transfer id passed in.
            if (state == TransferState.FAILED) {
                final ContentValues cv = new ContentValues();
                cv.put("imgdownloadnotfound", 1);
                this.database.update("productimages", cv, "productimageid = ?", new String[]{String.valueOf(this.imageId)});
            }
        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
        }

        @Override
        public void onError(int id, Exception ex) {
        }

    }
