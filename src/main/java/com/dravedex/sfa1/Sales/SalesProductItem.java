/*
 * Mutable model for one sales product row: unit, price, flags, order and FOC quantities, and the
 * line amount.
 */
package com.dravedex.sfa1.Sales;

public class SalesProductItem {
    public int puomId;
    public int productId;
    public String uomName;
    public double unitPrice;
    public boolean hasFoc;
    public boolean taxable;
    public int ldu;
    public int focQty;
    public int orderQty;

    public double lineAmount;
}
