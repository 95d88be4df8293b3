package com.dravedex.sfa1.Sales;

/**
 * Row model for one product line in the sales list.
 */
public class SalesProductItem {
    public int productId;
    public int variantId;
    public String productName;
    public double unitPrice;
    public boolean hasFoc;
    public boolean active;
    public int quantity;
    public int maxQuantity;
    public int minQuantity;

    public double discount;
}
