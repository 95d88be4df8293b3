package com.dravedex.sfa1.Return;

/**
 * One line of the return checkout: a returnbasket row, or an invoice line in invoice mode. Money
 * values are kept as formatted text.
 */
public class BasketItem {
    public int id;
    public String productName;
    public String uomBarcode;
    public String uomName;
    public int quantity;
    public String lineTotal;
    public String discount;
    public int puomId;
    public String expiryDate;
}
