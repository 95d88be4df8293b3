/*
 * Records an asset check for the current shop. onCreate shows the shop, the time and the GPS
 * values from the launch extras, fills the status and reason spinners, builds an asset number and
 * lists the custasset image rows stored under it. A picture comes from the camera (request 102) or
 * from a picked image (request 101). onActivityResult checks the file, saveAssetPicture stores a
 * resized copy in savedPicPath, and saveAssetImage upserts a custasset row and reloads the grid.
 * btnSave_click needs an asset code and savedPicPath before it writes the check and raises the
 * sync flags, while Back deletes the picture and the custasset rows; the path and flag fields
 * survive recreation through the instance-state Bundle.
 */
package com.dravedex.sales;

import com.dravedex.sfa1.DatabaseHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.dravedex.sales.Classes.BankImageAdapter;
import com.dravedex.sales.Classes.BankImageItem;
import com.dravedex.sales.Classes.ImageFileUtils;
import com.dravedex.sales.Classes.ReturnNumberGenerator;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ActivityAssetsUpdate extends AppCompatActivity {

    // Log tag
    private final String tag = ActivityAssetsUpdate.class.getSimpleName();
    /**
     * Bundle keys: onSaveInstanceState writes savedPicPath, cameraImagePath, imageTaken and
     * restoredFlag under the SPP, CPP, OBF and ARF keys, and onCreate reads them back under the
     * same keys, so each pair must stay in step.
     */
    private final String sppKey = "SPP";
    private final String cppKey = "CPP";
    private final String obfKey = "OBF";
    private final String arfKey = "ARF";
    private final String ivhKey = "IVH";
    private final String ivwKey = "IVW";
    private GridView assetGrid;
    TextView assetNoView;
    private File filesDir;
    /**
     * True once a picture has been accepted into the grid; launchCamera then deletes the file at
     * cameraImagePath before taking a new one, so one capture is kept at a time.
     */
    private Boolean imageTaken = false;
    /**
     * onSaveInstanceState sets this to true. When onCreate gets it back from the Bundle, it
     * processes cameraImagePath again so the picture reappears after recreation.
     */
    private Boolean restoredFlag = false;
    // Retrieve reference from DatabaseHelper
    private DatabaseHelper dbHelper;

    /**
     * File the camera writes into, or the copy made from a gallery pick. Null when the output file
     * could not be created.
     */
    private String cameraImagePath;
    /**
     * Non-null means a picture is ready. btnSave_click refuses to save while it is null, and
     * onBackPressed deletes the file it names. It first takes cameraImagePath and is then replaced
     * by the resized copy's path.
     */
    private String savedPicPath;
    private BankImageAdapter assetAdapter;

    /**
     * Keys the custasset rows that loadAssetItems reads and onBackPressed deletes. It is still ""
     * at the first grid load in onCreate and is set later in onCreate, and onResume reloads the
     * grid after that.
     */
    String assetNo = "";

    /**
     * Decodes tempFile with 400 and 640 as arguments, hands the bitmap to
     * ImageFileUtils.saveCompressedBitmap under the "assets" folder name, and makes the returned
     * file the picture that btnSave_click will store.
     */
    private void saveAssetPicture(File tempFile) {
        // ASSET PICTURE
        // Save a resized copy of the picture to local storage
        File outputFile = ImageFileUtils.saveCompressedBitmap(
                ImageFileUtils.decodeScaledBitmap(tempFile, 400, 640), tempFile, "assets", this);
        Log.d(tag, "savePicPath: " + outputFile.getAbsolutePath());
        savedPicPath = outputFile.getAbsolutePath();
    }

    /**
     * Upserts a custasset row for tempFile's path and name under the current assetNo. It then
     * builds a new adapter from loadAssetItems rather than notifying the old one, so the grid
     * shows the row just written.
     */
    private void saveAssetImage(File tempFile) {
        // ASSET IMAGE
        // 1. Save image file path to the database
        // 2. Load custasset images into GridView
        ImageFileUtils.decodeScaledBitmap(tempFile, 100, 100);
        dbHelper.upsertFileRecord("custasset", "", tempFile.getPath(), tempFile.getName(), "assetnumber", assetNo);

        assetAdapter = new BankImageAdapter(this,
                R.layout.grid_item_layout, loadAssetItems());
        assetGrid.setAdapter(assetAdapter);
    }

    /**
     * Starts the capture with request code 102, which onActivityResult matches. If the output file
     * cannot be created, cameraImagePath is null, the intent has no EXTRA_OUTPUT, and the result
     * handler ignores whatever comes back.
     */
    private void launchCamera() {
        // Create an implicit Intent, which indicates to the system what type of
        // action should be performed.
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (imageTaken) { // Only allow single image at one time. Delete last photo and retake
            File photoFile = new File(cameraImagePath);
            photoFile.delete();
            imageTaken = false;
        }

        // Creates the file where the photo should go, and we have a
        // reference to the Uri where we will be storing the image.
        File photoFile = null;

        // Try to create the File where the photo should go
        try {
            photoFile = createImageFile();
            cameraImagePath = photoFile.getAbsolutePath();
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        } catch (IOException ex) {
            // Error occurred while creating the File
            ex.printStackTrace();
            cameraImagePath = null;
        }
        // Start the image capture intent to take photo
        startActivityForResult(cameraIntent, 102);
    }

    /**
     * Names the file AI_<routeId>_<yyyyMMdd_HHmmss>_ in the "assets" subfolder of the external
     * files directory, creating the folder if needed. For route 7 the prefix starts AI_7_.
     * File.createTempFile appends a unique number and ".jpg", so two captures in the same second
     * still get distinct files.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        int routeId = UserSession.getInstance().getRouteId();
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "AI_" + String.valueOf(routeId) + "_" + timeStamp + "_";
        File filesDir = new File(this.filesDir, "assets");
        String absolutePath = filesDir.getAbsolutePath();
        filesDir = new File(absolutePath);
        if (!filesDir.exists()) {
            filesDir.mkdirs();
        }
        Log.d(tag, "FilesDir: " + filesDir.getAbsolutePath());
        File image = File.createTempFile(imageFileName, ".jpg", filesDir);
        Log.d(tag, "TempFilePath: " + image.getAbsolutePath());
        return image;
    }

    /**
     * Pairs the i-th filepath with the i-th filename from two separate queries on the same
     * assetNo, so both queries must return their rows in the same order and count.
     */
    private ArrayList<BankImageItem> loadAssetItems() {
        ArrayList<BankImageItem> imageItems = new ArrayList<>();

        ArrayList<String> updatorids = new ArrayList<>();
        ArrayList<String> issuedates = new ArrayList<>();

        ArrayList<String> filepaths = dbHelper.getColumnValues("custasset",
                "assetnumber", assetNo, "filepath");
        ArrayList<String> filenames = dbHelper.queryColumn("custasset",
                "assetnumber", assetNo, "filename");

        // Items are numbered from 1; two stored rows give items "1" and "2", each tagged with the
        // custasset table and assetnumber column.
        for (int i = 0; i < filepaths.size(); i++) {
            // Filepath and Filename take the place of Updator ID and Issue Date
            imageItems.add(new BankImageItem(assetNo, String.valueOf(i+1),
                    filepaths.get(i), filenames.get(i),
                    "custasset", "assetnumber"));
        }

        return imageItems;
    }

    /**
     * Shows the latitude and longitude strings as given; btnSave_click reads them back from these
     * same views.
     */
    public void showGpsLocation (String lat, String lng) {
        // Display GPS Latitude
        TextView txtGPSLat = (TextView) findViewById(R.id.txtGPSLat);
        txtGPSLat.setText(lat);
        TextView txtGPSLng = (TextView) findViewById(R.id.txtGPSLng);
        txtGPSLng.setText(lng);
    }

    public void btnCamera_click(View v) {
        EditText txtBankCode = (EditText)findViewById(R.id.txtAssetCode);
        String bankCode = txtBankCode.getText().toString();
        launchCamera();
    }

    public void btnExit_click(View v) { onBackPressed(); }

    /**
     * Reads every field from the views, checks the asset code and then the picture, and returns
     * with a dialog on the first one missing. It then writes the check with a freshly generated
     * asset number and sets both sync markers. The screen closes only when no exception occurred.
     */
    public void btnSave_click(View v) {
        // Save Asset Check Details
        Spinner spStatus = (Spinner) findViewById(R.id.spAssetStatus);
        Spinner spReason = (Spinner) findViewById(R.id.spAssetReason);
        TextView txtTime = (TextView) findViewById(R.id.txtAssetTime);
        EditText txtAssetCode = (EditText) findViewById(R.id.txtAssetCode);
        EditText txtRemarks = (EditText) findViewById(R.id.txtRemarks);
        TextView txtLat = (TextView) findViewById(R.id.txtGPSLat);
        TextView txtLng = (TextView) findViewById(R.id.txtGPSLng);

        String status = spStatus.getSelectedItem().toString();
        String reason = spReason.getSelectedItem().toString();
        String checkTime = txtTime.getText().toString();
        String asscCode = txtAssetCode.getText().toString();
        String remarks = txtRemarks.getText().toString();
        String gpsLat = txtLat.getText().toString();
        String gpsLng = txtLng.getText().toString();

        Log.d("Remarks", remarks);

        // Check if empty Asset Code field
        if (asscCode.length() == 0) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.assets)
                    .setMessage(R.string.err_enter_asset_code)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, null)
                    .show();
            return;
        }

        // Check if Picture was taken
        try {
            String imgPath = savedPicPath;
            Log.d(tag, "Filepath:" + imgPath);

            if (imgPath == null) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.assets)
                        .setMessage(R.string.err_take_asset_image)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok, null)
                        .show();
                return;
            }

            // Create new filepath
            Uri photoURI;
            // If the picture file no longer exists, mPath stays the raw stored path and mName
            // stays "", and the save goes ahead with those values.
            String mPath = imgPath;
            String mName = "";
            File imageFile;

            // Take path and file name from the file Uri
            imageFile = new File(imgPath);
            if (imageFile.exists()) {
                photoURI = Uri.fromFile(imageFile);
                mPath = photoURI.getPath();
                mName = photoURI.getLastPathSegment().toString();
            }

            // Generate new Asset Number
            int docType = Integer.valueOf(SalesOrderState.getInstance().getTypeCode14());
            ReturnNumberGenerator assetGenerator = new ReturnNumberGenerator(this,
                    docType, UserSession.getInstance().getSessionDate()
            );
            // This local assetNo hides the field, so the saved record gets a number from this new
            // generator while the custasset rows shown in the grid stay under the field's value.
            String assetNo = assetGenerator.formatDocumentNo(SalesOrderState.getInstance().getSessionKey());

            dbHelper.saveCustomerAsset (
                    SalesOrderState.getInstance().getDistanceLimit(),
                    SalesOrderState.getInstance().getWarehouseId(),
                    asscCode, status, remarks,
                    reason, checkTime, mPath, mName,
                    UserSession.getInstance().getSalesmanId(),
                    gpsLat, gpsLng, assetGenerator, assetNo);
            // The in-memory flag and the pref_assets_unsync_key preference both mark that there is
            // unsent asset data.
            SalesOrderState.getInstance().syncEnabled = true;

            SharedPreferences assetpref = getSharedPreferences(getString(R.string.preference_synchronize), Context.MODE_PRIVATE);
            assetpref.edit().putBoolean(getString(R.string.pref_assets_unsync_key), true).apply();

        } catch (NullPointerException ne) {
            Toast.makeText(this, ne.getMessage(), Toast.LENGTH_LONG).show();
            return;
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            Log.d("btnSave_click", String.valueOf(e.getMessage()));
            return;
        }

        // Saved Successfully, close the screen
        Toast.makeText(this, getString(R.string.save_successful), Toast.LENGTH_LONG).show();
        // The picture file and custasset rows are kept here; only onBackPressed deletes them.
        finish();
    }

    /**
     * The scanner's result comes back through onActivityResult, which fills the asset code field
     * with it.
     */
    public void btnScanner_click(View v) {
        IntentIntegrator scanIntegrator = new IntentIntegrator(this);
        scanIntegrator.initiateScan();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Uri selectedImageUri;

        // parseActivityResult returns null for request codes that are not the scanner's, so the
        // camera and gallery branches below run only for those. A scan result returns early.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if(scanningResult != null){
            EditText txtBankCode = (EditText) findViewById(R.id.txtAssetCode);
            // A cancelled scan also yields a non-null result whose contents are null, which leaves
            // the field empty.
            txtBankCode.setText(scanningResult.getContents());
            return;
        }
        if (requestCode == 102) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    if (cameraImagePath != null) { // Make sure the request was successful
                        File photoFile = new File(cameraImagePath);
                        // Save bitmap to FilesDir "assets", then reload from FilesDir
                        if (!photoFile.exists() || photoFile.isDirectory() || photoFile.length() < 5) {
                            // ensure the temp file deleted
                            photoFile.delete();
                            break;
                        }
                        // Set here so the value is not null even if saveAssetPicture throws; on
                        // success saveAssetPicture replaces it with the resized copy's path.
                        savedPicPath = cameraImagePath;

                        File tempFileTest = new File(cameraImagePath);
                        saveAssetPicture(tempFileTest);

                        saveAssetImage (tempFileTest);
                        imageTaken = true;
                    }
                    break;
                // createImageFile made an empty file before the camera started, so a cancel
                // deletes it.
                case Activity.RESULT_CANCELED:
                    if (cameraImagePath != null) {
                        // ensure any temp file deleted
                        File photoFile = new File(cameraImagePath);
                        photoFile.delete();
                    }
                    break;
            }
        }
        // A picked image arrives as a content Uri in intent.getData(). A null intent goes straight
        // to super and returns.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) { // Make sure the request was successful
            if (intent == null) {
                super.onActivityResult(requestCode, resultCode, intent);
                return;
            }
            // When an image is picked
            if (requestCode == 101) {
                // Decode and save bitmap in newly created temporary file in FilesDir
                File tempFile = null;
                selectedImageUri = intent.getData();
                // Get the Image from data
                try {
                    // If this fails, tempFile stays null and the pick is dropped without any
                    // message.
                    tempFile = createImageFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The picked source path. cameraImagePath takes the copy once it is made.
                String pickedPath = ImageFileUtils.getRealPathFromUri(selectedImageUri, this);

                if (tempFile != null) {
                    File tempFileTest = new File(pickedPath);
                    if (tempFileTest.exists() && !tempFileTest.isDirectory()) {
                        try {
                            ImageFileUtils.copyFile(tempFileTest, tempFile);
                            // The same size and type check as the camera branch; a failed copy
                            // leaves a stray file, which is deleted.
                            if (tempFile.exists() && !tempFile.isDirectory() && tempFile.length() >= 5) {
                                savedPicPath = tempFile.getAbsolutePath();
                                cameraImagePath = tempFile.getAbsolutePath();
                                saveAssetPicture(tempFile);

                                saveAssetImage (tempFile);
                                imageTaken = true;
                            } else {
                                tempFile.delete();
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Deletes the picture file and every custasset row under the field assetNo, so leaving without
     * saving keeps neither file nor rows.
     */
    @Override
    public void onBackPressed() {
        String savedPicPath = this.savedPicPath;
        if (savedPicPath != null) {
            new File(savedPicPath).delete();
        }
        // Delete all incomplete Customer Asset data
        dbHelper.deleteCustAsset(this.assetNo);

        finish();
        super.onBackPressed();
    }

    /**
     * Order matters: the views, dbHelper and filesDir must exist before the grid loads and before
     * the state restore, which may write files and rows again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assetsupdate);
        // Binds ActionBar
        Toolbar toolbar = (Toolbar) findViewById(R.id.assetcheck_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Set Activity Title
        setTitle(R.string.assets);

        dbHelper = new DatabaseHelper(this);
        assetNoView = (TextView) findViewById(R.id.txtAssetNo);

        assetGrid = (GridView) findViewById(R.id.gridView);
        // getExternalFilesDir returns the app's own external directory, or null when shared
        // storage is unavailable.
        filesDir = getExternalFilesDir(null);
        assetAdapter = new BankImageAdapter(this,
                R.layout.grid_item_layout, loadAssetItems());
        assetGrid.setAdapter(assetAdapter);
        assetGrid.setOnItemClickListener(new AssetsItemClickListener(this));

        // Reinstate any saved state
        //---- onSaveInstanceState used ----
        if (savedInstanceState != null) {
            cameraImagePath = savedInstanceState.getString(cppKey);
            savedPicPath = savedInstanceState.getString(sppKey);
            imageTaken = savedInstanceState.getBoolean(obfKey);
            restoredFlag = savedInstanceState.getBoolean(arfKey);
        }

        try {
            //---- Get GPS location from the launching Intent ----
            Bundle bundle = getIntent().getExtras();
            // The caller passes "lat" and "lng" as string extras; without extras the GPS views
            // keep their layout text.
            if (bundle != null) {
                String bLat = bundle.getString("lat");
                String bLng = bundle.getString("lng");
                showGpsLocation(bLat, bLng);
            }

            int docType = Integer.valueOf(SalesOrderState.getInstance().getTypeCode14());
            ReturnNumberGenerator assetGenerator = new ReturnNumberGenerator(this,
                    docType, UserSession.getInstance().getSessionDate()
            );
            this.assetNo = assetGenerator.formatDocumentNo(
                    SalesOrderState.getInstance().getSessionKey());
            assetNoView.setText(assetNo);

            loadFormData();
        } catch (Exception e) {
            Log.d(tag, e.getMessage(), e);
        }

        // Runs the picture save and the row upsert again for cameraImagePath, so the grid and
        // savedPicPath are rebuilt after recreation.
        if (restoredFlag) {
            if (cameraImagePath != null) {
                File tempFileA = new File(cameraImagePath);
                saveAssetPicture(tempFileA);
                saveAssetImage(tempFileA);
                imageTaken = true;
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // State is restored in onCreate
    }

    /**
     * A salesman id or distance limit of 0 means the session state is gone, so the screen closes.
     * finish() does not return, so the grid reload below still runs.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (UserSession.getInstance().getSalesmanId()==0) {finish();}
        if (SalesOrderState.getInstance().getDistanceLimit()==0) {finish();}

        assetAdapter = new BankImageAdapter(this,
                R.layout.grid_item_layout, loadAssetItems());
        assetGrid.setAdapter(assetAdapter);
    }

    /**
     * The assignment inside putBoolean sets restoredFlag to true and stores true, so every later
     * recreation replays the picture in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        outState.putString(sppKey, this.savedPicPath);
        outState.putString(cppKey, this.cameraImagePath);
        outState.putBoolean(obfKey, this.imageTaken);
        outState.putBoolean(arfKey, restoredFlag = true);
    }

    /**
     * Fills the shop name, the check time and the two spinners. The shop comes from
     * SalesOrderState's route id, and each spinner lists the "lname" column of its cursor in row
     * order.
     */
    public void loadFormData() {
        Cursor shopDetail = null;
        int shopId = SalesOrderState.getInstance().getRouteId();
        // Get the Shop Details
        shopDetail = dbHelper.getCustomerDetail(shopId);
        // Customer Name (Code)
        TextView txtShopName = (TextView) findViewById(R.id.txtShopName);

        // With no matching shop row, the shop name view keeps its layout text.
        if (shopDetail.moveToFirst()) {
            String shopName = shopDetail.getString(shopDetail.getColumnIndex("name"));
            String shopCode = shopDetail.getString(shopDetail.getColumnIndex("code"));
            txtShopName.setText (shopName + " (" + shopCode + ")");
        }
        if (!shopDetail.isClosed()) { shopDetail.close(); }

        // Get Current Date Time
        Time nowTime = new Time();
        nowTime.setToNow();
        // Gives the local time as year-month-day hour:minute:second; btnSave_click saves this text
        // as the check time.
        String currentDateTime = nowTime.format("%Y-%m-%d %H:%M:%S");
        // Display Current Date Time
        TextView txtaCheckTime = (TextView) findViewById(R.id.txtAssetTime);
        txtaCheckTime.setText(currentDateTime);

        // Populate AssetStatus Spinner
        Spinner spStatus = (Spinner) findViewById(R.id.spAssetStatus);
        Cursor rsStatus = dbHelper.getAssetStates();
        String[] statusCodes;
        ArrayList<String> statusArray = new ArrayList<>();

        // Reads every row from first to last; an empty cursor leaves an empty spinner, and
        // getSelectedItem in btnSave_click then returns null.
        if (rsStatus.moveToFirst()) {
            while (!rsStatus.isAfterLast()) {
                statusArray.add(rsStatus.getString(
                        rsStatus.getColumnIndex("lname")));
                rsStatus.moveToNext();
            }
        }
        if (!rsStatus.isClosed()) { rsStatus.close(); }

        statusCodes = statusArray.toArray(new String[statusArray.size()]);
        ArrayAdapter<String> adapterStatus = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, statusCodes);
        spStatus.setAdapter(adapterStatus);

        // Populate Reason Spinner
        Spinner spReason = (Spinner) findViewById(R.id.spAssetReason);
        Cursor rsReason = dbHelper.getReasons(3);
        String[] reasonCodes;
        ArrayList<String> reasonArray = new ArrayList<>();

        if (rsReason.moveToFirst()) {
            while (!rsReason.isAfterLast()) {
                reasonArray.add(rsReason.getString(
                        rsReason.getColumnIndex("lname")));
                rsReason.moveToNext();
            }
        }
        if (!rsReason.isClosed()) { rsReason.close(); }

        reasonCodes = reasonArray.toArray(new String[reasonArray.size()]);
        ArrayAdapter<String> adapterReason = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, reasonCodes);
        spReason.setAdapter(adapterReason);
    }
}
