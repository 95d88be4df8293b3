/*
 * Takes camera pictures for one expense and lists them in a grid. btnCamera_click creates an empty
 * jpg under the app's external files directory and starts the camera with that file as output.
 * onActivityResult then scales and recompresses the picture, records its path and name against the
 * expense number in the expenseimages table, and rebuilds the grid from that table; if the user
 * cancelled, it deletes the empty file instead. currentPhotoPath carries the pending file between
 * these steps and is written to the instance state, so a picture taken while the activity was
 * recreated is processed in onCreate. Tapping a grid item opens it enlarged.
 */
package com.dravedex.sfa1.Expenses;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.GridView;

import com.dravedex.sales.R;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.UserSession;
import com.dravedex.sales.Classes.BankImageAdapter;
import com.dravedex.sales.Classes.BankImageItem;
import com.dravedex.sales.Classes.ImageFileUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ActivityExpenseGallery extends Activity {

    /**
     * Request code that onActivityResult matches to recognise the camera's answer.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 102;

    private final String sppKey = "SPP";
    private final String cppKey = "CPP";
    private final String obfKey = "OBF";
    private final String arfKey = "ARF"; // a restore flag
    private final String ivhKey = "IVH";
    private final String ivwKey = "IVW";

    /**
     * Set in onCreate before any picture can be taken; createImageFile builds the otherexpenses
     * folder under it.
     */
    private File filesDir;
    private String savedPicPath;
    private String currentPhotoPath;
    /**
     * Set to true once a picture has been processed and recorded.
     */
    private Boolean photoSaved = false;
    Boolean isNewExpense;
    String expenseNo = "";
    private DatabaseHelper dbHelper;
    private static String logTag = "ActivityExpenseGallery";
    private GridView gridView;
    private BankImageAdapter adapter;
    /**
     * Read from the saved state in onCreate; together with a non-null currentPhotoPath it makes
     * onCreate process a picture taken before recreation.
     */
    private Boolean pendingRestore = false;

    private SQLiteDatabase database;

    /**
     * Creates a temporary image file and starts the camera activity
     * to capture a picture into it.
     */
    private void dispatchCameraIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        try {
            // create an empty file ready to store the picture
            File photoFile = createImageFile();
            // The path is kept before the camera starts, so both onActivityResult and
            // onSaveInstanceState can find the file.
            currentPhotoPath = photoFile.getAbsolutePath();

            // tell the caller intent where to save the picture
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        }
        catch(IOException e)
        {
            e.printStackTrace();
            // On failure the path is null, so the camera still starts, but without an output file,
            // and onActivityResult records nothing.
            currentPhotoPath = null;
        }

        // launch the activity
        Log.d("btnCamera_click: mCurrentPhotoPath", String.valueOf(currentPhotoPath));
        this.startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
    }

    /**
     * Scales and compresses the picture taken by the camera.
     *
     * @param imageFile the picture file taken by the camera.
     */
    private void saveAndShowPicture(File imageFile) {

        // create scaled bitmap
        Bitmap scaledBitmap = ImageFileUtils.decodeScaledBitmap(imageFile, 400, 640);

        // save compressed file
        imageFile = ImageFileUtils.saveCompressedBitmap(scaledBitmap, imageFile, "otherexpenses", this);

        Log.d(logTag, "savePicPath: " + imageFile.getAbsolutePath());
        // savedPicPath takes the path of the file returned by saveCompressedBitmap, replacing the
        // camera path set in onActivityResult.
        savedPicPath = imageFile.getAbsolutePath();
    }

    private File createImageFile() throws IOException {

        int usersuffix;
        usersuffix = UserSession.getInstance().getUserNumber();
        String imageFileName;
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        // With user number 12 the prefix is "EI_12_yyyyMMdd_HHmmss_", using the current time;
        // createTempFile then appends a unique part and ".jpg".
        imageFileName = "EI" + "_" + String.valueOf(usersuffix) + "_" + timeStamp + "_";

        File myDir = new File(filesDir.getAbsolutePath(), "otherexpenses");
        String myDirPath = myDir.getAbsolutePath();
        File storageDir = new File(myDirPath);
        // mkdirs also creates missing parent folders; createTempFile throws IOException if the
        // folder cannot be created.
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        Log.d(logTag, "FilesDir: " + storageDir.getAbsolutePath());

        // create empty image file
        File image = File.createTempFile(
                imageFileName,      /* prefix */
                ".jpg",             /* suffix */
                storageDir          /* directory */
        );

        Log.d(logTag, "TempFilePath: " + image.getAbsolutePath());

        return image;
    }

    private void addImageToGrid(File imageFile) {
        // Stores the file path and name under this expense number, then builds a new adapter from
        // the table so the new row appears in the grid.
        dbHelper.saveLimitedImage("expenseimages", "", imageFile.getPath(), imageFile.getName(), "expenseno",
                expenseNo);
        // Reload cache and refresh grid
        adapter = new BankImageAdapter(this, R.layout.grid_item_layout,
                loadImages());
        gridView.setAdapter(adapter);
    }

    private ArrayList<BankImageItem> loadImages() {
        ArrayList<BankImageItem> storedImages = new ArrayList<>();
        ArrayList<String> filelist = new ArrayList<>();
        ArrayList<String> filelist2 = new ArrayList<>();
        // Paths and names come from two separate queries and the loop pairs them by index, so both
        // must return rows in the same order, and the name list must have at least as many entries
        // as the path list; each item gets a one-based position string.
        filelist = dbHelper.getColumnValues("expenseimages", "expenseno", expenseNo, "imgpath");
        filelist2 = dbHelper.queryColumn("expenseimages", "expenseno", expenseNo, "imgname");
        for (int i = 0; i < filelist.size(); i++) {
            storedImages.add(new BankImageItem(expenseNo,
                    String.valueOf(i + 1), filelist.get(i), filelist2.get(i), "expenseimages", "expenseno"));
            Log.d(logTag,filelist.get(i));
        }
        return storedImages;
    }

    public void btnCamera_click(View v) {

        dispatchCameraIntent();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_IMAGE_CAPTURE) {
            if (resultCode == RESULT_OK) {
                // Without a path no output file was given to the camera, so nothing is recorded.
                if (currentPhotoPath != null) {
                    // picture is taken - save it.
                    savedPicPath = currentPhotoPath;
                    File imageFile = new File(currentPhotoPath);
                    saveAndShowPicture(imageFile);

                    addImageToGrid(imageFile);

                    photoSaved = true;
                    // Clearing the path stops a later save and restore of the state from
                    // processing the same picture a second time.
                    currentPhotoPath = null;
                }
            } else if (resultCode == RESULT_CANCELED) {
                // User cancelled the image capture
                if (currentPhotoPath != null) {
                    // On cancel the camera wrote nothing, so the empty temp file is removed.
                    new File(currentPhotoPath).delete();
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        // Open database
        dbHelper = new DatabaseHelper(this);
        database = dbHelper.openDatabase(this);

        //get Expense no
        Bundle extras = getIntent().getExtras();
        if(extras !=null){
            expenseNo = extras.getString("ExpenseNO");
            isNewExpense = extras.getBoolean("IsNewExpenses");
        }
        //Display pictures
        gridView = (GridView) findViewById(R.id.gridView);
        // Must be set before btnCamera_click can call createImageFile.
        filesDir = this.getExternalFilesDir(null);
        adapter = new BankImageAdapter(this, R.layout.grid_item_layout,
                loadImages());
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new GalleryItemClickListener(this));

        // onSaveInstanceState always stores true under arfKey. Any recreation that has a stored
        // path therefore processes and records that picture here, once.
        if (savedInstanceState != null) {
            pendingRestore = savedInstanceState.getBoolean(arfKey);
            currentPhotoPath = savedInstanceState.getString(cppKey);
        }

        // Runs the same steps as a successful camera result, for a picture whose result arrived
        // while the activity was being recreated.
        if (pendingRestore && currentPhotoPath != null) {
            File imageFile = new File(currentPhotoPath);
            saveAndShowPicture(imageFile);
            addImageToGrid(imageFile);

            photoSaved = true;
            currentPhotoPath = null;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The grid is rebuilt from the table on each resume, so rows changed while the screen was
        // away are shown.
        adapter = new BankImageAdapter(this, R.layout.grid_item_layout,
                loadImages());
        gridView.setAdapter(adapter);
        Log.v("onResume", "onResume");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        outState.putString(cppKey, currentPhotoPath);
        outState.putBoolean(arfKey, true);
        // The field is set as well as the bundle value, matching what the recreated instance will
        // read back.
        pendingRestore = true;
        super.onSaveInstanceState(outState);
    }
}
