/*
 * Plain data holder for one FOC product row shown by FocProductAdapter.
 */
package com.dravedex.sfa1.Sales;

// class for product item
public class ProductFocItem {

    public int productId;
    public String productName;
    public String productCode;
    public String uom;
    public int focQuantity;

}
