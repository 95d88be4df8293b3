/*
 * Computes percentage tax, either added on top of an amount or extracted from an amount that
 * already includes it.
 */
package com.dravedex.sfa1.Sales;

public class TaxCalculator {

    public static double calculateTax (Double taxRate, Double lineAmount) {
        return lineAmount * (taxRate / 100);
    }

    public static double calculateInclusiveTax (Double taxRate, Double lineAmount) {
        // Example: rate 6 and amount 106 give 6/106, so the extracted tax is 6.
        double divisor = taxRate / (taxRate + 100);

        return lineAmount * divisor;
    }

}
