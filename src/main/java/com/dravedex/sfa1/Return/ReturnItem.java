/*
 * Holds one return line's inputs and computed amounts, which the return adapter changes in place.
 * quantity starts at zero, and expiryDate is null or empty when no date is set.
 */
package com.dravedex.sfa1.Return;

public class ReturnItem {

    public int puomId;
    public int visitId;

    public String productName;

    public int quantity = 0;
    public double unitPrice;
    public double subtotal;
    public double discountPercentage;
    public double discountAmount;
    public String expiryDate;
    public double taxAmount;
    public double taxableAmount;
    public double lineTotal;
    public boolean taxable;

}
