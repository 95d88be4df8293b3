package com.dravedex.sfa1.print;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import com.dravedex.sales.AmountFormatter;
import com.dravedex.sfa1.Common.AppSettingsChecker;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.R;
import com.dravedex.sales.UserSession;
import com.dravedex.sfa1.amount.InvoiceTotals;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the text of a printer label job for one return: a page header with its height, the
 * address and customer block, the item rows and the totals. All y positions are counted in dots
 * down the page.
 */
public class ReturnReceiptPrinter
{
    private static final String TAG;
    SQLiteDatabase database;
    DatabaseHelper repository;
    Context context;
    private AmountFormatter formatter;

    /**
     * epson_idcol selects the return record for both cursors and the totals. print_prompt is
     * printed right-aligned just above the receipt title. If the header cursor has no row, the
     * result is an empty byte array, even when item rows were built.
     */
    public byte[] buildReturnReceipt(String epson_idcol, String print_prompt)
    {
        Time today = new Time();
        today.setToNow();

        String printDate = formatter.formatNow("dd/MM/yyyy HH:mm:ss");

        StringBuilder fSales = new StringBuilder("");

        // The line amounts and totals printed below come from this object, not from the cursors.
        // lineAmounts is read by item position, so it has to list the same lines in the same order
        // as getReturnDetails.
        InvoiceTotals invoiceTotals = loadInvoicePrintData("returninv", "returninvdetails", epson_idcol, "returnno");

        Cursor receiptDetails = repository.getReturnDetails(epson_idcol);

        // Item rows start below the separator that is drawn at y=595 after the header. Both 595
        // values must change together, and the header block ending at y=555 must stay above it.
        int invDetailsLength = 595;
        int line_no = 0;
        if (receiptDetails.moveToFirst()) {
            while (!receiptDetails.isAfterLast()) {
                String productName = receiptDetails.getString(receiptDetails.getColumnIndex("productname"));
                String uomBarcode = receiptDetails.getString(receiptDetails.getColumnIndex("uombarcode"));
                String productQuantity = receiptDetails.getString(receiptDetails.getColumnIndex("qty"));
                String productUOM = receiptDetails.getString(receiptDetails.getColumnIndex("uomname"));
                String productPrice = receiptDetails.getString(receiptDetails.getColumnIndex("amount"));
                int itemCondition = receiptDetails.getInt(receiptDetails.getColumnIndex("condition"));

                productPrice = formatter.formatDecimalString(productPrice);

                // Any condition value other than 1 or 2 prints an empty label, so that row starts
                // with " - qty/uom".
                String conditionText = "";
                if (itemCondition == 1) {
                    conditionText = context.getString(R.string.condition_good);
                }
                if (itemCondition == 2) {
                    conditionText = context.getString(R.string.condition_bad);
                }

                // Every printed row sits 30 dots below the previous one. For example, the first
                // item's name lands at 625.
                invDetailsLength += 30;
                fSales.append("LEFT\r\n");

                // Names are split into 30-character rows and only the first row carries the
                // barcode. Past 60 characters the third row holds the whole remainder, so a
                // 75-character name prints as 30, 30 and 15.
                if (productName.length() > 60) {
                    String strProductName1 = productName.substring(0, 30);
                    String strProductName2 = productName.substring(30, 60);
                    String strProductName3 = productName.substring(60);

                    fSales.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " (" + uomBarcode + ") " + strProductName1 + "\r\n");

                    invDetailsLength += 30;
                    fSales.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + strProductName2 + "\r\n");

                    invDetailsLength += 30;
                    fSales.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + strProductName3 + "\r\n");
                } else {
                    if (productName.length() > 30) {
                        String strProductName1 = productName.substring(0, 30);
                        String strProductName2 = productName.substring(30);


                        fSales.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " (" + uomBarcode + ") " + strProductName1 + "\r\n");

                        invDetailsLength += 30;
                        fSales.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + strProductName2 + "\r\n");
                    } else {
                        fSales.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " (" + uomBarcode + ") " + productName + "\r\n");
                    }
                }

                invDetailsLength += 30;
                fSales.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + conditionText + " - " + productQuantity + "/" + productUOM + "\r\n");

                fSales.append("RIGHT\r\n");
                // The right-aligned amount shares the y of the condition/quantity row, so it
                // prints on the same line.
                fSales.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(invDetailsLength) + " " + (String) invoiceTotals.lineAmounts.get(line_no) + "\r\n");
                fSales.append("LEFT\r\n");

                // The last item steps only 20. With one short-named item the rows are 625 and 655,
                // and detailsEnd becomes 675.
                if (!receiptDetails.isLast()) {
                    invDetailsLength += 30;
                } else {
                    invDetailsLength += 20;
                }

                line_no += 1;
                receiptDetails.moveToNext();
            }
        }

        if (!receiptDetails.isClosed()) {
            receiptDetails.close();
        }

        // The item rows are built first because the page height on the first command line depends
        // on where they end. They are then spliced into this builder after the header.
        StringBuilder fHeader = new StringBuilder("");

        Cursor retHeader = repository.getReturnHeader(epson_idcol);
        if (retHeader.moveToFirst()) {
            String strCompanyName = retHeader.getString(retHeader.getColumnIndex("companyname"));
            String strTaxNo = retHeader.getString(retHeader.getColumnIndex("disttax"));
            String strAdd1 = retHeader.getString(retHeader.getColumnIndex("dadd1"));
            String strAdd2 = retHeader.getString(retHeader.getColumnIndex("dadd2"));
            String strAdd3 = retHeader.getString(retHeader.getColumnIndex("dadd3"));
            String strTel = retHeader.getString(retHeader.getColumnIndex("dtel"));
            String strExt = retHeader.getString(retHeader.getColumnIndex("dext"));

            String strReturnDate = retHeader.getString(retHeader.getColumnIndex("returndte"));
            strReturnDate = formatter.reformatDateFromSettings(strReturnDate, "yyyy-MM-dd HH:mm:ss", "");

            String strInvoiceDate = retHeader.getString(retHeader.getColumnIndex("invoicedte"));
            strInvoiceDate = formatter.reformatDateFromSettings(strInvoiceDate, "yyyy-MM-dd HH:mm:ss", "");

            String strContactName = retHeader.getString(retHeader.getColumnIndex("username"));

            String strCustName = retHeader.getString(retHeader.getColumnIndex("custname"));
            String strCustTaxNo = retHeader.getString(retHeader.getColumnIndex("custtax"));
            String strCustCode = retHeader.getString(retHeader.getColumnIndex("custcode"));
            String strCustAdd1 = retHeader.getString(retHeader.getColumnIndex("address1"));
            String strCustAdd2 = retHeader.getString(retHeader.getColumnIndex("address2"));
            String strCustAdd3 = retHeader.getString(retHeader.getColumnIndex("address3"));
            String strCustTel = retHeader.getString(retHeader.getColumnIndex("tel"));

            String strRemarks = retHeader.getString(retHeader.getColumnIndex("remarks"));
            String strReason = retHeader.getString(retHeader.getColumnIndex("retreason"));
            String strSubTotal = retHeader.getString(retHeader.getColumnIndex("subtotal"));
            strSubTotal = formatter.formatDecimalString(strSubTotal);

            String strDisc1 = retHeader.getString(retHeader.getColumnIndex("discount"));
            strDisc1 = formatter.formatDecimalString(strDisc1);
            String strDisc2 = retHeader.getString(retHeader.getColumnIndex("custdiscount"));
            strDisc2 = formatter.formatDecimalString(strDisc2);
            String strDisc2Rate = retHeader.getString(retHeader.getColumnIndex("cdiscrate"));
            strDisc2Rate = formatter.formatDecimalString(strDisc2Rate);

            String strTax = retHeader.getString(retHeader.getColumnIndex("tax"));
            strTax = formatter.formatDecimalString(strTax);
            String strTaxable = retHeader.getString(retHeader.getColumnIndex("taxable"));
            strTaxable = formatter.formatDecimalString(strTaxable);
            String strNonTaxable = retHeader.getString(retHeader.getColumnIndex("nontaxable"));
            strNonTaxable = formatter.formatDecimalString(strNonTaxable);
            String strAmtBeforeTax = retHeader.getString(retHeader.getColumnIndex("totalbeforetax"));
            strAmtBeforeTax = formatter.formatDecimalString(strAmtBeforeTax);
            String strRounding = retHeader.getString(retHeader.getColumnIndex("rounding"));
            String strGrandTotal = retHeader.getString(retHeader.getColumnIndex("grandtotal"));
            strGrandTotal = formatter.formatDecimalString(strGrandTotal);

            String custPostcode = retHeader.getString(retHeader.getColumnIndex("custpostcode"));

            String creditTerm = retHeader.getString(retHeader.getColumnIndex("creditterm"));

            String strRetNo = retHeader.getString(retHeader.getColumnIndex("returnno"));
            String strInvoiceNo = retHeader.getString(retHeader.getColumnIndex("invoiceno"));
            String strTel1 = retHeader.getString(retHeader.getColumnIndex("contact1"));
            String strTel2 = retHeader.getString(retHeader.getColumnIndex("contact2"));

            UserSession session = UserSession.getInstance();
            session.getPhones();
            List<String> au_phones = new ArrayList<String>();
            List<String> au_emails = new ArrayList<String>();

            String veris = TextUtils.join("/", au_phones) + "  " + TextUtils.join("/", au_emails);

            String line_remarks1 = "";
            String line_remarks2 = "";
            int line_length = 35;
            // Name, remarks and reason are each cut to 35 characters. They share line_remarks2,
            // and the else branch clears it, so only the reason's overflow is left for the extra
            // row printed after the reason.
            if (strCustName.length() > line_length) {
                line_remarks1 = strCustName.substring(0, line_length);
                line_remarks2 = strCustName.substring(line_length);
                strCustName = line_remarks1;
            }

            if (strRemarks.length() > line_length) {
                line_remarks1 = strRemarks.substring(0, line_length);
                line_remarks2 = strRemarks.substring(line_length);
                strRemarks = line_remarks1;
            }

            if (strReason.length() > line_length) {
                line_remarks1 = strReason.substring(0, line_length);
                line_remarks2 = strReason.substring(line_length);
                strReason = line_remarks1;
            } else {
                line_remarks2 = "";
            }

            // Short contact numbers are left out; the second one is only added next to a kept first one
            String veriscontacts = strTel1;
            if (strTel1 == "" || strTel1.length() <= 8) {
                veriscontacts = "";
            }

            if (strTel2 != "" && veriscontacts.length() > 0) {
                if (strTel2.length() > 8) {
                    veriscontacts = veriscontacts + "/" + strTel2;
                }
            }

            // Keeps the end of the item rows, because invDetailsLength is reused for the header
            // positions below.
            int detailsEnd = invDetailsLength;
            // The page height is detailsEnd + 400. The totals need up to 320 dots below
            // detailsEnd: the separator at +30, the first total at +50, seven more rows to the
            // print date at +290, and the optional reprint row at +320. Adding rows below the
            // items eats into this margin.
            fHeader.append("! 0 200 200 " + String.valueOf(detailsEnd + 400) + " 1\r\n");
            // The separators run from x=20 to x=575, matching this page width.
            fHeader.append("PW 575\r\n");
            fHeader.append("TONE 0\r\n");
            fHeader.append("SPEED 3\r\n");
            fHeader.append("ON-FEED IGNORE\r\n");
            fHeader.append("NO-PACE\r\n");
            fHeader.append("BAR-SENSE\r\n");
            // This must agree with the getBytes("UTF-8") call at the end. Otherwise non-ASCII
            // names and labels print garbled.
            fHeader.append("ENCODING UTF-8\r\n");

            //Address header
            invDetailsLength = 10;
            fHeader.append("LEFT\r\n");
            fHeader.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + strCompanyName + "\r\n");
            invDetailsLength += 35;
            fHeader.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + strAdd1 + "," + strAdd2 + "\r\n");
            invDetailsLength += 30;
            fHeader.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + strAdd3 + "\r\n");
            invDetailsLength += 30;
            fHeader.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + context.getString(R.string.disttel) + ": " + strTel + "/" + strExt + "\r\n");
            invDetailsLength += 30;
            fHeader.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + context.getString(R.string.tax_no) + ": " + strTaxNo + "\r\n");
            invDetailsLength += 30;
            fHeader.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + context.getString(R.string.salestel) + ": " + veriscontacts + "\r\n");

            invDetailsLength += 30;
            fHeader.append("RIGHT\r\n");
            fHeader.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + print_prompt + "\r\n");

            invDetailsLength += 30;
            fHeader.append("LEFT\r\n");
            fHeader.append("ST PHETSARATH_OT.TTF 10 13 20 " + String.valueOf(invDetailsLength) + " " + context.getString(R.string.return_receipt_title) + "\r\n");

            invDetailsLength += 30;
            fHeader.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + context.getString(R.string.return_number) + ": " + strRetNo + "\r\n");
            invDetailsLength += 30;
            fHeader.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + context.getString(R.string.return_date) + ": " + strReturnDate + "\r\n");

            invDetailsLength += 30;
            fHeader.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " (" + strCustCode + ") " + strCustName + "\r\n");
            invDetailsLength += 30;
            fHeader.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + strCustAdd1 + "," + strCustAdd2 + "\r\n");
            invDetailsLength += 30;
            fHeader.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + strCustAdd3 + "," + custPostcode + "\r\n");
            invDetailsLength += 30;
            fHeader.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + strCustTel + "\r\n");
            invDetailsLength += 30;
            fHeader.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + context.getString(R.string.credit) + ": " + creditTerm + "\r\n");
            invDetailsLength += 30;
            fHeader.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + context.getString(R.string.tax_no) + ": " + strCustTaxNo + "\r\n");
            invDetailsLength += 30;
            fHeader.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + context.getString(R.string.remarks) + ": " + strRemarks + "\r\n");
            invDetailsLength += 30;
            fHeader.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + context.getString(R.string.return_reason) + ": " + strReason + "\r\n");
            invDetailsLength += 30;
            fHeader.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + line_remarks2 + "\r\n");

            //Line
            invDetailsLength = 595;
            fHeader.append("L 20 " + String.valueOf(invDetailsLength) + " 575 " + String.valueOf(invDetailsLength) + " 2\r\n");

            //Start line items
            fHeader.append(fSales.toString());

            //End line items
            //List line
            invDetailsLength = detailsEnd + 30;
            fHeader.append("L 20 " + String.valueOf(invDetailsLength) + " 575 " + String.valueOf(invDetailsLength) + " 2\r\n");

            //Totals
            invDetailsLength += 20;
            fHeader.append("LEFT\r\n");
            fHeader.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + context.getString(R.string.gross_total) + ":\r\n");
            fHeader.append("RIGHT\r\n");
            fHeader.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(invDetailsLength) + " " + invoiceTotals.grossTotal + "\r\n");
            fHeader.append("LEFT\r\n");

            invDetailsLength += 30;
            fHeader.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + context.getString(R.string.promotion_discount) + ":\r\n");
            fHeader.append("RIGHT\r\n");
            fHeader.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(invDetailsLength) + " " + strDisc1 + "\r\n");
            fHeader.append("LEFT\r\n");

            invDetailsLength += 30;
            fHeader.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + context.getString(R.string.discount) + "(" + strDisc2Rate + "%):\r\n");
            fHeader.append("RIGHT\r\n");
            fHeader.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(invDetailsLength) + " " + invoiceTotals.customerDiscount + "\r\n");
            fHeader.append("LEFT\r\n");

            invDetailsLength += 30;
            fHeader.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + context.getString(R.string.taxable) + ":\r\n");
            fHeader.append("RIGHT\r\n");
            fHeader.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(invDetailsLength) + " " + invoiceTotals.taxable + "\r\n");
            fHeader.append("LEFT\r\n");

            invDetailsLength += 30;
            // Either the amount before tax or the non-taxable amount takes this row. Both options
            // use one row, so the page height holds either way.
            if (AppSettingsChecker.isApp021Enabled(context)) {
                fHeader.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + context.getString(R.string.amount_before_tax) + ":\r\n");
                fHeader.append("RIGHT\r\n");
                fHeader.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(invDetailsLength) + " " + strAmtBeforeTax + "\r\n");
            } else {
                fHeader.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + context.getString(R.string.non_taxable_amount) + ":\r\n");
                fHeader.append("RIGHT\r\n");
                fHeader.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(invDetailsLength) + " " + invoiceTotals.nonTaxable + "\r\n");
            }
            fHeader.append("LEFT\r\n");

            invDetailsLength += 30;
            fHeader.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + context.getString(R.string.tax) + ":\r\n");
            fHeader.append("RIGHT\r\n");
            fHeader.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(invDetailsLength) + " " + invoiceTotals.tax + "\r\n");
            fHeader.append("LEFT\r\n");

            invDetailsLength += 30;
            fHeader.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + context.getString(R.string.rounding_adjustment) + ":\r\n");
            fHeader.append("RIGHT\r\n");
            fHeader.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(invDetailsLength) + " " + strRounding + "\r\n");
            fHeader.append("LEFT\r\n");

            invDetailsLength += 30;
            fHeader.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + context.getString(R.string.nett_total) + ":\r\n");
            fHeader.append("RIGHT\r\n");
            fHeader.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(invDetailsLength) + " " + invoiceTotals.grandTotal + "\r\n");

            invDetailsLength += 30;
            fHeader.append("RIGHT\r\n");
            fHeader.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + context.getString(R.string.print_date) + ": " + printDate + "\r\n");

            // The reprint row is added only when the returned count is above 1. It is the +320 row
            // that the page height allows for.
            int iReprintCount = com.dravedex.sfa1.amount.MultiCurrencyHelper.getPrintCount("returninv", "returnno", epson_idcol, context);
            if (iReprintCount > 1) {
                invDetailsLength += 30;
                fHeader.append("RIGHT\r\n");
                fHeader.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(invDetailsLength) + " " + context.getString(R.string.reprint) + ": " + String.valueOf(iReprintCount) + "\r\n");
            }

            fHeader.append("PRINT\r\n");
        }

        // Both cursors are closed before encoding, including when the header query returned no
        // row.
        if (!retHeader.isClosed()) {
            retHeader.close();
        }

        // The result stays null only if the UTF-8 encoding is rejected. Callers get no other
        // signal of that failure than the debug log.
        byte[] data = null;
        try {
            data = fHeader.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException ex) {
            Log.d(TAG, ex.getMessage(), ex);
        }

        return data;
    }

}
