/*
 * Runs when the van-sales invoice confirmation is accepted. It first checks the amount, the
 * discount against the subtotal and the customer's credit limit, stopping with a toast at the
 * first failure. It then saves the invoice under a newly generated number, locks the discount and
 * tax inputs, adds the amount to credit usage when a limit exists, flags invoices as unsynced, and
 * swaps the Confirm button for Print. The strings it uses are snapshots taken when the listener
 * was built, so later on-screen edits are not seen.
 */
package com.dravedex.sales;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.dravedex.sfa1.Common.AppSettingsChecker;

class VanSalesInvoiceConfirmListener implements DialogInterface.OnClickListener {

	final ActivityVanSalesInvoice activity;

	final String amount;

	final String discount;

	final String subtotal;

	final String branchCode;
	final String customerCode;
	final String remarks;
	final String reference;

	final String referenceNo;

	final String note;

	final String paymentTerm;

	final String salesman;

	final String deliveryDate;

	final EditText discountInput;
	final EditText taxInput;
	final ImageButton discountButton;
	final ImageButton taxButton;

	VanSalesInvoiceConfirmListener(ActivityVanSalesInvoice ctx,
			String amount, String discount, String subtotal,
			String customerCode,
			String branchCode, String remarks, String reference,
			String referenceNo, String note, String paymentTerm,
			String salesman, String deliveryDate, EditText discountInput,
			EditText taxInput, ImageButton discountButton,
			ImageButton taxButton) {
		this.activity = ctx;
		this.amount = amount;
		this.discount = discount; // Total discount
		this.subtotal = subtotal; // Shopping cart sub total
		this.customerCode = customerCode;
		this.branchCode = branchCode;
		this.remarks = remarks;
		this.reference = reference;
		this.referenceNo = referenceNo;
		this.note = note;
		this.paymentTerm = paymentTerm;
		this.salesman = salesman;
		this.deliveryDate = deliveryDate;
		this.discountInput = discountInput;
		this.taxInput = taxInput;
		this.discountButton = discountButton;
		this.taxButton = taxButton;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// amount must be a parseable number; a zero or negative total stops here.
		if (Double.parseDouble(amount) <= 0) {
			Toast.makeText(activity.getApplicationContext(),
					activity.getString(R.string.err_amountzero),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Customer discount validation
		if (activity.numberUtil.toDouble(discount) > activity.numberUtil.toDouble(subtotal)) {
			Toast.makeText(activity.getApplicationContext(),
					activity.getString(R.string.err_discount_subtotal),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Credit limit validation
		if (activity.dbHelper.exceedsCreditLimit(SalesOrderState
				.getInstance().getDistanceLimit(), amount)) {
			Toast.makeText(
					activity.getApplicationContext(),
					activity.getResources().getString(
							R.string.msg_customerovercredit),
					Toast.LENGTH_SHORT).show();
			return;
		}

		String taxcode = null;
		String deliverytype = null;

		if (AppSettingsChecker
				.isApp021Enabled(activity.getApplicationContext())) {

			Spinner taxSpinner = (Spinner) activity
					.findViewById(R.id.spinnerTax);
			String taxname = taxSpinner.getSelectedItem().toString();

			// The selected label is matched against the tax_vat and tax_nonvat resources to pick
			// code "1" or "2"; any other label leaves taxcode null.
			if (taxname.equals(activity.getString(R.string.tax_vat))) {
				taxcode = "1";
			} else if (taxname.equals(activity.getString(R.string.tax_nonvat))) {
				taxcode = "2";
			}

			Spinner deliverySpinner = (Spinner) activity
					.findViewById(R.id.spinnerDeliveryType);
			// deliveryTypeCodes is indexed by spinner position, so it must list its codes in the
			// spinner's order.
			deliverytype = (String) activity.deliveryTypeCodes.get(deliverySpinner
					.getSelectedItemPosition());
		}

		try {
			// generateInvoiceNo is evaluated as part of this argument list, before saveInvoice
			// runs. If saving throws, the rest of the block is skipped, including the input lock
			// and sync flag, and the error is only logged.
			activity.dbHelper.saveInvoice(activity.dbHelper.generateInvoiceNo(UserSession
					.getInstance().getUserId()), customerCode,
					SalesOrderState.getInstance().getVisitId(),
					branchCode, SalesOrderState
							.getInstance().getDistanceLimit(),
					activity.invoiceDate, String
							.valueOf(SalesOrderState.getInstance()
									.getAmount()), UserSession.getInstance()
							.getUserId(), subtotal, remarks,
					discount, reference, referenceNo, note, taxcode,
					deliverytype, paymentTerm, "0.00", amount, salesman,
					deliveryDate,
					"", "", "", "", "", "");

			// Once the invoice is saved, discount and tax can no longer be edited on this screen.
			discountInput.setEnabled(false);
			taxInput.setEnabled(false);
			discountButton.setEnabled(false);
			taxButton.setEnabled(false);

			// Update the customer's credit usage
			if (activity.dbHelper.hasCreditLimit(SalesOrderState
					.getInstance().getDistanceLimit())) {
				// The full invoice amount is added to the customer's credit usage.
				double blacklist_limit = Double
						.parseDouble(amount);
				activity.dbHelper.addCustomerCredit(SalesOrderState
						.getInstance().getDistanceLimit(),
						blacklist_limit);
			}
			// Enable data synch on save
			SalesOrderState.getInstance().syncEnabled = true;
			// Both the in-memory syncEnabled flag and the pref_invoices_unsync_key preference are
			// set, marking saved invoices as pending synchronisation.
			SharedPreferences syncPref = activity.getSharedPreferences(
					activity.getString(R.string.preference_synchronize),
					Context.MODE_PRIVATE);
			SharedPreferences.Editor syncPrefEditor = syncPref.edit();

			syncPrefEditor
					.putBoolean(
							activity.getString(R.string.pref_invoices_unsync_key),
							true);
			syncPrefEditor.apply();

			// ** Print **
			Button btnPrint = (Button) activity
					.findViewById(R.id.btnPrint);
			Button btnConfirm = (Button) activity
					.findViewById(R.id.btnConfirm);

			// Hide confirm button
			// and show print button
			btnPrint.setVisibility(View.VISIBLE);
			btnConfirm.setVisibility(View.GONE);

			// invoiceSaved is set last, so it becomes true only after every step above has
			// succeeded.
			activity.invoiceSaved = true;

		} catch (Exception ex) {
			Log.d("btnConfirm_click", String.valueOf(ex.getMessage()));
		}

	}

}
