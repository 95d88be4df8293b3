package com.dravedex.sfa1.amount;

import java.util.List;

/**
 * Printable totals of one document, each a line in every currency in use, filled by
 * ReturnReceiptPrinter.loadInvoicePrintData. secondCurrencyRate and thirdCurrencyRate are the second and
 * third currency rates ("0.0" when that currency is not in use).
 */
public class InvoiceTotals {
    public List<String> lineAmounts;
    public String grossTotal;
    public String taxable;
    public String nonTaxable;
    public String tax;
    public String grandTotal;
    public String customerDiscount;
    public String secondCurrencyRate;
    public String thirdCurrencyRate;
}
