/*
 * Records a cheque payment and hands all cheque photos to a GalleryFragment hosted in
 * frame_content. onCreate adds the fragment first, then fills the amount due and the bank spinner.
 * btnAddPayment_click validates the fields and inserts the collection, then asks the fragment to
 * show its save-image dialog for the cheque number instead of finishing. Back and exit both go to
 * the fragment's closeOrDiscard. The galleryFragment field, set in showGalleryFragment during
 * onCreate, must be non-null before saving or going back.
 */
package com.dravedex.sfa1.Collection;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dravedex.sales.UserSession;
import com.dravedex.sales.R;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.SalesOrderState;
import com.dravedex.sfa1.Gallery.GalleryFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ActivityCollectionPayChq2 extends AppCompatActivity {
	private SQLiteDatabase db;
	private DatabaseHelper dbHelper;
	/**
	 * Empty when the gallery fragment is created; filled only in btnAddPayment_click, and then
	 * passed to the fragment through showSaveImageDialog.
	 */
	String chequeNo = "";
	/**
	 * Bank ids in spinner order, so position i maps to bankIds[i]; null when the bank query
	 * returns no rows.
	 */
	private String[] bankIds;

	/**
	 * Used by the picker from onCreateDialog to fill the cheque date.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new PayChq2DateListener(ActivityCollectionPayChq2.this);

	GalleryFragment galleryFragment;

	/**
	 * Fills the spinner from "lname" and the parallel bankIds from "bankid"; with no rows the
	 * spinner stays empty, and the cursor is closed either way.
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

			ArrayAdapter<String> bankAdapt = new ArrayAdapter<String>(ActivityCollectionPayChq2.this,R.layout.spinner_item, sBanks);
			Spinner sBank = (Spinner) findViewById(R.id.spinnerBank);
			sBank.setAdapter(bankAdapt);
		}

		if (!cBanks.isClosed()){
			cBanks.close();
		}
	}

	/**
	 * Shows the summary amount minus collected payments, formatted with Locale.US to two decimals;
	 * unparseable text counts as 0, so "800" and "" show 800.00.
	 */
	private void loadAmountDue(){
		String sSqlPayment = dbHelper.getCollectedPaymentText(SalesOrderState.getInstance().getWarehouseId(), SalesOrderState.getInstance().getDistanceLimit());
		String sSqlAmount = dbHelper.getCollectedAmountSummary(SalesOrderState.getInstance().getWarehouseId(), SalesOrderState.getInstance().getDistanceLimit());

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

	private void showGalleryFragment(){
		// A recreated activity already has the restored gallery; adding another would stack a second one.
		galleryFragment = (GalleryFragment) getSupportFragmentManager().findFragmentByTag(
				GalleryFragment.Companion.getFragmentTag());
		if (galleryFragment != null) {
			return;
		}
		// A new fragment gets the "cheque" kind and the chequeNo current in onCreate, which is
		// still empty at that point.
		galleryFragment = GalleryFragment.Companion.newInstance(this.chequeNo, "cheque");

		android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.frame_content, galleryFragment , GalleryFragment.Companion.getFragmentTag());
		// The fragment is committed here and stays under its tag, so the lookup above finds it
		// after recreation.
		ft.commit();
	}

	/**
	 * Checks run in order (nonzero amount, cheque number, date, bank), and the first failure
	 * returns with its message. Unexpected exceptions are shown as a toast as well as logged.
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
				// A missing selection, null bankIds or non-numeric id throws and leaves iBankID at
				// 0, which the bank check rejects.
				iBankID = Integer.parseInt(bankIds[sBank.getSelectedItemPosition()]);
			}catch (RuntimeException nfe){}

			try {
				dCollectionAmt = Double.parseDouble(sCollectionAmt);
			} catch (NumberFormatException nfe){
			}

			if (dCollectionAmt == 0.00) {
				Log.d("dCollectionAmt",String.valueOf(dCollectionAmt));
				Toast.makeText(com.dravedex.sfa1.Collection.ActivityCollectionPayChq2.this, getString(R.string.err_enter_amount),
						Toast.LENGTH_LONG).show();
				return;
			} else if (chequeNo.length() == 0){
				Log.d("ChequeNo",chequeNo);
				Toast.makeText(com.dravedex.sfa1.Collection.ActivityCollectionPayChq2.this, getString(R.string.err_enter_cheque_no),
						Toast.LENGTH_LONG).show();
				return;
			} else if (chequeDate.length() == 0){
				Log.d("ChequeDate",chequeDate);
				Toast.makeText(com.dravedex.sfa1.Collection.ActivityCollectionPayChq2.this, getString(R.string.err_enter_cheque_date),
						Toast.LENGTH_LONG).show();
				return;
			} else if (iBankID == 0){
				Log.d("iBankID",String.valueOf(iBankID));
				Toast.makeText(com.dravedex.sfa1.Collection.ActivityCollectionPayChq2.this, getString(R.string.err_select_bank),
						Toast.LENGTH_LONG).show();
				return;
			}

			dbHelper.insertCashChequeCollection(SalesOrderState.getInstance().getWarehouseId(), SalesOrderState.getInstance().getDistanceLimit(),0,iBankID,chequeNo,chequeDate,sCollectionAmt,bankRemark);

			// The screen stays open after the insert; the fragment shows its dialog for saving
			// images under this cheque number.
			galleryFragment.showSaveImageDialog(chequeNo);
		}
		catch (Exception e){
			Toast.makeText(ActivityCollectionPayChq2.this, String.valueOf(e.getMessage()),
					Toast.LENGTH_LONG).show();
			Log.d("btnAddPayment_click", String.valueOf(e.getMessage()));
		}
	}

	public void btnChooseDate_click(View v) {
		showDialog(10);
	}

	public void btnExit_click(View v) {
		// Exit goes through onBackPressed so the fragment handles both routes the same way.
		onBackPressed();
	}

	@Override
	public void onBackPressed(){
		galleryFragment.closeOrDiscard(true);
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_collectionpaychq2);

		Toolbar toolbar = (Toolbar)findViewById(R.id.collectioncheque_toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		setTitle(R.string.cheque);

		dbHelper = new DatabaseHelper(this);

		db = dbHelper.openDatabase(this);

		// The fragment is set up before the lookups, so a failure in either lookup still leaves
		// galleryFragment set for back and save.
		showGalleryFragment();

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

	@Override public void onResume() {
		// finish() does not return early, so the soft-input mode is still set when finishing; the
		// keyboard starts hidden on each resume.
		super.onResume();
		/* `Validation Check */
		if (UserSession.getInstance().getLoginStatus() == 0) {
			finish();
		}

		if (SalesOrderState.getInstance().getDistanceLimit() == 0) {
			finish();
		}

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		Log.v("onResume", "onResume");
	}
}
