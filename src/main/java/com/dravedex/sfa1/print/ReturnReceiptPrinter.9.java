package com.dravedex.sfa1.print;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import com.dravedex.sales.AmountFormatter;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.R;
import com.dravedex.sales.UserSession;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ReturnReceiptPrinter {

    private static final String TAG = ReturnReceiptPrinter.class.getSimpleName();

    Context context;
    DatabaseHelper repository;

    private AmountFormatter formatter;

    /**
     * Builds the return receipt as CPCL printer commands encoded in MS874.
     */
    public byte[] buildReceiptBytes(String returnId, String rightLabel) {
        // Returns null only when MS874 encoding is unsupported. With no header row it returns an
        // empty array, because printingText stays empty. context, repository and formatter must be
        // set before calling.
        byte[] bytes = null;
        StringBuilder data = null;
        int y = 0;

        Time time = new Time();
        time.setToNow();
        // The print date is taken once, before any query, so it is the time building started
        // rather than the time the printer receives the job.
        String printDate = formatter.formatNow("dd/MM/yyyy HH:mm:ss");

        // Item rows start at 595, the same y as the separator drawn under the header block at 219.
        // The header rows are fixed at 10 to 555.
        y = 595;
        // Item rows are built before the header because the label height in the first CPCL line
        // depends on the final y.
        data = new StringBuilder("");
        Cursor rscRD = repository.getReturnDetails(returnId);
        if (rscRD.moveToFirst()) {
            while (!rscRD.isAfterLast()) {
                String productName = rscRD.getString(rscRD.getColumnIndex("productname"));
                String uomBarcode = rscRD.getString(rscRD.getColumnIndex("uombarcode"));
                String qty = rscRD.getString(rscRD.getColumnIndex("qty"));
                String uomname = rscRD.getString(rscRD.getColumnIndex("uomname"));
                String amount = rscRD.getString(rscRD.getColumnIndex("amount"));
                amount = formatter.formatDecimalString(amount);
                int itemDamageType = rscRD.getInt(rscRD.getColumnIndex("condition"));

                String damageType = "";
                // Condition 1 prints the good label and 2 the bad label. Any other value prints an
                // empty condition.
                if (itemDamageType == 1) {
                    damageType = context.getString(R.string.condition_good);
                }
                if (itemDamageType == 2) {
                    damageType = context.getString(R.string.condition_bad);
                }

                // Each item takes two rows 30 dots apart: barcode and name, then condition,
                // quantity and unit with the amount right-justified on the same row.
                data.append("LEFT\r\n");
                data.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(y) + " (" + uomBarcode + ") " + productName + "\r\n");
                y += 30;
                data.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(y) + " " + damageType + " - " + qty + "/" + uomname + "\r\n");

                data.append("RIGHT\r\n");
                data.append("T 0 2 20 " + String.valueOf(y) + " " + amount + "\r\n");
                // Justification persists in CPCL, so LEFT is restored after every right-justified
                // amount. Otherwise the next item's text would be right-aligned.
                data.append("LEFT\r\n");

                // Between items y moves another 30, so each item uses 60 dots. After the last item
                // it moves only 10, which tightens the gap before the totals.
                if (!rscRD.isLast()) {
                    y += 30;
                } else {
                    y += 10;
                }

                rscRD.moveToNext();
            }
        }
        // The details cursor is closed before the header cursor is opened, so only one is held at
        // a time.
        if (!rscRD.isClosed()) {
            rscRD.close();
        }

        StringBuilder printingText = new StringBuilder("");
        Cursor rscRH = repository.getReturnHeader(returnId);

        if (rscRH.moveToFirst()) {
            // if there's any result, print out receipt
            String companyName = rscRH.getString(rscRH.getColumnIndex("companyname"));
            String disttax = rscRH.getString(rscRH.getColumnIndex("disttax"));
            String distadd1 = rscRH.getString(rscRH.getColumnIndex("dadd1"));
            String distadd2 = rscRH.getString(rscRH.getColumnIndex("dadd2"));
            String distadd3 = rscRH.getString(rscRH.getColumnIndex("dadd3"));
            String disttel = rscRH.getString(rscRH.getColumnIndex("dtel"));
            String distext = rscRH.getString(rscRH.getColumnIndex("dext"));

            String returnDate = rscRH.getString(rscRH.getColumnIndex("returndte"));
            returnDate = formatter.reformatDateFromSettings(returnDate, "yyyy-MM-dd HH:mm:ss", "");

            String invoiceDate = rscRH.getString(rscRH.getColumnIndex("invoicedte"));
            formatter.reformatDateFromSettings(invoiceDate, "yyyy-MM-dd HH:mm:ss", "");
            String agentName = rscRH.getString(rscRH.getColumnIndex("username"));

            String custname = rscRH.getString(rscRH.getColumnIndex("custname"));
            String custtax = rscRH.getString(rscRH.getColumnIndex("custtax"));
            String custcode = rscRH.getString(rscRH.getColumnIndex("custcode"));
            String custadd1 = rscRH.getString(rscRH.getColumnIndex("address1"));
            String custadd2 = rscRH.getString(rscRH.getColumnIndex("address2"));
            String custadd3 = rscRH.getString(rscRH.getColumnIndex("address3"));
            String custtel = rscRH.getString(rscRH.getColumnIndex("tel"));

            String remarks = rscRH.getString(rscRH.getColumnIndex("remarks"));
            String reason = rscRH.getString(rscRH.getColumnIndex("retreason"));

            String subTotal = rscRH.getString(rscRH.getColumnIndex("subtotal"));
            String discount = rscRH.getString(rscRH.getColumnIndex("discount"));
            String custdiscount = rscRH.getString(rscRH.getColumnIndex("custdiscount"));
            String custdiscountrate = rscRH.getString(rscRH.getColumnIndex("cdiscrate"));
            String tax = rscRH.getString(rscRH.getColumnIndex("tax"));
            String taxable = rscRH.getString(rscRH.getColumnIndex("taxable"));
            String nonTaxable = rscRH.getString(rscRH.getColumnIndex("nontaxable"));
            String amtBeforeTax = rscRH.getString(rscRH.getColumnIndex("totalbeforetax"));
            String rounding = rscRH.getString(rscRH.getColumnIndex("rounding"));
            String grandTotal = rscRH.getString(rscRH.getColumnIndex("grandtotal"));

            subTotal = formatter.formatDecimalString(subTotal);
            discount = formatter.formatDecimalString(discount);
            custdiscount = formatter.formatDecimalString(custdiscount);
            custdiscountrate = formatter.formatDecimalString(custdiscountrate);
            tax = formatter.formatDecimalString(tax);
            taxable = formatter.formatDecimalString(taxable);
            nonTaxable = formatter.formatDecimalString(nonTaxable);
            amtBeforeTax = formatter.formatDecimalString(amtBeforeTax);
            grandTotal = formatter.formatDecimalString(grandTotal);

            String custpostcode = rscRH.getString(rscRH.getColumnIndex("custpostcode"));
            String creditTerm = rscRH.getString(rscRH.getColumnIndex("creditterm"));
            String returnNo = rscRH.getString(rscRH.getColumnIndex("returnno"));
            String invoiceNo = rscRH.getString(rscRH.getColumnIndex("invoiceno"));
            String contactNo1 = rscRH.getString(rscRH.getColumnIndex("contact1"));
            String contactNo2 = rscRH.getString(rscRH.getColumnIndex("contact2"));

            UserSession.getInstance().getCurrentSession();
            final List<String> agentNames = new ArrayList<String>();
            final List<String> agentCodes = new ArrayList<String>();

            final String agentList1 = TextUtils.join("/", agentNames) + "  " + TextUtils.join("/", agentCodes);

            String blankString = "";
            String line1 = "";
            String line2 = "";
            String remarksLine1 = "";
            String remarksLine2 = "";
            String reasonLine1 = remarks;
            String reasonLine2 = "";
            String salesTel = "";

            // custname, remarks and reason must be non-null. length() is called on each, so a null
            // column value throws here.
            if (custname.length() > 35) {
                line1 = custname.substring(0, 35);
                line2 = custname.substring(35);
            } else {
                line1 = custname;
            }
            if (remarks.length() > 35) {
                remarksLine1 = remarks.substring(0, 35);
                remarksLine2 = remarks.substring(35);
            } else {
                remarksLine1 = remarks;
            }
            if (reason.length() > 35) {
                reasonLine1 = reason.substring(0, 35);
                reasonLine2 = reason.substring(35);
            } else {
                reasonLine1 = reason;
                reasonLine2 = blankString;
            }

            // salesTel holds contactNo1 only when it is longer than 8 characters. contactNo2 is
            // appended after a '/' only if contactNo1 was taken. A null contact throws on
            // length().
            if (contactNo1 != "" && contactNo1.length() > 8) {
                salesTel = contactNo1;
            }
            if (contactNo2 != "" && salesTel.length() > 0 && contactNo2.length() > 8) {
                salesTel = salesTel + '/' + contactNo2;
            }

            // Label height is the end y plus 400. Example with one item: y ends at 635, so the
            // height is 1035. The print date then lands at 635 + 290 = 925, which leaves about 110
            // dots below it.
            printingText.append("! 0 200 200 " + String.valueOf(y + 400) + " 1\r\n");
            printingText.append("PW 575\r\n");
            printingText.append("TONE 0\r\n");
            printingText.append("SPEED 3\r\n");
            printingText.append("ON-FEED IGNORE\r\n");
            printingText.append("NO-PACE\r\n");
            printingText.append("BAR-SENSE\r\n");

            // COUNTRY CP874 sets the code page the printer uses to read text. The whole job is
            // encoded as MS874 at the end to match, so Thai labels print correctly.
            printingText.append("ENCODING ASCII\r\n");
            printingText.append("COUNTRY CP874\r\n");
            printingText.append("LEFT\r\n");

            printingText.append("ST ANGSANA.FNT 13 11 20 10 " + companyName + "\r\n");
            printingText.append("ST ANGSANA.FNT 13 11 20 45 " + distadd1 + "," + distadd2 + "\r\n");
            printingText.append("ST ANGSANA.FNT 13 11 20 75 " + distadd3 + "\r\n");
            printingText.append("ST ANGSANA.FNT 13 11 20 105 " + context.getString(R.string.disttel) + ": " + disttel + "/" + distext + "\r\n");
            printingText.append("ST ANGSANA.FNT 13 11 20 135 " + context.getString(R.string.tax_no) + ": " + disttax + "\r\n");
            printingText.append("ST ANGSANA.FNT 13 11 20 165 " + context.getString(R.string.salestel) + ": " + salesTel + "\r\n");

            printingText.append("RIGHT\r\n");
            printingText.append("ST ANGSANA.FNT 13 11 20 195 " + rightLabel + "\r\n");
            printingText.append("LEFT\r\n");
            // The title uses the larger 15 13 font size. The other header rows use 13 11.
            printingText.append("ST ANGSANA.FNT 15 13 20 225 " + context.getString(R.string.return_receipt_title) + "\r\n");
            printingText.append("ST ANGSANA.FNT 13 11 20 255 " + context.getString(R.string.return_number) + ": " + returnNo + "\r\n");

            printingText.append("ST ANGSANA.FNT 13 11 20 285 " + context.getString(R.string.return_date) + ": " + returnDate + "\r\n");
            printingText.append("ST ANGSANA.FNT 13 11 20 315 (" + custcode + ") " + line1 + "\r\n");
            printingText.append("ST ANGSANA.FNT 13 11 20 345 " + custadd1 + "," + custadd2 + "\r\n");
            printingText.append("ST ANGSANA.FNT 13 11 20 375 " + custadd3 + "," + custpostcode + "\r\n");
            printingText.append("ST ANGSANA.FNT 13 11 20 405 " + custtel + "\r\n");
            printingText.append("ST ANGSANA.FNT 13 11 20 435 " + context.getString(R.string.credit) + ": " + creditTerm + "\r\n");
            printingText.append("ST ANGSANA.FNT 13 11 20 465 " + context.getString(R.string.tax_no) + ": " + custtax + "\r\n");
            printingText.append("ST ANGSANA.FNT 13 11 20 495 " + context.getString(R.string.remarks) + ": " + remarksLine1 + "\r\n");
            printingText.append("ST ANGSANA.FNT 13 11 20 525 " + context.getString(R.string.return_reason) + ": " + reasonLine1 + "\r\n");
            // Row 555 carries the part of the reason past 35 characters. It is blank when the
            // reason fits on one line.
            printingText.append("ST ANGSANA.FNT 13 11 20 555 " + reasonLine2 + "\r\n");

            printingText.append("L 20 595 575 595 2\r\n");
            printingText.append(data.toString());
            // This 30 accounts for the last item's second row before the closing separator is
            // drawn.
            y += 30;

            printingText.append("L 20 " + String.valueOf(y) + " 575 " + String.valueOf(y) + " 2\r\n");

            // Each totals row below advances y by 30. From the end of the items to the print date
            // row the total is 30 + 20 + 8 × 30 = 290.
            y += 20;
            printingText.append("LEFT\r\n");
            printingText.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(y) + " " + context.getString(R.string.gross_total) + ":\r\n");
            printingText.append("RIGHT\r\n");
            printingText.append("T 0 2 20 " + String.valueOf(y) + " " + subTotal + "\r\n");
            y += 30;

            printingText.append("LEFT\r\n");
            printingText.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(y) + " " + context.getString(R.string.promotion_discount) + ":\r\n");
            printingText.append("RIGHT\r\n");
            printingText.append("T 0 2 20 " + String.valueOf(y) + " " + discount + "\r\n");
            y += 30;

            printingText.append("LEFT\r\n");
            printingText.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(y) + " " + context.getString(R.string.discount) + "(" + custdiscountrate + "%):\r\n");
            printingText.append("RIGHT\r\n");
            printingText.append("T 0 2 20 " + String.valueOf(y) + " " + custdiscount + "\r\n");
            y += 30;

            printingText.append("LEFT\r\n");
            printingText.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(y) + " " + context.getString(R.string.taxable) + ":\r\n");
            printingText.append("RIGHT\r\n");
            printingText.append("T 0 2 475 " + String.valueOf(y) + " " + taxable + "\r\n");
            y += 30;

            printingText.append("LEFT\r\n");
            // The app setting replaces the non-taxable row with amount before tax on the same y.
            // The totals layout keeps the same number of rows either way.
            if (com.dravedex.sfa1.Common.AppSettingsChecker.isApp021Enabled(context)) {
                printingText.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(y) + " " + context.getString(R.string.amount_before_tax) + ":\r\n");
                printingText.append("RIGHT\r\n");
                printingText.append("T 0 2 475 " + String.valueOf(y) + " " + amtBeforeTax + "\r\n");
            } else {
                printingText.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(y) + " " + context.getString(R.string.non_taxable_amount) + ":\r\n");
                printingText.append("RIGHT\r\n");
                printingText.append("T 0 2 475 " + String.valueOf(y) + " " + nonTaxable + "\r\n");
            }
            y += 30;

            printingText.append("LEFT\r\n");
            printingText.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(y) + " " + context.getString(R.string.tax) + ":\r\n");
            printingText.append("RIGHT\r\n");
            printingText.append("T 0 2 20 " + String.valueOf(y) + " " + tax + "\r\n");
            y += 30;

            printingText.append("LEFT\r\n");
            printingText.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(y) + " " + context.getString(R.string.rounding_adjustment) + ":\r\n");
            printingText.append("RIGHT\r\n");
            printingText.append("T 0 2 20 " + String.valueOf(y) + " " + rounding + "\r\n");
            y += 30;

            printingText.append("LEFT\r\n");
            printingText.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(y) + " " + context.getString(R.string.nett_total) + ":\r\n");
            printingText.append("RIGHT\r\n");
            printingText.append("T 0 2 20 " + String.valueOf(y) + " " + grandTotal + "\r\n");
            y += 30;
            printingText.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(y) + " " + context.getString(R.string.print_date) + ": "
                    + printDate + "\r\n");
            // PRINT ends the CPCL label. It is only emitted when a header row exists, so nothing
            // is sent for an unknown returnId.
            printingText.append("PRINT\r\n");

        }
        // The header cursor is closed whether or not it returned a row.
        if (!rscRH.isClosed()) {
            rscRH.close();
        }

        try {
            bytes = printingText.toString().getBytes("MS874");
        } catch (UnsupportedEncodingException e) {
            // On failure the exception is only logged and bytes stays null, so callers must handle
            // a null result.
            Log.d(TAG, e.getMessage(), e);
        }
        return bytes;
    }
}
