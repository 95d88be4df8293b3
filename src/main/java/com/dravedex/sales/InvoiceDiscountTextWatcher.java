/*
 * Recomputes the invoice totals on ActivityVanSalesInvoice each time the discount amount text
 * changes, using figures fixed at construction. afterTextChanged derives the discount percentage,
 * taxable amount, tax and net total, then writes them to five TextViews. With the App021 setting
 * on, tax is treated as inclusive and is not added to the net total.
 */
package com.dravedex.sales;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.dravedex.sfa1.Common.AppSettingsChecker;
import com.dravedex.sfa1.Sales.TaxCalculator;

class InvoiceDiscountTextWatcher implements TextWatcher {

	final ActivityVanSalesInvoice activity;

	final double subtotal;	
	final EditText discountInput;
	final double discountable;
	final double taxRate;
	final double discountedBase;
	final double nonTaxableAmount;
	
	InvoiceDiscountTextWatcher(ActivityVanSalesInvoice ctx,
			double subtotal,
			EditText discountInput,
			double discountable,
			double taxRate,
			double discountedBase,
			double nonTaxableAmount) {
		this.activity = ctx;
		this.subtotal = subtotal;
		
		this.discountInput = discountInput;
		this.discountable = discountable;
		this.taxRate = taxRate;
		this.discountedBase = discountedBase;
		this.nonTaxableAmount = nonTaxableAmount;
	}

	@Override
	public void afterTextChanged(Editable s) {
		String dis = s.toString();
		double discountAmount = activity.numberUtil.toDouble(dis);

		if (dis.length() == 0 || dis.isEmpty()) {
			discountAmount = 0.00;
		}

		// Validate
		if (discountAmount > subtotal) {
			// A discount above the subtotal only flags the field, and the displayed totals keep
			// their previous values.
			discountInput.setError(activity.getString(R.string.err_discount_subtotal));

		} else {
			// Get new percentage
			String discountPercentStr = "0";
			// Example: a discount of 25 on a subtotal of 200 gives 12.5 before formatting. A zero
			// or negative discount leaves the label at 0%.
			if (discountAmount > 0) {
				discountPercentStr = activity.numberUtil
						.formatDecimal(String.valueOf((discountAmount / subtotal) * 100));
			}

			double afterDiscountTaxable = discountable
					- discountAmount;

			// Clamped so that a discount larger than the discountable part cannot produce a
			// negative taxable base.
			if (afterDiscountTaxable < 0) {
				afterDiscountTaxable = 0;
			}

			// Calculate new text values
			Double tax = 0.00;
			Double nettotal = 0.00;

			if (AppSettingsChecker
					.isApp021Enabled(activity.getApplicationContext())) {
				
				tax = TaxCalculator.calculateInclusiveTax(taxRate, afterDiscountTaxable);
				// Inclusive mode: the net total is the subtotal less both discounts, e.g. 200 - 25
				// - 0 = 175, and the tax figure is shown but not added.
				nettotal = (subtotal - discountAmount - discountedBase); 
				
			} else {
				tax = TaxCalculator.calculateTax(
						taxRate,
						afterDiscountTaxable);

				// Exclusive mode adds tax on top, so a subtotal of 200 with a discount of 25 and
				// no discounted base gives 175 plus the returned tax.
				nettotal = subtotal
						- discountAmount
						- discountedBase + tax; 
			}

			// Format numeric to set
			String taxableAmount = activity.numberUtil
					.formatDecimal(String.valueOf(afterDiscountTaxable));
			// Shown as an absolute value, so a negative non-taxable amount is displayed without
			// its sign.
			String nonTaxableAmt = activity.numberUtil
					.formatDecimal(String.valueOf(Math.abs(nonTaxableAmount)));

			String strTax = activity.numberUtil.formatDecimal(String.valueOf(tax));
			String strNettotal = activity.numberUtil.formatDecimal(String.valueOf(nettotal));
			String strDiscountPercent = activity.getString(R.string.discount) + " ("
					+ discountPercentStr + "%)";

			// Setting new values
			TextView tvCustDiscount = (TextView) activity
					.findViewById(R.id.txtCustDiscountRate);

			tvCustDiscount.setText(strDiscountPercent);

			TextView tvTax = (TextView) activity
					.findViewById(R.id.txtTaxTotal);
			tvTax.setText(strTax);

			TextView tvSubtotal = (TextView) activity
					.findViewById(R.id.txtNettTotal);
			tvSubtotal.setText(strNettotal);

			TextView tvTaxable = (TextView) activity
					.findViewById(R.id.txtTaxableAmt);
			tvTaxable.setText(taxableAmount);

			TextView tvNonTaxable = (TextView) activity
					.findViewById(R.id.txtNonTaxableAmt);
			tvNonTaxable.setText(nonTaxableAmt);
		}		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

}
