package com.dravedex.sfa1.Asset;

/**
 * One saved asset check as the list shows it: the photo's file name and the texts of its row.
 */
public class AssetCheckItem
{
    public String filename;
    public String number;
    public String barcode;
    public String reason;
    public String status;
    public String remarks;
    public String date;
}
