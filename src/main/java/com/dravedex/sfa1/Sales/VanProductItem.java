/*
 * Data holder for one van FOC product row, including its uomId and van inventory balance.
 */
package com.dravedex.sfa1.Sales;

public class VanProductItem {

    public int productId;
    public String productName;
    public String productCode;
    public String uom;
    public int uomId;
    public int focQuantity;
    public int vanInventoryBalance;
    public int description;

}
