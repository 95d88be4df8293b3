/*
 * Plain data holder for one product in the stock-take report; stockQty starts as an empty list of
 * quantities kept as strings.
 */
package com.dravedex.sfa1.Report;

import java.util.ArrayList;
import java.util.List;

public class StockTakeProduct {
    public int productId;
    public String productCode;
    public String productName;
    public String productInfo;
    public String uom;
    public List<String> stockQty = new ArrayList<String>();
}
