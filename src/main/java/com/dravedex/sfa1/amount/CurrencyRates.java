package com.dravedex.sfa1.amount;

/**
 * Totals of a document being confirmed, in the base currency, with the second and third currency
 * rates, roundings and nett amounts, kept between the screen's calculation and its save.
 */
public class CurrencyRates {
    private double subtotal;
    private double taxable;
    private double nonTaxable;
    private double tax;
    private double grandTotal;
    private double grossTotal;
    private double taxableAmount;
    private double nonTaxableAmount;
    private double nettTotal;
    private double secondCurrencyRate;
    private double secondCurrencyRounding;
    private double secondCurrencyNett;
    private double thirdCurrencyRate;
    private double thirdCurrencyRounding;
    private double thirdCurrencyNett;

    public double getSubtotal() { return subtotal; }
    public void setSubtotal(double subtotal) { this.subtotal = subtotal; }
    public double getTaxable() { return taxable; }
    public void setTaxable(double taxable) { this.taxable = taxable; }
    public double getNonTaxable() { return nonTaxable; }
    public void setNonTaxable(double nonTaxable) { this.nonTaxable = nonTaxable; }
    public double getTax() { return tax; }
    public void setTax(double tax) { this.tax = tax; }
    public double getGrandTotal() { return grandTotal; }
    public void setGrandTotal(double grandTotal) { this.grandTotal = grandTotal; }
    public double getGrossTotal() { return grossTotal; }
    public void setGrossTotal(double grossTotal) { this.grossTotal = grossTotal; }
    public double getTaxableAmount() { return taxableAmount; }
    public void setTaxableAmount(double taxableAmount) { this.taxableAmount = taxableAmount; }
    public double getNonTaxableAmount() { return nonTaxableAmount; }
    public void setNonTaxableAmount(double nonTaxableAmount) { this.nonTaxableAmount = nonTaxableAmount; }
    public double getNettTotal() { return nettTotal; }
    public void setNettTotal(double nettTotal) { this.nettTotal = nettTotal; }
    public double getSecondCurrencyRate() { return secondCurrencyRate; }
    public void setSecondCurrencyRate(double secondCurrencyRate) { this.secondCurrencyRate = secondCurrencyRate; }
    public double getSecondCurrencyRounding() { return secondCurrencyRounding; }
    public void setSecondCurrencyRounding(double secondCurrencyRounding) { this.secondCurrencyRounding = secondCurrencyRounding; }
    public double getSecondCurrencyNett() { return secondCurrencyNett; }
    public void setSecondCurrencyNett(double secondCurrencyNett) { this.secondCurrencyNett = secondCurrencyNett; }
    public double getThirdCurrencyRate() { return thirdCurrencyRate; }
    public void setThirdCurrencyRate(double thirdCurrencyRate) { this.thirdCurrencyRate = thirdCurrencyRate; }
    public double getThirdCurrencyRounding() { return thirdCurrencyRounding; }
    public void setThirdCurrencyRounding(double thirdCurrencyRounding) { this.thirdCurrencyRounding = thirdCurrencyRounding; }
    public double getThirdCurrencyNett() { return thirdCurrencyNett; }
    public void setThirdCurrencyNett(double thirdCurrencyNett) { this.thirdCurrencyNett = thirdCurrencyNett; }
}
