/*
 * Photo page for one survey. The camera button launches the system camera to write into a new
 * file; on return the photo is resized into a compressed copy, recorded in the surveyimages table
 * under the survey number, and the grid is rebuilt. The grid is built from that table in
 * onCreateView and again on every onResume, and taps open the enlarged view through
 * GalleryItemClickListener. currentPhotoPath links launching the camera to handling its result,
 * and it is kept in the saved instance state so it survives the activity being recreated while the
 * camera is in front.
 */
package com.dravedex.sfa1.Survey_Old;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

import com.dravedex.sales.R;
import com.dravedex.sales.UserSession;
import com.dravedex.sales.Classes.ImageFileUtils;
import com.dravedex.sfa1.DatabaseHelper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SurveyGalleryFragment extends Fragment implements View.OnClickListener {
    private static String TAG = "f";

    //declare handlers
    private Button cameraButton;//buttons
    /**
     * Set in onCreateView from the app's external files directory; createImageFile builds under
     * it, so photos can be taken only after the view exists.
     */
    private File filesDir; //file storage path
    private String currentPhotoPath; //current photo full name for camera intent output
    private String savedPicPath; //saved photos a full path name
    /**
     * Restored from saved state together with currentPhotoPath; when both are set, onCreateView
     * stores the pending photo instead of onActivityResult doing so.
     */
    private Boolean resumedFromCamera = false;
    private Boolean picSaved = false;

    //declare gallery handlers
    private GridView imageGrid; //grid view for diplaying photos thumbnails
    private com.dravedex.sales.Classes.BankImageAdapter imageAdapter; //adapter for binding photo data to grid

    //declare database resources
    DatabaseHelper dbHelper;
    private SQLiteDatabase database;

    String surveyNo = "";
    Boolean isNewSurvey;

    //constants to keep track of parameters
    private final String KEY_SAVED_PHOTO_PATH = "SPP";
    private final String KEY_CURRENT_PHOTO_PATH = "CPP"; //current photo's full path on disk
    private final String KEY_OBF_FLAG = "OBF";
    private final String KEY_RESUMED_FROM_CAMERA = "ARF"; //this flag indicates that the activity has been recreated from camera
    private final String KEY_IVH_FLAG = "IVH";
    private final String KEY_IVW_FLAG = "IVW";

    /**
     * Writes a scaled, compressed copy of the captured image through ImageFileUtils and keeps that
     * copy's absolute path in savedPicPath.
     */
    private void storeResizedPhoto(File imageFile) {
        Bitmap bitmap = ImageFileUtils.decodeScaledBitmap(imageFile, 400, 640);
        File savedFile = ImageFileUtils.saveCompressedBitmap(bitmap, imageFile, "survey", this.getActivity());

        android.util.Log.d(TAG, "savePicPath: " + savedFile.getAbsolutePath());
        savedPicPath = savedFile.getAbsolutePath(); // save compressed bitmap full pathname for reuse
    }

    /**
     * The database row holds the path and name of the file passed in, keyed by the survey number.
     * The grid adapter is then rebuilt from the table so the new photo appears.
     */
    private void addPhotoToSurvey(File photoFile) {
        dbHelper.saveLimitedImage("surveyimages", "", photoFile.getPath(), photoFile.getName(), "surveyno", surveyNo);

        imageAdapter = new com.dravedex.sales.Classes.BankImageAdapter(this.getActivity(), R.layout.grid_item_layout, loadImageItems());

        imageGrid.setAdapter(imageAdapter);
    }

    /**
     * If the file cannot be created, currentPhotoPath is null and the camera still opens without
     * an output location; onActivityResult then ignores the result because it checks for a null
     * path.
     */
    private void takePhoto() {
        File photoFile;
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        try {
            photoFile = createImageFile();
            currentPhotoPath = photoFile.getAbsolutePath();
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));

        } catch (IOException e) {
            e.printStackTrace();
            currentPhotoPath = null;
        }

        Log.d("btnCamera_click: " + "mCurrentPhotoPath", String.valueOf(currentPhotoPath));
        // Request code 102 must match the check in onActivityResult(int, int, Intent).
        startActivityForResult(cameraIntent, 102);

    }

    /**
     * Names follow 'SI_' + employee id + '_' + a yyyyMMdd_HHmmss timestamp + '_', and
     * createTempFile adds a unique part and '.jpg'. For employee 42 that gives
     * SI_42_<timestamp>_<unique>.jpg inside the survey subfolder.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        int judgeId= UserSession.getInstance().getEmployeeId();

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "SI_" + String.valueOf(judgeId) + "_" + timeStamp + "_";
        File fileStorageDir = new File(filesDir, "survey");

        //check if the folder does not exist and create folder
        String root = fileStorageDir.getAbsolutePath();
        File directory = new File(root);
        if(!directory.exists()) {
            directory.mkdirs();
        }

        android.util.Log.d(TAG, "FilesDir: " + directory.getAbsolutePath());

        File image = File.createTempFile(imageFileName, /* prefix */
                ".jpg", /* suffix */
                directory /* directory */
        );

        android.util.Log.d(TAG, "TempFilePath: " + image.getAbsolutePath());

        return image;
    }

    /**
     * Reads paths and names in two separate queries and pairs them by index, so both must return
     * the same rows in the same order. Items are numbered from 1, so two rows give items 1 and 2.
     */
    private ArrayList<com.dravedex.sales.Classes.BankImageItem> loadImageItems() {
        //fetch images path on sdcard
        ArrayList<com.dravedex.sales.Classes.BankImageItem> imageItems = new ArrayList<com.dravedex.sales.Classes.BankImageItem>();

        ArrayList<String> imgIds = new ArrayList<>();
        ArrayList<String> imgNames = new ArrayList<>();

        ArrayList<String> imgPaths = dbHelper.getColumnValues("surveyimages", "surveyno", surveyNo, "imgpath");
        ArrayList<String> imgFileNames = dbHelper.queryColumn("surveyimages", "surveyno", surveyNo, "imgname");

        for (int index = 0; index < imgPaths.size(); index++) {
            imageItems.add(new com.dravedex.sales.Classes.BankImageItem(surveyNo, String.valueOf(index + 1), imgPaths.get(index), imgFileNames.get(index), "surveyimages", "surveyno"));
            android.util.Log.d(TAG, imgPaths.get(index));
        }

        return imageItems;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilding on every resume picks up rows saved while this page was not showing.
        imageAdapter = new com.dravedex.sales.Classes.BankImageAdapter(this.getActivity(), R.layout.grid_item_layout, loadImageItems());

        imageGrid.setAdapter(imageAdapter);
        Log.v("onResume", "onResume");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_surveygallery, container, false);

        cameraButton = (Button) rootView.findViewById(R.id.btnCamera);
        cameraButton.setOnClickListener(this);
        imageGrid = (GridView) rootView.findViewById(R.id.gridView);

        filesDir = this.getActivity().getExternalFilesDir(null);

        Bundle bundle = getArguments();
        if (bundle != null) {
            surveyNo = bundle.getString("SurveyNO");
            isNewSurvey  = bundle.getBoolean("IsNewSurveys");
        }

        imageAdapter = new com.dravedex.sales.Classes.BankImageAdapter(this.getActivity(), R.layout.grid_item_layout, loadImageItems());

        imageGrid.setAdapter(imageAdapter);
        imageGrid.setOnItemClickListener(new GalleryItemClickListener(this));

        // These values come from onSaveInstanceState, which stores the flag along with the pending
        // photo path.
        if (savedInstanceState != null) {
            resumedFromCamera = savedInstanceState.getBoolean(KEY_RESUMED_FROM_CAMERA);
            currentPhotoPath = savedInstanceState.getString(KEY_CURRENT_PHOTO_PATH);
        }

        if (resumedFromCamera && currentPhotoPath != null) {
            File photoFile = new File(currentPhotoPath);
            storeResizedPhoto(photoFile);
            addPhotoToSurvey(photoFile);
            picSaved = true;
        }

        return rootView;
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 102) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    if (currentPhotoPath != null) {
                        // On success savedPicPath first takes the raw photo path, and
                        // storeResizedPhoto then replaces it with the compressed copy's path.
                        savedPicPath = currentPhotoPath;

                        File photoFile = new File(currentPhotoPath);
                        storeResizedPhoto(photoFile);
                        addPhotoToSurvey(photoFile);
                        picSaved = true;
                    }
                    break;

                case Activity.RESULT_CANCELED:
                    if (currentPhotoPath != null) {
                        // createTempFile already created an empty file before the camera opened,
                        // so a cancelled capture deletes it here.
                        File photo = new File(currentPhotoPath);
                        photo.delete();
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityCreated(Bundle outState) {
        super.onActivityCreated(outState);
    }

    public void btnCamera_click(View v) {
        takePhoto();
    }

    /**
     * The helper opens the database before super.onCreate, and it must exist before onCreateView
     * loads the grid.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Context thisContext = getContext();

        //connect to database
        dbHelper = new DatabaseHelper(thisContext);
        database = dbHelper.openDatabase(thisContext);

        setHasOptionsMenu(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The activity may be destroyed while the camera runs, so the pending path is saved to let
        // the recreated fragment find the photo.
        outState.putString(KEY_CURRENT_PHOTO_PATH, currentPhotoPath);
        outState.putBoolean(KEY_RESUMED_FROM_CAMERA, resumedFromCamera);
        super.onSaveInstanceState(outState);
    }

    /**
     * The fragment is the camera button's listener, set in onCreateView, so a button tap starts a
     * capture.
     */
    @Override
    public void onClick(View v) {
        takePhoto();
    }
}
