/*
 * Shows one shop's details from the database and lets the user replace its photo with a camera
 * shot or a gallery pick. onResume fills the text views, and the Update button opens a dialog with
 * camera and gallery buttons. takePhoto and pickImage launch another activity, and
 * onActivityResult handles the outcome, using request code 202 for the camera and 201 for the
 * gallery. An accepted image is written under the customers folder of the external files
 * directory, re-saved through storeCompressedImage and shown in the thumbnail view with Glide.
 * Paths and flags go into the saved state and are read back in onCreate, so the shown image
 * survives a restart.
 */
package com.dravedex.sales;

import com.dravedex.sfa1.DatabaseHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravedex.sales.Classes.ImageFileUtils;
import com.dravedex.sfa1.Common.GlideHelper;
import com.dravedex.sfa1.Common.GlideRequest;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ActivityCustomerInfo extends Activity {

    private final String tag = ActivityCustomerInfo.class.getSimpleName();
    private ImageView customerImage;
    /**
     * Thumbnail view size, measured once in onWindowFocusChanged and carried across restarts; zero
     * means not measured yet.
     */
    private int imageWidth;
    private int imageHeight;

    /**
     * Latest accepted image; after storeCompressedImage it names the saved copy. pickImage and
     * takePhoto delete this file when hasImage is set.
     */
    private String photoPath;
    private String overrideImagePath;
    /**
     * Output file handed to the camera, or after a gallery pick the source path resolved from the
     * picked Uri; null when no camera file could be created.
     */
    private String cameraPhotoPath;
    private String customerName;
    /**
     * Filled from the cid and sid extras; only shopId is used for the database lookup here.
     */
    int customerId;
    int shopId;

    private DatabaseHelper db;
    private File externalFilesDir = null;

    private final String keyLastPath = "SPP"; // selected photo path
    private final String keyCameraPath = "CPP"; // camera photo path
    private final String keyHasImage = "OBF"; // a new image was stored
    private final String keyImageLoaded = "ARF"; // activity was restarted
    private final String keyImageHeight = "IVH"; // imageview height
    private final String keyImageWidth = "IVW"; // imageview width

    private Boolean hasImage = false;
    /**
     * Set to true in onSaveInstanceState, and onCreate uses it as the signal to reload the image
     * after a restart.
     */
    private Boolean imageLoaded = false;
    private ImageLoadTask loadTask;

    /**
     * Deletes the image stored by an earlier pick or shot before starting a new one, so each new
     * pick or shot replaces the last stored image instead of adding to it.
     */
    final void pickImage() {
        if (hasImage && (photoPath != null)) {
            File oldImage = new File(photoPath);
            oldImage.delete();
            hasImage = false;
        }

        // no pending image loading
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        i.setType("image/*");

        startActivityForResult(i, 201);
    }

    /**
     * Decodes the file through ImageFileUtils with 400 and 640, saves the bitmap into the
     * customers folder, and points photoPath at the file that save returns rather than at the
     * input.
     */
    private void storeCompressedImage(File file) {
        Bitmap bitmap = ImageFileUtils.decodeScaledBitmap(file, 400, 640);
        File savePicPath = ImageFileUtils.saveCompressedBitmap(bitmap, file, "customers", this);
        Log.d(tag, "savePicPath: " + savePicPath.getAbsolutePath());
        photoPath = savePicPath.getAbsolutePath();
    }

    final void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (hasImage && (photoPath != null)) {
            File oldImage = new File(photoPath);
            oldImage.delete();
            hasImage = false;
        }

        // no pending image loading
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        // If the file can't be created, cameraPhotoPath becomes null and the camera still starts
        // without EXTRA_OUTPUT; onActivityResult then neither deletes nor accepts anything,
        // because both branches check cameraPhotoPath for null.
        File imageFile = null;
        try {
            imageFile = createImageFile();
            cameraPhotoPath = imageFile.getAbsolutePath();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
        } catch (IOException e) {
            e.printStackTrace();
            cameraPhotoPath = null;
        }

        Log.d("btnCamera_click: mCurrentPhotoPath", String.valueOf(cameraPhotoPath));
        startActivityForResult(intent, 202);

    }

    /**
     * Builds a unique JPEG in the customers folder, creating the folder on first use; for route 7
     * the name looks like CI_7_ followed by the yyyyMMdd_HHmmss time, an underscore, a generated
     * part and .jpg.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        int routeId = UserSession.getInstance().getRouteId();
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "CI_" + String.valueOf(routeId) + "_" + timeStamp + "_";
        String customersDir = new File(externalFilesDir, "customers").getAbsolutePath();
        File storageDir = new File(customersDir);

        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        Log.d("FilesDir", storageDir.getAbsolutePath());
        // createTempFile inserts a generated part between prefix and suffix and creates the empty
        // file, so two calls within the same second still get different files.
        File image = File.createTempFile(
                imageFileName, /* prefix */
                ".jpg", /* suffix */
                storageDir /* directory */
        );
        Log.d("FilesDir", image.getAbsolutePath());
        return image;
    }

    private class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
            throw new AbstractMethodError();
        }
    }

    /**
     * Runs on every resume, so the shown fields are re-read from the database each time, not only
     * when the activity is created.
     */
    private void populateCustomerInfo(){
        Log.d(tag, "SetCustomerInfo: "+ shopId + customerId);

        TextView tvShopName = (TextView) findViewById(R.id.tvCustomerShopName);
        TextView tvAddress = (TextView) findViewById(R.id.tvCustomerAddr);
        TextView tvChannel = (TextView) findViewById(R.id.tvCustomerChannel);
        TextView tvChannel2 = (TextView) findViewById(R.id.tvCustomerChannel2);
        TextView tvChannel3 = (TextView) findViewById(R.id.tvCustomerChannel3);

        Cursor cursor=db.getCustomerDetail(shopId);
        // Only the first row is used; with no row the views keep their layout text, and the cursor
        // is still closed below.
        if (cursor.moveToFirst()) {

            customerName = cursor.getString(cursor.getColumnIndex("name"));
            // A null address column concatenates as the text null, and the three parts are always
            // joined with single spaces.
            String address = cursor.getString(cursor.getColumnIndex("address1")) + " " + cursor.getString(cursor.getColumnIndex("address2")) + " " + cursor.getString(cursor.getColumnIndex("address3"));
            String channel1 = cursor.getString(cursor.getColumnIndex("C1lname"));
            String channel2 = cursor.getString(cursor.getColumnIndex("C2lname"));
            String channel3 = cursor.getString(cursor.getColumnIndex("C3lname"));

            tvShopName.setText(customerName);
            tvShopName.setGravity(Gravity.CENTER_VERTICAL);
            tvAddress.setText(address);
            tvAddress.setGravity(Gravity.START);
            tvChannel.setText(channel1);
            tvChannel.setGravity(Gravity.START);
            tvChannel2.setText(channel2);
            tvChannel2.setGravity(Gravity.START);
            tvChannel3.setText(channel3);
            tvChannel3.setGravity(Gravity.START);
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

    }

    /**
     * Builds the camera-or-gallery dialog; the Cancel button and both image buttons each get this
     * activity, and the image buttons also get the dialog.
     */
    protected void showImageChooser(final Context context)
    {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.alertdialog_cameragallery, null);

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(R.string.choose_image_dialog);
        dialog.setIcon(R.drawable.ic_launcher);
        dialog.setNegativeButton(R.string.cancel, new CustomerInfoDismissListener(this));
        dialog.setView(view);

        final AlertDialog alertDialog = dialog.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();

        // Looked up in the inflated dialog view, not in the activity layout, since the buttons
        // belong to the dialog's layout.
        final ImageButton btnCamera = (ImageButton) view.findViewById(R.id.btnCameraDialog);
        final ImageButton btnGallery = (ImageButton) view.findViewById(R.id.btnGalleryDialog);

        btnCamera.setOnClickListener(new TakePictureClickListener(this, alertDialog));
        btnGallery.setOnClickListener(new CustomerInfoPictureClickListener(this, alertDialog));
    }

    public void btnDone_click(View v){
        this.finish();
    }

    public void btnUpdate_click(View v) {
        showImageChooser(this);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera result: on cancel the empty output file is removed; on success the file is kept
        // only if it really holds data.
        if (requestCode == 202) {
            if (resultCode == RESULT_CANCELED) {
                if (cameraPhotoPath != null) {
                    File imageFile = new File(cameraPhotoPath);
                    imageFile.delete();
                }
            } else if (resultCode == RESULT_OK) {
                if (cameraPhotoPath != null) {
                    File imageFile = new File(cameraPhotoPath);
                    // A regular file of at least 5 bytes counts as a real capture; anything
                    // smaller is deleted as a failed shot.
                    if (imageFile.exists() && !imageFile.isDirectory() && imageFile.length() >= 5) {
                        // Photo taken and saved
                        photoPath = cameraPhotoPath;
                        // photoFile is built before storeCompressedImage moves photoPath, so Glide
                        // loads the captured file while photoPath then names the saved copy.
                        File photoFile = new File(photoPath);
                        storeCompressedImage(photoFile);
                        if (photoFile.exists()) {
                            GlideRequest<Drawable> glideRequest = GlideHelper.with(customerImage).load(photoFile);
                            // Both sizes use thumbnail[0], so the request asks for a square
                            // thumbnail.
                            glideRequest.override(ImageSizes.thumbnail[0], ImageSizes.thumbnail[0]);

                            glideRequest.dontTransform();
                            glideRequest.into(customerImage);
                        }
                        hasImage = true;
                    }
                    else {
                        imageFile.delete();
                    }
                }
            }
        }

        // Gallery result: the picked image is copied into a new file of our own before it is
        // accepted.
        if ((requestCode == 201) && (resultCode == RESULT_OK)) {
            File openFile = null;

            // photo to access - try saving it into our picture path
            if (data != null) {
                Uri selectedImage = data.getData();
                try {
                    // If creating the target fails, openFile stays null and nothing is copied,
                    // though cameraPhotoPath is still set below.
                    openFile = createImageFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // cameraPhotoPath is reused for the picked source path, and onCreate reloads that
                // path after a restart.
                cameraPhotoPath = ImageFileUtils.getRealPathFromUri(selectedImage, this);

                if (openFile != null && selectedImage != null) {
                    // copy the picked file into our picture path
                    File selectedImageFile = new File(cameraPhotoPath);
                    if (selectedImageFile.exists() && !selectedImageFile.isDirectory()) {
                        try {
                            ImageFileUtils.copyFile(selectedImageFile, openFile);
                            // Same 5-byte check as for the camera; a copy that fails it is
                            // deleted.
                            if (openFile.exists() && !openFile.isDirectory() && openFile.length() >= 5) {
                                photoPath = openFile.getAbsolutePath();
                                File photoFile = new File(photoPath);
                                storeCompressedImage(photoFile);
                                if (photoFile.exists()) {
                                    GlideRequest<Drawable> glideRequest2 = GlideHelper.with(this).load(photoFile);
                                    glideRequest2.override(ImageSizes.thumbnail[0], ImageSizes.thumbnail[0]);
                                    glideRequest2.dontTransform();
                                    glideRequest2.into(customerImage);
                                }
                                hasImage = true;
                            } else {
                                openFile.delete();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(this, "Invalid Image! Please Choose Another Image", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        // Called for every request code, after this activity's own handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_customerinfo);

        // Add Actionbar back key
        getActionBar().setDisplayHomeAsUpEnabled(true);

        customerImage = (ImageView) findViewById(R.id.customerImage);
        externalFilesDir = getExternalFilesDir(null);
        db = new DatabaseHelper(this);

        // Saved state is restored before the extras are read, and the views and storage folder are
        // set up first so the reload below can use them.
        if (savedInstanceState != null) {
            cameraPhotoPath = savedInstanceState.getString(keyCameraPath);
            photoPath = savedInstanceState.getString(keyLastPath);
            hasImage = savedInstanceState.getBoolean(keyHasImage);
            imageLoaded = savedInstanceState.getBoolean(keyImageLoaded);
            imageWidth = savedInstanceState.getInt(keyImageWidth);
            imageHeight = savedInstanceState.getInt(keyImageHeight);
        }

        // Get intent extras
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        if (extras != null) {
            customerId = extras.getInt("cid");
            shopId = extras.getInt("sid");
            overrideImagePath = extras.getString("oip");
        }

        // Reloads only when state was saved, a path is known and an image was stored; a fresh
        // launch has none of these, so the view keeps its layout content.
        if (imageLoaded && cameraPhotoPath != null && hasImage) {

            File imageFile = new File(cameraPhotoPath);
            GlideRequest<Drawable> glideRequest1 = GlideHelper.with(this).load(imageFile);
            glideRequest1.dontAnimate();
            glideRequest1.override(ImageSizes.thumbnail[0], ImageSizes.thumbnail[0]);
            glideRequest1.into(customerImage);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        populateCustomerInfo();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        outState.putString(keyLastPath, photoPath);
        outState.putString(keyCameraPath, cameraPhotoPath);
        outState.putInt(keyImageHeight, imageHeight);
        outState.putInt(keyImageWidth, imageWidth);
        outState.putBoolean(keyHasImage, hasImage);
        // The assignment stores true in the bundle and also sets the field, so imageLoaded is true
        // from then on.
        outState.putBoolean(keyImageLoaded, imageLoaded = true);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Measures only while a size is still zero, so sizes restored from the saved state are
        // kept; the view has been laid out by the time focus arrives.
        if (imageWidth == 0 || imageHeight == 0) {
            // Immediately after onResume, we can determine the width and height of the image thumbview
            imageWidth = customerImage.getWidth();
            imageHeight = customerImage.getHeight();
        }
        Log.d(tag, "ImgViewWidth: " + imageWidth);
        Log.d(tag, "ImgViewHeight: " + imageHeight);
    }

}
