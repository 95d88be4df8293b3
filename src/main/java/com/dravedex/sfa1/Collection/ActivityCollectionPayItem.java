/*
 * Opens a dialog-sized screen for one payment amount, prefilled with the amount due (collected
 * summary minus collected payments). onCreate sizes the window and loads that balance.
 * btnAddPayment_click rejects a zero amount, otherwise stores the typed text through
 * insertCollPayBasket and closes. onResume closes the screen when the session or distance limit is
 * zero.
 */
package com.dravedex.sfa1.Collection;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dravedex.sales.UserSession;
import com.dravedex.sales.R;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.SalesOrderState;

import java.util.Locale;

public class ActivityCollectionPayItem extends Activity {
	private DatabaseHelper dbHelper;

	/**
	 * Unparseable summary or payment text counts as 0, so "250" and "100" show 150.00; Locale.US
	 * keeps '.' as separator so the text parses again on save.
	 */
	private void loadBalance(){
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

	public void btnAddPayment_click(View v){
		try {
			String sCollectionAmt = "0";
			Double dCollectionAmt = 0.0;

			EditText eCollectionAmt = (EditText) findViewById(R.id.txtECollectionAmt);
			sCollectionAmt = eCollectionAmt.getText().toString();

			try {
				dCollectionAmt = Double.parseDouble(sCollectionAmt);
			} catch (NumberFormatException nfe){
			}

			// Only exactly zero is refused, and an unparseable entry parses to nothing and stays
			// 0.0, so it is refused too.
			if (dCollectionAmt == 0.00) {
				Log.d("dCollectionAmt",String.valueOf(dCollectionAmt));
				Toast.makeText(com.dravedex.sfa1.Collection.ActivityCollectionPayItem.this, getString(R.string.err_enter_amount),
						Toast.LENGTH_LONG).show();
				return;
			}

			// The typed text, not the parsed double, is passed along with the literal 1.
			dbHelper.insertCollPayBasket(SalesOrderState.getInstance().getWarehouseId(), SalesOrderState.getInstance().getDistanceLimit(),1,sCollectionAmt);

			finish();

		}
		catch (Exception e){
			Log.d("btnAddPayment_click", String.valueOf(e.getMessage()));
		}
	}

	public void btnExit_click(View v) {
		finish();
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// The window takes 90% of screen width and 45% of height; on a 1080×1920 screen that is
		// 972×864.
		int width = (int) (displayMetrics.widthPixels * 0.9);
		int height = (int) (displayMetrics.heightPixels * 0.45);

		// Must come before setContentView, since requesting a window feature after content is set
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_collectionpayitem);
		getWindow().setLayout(width, height);

		dbHelper = new DatabaseHelper(this);

		// A failure loading the balance is only logged, leaving the amount field as laid out.
		try {
			loadBalance();
		}
		catch (Exception e){
			Log.d("ActivityCollectionPayment", String.valueOf(e.getMessage()));
		}
	}

	@Override public void onResume() {
		super.onResume();
		/* `Validation Check */
		if (UserSession.getInstance().getLoginStatus() == 0) {
			finish();
		}

		if (SalesOrderState.getInstance().getDistanceLimit() == 0) {
			finish();
		}
	}
}
