/*
 * Records a bank-transfer collection payment, with photos handled by a GalleryFragment added to
 * frame_content. onCreate attaches that fragment or reuses it, shows the outstanding amount, and
 * fills the bank and account-type spinners. btnAddPayment_click checks the form and inserts the
 * collection, then calls the fragment's showSaveImageDialog with the account number instead of
 * finishing. Back and Exit both go to the fragment's closeOrDiscard(true), leaving the exit path
 * to the fragment.
 */
package com.dravedex.sfa1.Collection;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.database.Cursor;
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

import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.R;
import com.dravedex.sales.SalesOrderState;
import com.dravedex.sales.UserSession;
import com.dravedex.sfa1.Gallery.GalleryFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ActivityCollectionPayBank2 extends AppCompatActivity {

	private static String logTag = "ActivityCollectionPayBank2";
	private DatabaseHelper database;
	/**
	 * Still empty when onCreate creates the fragment, so newInstance receives "";
	 * btnAddPayment_click fills it from the form.
	 */
	String accountNo = "";

	/**
	 * Ids in the same order as the entries of both bank spinners; null when getBanks returns no
	 * rows.
	 */
	private String[] bankIds;
	/**
	 * Set by showGalleryFragment and used by the add, exit and back handlers.
	 */
	GalleryFragment galleryFragment;

	/**
	 * Listener for the date dialog with id 10.
	 */
	private DatePickerDialog.OnDateSetListener dateListener = new PayBank2DateListener(this);

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collectionpaybank2);

		Toolbar toolbar = (Toolbar) findViewById(R.id.collectionbank_toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		setTitle(R.string.bankTfr);

		database = new DatabaseHelper(this);

		// Runs before the try blocks and does not depend on them.
		showGalleryFragment();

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

	}

	/**
	 * Both spinners share one adapter, so the same position indexes bankIds for either. With no
	 * rows, bankIds stays null and the bank id later falls back to 0.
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

		if (!cib.isClosed()) {
			cib.close();
		}
	}

	/**
	 * Fixed entries; the selected text is stored as the account type.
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
	 * Outstanding is sales total minus paid; text that cannot be parsed counts as 0, so "2000" and
	 * "" show "2000.00". A null text throws past these catches into onCreate's try.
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
	 * After the activity is recreated, the fragment manager brings the fragment back under the
	 * same tag. Looking it up first keeps a second copy from being added.
	 */
	private void showGalleryFragment() {
		galleryFragment = (GalleryFragment) getSupportFragmentManager().findFragmentByTag(
				GalleryFragment.Companion.getFragmentTag());
		if (galleryFragment != null) {
			return;
		}
		galleryFragment = GalleryFragment.Companion.newInstance(accountNo, "bank");
		getSupportFragmentManager().beginTransaction().add(
				R.id.frame_content,
				galleryFragment,
				GalleryFragment.Companion.getFragmentTag()
		).commit();
	}

	public void btnEffectiveDate_click(View view) {
		// Id 10 is the only id handled by onCreateDialog; the picker starts on today's date.
		showDialog(10);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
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
		return null;
	}

	/**
	 * Checks run in order: amount, account number, effective date, bank. Each failure shows a
	 * toast and returns before the insert.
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
			// RuntimeException also covers a null bankIds and position -1; both leave the id at 0.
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

			// The amount is passed as the raw field text; the company bank id is not checked and
			// may be 0.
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

			// Instead of finishing, hands the account number from the form to the fragment's
			// save-image dialog.
			galleryFragment.showSaveImageDialog(accountNo);

		} catch (Exception ex) {
			// Any exception is only logged and the screen stays open.
			Log.d("btnAddPayment_click", String.valueOf(ex));
		}
	}

	public void btnExit_click(View v) {
		// Routes through onBackPressed so Exit and Back take the same path.
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Does not call super, so Back does not finish the activity here; the outcome is left to
		// the fragment.
		galleryFragment.closeOrDiscard(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// finish does not end this method, so the keyboard setting below still runs.
		if (UserSession.getInstance().getLoginStatus() == 0) {
			this.finish();
		}
		if (SalesOrderState.getInstance().getDistanceLimit() == 0) {
			this.finish();
		}
		// Keeps the soft keyboard hidden each time the screen resumes.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}


}
