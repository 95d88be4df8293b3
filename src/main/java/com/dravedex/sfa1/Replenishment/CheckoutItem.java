package com.dravedex.sfa1.Replenishment;

/**
 * One replenishbasket line as the checkout shows it. readOnly lines (a saved request) show no
 * +/- or delete buttons.
 */
public class CheckoutItem {
    public int id;
    public int productId;
    public String productCode;
    public String productName;
    public int quantity;
    public String quantityUom;
    public String uom;
    public double lineTotal;
    public boolean readOnly;
}
