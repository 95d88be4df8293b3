/*
 * Plain data row for one invoice card shown by SalesInvoiceAdapter.
 */
package com.dravedex.sfa1.Sales;

public class SalesInvoice {
    public String invoiceNumber;
    public String invoiceDate;
    public String status;
    public Boolean synced;
}
