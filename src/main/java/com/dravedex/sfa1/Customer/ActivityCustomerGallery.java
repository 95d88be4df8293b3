/*
 * Lets the user photograph a customer and shows that customer's stored photos in a grid. The
 * camera writes into a temp file created in advance under "customers" in the app's external files
 * directory. On success a compressed copy is saved, the capture's path and name are stored in the
 * customerimages table under the customer's id, and the grid is rebuilt from the database. The
 * capture path and a pending flag are kept in the saved instance state, so a photo can be
 * processed in onCreate after recreation. Grid clicks, long clicks and the default-image dialog
 * are handled by separate listener classes that receive this activity.
 */
package com.dravedex.sfa1.Customer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.GridView;

import com.dravedex.sales.Classes.BankImageAdapter;
import com.dravedex.sales.Classes.BankImageItem;
import com.dravedex.sales.Classes.ImageFileUtils;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.R;
import com.dravedex.sales.UserSession;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ActivityCustomerGallery extends Activity {
    private static String TAG = "ActivityCustomerGallery";
    /**
     * currentPhotoPath is the file the camera was told to write. savedPicPath ends as the path of
     * the compressed copy.
     */
    private String currentPhotoPath, savedPicPath;
    private int imageWidth, imageHeight;
    boolean initialized = false;
    private final String sppKey = "SPP";
    private final String cppKey = "CPP"; //Captured Photo Path
    private final String obfKey = "OBF";
    private final String arfKey = "ARF";
    private final String ivhKey = "IVH";
    private final String ivwKey = "IVW";
    private Boolean photoTaken = false;
    /**
     * Restored from arfKey in onCreate. When true, the photo at the restored path is processed
     * there.
     */
    private Boolean capturePending = false;
    private GridView gridView;
    private BankImageAdapter adapter;
    SQLiteDatabase database;
    int customerId;
    /**
     * Set in onCreate, which must run before createImageFile.
     */
    private File filesDir;
    private DatabaseHelper helper;

    private void launchCamera(){
        Intent imageCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File imageFile = null;
        try {
            // The file exists before the camera starts, so its path can be saved and passed as
            // EXTRA_OUTPUT.
            imageFile = createImageFile();
            currentPhotoPath = imageFile.getAbsolutePath();
            Uri fileUri = Uri.fromFile(imageFile);
            imageCapture.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

        } catch (IOException e) {
            e.printStackTrace();
            currentPhotoPath = null;
            return;
        }
        Log.d("btnCamera_click: mCurrentPhotoPath", currentPhotoPath);
        // Request code 102 is the code onActivityResult checks for.
        startActivityForResult(imageCapture, 102);
    }

    /**
     * Decodes a scaled bitmap from the captured file and saves
     * a compressed copy under "customers"
     */
    private void savePhoto(File imageFile){
        // The scaled decode is given the bounds 400 and 640.
        Bitmap bitmap = ImageFileUtils.decodeScaledBitmap(imageFile, 400, 640);
        File savedImageFile = ImageFileUtils.saveCompressedBitmap(bitmap, imageFile, "customers", this);
        Log.d(TAG, "savePicPath: " + savedImageFile.getAbsolutePath());
        // Replaces the raw capture path that onActivityResult stored just before this call.
        savedPicPath = savedImageFile.getAbsolutePath();
    }

    final void confirmDefaultImage(final String imageId, String imagePath) {
        // Yes sets the given image as default through SetDefaultImageClickListener. No dismisses
        // the dialog.
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityCustomerGallery.this);
        alertDialog.setTitle(getString(R.string.confirm_default_image));
        alertDialog.setPositiveButton(getString(R.string.yes), new SetDefaultImageClickListener(this,
                imagePath, imageId));
        alertDialog.setNegativeButton(getString(R.string.no), new DismissDialogClickListener(this));
        alertDialog.create().show();
    }

    private File createImageFile() throws IOException {
        //Get current Route Code
        int routeId = UserSession.getInstance().getRouteId();
        // The timestamp comes from the default locale and time zone.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        // For route 15 the prefix is "EI_15_" followed by the timestamp. createTempFile then
        // appends a unique suffix and ".jpg".
        String imageFileName = "EI_" + String.valueOf(routeId) + "_" + timeStamp + "_";

        //Get 'customers' directory under the app's external files directory
        File imageDir = new File(filesDir.getAbsolutePath(), "customers");
        String customersDir = imageDir.getAbsolutePath();
        imageDir = new File(customersDir);

        //Check if the directory exists, if not create the directory
        if (!imageDir.exists()){
            // Creates any missing parent directories as well.
            imageDir.mkdirs();
        }
        Log.d(TAG, "FilesDir: " + imageDir.getAbsolutePath());
        File imageFile = File.createTempFile(imageFileName, ".jpg", imageDir);
        Log.d(TAG, "TempFilePath: " + imageFile.getAbsolutePath());
        return imageFile;
    }

    /**
     * Receives the raw capture file, so the stored row points at the capture, not at the
     * compressed copy made by savePhoto.
     */
    private void addImage(File imageFile) {
        //Save image path to database
        helper.saveLimitedImage("customerimages", "", imageFile.getPath(), imageFile.getName(),
                "custid", String.valueOf(customerId));
        // Picture added, set the adapter to the GridView again
        adapter = new BankImageAdapter(this, R.layout.grid_item_layout, loadImages());
        // A new adapter is built because the list is reloaded from the database, not appended to.
        gridView.setAdapter(adapter);
    }

    /**
     * Builds grid items from two separate column queries matched by index, so imageNames must have
     * at least as many entries as filePaths, in the same row order. Each item gets the position i
     * + 1, starting at 1.
     */
    private ArrayList<BankImageItem> loadImages() {
        ArrayList<BankImageItem> imgItems = new ArrayList<>();
        ArrayList<String> filePaths = new ArrayList<>();
        ArrayList<String> imageNames = new ArrayList<>();
        filePaths = helper.getColumnValues("customerimages", "custid",
                String.valueOf(customerId), "imgpath");
        imageNames = helper.queryColumn("customerimages", "custid",
                String.valueOf(customerId), "imgname");

        // For Each Row
        for (int i = 0; i < filePaths.size(); i++) {
            imgItems.add(new BankImageItem(String.valueOf(customerId),
                            String.valueOf(i + 1),
                            filePaths.get(i),
                            imageNames.get(i),
                            "customerimages",
                            "custid"
                    )
            );
            Log.d(TAG, filePaths.get(i));
        }
        return imgItems;
    }

    public void btnCamera_click(View v){
        launchCamera();
    }

    @Override
    public void onActivityResult(int PhotoCode, int ResultCode, Intent imageCaptureData){
        // Any other request code is passed straight to super.
        if(PhotoCode == 102) {
            switch (ResultCode){
                case Activity.RESULT_OK:
                    if(currentPhotoPath != null) {
                        // savePhoto replaces this right away with the compressed copy's path.
                        savedPicPath = currentPhotoPath;
                        File file = new File(currentPhotoPath);
                        savePhoto(file);
                        // Runs after savePhoto, so the compressed copy exists before the grid is
                        // rebuilt.
                        addImage(file);
                        photoTaken = true;
                    }
                    break;
                case Activity.RESULT_CANCELED: {
                    // The cancelled capture's empty temp file is deleted, so no stray file stays
                    // in "customers". Other result codes leave the file in place.
                    if (currentPhotoPath != null) {
                        //*** Delete Temp Photo
                        File photoFile = new File(currentPhotoPath);
                        boolean deleted = photoFile.delete();
                    }
                }
            }
        }
        super.onActivityResult(PhotoCode,ResultCode,imageCaptureData);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        //Initialize database and query related fields
        helper = new DatabaseHelper(this);
        // The handle is kept in a field. Queries in this class go through helper.
        database = helper.openDatabase(this);

        //Retrieve List item id
        Bundle extras = getIntent().getExtras();
        if (extras!= null){
            // Stays 0 when no extras are passed, and then images for custid "0" are loaded.
            customerId = extras.getInt("CustomerID");
        }

        gridView = (GridView) findViewById(R.id.gridView);

        // Must be set before any camera launch, because createImageFile builds its folder from it.
        filesDir = getExternalFilesDir(null);
        // onResume builds the adapter again, so the grid is loaded twice on a first start.
        adapter = new BankImageAdapter(this, R.layout.grid_item_layout, loadImages());
        gridView.setAdapter(adapter);
        gridView.setOnItemLongClickListener(new GalleryItemLongClickListener(this));
        gridView.setOnItemClickListener(new GalleryItemClickListener(this));

        // Only the capture path and pending flag are restored. savedPicPath and the image sizes
        // are not saved.
        if(savedInstanceState != null){
            capturePending = savedInstanceState.getBoolean(arfKey);
            currentPhotoPath = savedInstanceState.getString(cppKey);
            Log.e(TAG, currentPhotoPath + savedPicPath + imageHeight + imageWidth);
        }

        if(capturePending){
            if(currentPhotoPath != null) {
                File file = new File(currentPhotoPath);
                savePhoto(file);
                addImage(file);
                photoTaken = true;
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the database each time the activity returns to the foreground, so changes
        // made elsewhere show up.
        adapter = new BankImageAdapter(this, R.layout.grid_item_layout, loadImages());
        gridView.setAdapter(adapter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored before super so both values are in the bundle that onCreate reads after
        // recreation.
        outState.putString(cppKey, currentPhotoPath);
        outState.putBoolean(arfKey, capturePending);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Falls back to 100 by 100 until both sizes are non-zero.
        if (imageWidth == 0 || imageHeight == 0) {
            imageWidth = 100;
            imageHeight = 100;
        }
    }
}
