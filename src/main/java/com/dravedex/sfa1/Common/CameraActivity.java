package com.dravedex.sfa1.Common;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

/* Starts the camera app then saves the image and creates a thumbnail
 *
 * Once completed, the activity will set its own result to RESULT_OK signifying that
 * the user successfully took a photo. Otherwise it will return RESULT_CANCELLED
 *
 * The activity will save the image in the directory specified by the intent's extra
 * (in the bundle).
 *
 * These are the keys for the extras in the bundle:
 *
 *      - folder name: Export/ (for example)
 *      - image name: image.jpg (for example)
 *
 * Keys are retrieved through CameraActivity.companion.getFolderNameKey() and
 * CameraActivity.companion.getImageNameKey()
 *
 * Images are saved in the folder in the Android/data/package-name/files directory
 *
 * The thumbnail of that image will be saved in the Export/Thumbnails folder with
 * the same name.
 */

public final class CameraActivity extends AppCompatActivity {

    /**
     * Width and height, in pixels, of the centred thumbnail cut by
     * ThumbnailUtils.extractThumbnail.
     */
    private final ArrayList<Integer> thumbnailQuality = CollectionsKt.arrayListOf(new Integer[]{400, 400});
    private final String thumbnailFolder = "Thumbnails";
    /**
     * Request code for the camera intent only. The static requestCode (8899) is the one exposed
     * through companion.
     */
    private final int activityRequestCode = 9988;
    private String imagePath = "";
    private String folderName = "";
    private String imageName = "";

    public static String folderNameKey = "folder name";
    public static String imageNameKey = "image name";
    public static int requestCode = 8899;
    public static final CameraActivity.Companion companion = new CameraActivity.Companion();

    /**
     * Creates externalFilesDir/folderName/imageName and records its absolute path in imagePath.
     * createNewFile returns false for an existing file, so an existing file is reused rather than
     * failing.
     */
    private final File createImageFile() {
        try {
            File storageDir = new File(this.getExternalFilesDir(null), this.folderName);
            if (!storageDir.exists()) {
                storageDir.mkdirs();
            }

            File image = new File(storageDir, this.imageName);
            image.createNewFile();
            this.imagePath = image.getAbsolutePath();
            return image;
        } catch (Throwable thrown) {
            // The original exception, checked or not, reaches the caller unchanged.
            throw sneakyThrow(thrown);
        }
    }

    private final void dispatchCaptureIntent() {
        Intent takePictureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        // If no app handles the capture intent, no file is created, nothing is launched and the
        // activity finishes with RESULT_CANCELLED.
        if (takePictureIntent.resolveActivity(this.getPackageManager()) != null) {
            // The authority must match a FileProvider configured for this path, or getUriForFile
            // throws IllegalArgumentException.
            Uri photoURI = FileProvider.getUriForFile(this, "com.dravedex.sfa1.fileprovider", this.createImageFile());

            // Read and write URI permission is granted to every app that could take the picture.
            for (ResolveInfo resolvedIntentInfo : this.getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY)) {
                this.grantUriPermission(resolvedIntentInfo.activityInfo.packageName, photoURI, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            // The full-size photo is written to the file rather than returned in the result.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            this.startActivityForResult(takePictureIntent, this.activityRequestCode);
        } else {
            this.setResult(RESULT_CANCELED);
            this.finish();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == this.activityRequestCode) {
                if (resultCode == RESULT_OK) {
                    Bitmap decodedBitmap = BitmapFactory.decodeFile(this.imagePath);
                    // If the file cannot be decoded, no thumbnail is made but the result is still
                    // RESULT_OK.
                    if (decodedBitmap != null) {
                        Bitmap scaledBitmap = ThumbnailUtils.extractThumbnail(decodedBitmap, this.thumbnailQuality.get(0), this.thumbnailQuality.get(1));
                        // The thumbnail keeps the image's name in a Thumbnails subfolder. For
                        // example, Export/image.jpg gives Export/Thumbnails/image.jpg.
                        File thumbnailStorageDir = new File(new File(this.getExternalFilesDir(null), this.folderName), this.thumbnailFolder);
                        if (!thumbnailStorageDir.exists()) {
                            thumbnailStorageDir.mkdirs();
                        }

                        File thumbnail = new File(thumbnailStorageDir, this.imageName);
                        // An existing thumbnail with the same name is overwritten, so a repeat
                        // with the same name replaces the old thumbnail.
                        if (thumbnail.exists() || thumbnail.createNewFile()) {
                            this.saveThumbnail(scaledBitmap, thumbnail.getAbsolutePath());
                        } else {
                            Toast.makeText(this, "Thumbnail Creation Error", Toast.LENGTH_SHORT).show();
                        }
                    }

                    // Returns the caller's own intent as data, so the folder and image name extras
                    // come back with the result.
                    this.setResult(RESULT_OK, this.getIntent());
                } else {
                    (new File(this.imagePath)).delete();
                    this.setResult(RESULT_CANCELED);
                }

                this.finish();
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            this.folderName = bundle.getString(folderNameKey);
            this.imageName = bundle.getString(imageNameKey);
        }

        if (savedInstanceState == null) {
            this.dispatchCaptureIntent();
        } else {
            this.imagePath = savedInstanceState.getString("image path", "");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("image path", this.imagePath);
    }

    /**
     * Writes the thumbnail as JPEG at quality 100. Compression errors are only logged, while
     * opening or closing the stream throws IOException to the caller.
     */
    private final void saveThumbnail(Bitmap thumbnail, String path) throws IOException {
        FileOutputStream thumbnailOutput = new FileOutputStream(new File(path));

        try {
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, thumbnailOutput);
        } catch (Exception e) {
            Log.e(CameraActivity.class.getSimpleName(), String.valueOf(e.getMessage()));
        } finally {
            thumbnailOutput.close();
        }

    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so nothing is checked at runtime. The RuntimeException return
        // type only allows writing "throw sneakyThrow(...)".
        throw (T) thrown;
    }

    /**
     * Static accessors for the extra keys and request code used to start this activity.
     */
    public static final class Companion {

        private Companion() {
        }

        public int getRequestCode() {
            return CameraActivity.requestCode;
        }

        public String getFolderNameKey() {
            return CameraActivity.folderNameKey;
        }

        public String getImageNameKey() {
            return CameraActivity.imageNameKey;
        }
    }
}
