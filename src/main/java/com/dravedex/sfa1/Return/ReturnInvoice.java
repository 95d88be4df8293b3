/*
 * Plain holder for one invoice row, with the amount and date kept as display text.
 */
package com.dravedex.sfa1.Return;

public class ReturnInvoice {

    public int invoiceId;

    public String invoiceNumber;
    public String invoiceAmount;
    public String invoiceDate;
}
