/*
 * Recomputes the invoice's discount rate, taxable amount, tax and net total each time the discount
 * text changes, and writes them into four summary text views. The subtotal, gross total, tax rate,
 * exempt amount and VAT amount are fixed when the watcher is built. Only the discount varies. With
 * the App021 setting enabled, tax is treated as included in the price. Otherwise it is added on
 * top.
 */
package com.dravedex.sales;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.dravedex.sfa1.Common.AppSettingsChecker;
import com.dravedex.sfa1.Sales.TaxCalculator;

class InvoiceDiscountWatcher implements TextWatcher {
    final ActivityPreSalesInvoice invoice;
    final double subtotal;
    final EditText discountField;
    final double grossTotal;
    final double taxRate;
    final double exemptAmount;
    final double vatAmount;

    InvoiceDiscountWatcher(ActivityPreSalesInvoice invoice, double subtotal,
                           EditText discountField, double grossTotal, double taxRate,
                           double exemptAmount, double vatAmount) {
        this.invoice = invoice;
        this.subtotal = subtotal;
        this.discountField = discountField;
        this.grossTotal = grossTotal;
        this.taxRate = taxRate;
        this.exemptAmount = exemptAmount;
        this.vatAmount = vatAmount;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {

        String discountStr = s.toString();
        // Empty text is forced to a discount of 0 below, whatever parseDouble returned for it.
        double dblDiscount = invoice.numberFormatter.parseDouble(discountStr);

        if (discountStr.length() == 0 || discountStr.isEmpty()) {
            dblDiscount = 0.0D;
        }

        // A discount above the subtotal only marks the field with an error and leaves every total
        // showing its previous value.
        if (dblDiscount > subtotal) {

            discountField.setError(invoice.getString(R.string.err_discount_subtotal));
            return;
        }

        String discountRateStr = "0";

        if (dblDiscount > 0) {
            // The rate is the discount's share of the subtotal, so a discount of 20 on a subtotal
            // of 200 shows "(10%)" once formatted. At zero the rate stays "0", which also avoids
            // dividing by a zero subtotal.
            double rate = (dblDiscount / subtotal) * 100;
            discountRateStr = invoice.numberFormatter.formatDecimalString(String.valueOf(rate));
        }

        // Tax is based on the gross total less the discount, floored at 0. A gross total of 200
        // with a discount of 20 taxes 180.
        double taxableAmt = grossTotal - dblDiscount;
        if (taxableAmt < 0) {
            taxableAmt = 0;
        }

        Double taxAmt = 0.00D;
        double nettTotal = 0.00D;

        if (AppSettingsChecker.isApp021Enabled(invoice.getApplicationContext())) {
            taxAmt = TaxCalculator.calculateInclusiveTax(taxRate, taxableAmt);
            // With inclusive tax the net total leaves the tax out, because it is already inside
            // the amounts. The other branch adds taxAmt on top.
            nettTotal = subtotal - dblDiscount - exemptAmount;
        } else {
            taxAmt = TaxCalculator.calculateTax(taxRate, taxableAmt);
            nettTotal = (subtotal - dblDiscount - exemptAmount) + taxAmt;
        }

        String taxableAmtStr = invoice.numberFormatter.formatDecimalString(String.valueOf(taxableAmt));
        // The non-taxable figure shows the absolute value of vatAmount, so a negative input still
        // displays as positive.
        String nonTaxableAmtStr = invoice.numberFormatter.formatDecimalString(String.valueOf(Math.abs(vatAmount)));
        String taxAmtStr = invoice.numberFormatter.formatDecimalString(String.valueOf(taxAmt));
        String nettTotalStr = invoice.numberFormatter.formatDecimalString(String.valueOf(nettTotal));

        String displayString = invoice.getString(R.string.discount) + " (" + discountRateStr + "%)";
        TextView txtDiscount = (TextView) invoice.findViewById(R.id.txtCustDiscountRate);
        txtDiscount.setText(displayString);

        ((TextView) invoice.findViewById(R.id.txtTaxTotal)).setText(taxAmtStr);
        ((TextView) invoice.findViewById(R.id.txtNettTotal)).setText(nettTotalStr);
        ((TextView) invoice.findViewById(R.id.txtTaxableAmt)).setText(taxableAmtStr);
        ((TextView) invoice.findViewById(R.id.txtNonTaxableAmt)).setText(nonTaxableAmtStr);
    }

}
