/*
 * Confirms a return when its dialog button is pressed. It reads the return number, date, reason
 * and remarks from the returns screen and builds a totals query over returnbasket for the current
 * visit and customer. It passes all of these, with the vehicle id and tax rate, to
 * saveReturnInvoice. On success it marks the return for synchronization and locks the form,
 * replacing Confirm with Print.
 */
package com.dravedex.sales;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravedex.sfa1.Common.AppSettingsChecker;

/**
 * Returns Invoice Confirm Button onClick Event Listener
 */
class ReturnsConfirmClickListener implements DialogInterface.OnClickListener {
	
	/**
	 * ReturnsInvoice Activity Instance
	 */
	final ActivityReturnsInvoice returnsActivity;
	
	/**
	 * Initialize Returns Invoice Confirm Button onClick Event Listener
	 * 
	 * @param returnsActivity ReturnsInvoice Activity Instance
	 */
	ReturnsConfirmClickListener(final ActivityReturnsInvoice returnsActivity) {
		this.returnsActivity = returnsActivity;
	}

	/**
	 * Confirm Returns Invoice
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {			
			final String invoiceNo = ((TextView) returnsActivity.findViewById(R.id.txtReturnNo)).getText().toString();
			String remarks = "";
			
			final String timeStamp = ((TextView) returnsActivity.findViewById(R.id.txtReturnDate)).getText().toString();
			
			final Spinner spnReason = (Spinner) returnsActivity.findViewById(R.id.spinnerRetReason);
			// A spinner with no selection makes getSelectedItem return null, so toString throws
			// and the catch below ends the confirmation.
			final String reason = spnReason.getSelectedItem().toString();
			
			final EditText txtRemarks = (EditText) returnsActivity.findViewById(R.id.txtReturnRemarks);
			remarks = txtRemarks.getText().toString();
			
			String getTotals = "";
			
			// With App021 enabled, the grand total is the sum of line totals alone. Otherwise tax
			// is added: line totals summing to 100.004 and tax summing to 12.006 round to 100.00
			// and 12.01, giving 112.01.
			if(AppSettingsChecker.isApp021Enabled(returnsActivity.getApplicationContext())) {
				getTotals = "SELECT ROUND(SUM(subtotal),2) AS subtotal, " +
							" ROUND(SUM(tax),2) AS tax, " +
							" ROUND(SUM(linetotal),2) AS grandtotal " +
							" FROM " + "returnbasket" + " " + 
							" WHERE visitid=" + AppSettings.getInstance().getWarehouseId() + " " +
							"AND custid=" + AppSettings.getInstance().getDistanceLimit() + ";";
			}
			else {
				getTotals = "SELECT ROUND(SUM(subtotal),2) AS subtotal, " +
							" ROUND(SUM(tax),2) AS tax, " +
							" ROUND(ROUND(SUM(linetotal),2) + ROUND(SUM(tax),2),2) AS grandtotal " +
							" FROM " + "returnbasket" + " " + 
							" WHERE visitid=" + AppSettings.getInstance().getWarehouseId() + " " +
							"AND custid=" + AppSettings.getInstance().getDistanceLimit() + ";";
			}
			
			// The vehicle id is looked up again at confirm time. The totals query is handed over
			// as text for saveReturnInvoice to run.
			returnsActivity.dataAccess.saveReturnInvoice(returnsActivity.dataAccess.getUserVehicleId(UserSession.getInstance().getUserId()), invoiceNo,
					AppSettings.getInstance().getWarehouseId(),
					AppSettings.getInstance().getDistanceLimit(),
					timeStamp, returnsActivity.condition,
					returnsActivity.dataAccess.getTaxRate(),
					UserSession.getInstance().getUserId(), reason, remarks, getTotals);
			
			// Tells endVisit that this visit now has a transaction, so ending it skips the
			// no-activity reason prompt.
			AppSettings.getInstance().syncEnabled = true;
			
			final SharedPreferences sharedPrefs = returnsActivity.getSharedPreferences(returnsActivity.getString(R.string.preference_synchronize), Context.MODE_PRIVATE);
			sharedPrefs.edit().putBoolean(returnsActivity.getString(R.string.pref_returns_unsync_key), true).apply();
			
			// Marks the returns screen as having come from a visit once a return is saved.
			returnsActivity.fromVisit = true;
			
			// The saved return can no longer be edited, and hiding Confirm prevents it from being
			// saved a second time.
			spnReason.setEnabled(false);
			txtRemarks.setEnabled(false);
			
			final Button btnPrint = (Button) returnsActivity.findViewById(R.id.btnPrint);
	    	final Button btnConfirm = (Button) returnsActivity.findViewById(R.id.btnConfirm);
	    	
	    	btnPrint.setVisibility(View.VISIBLE);
	    	btnConfirm.setVisibility(View.GONE);
		}
		catch(Exception ex) {
			// A failure is only logged. If it happens before the form is locked, the inputs and
			// Confirm stay active for another try.
			Log.d("ActivityReturnsInvoice:btnConfirm_click", String.valueOf(ex.getMessage()), ex);
		}
	}

}
