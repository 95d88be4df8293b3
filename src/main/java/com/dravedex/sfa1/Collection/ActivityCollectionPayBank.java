/*
 * Records a bank-transfer collection payment and keeps photos for the account entered on the form.
 * onCreate shows the outstanding amount (sales total minus paid), fills the bank and account-type
 * spinners, and lists the "bankimages" rows for accountNo in a grid. The camera button copies the
 * account number into accountNo and then starts a capture into a temp file whose path is held in
 * currentPhotoPath. onActivityResult with request 102 compresses that file, records it under
 * accountNo and rebuilds the grid. btnAddPayment_click checks the form, maps each bank spinner
 * position to an id through bankIds, inserts the collection and then finishes.
 */
package com.dravedex.sfa1.Collection;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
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

import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.R;
import com.dravedex.sales.SalesOrderState;
import com.dravedex.sales.UserSession;
import com.dravedex.sales.Classes.BankImageAdapter;
import com.dravedex.sales.Classes.BankImageItem;
import com.dravedex.sales.Classes.ImageFileUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ActivityCollectionPayBank extends
		android.support.v7.app.AppCompatActivity {

	private static String logTag = "ActivityCollectionPayBank";
	private DatabaseHelper database;
	/**
	 * Keys every image query and insert in the bankimages table. It starts empty, so the grid
	 * built in onCreate lists rows stored under an empty account number until a button handler
	 * reads the field.
	 */
	String accountNo = "";

	private GridView gridView;
	private BankImageAdapter imageAdapter;

	/**
	 * Bank ids in the same order as the entries of both bank spinners, so position i in either
	 * spinner maps to bankIds[i]. Stays null when getBanks returns no rows.
	 */
	private String[] bankIds;
	/**
	 * Parent of the "checks" folder where createImageFile puts each capture.
	 */
	private File checksDir;
	/**
	 * Absolute path of the last compressed copy written by compressAndStorePhoto.
	 */
	private String savedPicPath;

	/**
	 * Bundle keys; cppKey carries currentPhotoPath and arfKey carries photoTaken through
	 * onSaveInstanceState into onCreate.
	 */
	private final String sppKey = "SPP";
	private final String cppKey = "CPP";
	private final String obfKey = "OBF";
	private final String arfKey = "ARF";
	private final String ivhKey = "IVH";
	private final String ivwKey = "IVW";

	/**
	 * File handed to the camera as EXTRA_OUTPUT; null when createImageFile failed, in which case
	 * onActivityResult skips all processing.
	 */
	private String currentPhotoPath;
	/**
	 * Restored from the bundle; onCreate reprocesses a pending capture only when this is true.
	 */
	private Boolean photoTaken = false;
	private Boolean hasPhoto = false;

	/**
	 * Attached to the date dialog with id 10 built in onCreateDialog, bound to the
	 * txtEffectiveDate field.
	 */
	private DatePickerDialog.OnDateSetListener dateListener = new DateFieldListener(this, R.id.txtEffectiveDate);

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collectionpaybank);

		Toolbar toolbar = (Toolbar) findViewById(R.id.collectionbank_toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		setTitle(R.string.bankTfr);

		database = new DatabaseHelper(this);
		gridView = (GridView) findViewById(R.id.gridView);
		checksDir = getExternalFilesDir(null);

		// The amount lookup has its own try block, so if it throws, the spinners are still
		// loaded.
		try {
			showOutstandingAmount();
		} catch (Exception e) {
			Log.d(logTag, String.valueOf(e.getMessage()));
		}
		try {
			loadBankSpinners();
			loadAccountTypeSpinner();
		} catch (Exception e) {
			Log.d(logTag, String.valueOf(e.getMessage()));
		}

		// The grid must have an adapter before the restore block below, because refreshBankImages
		// replaces it and needs gridView and database already set.
		imageAdapter = new BankImageAdapter(
				this,
				R.layout.grid_item_layout,
				loadBankImageItems()
		);

		gridView.setAdapter(imageAdapter);
		gridView.setOnItemClickListener(new PayBankItemClickListener(this));

		// These values come from onSaveInstanceState. A non-null pending path is compressed and
		// registered here only when photoTaken was saved as true.
		if (savedInstanceState != null) {
			photoTaken = savedInstanceState.getBoolean(arfKey);
			currentPhotoPath = savedInstanceState.getString(cppKey);
		}
		if (photoTaken && currentPhotoPath != null) {
			File photoFile = new File(currentPhotoPath);
			compressAndStorePhoto(photoFile);
			refreshBankImages(photoFile);
			hasPhoto = true;
		}

	}

	/**
	 * Decodes the capture at a size scaled toward 640x400 and writes a compressed copy under
	 * "checks", keeping its path in savedPicPath. The row that refreshBankImages stores uses the
	 * path of the file passed in, not this returned path.
	 */
	private void compressAndStorePhoto(File pictureFile) {
		Bitmap tmp = ImageFileUtils.decodeScaledBitmap(pictureFile, 640, 400);
		File f = ImageFileUtils.saveCompressedBitmap(
				tmp, pictureFile, "checks", this
		);
		Log.d(logTag, "savePicPath: " + f.getAbsolutePath());
		savedPicPath = f.getAbsolutePath();
	}

	/**
	 * Inserts one image row keyed by accountno = accountNo, then builds a new adapter from a fresh
	 * query rather than updating the old one, so the new row appears in the grid.
	 */
	private void refreshBankImages(File pictureFile) {
		database.saveLimitedImage(
				"bankimages",
				"",
				pictureFile.getPath(),
				pictureFile.getName(),
				"accountno",
				accountNo
		);
		imageAdapter = new BankImageAdapter(
				this,
				R.layout.grid_item_layout,
				loadBankImageItems()
		);
		gridView.setAdapter(imageAdapter);
	}

	/**
	 * Passing the temp file's Uri as EXTRA_OUTPUT makes the camera write the full image to
	 * currentPhotoPath. On IOException the intent is still started, but without an output file and
	 * with a null path. Request code 102 must match the check in onActivityResult.
	 */
	private void dispatchCameraIntent() {
		Intent intentCamera;
		intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File file;
		try {
			file = createImageFile();
			currentPhotoPath = file.getAbsolutePath();
			intentCamera.putExtra(
					MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(file)
			);
		} catch (IOException iox) {
			iox.printStackTrace();
			currentPhotoPath = null;
		}
		Log.d("btnCamera_click: mCurrentPhotoPath", String.valueOf(currentPhotoPath));
		startActivityForResult(intentCamera, 102);
		//onActivityResult checks for RESULT_OK and then compresses and saves
	}

	/**
	 * The file name is "BI_" + user id + "_" + timestamp + "_", followed by the random part that
	 * createTempFile adds and ".jpg". For example, user 7 gets a name starting with BI_7_. The
	 * checks folder is created on first use.
	 */
	private File createImageFile() throws IOException {
		int userid = UserSession.getInstance().getUserId();
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "BI_" + String.valueOf(userid) + "_" + timeStamp + "_";
		String dirName = "checks";
		String storageDir = new File(checksDir, dirName).getAbsolutePath();
		File dir = new File(storageDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		Log.d(logTag, "FilesDir: " + dir.getAbsolutePath());
		File image = File.createTempFile(imageFileName, ".jpg", dir);
		Log.d(logTag, "TempFilePath: " + image.getAbsolutePath());
		return image;
	}

	/**
	 * Reads paths and names in two separate queries and pairs them by index, so both must return
	 * the rows in the same order and of the same length. Items are numbered from 1; three rows
	 * give "1", "2" and "3".
	 */
	private ArrayList<BankImageItem> loadBankImageItems() {
		ArrayList<BankImageItem> items = new ArrayList<BankImageItem>();
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<String> paths = new ArrayList<String>();
		paths = database.getColumnValues("bankimages", "accountno", accountNo, "imgpath");
		names = database.queryColumn("bankimages", "accountno", accountNo, "imgname");

		for (int i = 0; i < paths.size(); i++) {
			items.add(new BankImageItem(accountNo, String.valueOf(i + 1), paths.get(i), names.get(i), "bankimages", "accountno"));
			Log.d(logTag, paths.get(i));
		}

		return items;
	}

	public void btnEffectiveDate_click(View view) {
		// Id 10 is the only id that onCreateDialog handles.
		showDialog(10);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The picker starts on today's date. Calendar.MONTH is zero-based, which matches what
		// DatePickerDialog expects.
		final Calendar c = Calendar.getInstance();
		int y, m, d;
		y = c.get(Calendar.YEAR);
		m = c.get(Calendar.MONTH);
		d = c.get(Calendar.DAY_OF_MONTH);

		switch (id) {
			case 10:
				DatePickerDialog dpd = new DatePickerDialog(
						this,
						dateListener,
						y, m, d
				);
				dpd.getDatePicker().setCalendarViewShown(true);
				dpd.getDatePicker().setSpinnersShown(false);
				return dpd;
		}
		// Any id other than 10 gets no dialog.
		return null;
	}

	/**
	 * Both spinners share one adapter, so their positions line up with bankIds. With no rows
	 * neither spinner gets an adapter and bankIds stays null; later lookups then throw, are
	 * caught, and fall back to id 0.
	 */
	private void loadBankSpinners() {
		Cursor cib = database.getBanks();

		if (cib.getCount() > 0) {
			ArrayList<String> arrCountryFull = new ArrayList<String>();
			ArrayList<String> arrIDsFull = new ArrayList<String>();

			cib.moveToFirst();
			while (cib.isAfterLast() == false) {
				arrCountryFull.add(cib.getString(cib.getColumnIndex("lname")));
				arrIDsFull.add(cib.getString(cib.getColumnIndex("bankid")));

				cib.moveToNext();
			}

			String[] arrCountry = arrCountryFull.toArray(new String[arrCountryFull.size()]);
			String[] arrIDs = arrIDsFull.toArray(new String[arrIDsFull.size()]);
			bankIds = arrIDs;

			ArrayAdapter arrAdapter = new ArrayAdapter(
					this,
					R.layout.spinner_item,
					arrCountry
			);

			Spinner spinnerBank = (Spinner) findViewById(R.id.spinnerBank);
			spinnerBank.setAdapter(arrAdapter);
			Spinner spinnerCompBank = (Spinner) findViewById(R.id.spinnerCompBank);
			spinnerCompBank.setAdapter(arrAdapter);

		}

		// Closes the cursor whether or not it had rows.
		if (!cib.isClosed()) {
			cib.close();
		}
	}

	/**
	 * The text of the selected entry is stored as the account type on insert.
	 */
	private void loadAccountTypeSpinner() {
		ArrayList<String> arrTypeFull = new ArrayList<String>();

		arrTypeFull.add("Savings");
		arrTypeFull.add("Current");

		String[] arrType = arrTypeFull.toArray(new String[arrTypeFull.size()]);

		ArrayAdapter arrAdapter = new ArrayAdapter(
				this,
				R.layout.spinner_item,
				arrType
		);

		Spinner spAcctType = (Spinner) findViewById(R.id.spAccountType);
		spAcctType.setAdapter(arrAdapter);
	}

	/**
	 * Outstanding is sales total minus paid, and an unparsable string counts as 0. For example,
	 * "1500" and "400.5" show "1099.50". The format always uses a dot as the decimal separator.
	 */
	private void showOutstandingAmount() {
		// totalize collection payment
		String sPaidAmt = database.getCollectedPaymentText(
				SalesOrderState.getInstance().getWarehouseId(),
				SalesOrderState.getInstance().getDistanceLimit()
		);
		// totalize invoice amount
		String sTtlSalesVal = database.getCollectedAmountSummary(
				SalesOrderState.getInstance().getWarehouseId(),
				SalesOrderState.getInstance().getDistanceLimit()
		);

		Double dTtlSalesVal = (double) 0;
		Double dPaidAmt = (double) 0;
		Double dCollectionAmt = (double) 0;

		try {
			// A null text throws NullPointerException, which these catches do not take. It reaches
			// the try in onCreate and leaves the field with its layout text. A paid amount above
			// the total gives a negative result, for example 100 and 150 show "-50.00".
			dTtlSalesVal = Double.parseDouble(sTtlSalesVal);
		} catch (NumberFormatException nfe) {
		}

		try {
			dPaidAmt = Double.parseDouble(sPaidAmt);
		} catch (NumberFormatException nfe) {
		}

		dCollectionAmt = dTtlSalesVal - dPaidAmt;

		TextView txtECollectionAmt = (TextView) findViewById(R.id.txtECollectionAmt);
		txtECollectionAmt.setText(String.format(Locale.US, "%.2f", dCollectionAmt));
	}

	/**
	 * The account number is read before the capture because refreshBankImages stores the photo
	 * under accountNo. An empty field shows a toast and opens no camera.
	 */
	public void btnCamera_click(View v) {

		accountNo = ((EditText) findViewById(R.id.txtAcountNo)).getText().toString();
		if (accountNo.length() == 0) {
			Toast.makeText(
					this,
					getString(R.string.err_enter_account_no),
					Toast.LENGTH_LONG
			).show();
			return;
		}
		dispatchCameraIntent();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 102 is the code sent by dispatchCameraIntent.
		if (requestCode == 102) {
			switch (resultCode) {
				case RESULT_OK:
					if (currentPhotoPath != null) {
						File photoFile = new File(currentPhotoPath);
						// A missing file, a directory or a file under 5 bytes counts as a failed
						// capture; it is deleted and nothing is registered.
						if (!photoFile.exists() ||
								photoFile.isDirectory() ||
								photoFile.length() < 5) {
							photoFile.delete();
							break;
						}
						// savedPicPath briefly holds the raw path; compressAndStorePhoto then
						// replaces it with the compressed copy's path.
						savedPicPath = currentPhotoPath;
						photoFile = new File(savedPicPath);
						compressAndStorePhoto(photoFile);
						refreshBankImages(photoFile);
						hasPhoto = true;
					}
					break;
				case RESULT_CANCELED:
					// createTempFile already made an empty file, so a cancelled capture deletes
					// it.
					if (currentPhotoPath != null) {
						File photoFile = new File(currentPhotoPath);
						photoFile.delete();
					}
					break;
			}
		}

		// Always call super
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Checks run in a fixed order: amount, account number, effective date, then bank. The first
	 * failure shows a toast and returns without inserting.
	 */
	public void btnAddPayment_click(View v) {
		try {
			String dCollectionAmt = ((EditText) findViewById(R.id.txtECollectionAmt)).getText().toString();
			String sAccountHolder = ((EditText) findViewById(R.id.txtAcountName)).getText().toString();
			accountNo = ((EditText) findViewById(R.id.txtAcountNo)).getText().toString();
			String sEffectiveDate = ((EditText) findViewById(R.id.txtEffectiveDate)).getText().toString();
			String sEmail = ((EditText) findViewById(R.id.txtEmail)).getText().toString();
			String sReference = ((EditText) findViewById(R.id.txtReference)).getText().toString();
			String sCompAccNo = ((EditText) findViewById(R.id.txtCompAccNo)).getText().toString();

			int iBankID = 0;
			Spinner spinnerBank = (Spinner) findViewById(R.id.spinnerBank);
			// RuntimeException covers a non-numeric id, a null bankIds and position -1 when
			// nothing is selected; each leaves the id at 0.
			try {
				iBankID = Integer.parseInt(bankIds[spinnerBank.getSelectedItemPosition()]);
			} catch (RuntimeException nfe) {
			}

			int iCompBankID = 0;
			Spinner spinnerCompBank = (Spinner) findViewById(R.id.spinnerCompBank);
			try {
				iCompBankID = Integer.parseInt(bankIds[spinnerCompBank.getSelectedItemPosition()]);
			} catch (RuntimeException nfe) {
			}

			// The amount comes from the editable field prefilled by showOutstandingAmount. Text
			// such as "0.00" or text that cannot be parsed both give 0 and are rejected.
			Double dColAmt = (double) 0;
			try {
				dColAmt = Double.parseDouble(dCollectionAmt);
			} catch (NumberFormatException nfe) {
			}

			if (dColAmt == 0) {
				Log.d("dCollectionAmt", String.valueOf(dColAmt));
				Toast.makeText(
						this,
						getString(R.string.err_enter_amount),
						Toast.LENGTH_LONG
				).show();
				return;
			}

			Spinner spinnerBankType = (Spinner) findViewById(R.id.spAccountType);
			String sAccountType = spinnerBankType.getSelectedItem().toString();

			if (accountNo.length() == 0) {
				Log.d("AccountNo", accountNo);
				Toast.makeText(
						this,
						getString(R.string.err_enter_account_no),
						Toast.LENGTH_LONG
				).show();
				return;
			}

			if (sEffectiveDate.length() == 0) {
				Log.d("EffectiveDate", sEffectiveDate);
				Toast.makeText(
						this,
						getString(R.string.err_enter_effective_date),
						Toast.LENGTH_LONG
				).show();
				return;
			}

			if (iBankID == 0) {
				Log.d("iBankID", String.valueOf(iBankID));
				Toast.makeText(
						this,
						getString(R.string.err_select_bank),
						Toast.LENGTH_LONG
				).show();
				return;
			}

			// The amount is passed as the raw field text, not as the parsed value. The company
			// bank id may still be 0, because it is not checked.
			database.insertBankCollection(
					SalesOrderState.getInstance().getWarehouseId(),
					SalesOrderState.getInstance().getDistanceLimit(),
					1,
					iBankID,
					sAccountHolder,
					accountNo,
					sAccountType,
					dCollectionAmt,
					sEffectiveDate,
					sEmail,
					sReference,
					iCompBankID,
					sCompAccNo
			);

			// The screen closes only after the insert returns.
			this.finish();

		} catch (Exception ex) {
			// Any exception, including one from the insert, is only logged and the screen stays
			// open.
			Log.d("btnAddPayment_click", String.valueOf(ex));
		}
	}

	public void btnExit_click(View v) {
		this.finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// finish does not end this method, so the grid below is still rebuilt when either check
		// closes the screen.
		if (UserSession.getInstance().getLoginStatus() == 0) {
			this.finish();
		}
		if (SalesOrderState.getInstance().getDistanceLimit() == 0) {
			this.finish();
		}

		imageAdapter = new BankImageAdapter(
				this,
				R.layout.grid_item_layout,
				loadBankImageItems()
		);

		gridView.setAdapter(imageAdapter);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Lets a recreated activity get the pending capture path back in onCreate.
		outState.putString(cppKey, currentPhotoPath);
		// Saves the current flag value.
		outState.putBoolean(arfKey, photoTaken);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restoring happens in onCreate from the same bundle; this only calls super.
		super.onRestoreInstanceState(savedInstanceState);
	}

}
