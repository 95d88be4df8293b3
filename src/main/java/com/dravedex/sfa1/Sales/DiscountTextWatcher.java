package com.dravedex.sfa1.Sales;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravedex.sfa1.Common.AppSettingsChecker;
import com.dravedex.sales.R;
import com.dravedex.sfa1.amount.ChargeResult;
import com.dravedex.sfa1.amount.MultiCurrencyHelper;

import java.util.List;

/**
 * Recomputes the discount, tax and totals in up to three currencies each time the discount text
 * changes.
 */
class DiscountTextWatcher implements TextWatcher {
    final ActivitySalesConfirm activity;
    final double subtotal;
    final EditText discountField;
    final double grossAmount;
    final double taxRate;
    final double discountRate1;
    final double amount1;
    final double amount2;
    final double percentage1;
    final double percentage2;
    final String label1;
    final double discountRate2;
    final double amount3;
    final double amount4;
    final double percentage3;
    final double percentage4;
    final String label2;
    final double grossTotal;
    final double nonTaxableTotal;
    final String label3;
    final double nonTaxableAmount;
    final double nonTaxableAmount2;

    DiscountTextWatcher(ActivitySalesConfirm activitySalesConfirm, double subtotal, EditText discountField, double grossAmount, double taxRate, double discountRate1, double amount1, double amount2, double percentage1, double percentage2, String label1, double discountRate2, double amount3, double amount4, double percentage3, double percentage4, String label2, double grossTotal, double nonTaxableTotal, String label3, double nonTaxableAmount, double nonTaxableAmount2) {
        this.activity = activitySalesConfirm;
        this.subtotal = subtotal;
        this.discountField = discountField;
        this.grossAmount = grossAmount;
        this.taxRate = taxRate;
        this.discountRate1 = discountRate1;
        this.amount1 = amount1;
        this.amount2 = amount2;
        this.percentage1 = percentage1;
        this.percentage2 = percentage2;
        this.label1 = label1;
        this.discountRate2 = discountRate2;
        this.amount3 = amount3;
        this.amount4 = amount4;
        this.percentage3 = percentage3;
        this.percentage4 = percentage4;
        this.label2 = label2;
        this.grossTotal = grossTotal;
        this.nonTaxableTotal = nonTaxableTotal;
        this.label3 = label3;
        this.nonTaxableAmount = nonTaxableAmount;
        this.nonTaxableAmount2 = nonTaxableAmount2;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    /**
     * Writes the new figures to salesTotals and to the labels on screen.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        String input = editable.toString();
        String cleanedInput = this.activity.numberFormatter.formatDecimalString(input);
        double discount = this.activity.numberFormatter.parseDouble(cleanedInput);
        // Empty input counts as no discount.
        if (cleanedInput.length() == 0 || cleanedInput.isEmpty()) {
            discount = 0.0d;
        }
        // A discount above the subtotal only sets an error and returns, so salesTotals and every
        // label keep their previous values.
        if (discount > this.subtotal) {
            this.discountField.setError(this.activity.getString(R.string.err_discount_subtotal));
            return;
        }
        String discountPercent;
        // Dividing is safe here because 0 < discount ≤ subtotal. For example, 10 off 200 gives 5%.
        if (discount > 0.0d) {
            discountPercent = this.activity.numberFormatter.formatDecimalString(String.valueOf((discount / this.subtotal) * 100.0d));
        } else {
            discountPercent = "0";
        }
        double taxableAmount = this.grossAmount - discount;
        // Stops a discount larger than the gross amount from producing a negative taxable base or
        // a negative tax.
        if (taxableAmount < 0.0d) {
            taxableAmount = 0.0d;
        }
        double tax;
        double nettTotal;
        // In inclusive mode the tax is already part of the amount. For example, at a rate of 6,
        // 116 less 10 leaves 106, of which 6 is tax and 100 comes before tax.
        if (AppSettingsChecker.isApp021Enabled(this.activity.getApplicationContext())) {
            tax = TaxCalculator.calculateInclusiveTax(Double.valueOf(this.taxRate), Double.valueOf(taxableAmount));
            // The nett total adds no tax, because the tax is already inside the subtotal.
            nettTotal = ((this.subtotal - discount) - 0.0d);
            double totalBeforeTax = this.activity.numberFormatter.formatTwoDecimals(Double.valueOf(taxableAmount)) - this.activity.numberFormatter.formatTwoDecimals(Double.valueOf(tax));
            ((TextView) this.activity.findViewById(R.id.value_total_before_tax)).setText(String.valueOf(this.activity.numberFormatter.formatTwoDecimals(Double.valueOf(totalBeforeTax))));
        } else {
            // In exclusive mode the tax is added on top: 106 at a rate of 6 gives 6.36, and the
            // before-tax rows are hidden.
            tax = TaxCalculator.calculateTax(Double.valueOf(this.taxRate), Double.valueOf(taxableAmount));
            nettTotal = ((this.subtotal - discount) - 0.0d) + tax;
            ((TextView) this.activity.findViewById(R.id.value_total_before_tax)).setVisibility(View.GONE);
            ((TextView) this.activity.findViewById(R.id.title_total_before_tax)).setVisibility(View.GONE);
        }
        double secondTaxable;
        double secondTax;
        double secondNettTotal;
        double secondAdjustedTotal;
        // The second currency is used only when discountRate1 is positive; otherwise its figures
        // show as zero.
        if (this.discountRate1 > 0.0d) {
            // Converts the discount into this currency first, so that amount1 as the taxable base
            // and amount2 as the total base are reduced in their own units.
            double secondDiscount = ((ChargeResult) MultiCurrencyHelper.INSTANCE.buildSecondCurrencyValues(discount, this.discountRate1, "", this.activity.numberFormatter).get(0)).getAmount();
            secondTaxable = this.amount1 - secondDiscount;
            if (secondTaxable < 0.0d) {
                secondTaxable = 0.0d;
            }
            double secondTotal;
            if (AppSettingsChecker.isApp021Enabled(this.activity.getApplicationContext())) {
                secondTax = TaxCalculator.calculateInclusiveTax(Double.valueOf(this.taxRate), Double.valueOf(secondTaxable));
                secondTotal = (this.amount2 - secondDiscount) - 0.0d;
            } else {
                secondTax = TaxCalculator.calculateTax(Double.valueOf(this.taxRate), Double.valueOf(secondTaxable));
                secondTotal = ((this.amount2 - secondDiscount) - 0.0d) + secondTax;
            }
            // The nett and adjusted totals come from the first converted result.
            List<ChargeResult> secondResults = MultiCurrencyHelper.INSTANCE.buildConvertedValues(secondTotal, this.percentage1, this.discountRate1, this.percentage2, this.label1, this.activity.numberFormatter, true);
            secondNettTotal = secondResults.get(0).getAmount();
            secondAdjustedTotal = secondResults.get(0).getAmount();
        } else {
            // Zeros keep the second-currency part of each label and the summary empty when no rate
            // is set.
            secondNettTotal = 0.0d;
            secondAdjustedTotal = 0.0d;
            secondTax = 0.0d;
            secondTaxable = 0.0d;
        }
        double thirdTaxable;
        double thirdTax;
        double thirdNettTotal;
        double thirdAdjustedTotal;
        // Works the same way as the second currency, using discountRate2, amount3 and amount4.
        if (this.discountRate2 > 0.0d) {
            double thirdDiscount = ((ChargeResult) MultiCurrencyHelper.INSTANCE.buildSecondCurrencyValues(discount, this.discountRate2, "", this.activity.numberFormatter).get(0)).getAmount();
            thirdTaxable = this.amount3 - thirdDiscount;
            if (thirdTaxable < 0.0d) {
                thirdTaxable = 0.0d;
            }
            double thirdTotal;
            if (AppSettingsChecker.isApp021Enabled(this.activity.getApplicationContext())) {
                thirdTax = TaxCalculator.calculateInclusiveTax(Double.valueOf(this.taxRate), Double.valueOf(thirdTaxable));
                thirdTotal = (this.amount4 - thirdDiscount) - 0.0d;
            } else {
                thirdTax = TaxCalculator.calculateTax(Double.valueOf(this.taxRate), Double.valueOf(thirdTaxable));
                thirdTotal = ((this.amount4 - thirdDiscount) - 0.0d) + thirdTax;
            }
            List<ChargeResult> thirdResults = MultiCurrencyHelper.INSTANCE.buildConvertedValues(thirdTotal, this.percentage3, this.discountRate2, this.percentage4, this.label2, this.activity.numberFormatter, true);
            thirdNettTotal = thirdResults.get(0).getAmount();
            thirdAdjustedTotal = thirdResults.get(0).getAmount();
        } else {
            thirdAdjustedTotal = 0.0d;
            thirdNettTotal = 0.0d;
            thirdTax = 0.0d;
            thirdTaxable = 0.0d;
        }
        ((TextView) this.activity.findViewById(R.id.title_discount)).setText(this.activity.getString(R.string.discount) + " (" + this.activity.numberFormatter.formatDecimalString(discountPercent) + "%)");
        // The summary stores values rounded by numberFormatter, while the labels below show formatted
        // values that have not been rounded.
        activity.salesTotals.setGrossTotal(activity.numberFormatter.formatTwoDecimals(Double.valueOf(grossTotal)).doubleValue());
        activity.salesTotals.setTaxableAmount(activity.numberFormatter.formatTwoDecimals(Double.valueOf(taxableAmount)).doubleValue());
        activity.salesTotals.setNonTaxableAmount(activity.numberFormatter.formatTwoDecimals(Double.valueOf(nonTaxableTotal)).doubleValue());
        activity.salesTotals.setTax(activity.numberFormatter.formatTwoDecimals(Double.valueOf(tax)).doubleValue());
        activity.salesTotals.setNettTotal(activity.numberFormatter.formatTwoDecimals(Double.valueOf(nettTotal)).doubleValue());
        activity.salesTotals.setSecondCurrencyRate(discountRate1);
        activity.salesTotals.setSecondCurrencyNett(activity.numberFormatter.formatTwoDecimals(Double.valueOf(secondAdjustedTotal)).doubleValue());
        activity.salesTotals.setThirdCurrencyRate(discountRate2);
        activity.salesTotals.setThirdCurrencyNett(activity.numberFormatter.formatTwoDecimals(Double.valueOf(thirdAdjustedTotal)).doubleValue());
        ((TextView) activity.findViewById(R.id.value_taxable_amount)).setText(MultiCurrencyHelper.INSTANCE.formatCurrencyLine(activity.numberFormatter.formatDecimalString(String.valueOf(taxableAmount)), activity.numberFormatter.formatDecimalString(String.valueOf(secondTaxable)), activity.numberFormatter.formatDecimalString(String.valueOf(thirdTaxable)), label3, label1, label2, discountRate1, discountRate2));
        ((TextView) activity.findViewById(R.id.value_non_taxable_amount)).setText(MultiCurrencyHelper.INSTANCE.formatCurrencyLine(activity.numberFormatter.formatDecimalString(String.valueOf(nonTaxableTotal)), activity.numberFormatter.formatDecimalString(String.valueOf(nonTaxableAmount)), activity.numberFormatter.formatDecimalString(String.valueOf(nonTaxableAmount2)), label3, label1, label2, discountRate1, discountRate2));
        ((TextView) activity.findViewById(R.id.value_tax)).setText(MultiCurrencyHelper.INSTANCE.formatCurrencyLine(activity.numberFormatter.formatDecimalString(String.valueOf(tax)), activity.numberFormatter.formatDecimalString(String.valueOf(secondTax)), activity.numberFormatter.formatDecimalString(String.valueOf(thirdTax)), label3, label1, label2, discountRate1, discountRate2));
        ((TextView) activity.findViewById(R.id.value_nett_total)).setText(MultiCurrencyHelper.INSTANCE.formatCurrencyLine(activity.numberFormatter.formatDecimalString(String.valueOf(nettTotal)), activity.numberFormatter.formatDecimalString(String.valueOf(secondNettTotal)), activity.numberFormatter.formatDecimalString(String.valueOf(thirdNettTotal)), label3, label1, label2, discountRate1, discountRate2));
    }
}
