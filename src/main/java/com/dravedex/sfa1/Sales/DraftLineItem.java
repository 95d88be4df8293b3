package com.dravedex.sfa1.Sales;

/**
 * A plain holder for one draft line; nothing checks the values it is given.
 */
public class DraftLineItem {

    public int lineId;
    public int productId;
    public int puomId;
    public int quantity;
    public boolean isManualFoc;

    public String invoiceNo;

}
