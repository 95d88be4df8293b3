/*
 * Recalculates the order summary each time the discount field changes. afterTextChanged parses the
 * typed amount, rejects one above the subtotal, lowers the taxable base, and derives tax and nett
 * total either by extracting tax from tax-inclusive amounts or by adding it on top, depending on
 * isApp021Enabled. The same discount is converted into up to two further currencies, each reworked
 * in its own units and passed through MultiCurrencyHelper with that currency's rounding settings.
 * Results go both into the activity's salesTotals and into the summary TextViews.
 */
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

class DiscountTextWatcher implements TextWatcher {
    final ActivitySalesConfirm activity;
    /**
     * Upper bound for the discount and base of the discount percentage; the nett total also starts
     * from subtotal minus discount.
     */
    final double subtotal;
    final EditText discountField;
    /**
     * Pre-discount amount that tax is charged on; the discount comes off this before tax is worked
     * out, floored at zero.
     */
    final double taxableGross;
    /**
     * Tax percentage, e.g. 6 for 6%, applied in all three currencies.
     */
    final double taxRate;
    /**
     * Conversion rate for the second currency; zero or below switches that currency off and its
     * computed figures become 0.
     */
    final double secondRate;
    final double secondTaxableGross;
    final double secondSubtotal;
    /**
     * secondRoundingAdjustment and secondRounding are passed unchanged to buildConvertedValues
     * together with the converted total.
     */
    final double secondRoundingAdjustment;
    final double secondRounding;
    final String secondSymbol;
    final double thirdRate;
    final double thirdTaxableGross;
    final double thirdSubtotal;
    final double thirdRoundingAdjustment;
    final double thirdRounding;
    final String thirdSymbol;
    /**
     * Stored in salesTotals after two-decimal formatting but never changed by the discount.
     */
    final double grossTotal;
    /**
     * Shown and stored as captured; the discount reduces only the taxable part.
     */
    final double nonTaxableTotal;
    final String baseSymbol;
    /**
     * Only displayed beside nonTaxableTotal on the non-taxable line, never stored in salesTotals.
     */
    final double secondNonTaxable;
    final double thirdNonTaxable;

    /**
     * Snapshot of figures taken when the watcher is attached; afterTextChanged always recomputes
     * from these, so typing 10 and then 15 gives a discount of 15, not 25.
     */
    DiscountTextWatcher(ActivitySalesConfirm activitySalesConfirm, double subtotal, EditText discountField, double taxableGross, double taxRate, double secondRate, double secondTaxableGross, double secondSubtotal, double secondRoundingAdjustment, double secondRounding, String secondSymbol, double thirdRate, double thirdTaxableGross, double thirdSubtotal, double thirdRoundingAdjustment, double thirdRounding, String thirdSymbol, double grossTotal, double nonTaxableTotal, String baseSymbol, double secondNonTaxable, double thirdNonTaxable) {
        this.activity = activitySalesConfirm;
        this.subtotal = subtotal;
        this.discountField = discountField;
        this.taxableGross = taxableGross;
        this.taxRate = taxRate;
        this.secondRate = secondRate;
        this.secondTaxableGross = secondTaxableGross;
        this.secondSubtotal = secondSubtotal;
        this.secondRoundingAdjustment = secondRoundingAdjustment;
        this.secondRounding = secondRounding;
        this.secondSymbol = secondSymbol;
        this.thirdRate = thirdRate;
        this.thirdTaxableGross = thirdTaxableGross;
        this.thirdSubtotal = thirdSubtotal;
        this.thirdRoundingAdjustment = thirdRoundingAdjustment;
        this.thirdRounding = thirdRounding;
        this.thirdSymbol = thirdSymbol;
        this.grossTotal = grossTotal;
        this.nonTaxableTotal = nonTaxableTotal;
        this.baseSymbol = baseSymbol;
        this.secondNonTaxable = secondNonTaxable;
        this.thirdNonTaxable = thirdNonTaxable;
    }

    /**
     * Only the final text matters, so the two earlier callbacks do nothing.
     */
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
        // The input is normalised by formatDecimalString before parsing; an empty result forces
        // the discount to 0, whatever parseDouble gave for it.
        String cleanedInput = this.activity.numberFormatter.formatDecimalString(input);
        double discount = this.activity.numberFormatter.parseDouble(cleanedInput);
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
        if (discount > 0.0d) {
            // Reached only with 0 < discount <= subtotal, so subtotal is positive and the division
            // cannot be by zero; e.g. 10 off 200 gives 5.
            discountPercent = this.activity.numberFormatter.formatDecimalString(String.valueOf((discount / this.subtotal) * 100.0d));
        } else {
            discountPercent = "0";
        }
        // If the discount exceeds the taxable part, taxable goes to 0 while nett still drops by
        // the full discount: taxableGross 50, subtotal 200, discount 80 gives taxable 0 and nett
        // 120.
        double taxableAmount = this.taxableGross - discount;
        if (taxableAmount < 0.0d) {
            taxableAmount = 0.0d;
        }
        double tax;
        double nettTotal;
        // With isApp021Enabled the taxable amount already contains tax: at taxRate 6, taxable 106
        // yields tax 6 and a before-tax figure of 100, and nett is simply subtotal minus discount.
        if (AppSettingsChecker.isApp021Enabled(this.activity.getApplicationContext())) {
            tax = TaxCalculator.calculateInclusiveTax(Double.valueOf(this.taxRate), Double.valueOf(taxableAmount));
            nettTotal = this.subtotal - discount;
            double totalBeforeTax = this.activity.numberFormatter.formatTwoDecimals(Double.valueOf(taxableAmount)) - this.activity.numberFormatter.formatTwoDecimals(Double.valueOf(tax));
            ((TextView) this.activity.findViewById(R.id.value_total_before_tax)).setText(String.valueOf(this.activity.numberFormatter.formatTwoDecimals(Double.valueOf(totalBeforeTax))));
        } else {
            // Otherwise tax is added on top: taxable 140 at 6% gives 8.4, so subtotal 200 less
            // discount 10 becomes nett 198.4, and the before-tax row is hidden.
            tax = TaxCalculator.calculateTax(Double.valueOf(this.taxRate), Double.valueOf(taxableAmount));
            nettTotal = (this.subtotal - discount) + tax;
            ((TextView) this.activity.findViewById(R.id.value_total_before_tax)).setVisibility(View.GONE);
            ((TextView) this.activity.findViewById(R.id.title_total_before_tax)).setVisibility(View.GONE);
        }
        double secondTaxable;
        double secondTax;
        double secondNettTotal;
        double secondAdjustedTotal;
        // The second currency is used only when secondRate is positive; otherwise its figures
        // show as zero.
        if (this.secondRate > 0.0d) {
            // Converts the discount into this currency first, so that secondTaxableGross as the taxable base
            // and secondSubtotal as the total base are reduced in their own units.
            double secondDiscount = MultiCurrencyHelper.INSTANCE.buildSecondCurrencyValues(discount, this.secondRate, "", this.activity.numberFormatter).get(0).getAmount();
            secondTaxable = this.secondTaxableGross - secondDiscount;
            if (secondTaxable < 0.0d) {
                secondTaxable = 0.0d;
            }
            double secondTotal;
            if (AppSettingsChecker.isApp021Enabled(this.activity.getApplicationContext())) {
                secondTax = TaxCalculator.calculateInclusiveTax(Double.valueOf(this.taxRate), Double.valueOf(secondTaxable));
                secondTotal = this.secondSubtotal - secondDiscount;
            } else {
                secondTax = TaxCalculator.calculateTax(Double.valueOf(this.taxRate), Double.valueOf(secondTaxable));
                secondTotal = (this.secondSubtotal - secondDiscount) + secondTax;
            }
            // The first result from buildConvertedValues feeds both the displayed nett and the
            // stored figure, so the two are equal.
            List<ChargeResult> secondResults = MultiCurrencyHelper.INSTANCE.buildConvertedValues(secondTotal, this.secondRoundingAdjustment, this.secondRate, this.secondRounding, this.secondSymbol, this.activity.numberFormatter, true);
            secondNettTotal = secondResults.get(0).getAmount();
            secondAdjustedTotal = secondResults.get(0).getAmount();
        } else {
            // These zeros make salesTotals record 0 as this currency's nett, next to its
            // non-positive rate.
            secondNettTotal = 0.0d;
            secondAdjustedTotal = 0.0d;
            secondTax = 0.0d;
            secondTaxable = 0.0d;
        }
        double thirdTaxable;
        double thirdTax;
        double thirdNettTotal;
        double thirdAdjustedTotal;
        // Works the same way as the second currency, using thirdRate, thirdTaxableGross and thirdSubtotal.
        if (this.thirdRate > 0.0d) {
            double thirdDiscount = MultiCurrencyHelper.INSTANCE.buildSecondCurrencyValues(discount, this.thirdRate, "", this.activity.numberFormatter).get(0).getAmount();
            thirdTaxable = this.thirdTaxableGross - thirdDiscount;
            if (thirdTaxable < 0.0d) {
                thirdTaxable = 0.0d;
            }
            double thirdTotal;
            if (AppSettingsChecker.isApp021Enabled(this.activity.getApplicationContext())) {
                thirdTax = TaxCalculator.calculateInclusiveTax(Double.valueOf(this.taxRate), Double.valueOf(thirdTaxable));
                thirdTotal = this.thirdSubtotal - thirdDiscount;
            } else {
                thirdTax = TaxCalculator.calculateTax(Double.valueOf(this.taxRate), Double.valueOf(thirdTaxable));
                thirdTotal = (this.thirdSubtotal - thirdDiscount) + thirdTax;
            }
            List<ChargeResult> thirdResults = MultiCurrencyHelper.INSTANCE.buildConvertedValues(thirdTotal, this.thirdRoundingAdjustment, this.thirdRate, this.thirdRounding, this.thirdSymbol, this.activity.numberFormatter, true);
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
        // Taxable amount, tax and nett carry the discount; gross and non-taxable totals are stored
        // as captured.
        activity.salesTotals.setTaxableAmount(activity.numberFormatter.formatTwoDecimals(Double.valueOf(taxableAmount)).doubleValue());
        activity.salesTotals.setNonTaxableAmount(activity.numberFormatter.formatTwoDecimals(Double.valueOf(nonTaxableTotal)).doubleValue());
        activity.salesTotals.setTax(activity.numberFormatter.formatTwoDecimals(Double.valueOf(tax)).doubleValue());
        activity.salesTotals.setNettTotal(activity.numberFormatter.formatTwoDecimals(Double.valueOf(nettTotal)).doubleValue());
        // Rates are stored without formatting, so a disabled currency is saved with its zero or
        // negative rate and a nett of 0.
        activity.salesTotals.setSecondCurrencyRate(secondRate);
        activity.salesTotals.setSecondCurrencyNett(activity.numberFormatter.formatTwoDecimals(Double.valueOf(secondAdjustedTotal)).doubleValue());
        activity.salesTotals.setThirdCurrencyRate(thirdRate);
        activity.salesTotals.setThirdCurrencyNett(activity.numberFormatter.formatTwoDecimals(Double.valueOf(thirdAdjustedTotal)).doubleValue());
        ((TextView) activity.findViewById(R.id.value_taxable_amount)).setText(MultiCurrencyHelper.INSTANCE.formatCurrencyLine(activity.numberFormatter.formatDecimalString(String.valueOf(taxableAmount)), activity.numberFormatter.formatDecimalString(String.valueOf(secondTaxable)), activity.numberFormatter.formatDecimalString(String.valueOf(thirdTaxable)), baseSymbol, secondSymbol, thirdSymbol, secondRate, thirdRate));
        ((TextView) activity.findViewById(R.id.value_non_taxable_amount)).setText(MultiCurrencyHelper.INSTANCE.formatCurrencyLine(activity.numberFormatter.formatDecimalString(String.valueOf(nonTaxableTotal)), activity.numberFormatter.formatDecimalString(String.valueOf(secondNonTaxable)), activity.numberFormatter.formatDecimalString(String.valueOf(thirdNonTaxable)), baseSymbol, secondSymbol, thirdSymbol, secondRate, thirdRate));
        ((TextView) activity.findViewById(R.id.value_tax)).setText(MultiCurrencyHelper.INSTANCE.formatCurrencyLine(activity.numberFormatter.formatDecimalString(String.valueOf(tax)), activity.numberFormatter.formatDecimalString(String.valueOf(secondTax)), activity.numberFormatter.formatDecimalString(String.valueOf(thirdTax)), baseSymbol, secondSymbol, thirdSymbol, secondRate, thirdRate));
        ((TextView) activity.findViewById(R.id.value_nett_total)).setText(MultiCurrencyHelper.INSTANCE.formatCurrencyLine(activity.numberFormatter.formatDecimalString(String.valueOf(nettTotal)), activity.numberFormatter.formatDecimalString(String.valueOf(secondNettTotal)), activity.numberFormatter.formatDecimalString(String.valueOf(thirdNettTotal)), baseSymbol, secondSymbol, thirdSymbol, secondRate, thirdRate));
    }
}
