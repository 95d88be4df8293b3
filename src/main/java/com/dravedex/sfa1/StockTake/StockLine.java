/*
 * Mutable record of one counted product at a location, with its unit and quantity.
 */
package com.dravedex.sfa1.StockTake;

public class StockLine {
    public int productId;
    public int locationId;
    public String uom;
    public int quantity;
}
