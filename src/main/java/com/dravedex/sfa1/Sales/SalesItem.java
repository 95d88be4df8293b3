package com.dravedex.sfa1.Sales;

/**
 * One basket line on the checkout screen. id is the basket row's _id. balanceQty, balanceUom and
 * hasStock are filled only for the van basket.
 */
public class SalesItem {
    public int id;
    public String productName, uomBarcode, uom;
    public int qty;
    public String discount, unitPrice, lineTotal, discountPercentage;
    public boolean isPromoFoc, isManualFoc;
    public int balanceQty;
    public String balanceUom;
    public boolean hasStock = true;
}
