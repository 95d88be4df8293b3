/*
 * Records a cheque payment for the current collection. The screen shows the amount due, lists
 * banks, lets the user photograph the cheque, and stores the entry. onCreate fills the amount and
 * bank spinner, then builds the image grid from "chequeimages" rows keyed by the chequeNo field. A
 * photo runs btnCamera_click → dispatchCameraIntent → createImageFile, and the camera result
 * reaches onActivityResult, which calls savePicture and then saveChequeImage to store the row and
 * rebuild the grid. chequeNo is shared state: it is read from the cheque-number field before each
 * capture, because the image rows and the grid lookup are keyed by it. btnAddPayment_click
 * validates the fields, inserts the collection and finishes.
 */
package com.dravedex.sfa1.Collection;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dravedex.sales.UserSession;
import com.dravedex.sales.R;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.SalesOrderState;
import com.dravedex.sales.Classes.ImageFileUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ActivityCollectionPayChq extends android.support.v7.app.AppCompatActivity {
	private GridView gridView;
	private com.dravedex.sales.Classes.BankImageAdapter imageAdapter;

	private static String  TAG = "ActivityCollectionPayChq";
	
	private SQLiteDatabase db;
	private DatabaseHelper dbHelper;
	private File filesDir;
	/**
	 * Cheque number typed by the user, copied from the field only in btnCamera_click and
	 * btnAddPayment_click; until then it is empty, so the grid built in onCreate queries images
	 * for an empty cheque number.
	 */
	String chequeNo = "";
	/**
	 * Bank ids in the same order as the spinner labels, so spinner position i maps to bankIds[i];
	 * stays null when the bank query returns no rows.
	 */
	private String[] bankIds;
	/**
	 * Bundle keys; cppKey and restoredKey carry the photo path and the restored flag through
	 * onSaveInstanceState and onCreate.
	 */
	private final String sppKey = "SPP";
	private final String cppKey = "CPP";
	private final String originKey = "OBF";
	private final String restoredKey = "ARF";
	private final String invoiceHeaderKey = "IVH";
	private final String invoiceWidthKey = "IVW";

	/**
	 * Absolute path of the file the camera was told to write to; null when creating that file
	 * failed, which makes onActivityResult ignore the capture.
	 */
	private String currentPhotoPath;
	private String savedPicPath;


	private Boolean photoSaved = false;
	private Boolean isRestored = false;

	/**
	 * Handed to the date picker built in onCreateDialog, tied to the cheque-date field
	 * R.id.txtEChequeDate.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DateFieldListener(ActivityCollectionPayChq.this, R.id.txtEChequeDate);

	/**
	 * Decodes the captured file as a scaled bitmap (640, 400), writes it compressed into the
	 * "checks" area through ImageFileUtils, and keeps the resulting path in savedPicPath.
	 */
	private void savePicture(File imgFile){
		File hiResFile = ImageFileUtils.saveCompressedBitmap(
				ImageFileUtils.decodeScaledBitmap(imgFile, 640,400),imgFile, "checks", this);
		Log.d(TAG, "savePicPath: " + hiResFile.getAbsolutePath());
		savedPicPath = hiResFile.getAbsolutePath();
	}

	/**
	 * Stores a "chequeimages" row holding the file's path and name under the current chequeNo,
	 * then replaces the grid adapter so the new row appears at once.
	 */
	private void saveChequeImage(File imgFile){
		String tableName = "chequeimages";

		dbHelper.saveLimitedImage(tableName,"",imgFile.getPath(),imgFile.getName(),"chequeno", chequeNo);

		imageAdapter = new com.dravedex.sales.Classes.BankImageAdapter(this, R.layout.grid_item_layout, buildImageList());
		gridView.setAdapter(imageAdapter);
	}

	/**
	 * The target file is created before launch so the camera writes into it via EXTRA_OUTPUT; if
	 * creation throws, the intent still starts, but currentPhotoPath is null and the result is
	 * skipped.
	 */
	private void dispatchCameraIntent(){
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		File photoFile = null;
		try {
			photoFile = createImageFile();
			currentPhotoPath = photoFile.getAbsolutePath();
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
		} catch (IOException ioe){
			ioe.printStackTrace();
			currentPhotoPath = null;
		}

		Log.d("btnCamera_click: mCurrentPhotoPath",String.valueOf(currentPhotoPath));

		// Request code 102 is the only case onActivityResult handles.
		startActivityForResult(cameraIntent, 102);
	}

	/**
	 * Builds a unique JPEG in the "checks" folder under the app's external files dir, creating the
	 * folder if needed; for user 7 the name starts "CHI_7_" plus the yyyyMMdd_HHmmss stamp, and
	 * createTempFile appends a random part and ".jpg".
	 */
	private File createImageFile() throws IOException {
		int iUserID = UserSession.getInstance().getUserId();

		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String fileName = "CHI_" + String.valueOf(iUserID) + "_" + timeStamp + "_";
		File subFilesDir = new File(filesDir,"checks");
		File tempDir = new File(subFilesDir.getAbsolutePath());
		if (!tempDir.exists()) {
			tempDir.mkdirs();
		}
		Log.d(TAG,"FilesDir: " + subFilesDir.getAbsolutePath());
		File imageFile = File.createTempFile(fileName, ".jpg", tempDir);
		Log.d(TAG,"TempFilePath: " + imageFile.getAbsolutePath());

		return imageFile;
	}

	/**
	 * Pairs the i-th "imgpath" with the i-th "imgname" for the current chequeNo and numbers items
	 * from 1, so three rows give ids "1", "2", "3"; both queries must return the same rows in the
	 * same order, or a shorter name list throws.
	 */
	private ArrayList<com.dravedex.sales.Classes.BankImageItem> buildImageList(){
		ArrayList<com.dravedex.sales.Classes.BankImageItem> tempItems = new ArrayList<>();
		String tempName = chequeNo;
		String tempID = "";
		ArrayList<String> valueList = new ArrayList<>();
		ArrayList<String> nameList = new ArrayList<>();

		valueList = dbHelper.getColumnValues("chequeimages","chequeno",chequeNo,"imgpath");
		nameList = dbHelper.queryColumn("chequeimages","chequeno",chequeNo,"imgname");

		for (int i = 0; i < valueList.size(); i++){
			tempID = String.valueOf(i + 1);
			tempItems.add(new com.dravedex.sales.Classes.BankImageItem(tempName, tempID, valueList.get(i), nameList.get(i), "chequeimages","chequeno"));
			Log.d(TAG,valueList.get(i));
		}

		return  tempItems;
	}


	/**
	 * Labels come from "lname" and ids from "bankid"; with no rows the spinner keeps no adapter
	 * and bankIds stays null, and the cursor is closed in both cases.
	 */
	private void loadBanks(){
		Cursor cBanks = dbHelper.getBanks();

		if (cBanks.getCount() > 0){
			ArrayList<String> arrBanks = new ArrayList<String>();
			ArrayList<String> arrBankID = new ArrayList<String>();

			cBanks.moveToFirst();
			while (!cBanks.isAfterLast()){
				arrBanks.add(cBanks.getString(cBanks.getColumnIndex("lname")));
				arrBankID.add(cBanks.getString(cBanks.getColumnIndex("bankid")));

				cBanks.moveToNext();
			}

			String[] sBanks = arrBanks.toArray(new String[arrBanks.size()]);
			bankIds = arrBankID.toArray(new String[arrBankID.size()]);

			ArrayAdapter<String> bankAdapt = new ArrayAdapter<String>(ActivityCollectionPayChq.this,R.layout.spinner_item, sBanks);
			Spinner sBank = (Spinner) findViewById(R.id.spinnerBank);
			sBank.setAdapter(bankAdapt);
		}

		if (!cBanks.isClosed()){
			cBanks.close();
		}
	}

	/**
	 * Amount due is the collected-amount summary minus the collected payments, each parsed as a
	 * double, with unparseable text counting as 0; for example "1500" and "400.5" show 1099.50.
	 * Locale.US keeps a '.' decimal separator so the value parses again in btnAddPayment_click.
	 */
	private void loadAmountDue(){
		String sSqlPayment = dbHelper.getCollectedPaymentText(SalesOrderState.getInstance().getWarehouseId(), SalesOrderState.getInstance().getDistanceLimit());
		String sSqlAmount = dbHelper.getCollectedAmountSummary(SalesOrderState.getInstance().getWarehouseId(),SalesOrderState.getInstance().getDistanceLimit());

		Double dTotalAmount = 0.00;
		Double dPayment = 0.0;
		Double dCollAmt = 0.0;

		try{
			dTotalAmount = Double.parseDouble(sSqlAmount);
		}
		catch (NumberFormatException nfe){}

		try {
			dPayment = Double.parseDouble(sSqlPayment);
		} catch (NumberFormatException nfe){}

		dCollAmt = dTotalAmount - dPayment;

		TextView eCollectionAmt = (TextView)findViewById(R.id.txtECollectionAmt);
		eCollectionAmt.setText(String.format(Locale.US,"%.2f",dCollAmt));
	}

	/**
	 * Checks run in a fixed order (nonzero amount, cheque number, date, bank), and the first
	 * failure shows its message and returns without saving. Any other exception is only logged, so
	 * the screen stays open.
	 */
	public void btnAddPayment_click(View v){
		try {
			String sCollectionAmt = "0";
			Double dCollectionAmt = 0.0;
			String chequeDate = "";
			String bankRemark = "";
			int iBankID = 0;

			EditText eCollectionAmt = (EditText) findViewById(R.id.txtECollectionAmt);
			sCollectionAmt = eCollectionAmt.getText().toString();

			EditText eChequeNo = (EditText) findViewById(R.id.txtEChequeNo);
			chequeNo = eChequeNo.getText().toString();

			EditText eChequeDate = (EditText) findViewById(R.id.txtEChequeDate);
			chequeDate = eChequeDate.getText().toString();

			EditText eBankRemark = (EditText) findViewById(R.id.txtERemarks);
			bankRemark = eBankRemark.getText().toString();

			Spinner sBank = (Spinner) findViewById(R.id.spinnerBank);
			try {
				// No selection (position -1), a null bankIds or a non-numeric id all throw
				// RuntimeException subclasses, leaving iBankID at 0 so the bank check below
				// rejects the entry.
				iBankID = Integer.parseInt(bankIds[sBank.getSelectedItemPosition()]);
			}catch (RuntimeException nfe){}

			try {
				dCollectionAmt = Double.parseDouble(sCollectionAmt);
			} catch (NumberFormatException nfe){
			}

			// An unparseable amount stays 0.0 and is rejected here; only exactly zero is refused.
			if (dCollectionAmt == 0.00) {
				Log.d("dCollectionAmt",String.valueOf(dCollectionAmt));
				Toast.makeText(com.dravedex.sfa1.Collection.ActivityCollectionPayChq.this, getString(R.string.err_enter_amount),
						Toast.LENGTH_LONG).show();
				return;
			} else if (chequeNo.length() == 0){
				Log.d("ChequeNo",chequeNo);
				Toast.makeText(com.dravedex.sfa1.Collection.ActivityCollectionPayChq.this, getString(R.string.err_enter_cheque_no),
						Toast.LENGTH_LONG).show();
				return;
			} else if (chequeDate.length() == 0){
				Log.d("ChequeDate",chequeDate);
				Toast.makeText(com.dravedex.sfa1.Collection.ActivityCollectionPayChq.this, getString(R.string.err_enter_cheque_date),
						Toast.LENGTH_LONG).show();
				return;
			} else if (iBankID == 0){
				Log.d("iBankID",String.valueOf(iBankID));
				Toast.makeText(com.dravedex.sfa1.Collection.ActivityCollectionPayChq.this, getString(R.string.err_select_bank),
						Toast.LENGTH_LONG).show();
				return;
			}

			// The amount is stored as the text the user typed, not the parsed double.
			dbHelper.insertCashChequeCollection(SalesOrderState.getInstance().getWarehouseId(), SalesOrderState.getInstance().getDistanceLimit(),0,iBankID,chequeNo,chequeDate,sCollectionAmt,bankRemark);

			finish();
		}
		catch (Exception e){
			Log.d("btnAddPayment_click", String.valueOf(e.getMessage()));
		}
	}

	public void btnCamera_click(View v){
		EditText eChequeNo = (EditText) findViewById(R.id.txtEChequeNo);
		chequeNo = eChequeNo.getText().toString();

		// A photo needs a cheque number because saveChequeImage and buildImageList key images by
		// it.
		if (chequeNo.length() == 0){
			Toast.makeText(com.dravedex.sfa1.Collection.ActivityCollectionPayChq.this, getString(R.string.err_enter_cheque_no),
					Toast.LENGTH_LONG).show();
		} else {
			dispatchCameraIntent();
		}
	}

	public void btnChooseDate_click(View v){
		// Shows the dialog built in onCreateDialog under id 10.
		showDialog(10);
	}

	public void btnExit_click(View v) {
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch(requestCode) {
			case 102:
				if(resultCode == RESULT_OK) {

					if (currentPhotoPath != null){
						File imgFile = new File(currentPhotoPath);

						// Files shorter than 5 bytes are treated as failed captures
						if (imgFile.exists() && !imgFile.isDirectory() && imgFile.length() >= 5){
							// Immediately overwritten by savePicture with the compressed file's
							// path.
							savedPicPath = currentPhotoPath;
							File targetFile = new File(currentPhotoPath);
							savePicture(targetFile);
							saveChequeImage(targetFile);

							photoSaved = true;
						} else {
							File tempDelete = new File(currentPhotoPath);
							tempDelete.delete();
						}
					}
				}
				else if(resultCode == RESULT_CANCELED) {
					if (currentPhotoPath != null){
						File tempDelete = new File(currentPhotoPath);
						tempDelete.delete();
					}
				}
				break;
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_collectionpaychq);

		Toolbar toolbar = (Toolbar)findViewById(R.id.collectioncheque_toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		setTitle(R.string.cheque);

		dbHelper = new DatabaseHelper(this);

		db = dbHelper.openDatabase(this);
		gridView = (GridView) findViewById(R.id.gridView);

		filesDir = getExternalFilesDir(null);

		// The amount lookup has its own try block, so if it throws, the banks are still loaded.
		try {
			loadAmountDue();
		}
		catch (Exception e){
			Log.d("ActivityCollectionPayment", String.valueOf(e.getMessage()));
		}
		try {
			loadBanks();
		}
		catch (Exception e){
			Log.d("ActivityCollectionPayment", String.valueOf(e.getMessage()));
		}

		// Built before any cheque number is read, so on a fresh start this grid lists rows stored
		// under an empty cheque number.
		imageAdapter = new com.dravedex.sales.Classes.BankImageAdapter(this, R.layout.grid_item_layout, buildImageList());
		gridView.setAdapter(imageAdapter);
		gridView.setOnItemClickListener(new PayChequeItemClickListener(ActivityCollectionPayChq.this));


        // When the activity is recreated after onSaveInstanceState, the saved photo path is restored
        // here. The flag is saved as false, so the camera result is processed only in
        // onActivityResult, which still runs after recreation.
        if(savedInstanceState != null){
            isRestored = savedInstanceState.getBoolean(restoredKey);
			currentPhotoPath = savedInstanceState.getString(cppKey);
		}

        // Runs only if a saved bundle carried true under restoredKey; savePicture and
        // saveChequeImage then store the photo at the restored path.
        if (isRestored){
            if (currentPhotoPath != null){
                File targetFile = new File(currentPhotoPath);
				savePicture(targetFile);
				saveChequeImage(targetFile);
                photoSaved = true;
            }
        }
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState){
		// Every state save clears the restored flag, so a recreation never reprocesses the photo
		// path in onCreate.
		outState.putString(cppKey,currentPhotoPath);

        isRestored = false;
        outState.putBoolean(restoredKey,isRestored);

		super.onSaveInstanceState(outState);
	}




	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		Calendar calDate = Calendar.getInstance();
		int year = calDate.get(Calendar.YEAR);
		int month = calDate.get(Calendar.MONTH);
		int day = calDate.get(Calendar.DAY_OF_MONTH);


		switch (id) {
			case 10://Choose Date
				// set date picker as current date
				DatePickerDialog validDatePicker = new DatePickerDialog(this, dateSetListener, year, month, day);
				validDatePicker.getDatePicker().setCalendarViewShown(true);
				validDatePicker.getDatePicker().setSpinnersShown(false);
				dialog = validDatePicker;
				break;
		}

		return dialog;
	}

	/**
	 * finish() does not stop this method, so the grid is still rebuilt when the screen is closing;
	 * rebuilding on each resume keeps it in step with the current chequeNo.
	 */
	@Override public void onResume() {
		super.onResume();
		/* `Validation Check */
		if (UserSession.getInstance().getLoginStatus() == 0) {
			finish();
		}

		if (SalesOrderState.getInstance().getDistanceLimit() == 0) {
			finish();
		}

		imageAdapter = new com.dravedex.sales.Classes.BankImageAdapter(this, R.layout.grid_item_layout, buildImageList());
		gridView.setAdapter(imageAdapter);

		Log.v("onResume", "onResume");
	}

}
