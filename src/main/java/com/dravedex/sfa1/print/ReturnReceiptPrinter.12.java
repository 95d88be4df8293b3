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
 * Builds the printer command text for a return receipt. The item rows are laid out first, then
 * wrapped with the header, page setup and footer.
 */
public class ReturnReceiptPrinter {
    Context context;
    private AmountFormatter formatter;
    SQLiteDatabase database;
    DatabaseHelper repository;
    private static final String TAG;

    /**
     * Returns the full command stream as UTF-8 bytes. The return number selects the detail rows,
     * header row and totals, and the invoice number is printed as given.
     */
    public byte[] buildReturnReceipt3(String returnno, String invoiceno)
    {
        Time now = new Time();
        now.setToNow();

        String printdte = formatter.formatNow( "dd/MM/yyyy HH:mm:ss");

        StringBuilder builder = new StringBuilder("");

        // The totals are computed from the return tables keyed by return number, and they supply
        // the per-line amounts used in the item loop.
        InvoiceTotals totals = loadInvoicePrintData("returninv", "returninvdetails", returnno, "returnno");

        // This width and the "PW 575" page width must change together, since the dividers are
        // drawn across this width.
        int designwidth = 575;

        int count = 0;
        // This must stay equal to the y of the divider drawn before the item rows, or the first
        // item will overlap it.
        int startitempos = 655; //beginning position to print item detail
        int linepos = 655;
        Cursor cursor = this.repository.getReturnDetails(returnno);

        StringBuilder array = new StringBuilder("");

        if (cursor.moveToFirst()) {
            do {
                String qty = "";
                String uom = "";
                String uombarcode = "";
                String amount = "";
                String productname = "";
                int condition = 0;
                String conditionstr = "";

                productname = cursor.getString(cursor.getColumnIndex("productname"));
                uombarcode = cursor.getString(cursor.getColumnIndex("uombarcode"));
                qty = cursor.getString(cursor.getColumnIndex("qty"));
                uom = cursor.getString(cursor.getColumnIndex("uomname"));
                amount = cursor.getString(cursor.getColumnIndex("amount"));
                condition = cursor.getInt(cursor.getColumnIndex("condition"));

                // Only codes 1 and 2 get a label. Any other value prints an empty condition before
                // the quantity.
                if(condition == 1)
                {
                    conditionstr = this.context.getString(R.string.condition_good);
                }
                if(condition == 2)
                {
                    conditionstr = this.context.getString(R.string.condition_bad);
                }

                // Each item starts 30 below the previous item's end. The first item therefore sits
                // at 685, just under the divider drawn at 655.
                linepos = startitempos + 30;

                array.append("LEFT" + "\r\n");
                // Names over 60 characters are split 30/30/rest, and the third part is not cut
                // further. Names of 31 to 60 characters are split 30/rest. The barcode prefix only
                // goes on the first line, and each extra line adds 30 to the height.
                if(productname.length() > 60)
                {
                    String line1 = productname.substring(0, 30);
                    String line2 = productname.substring(30, 60);
                    String line3 = productname.substring(60);

                    array.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(linepos) + " (" + uombarcode + ") " + line1 + "\r\n");

                    linepos += 30;
                    array.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(linepos) + " " + line2 + "\r\n");

                    linepos += 30;
                    array.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(linepos) + " " + line3 + "\r\n");
                }
                else {
                    if (productname.length() > 30) {

                        String line1 = productname.substring(0, 30);
                        String line2 = productname.substring(30);

                        array.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(linepos) + " (" + uombarcode + ") " + line1 + "\r\n");

                        linepos += 30;
                        array.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(linepos) + " " + line2 + "\r\n");

                    } else {
                        array.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(linepos) + " (" + uombarcode + ") " + productname + "\r\n");
                    }
                }

                linepos += 30;
                array.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(linepos) + " " + conditionstr + " - "  +  qty + "/" + uom + "\r\n");

                array.append("RIGHT" + "\r\n");
                // This takes the line amount by row position, so totals.lineAmounts needs at least
                // one entry per detail row, in the same order as getReturnDetails returns them.
                // The amount is printed right-aligned on the same y as the condition and quantity
                // line.
                array.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(linepos) + " " + totals.lineAmounts.get(count) + "\r\n");

                array.append("LEFT" + "\r\n");

                // The last item gets a 20 gap instead of 30, so the bottom divider placed 30 below
                // sits closer to it.
                if(!cursor.isLast())
                {
                    linepos += 30;
                }
                else {
                    linepos += 20;
                }

                startitempos = linepos; //store the last line position
                count++;
            } while (cursor.moveToNext());
        }

        // The detail cursor is closed before the header query opens a second cursor.
        if(!cursor.isClosed()) {
            cursor.close();
        }

        // The header is built only after the item loop because the page length in its first
        // command depends on how far the item rows reached.
        StringBuilder header = new StringBuilder("");

        Cursor cursor1 = this.repository.getReturnHeader(returnno);

        // If the return header row is missing, nothing is appended at all, the item rows are
        // dropped, and the result is an empty byte array.
        if (cursor1.moveToFirst()) {

            String disttax = "";
            String dadd1 = "";
            String dadd2 = "";
            String dadd3 = "";
            String dtel = "";
            String dext = "";
            String retdate = "";
            String invdate = "";
            String user = "";
            String companyname = "";
            String custname = "";
            String custcode = "";
            String custtax = "";
            String address1 = "";
            String address2 = "";
            String address3 = "";
            String tel = "";
            String remarks = "";
            String retreason = "";
            String subtotal = "";
            String discount = "";
            String custdiscount = "";
            String crate = "";
            String tax = "";
            String taxable = "";
            String nontaxable = "";
            String gtotal = "";
            String roundadj = "";
            String ntotal = "";
            String custpostcode = "";
            String terms = "";
            String retno = "";
            String invno = "";
            String contact1 = "";
            String contact2 = "";

            companyname = cursor1.getString(cursor1.getColumnIndex("companyname"));
            disttax = cursor1.getString(cursor1.getColumnIndex("disttax"));
            dadd1 = cursor1.getString(cursor1.getColumnIndex("dadd1"));
            dadd2 = cursor1.getString(cursor1.getColumnIndex("dadd2"));
            dadd3 = cursor1.getString(cursor1.getColumnIndex("dadd3"));
            dtel = cursor1.getString(cursor1.getColumnIndex("dtel"));
            dext = cursor1.getString(cursor1.getColumnIndex("dext"));
            retdate = cursor1.getString(cursor1.getColumnIndex("returndte"));
            // Stored dates are expected in "yyyy-MM-dd HH:mm:ss" and are reprinted in the format
            // chosen in settings.
            retdate = this.formatter.reformatDateFromSettings(retdate, "yyyy-MM-dd HH:mm:ss", "");
            invdate= cursor1.getString(cursor1.getColumnIndex("invoicedte"));
            invdate = this.formatter.reformatDateFromSettings(invdate, "yyyy-MM-dd HH:mm:ss", "");
            user = cursor1.getString(cursor1.getColumnIndex("username"));
            custname= cursor1.getString(cursor1.getColumnIndex("custname"));
            custtax= cursor1.getString(cursor1.getColumnIndex("custtax"));
            custcode= cursor1.getString(cursor1.getColumnIndex("custcode"));
            address1= cursor1.getString(cursor1.getColumnIndex("address1"));
            address2= cursor1.getString(cursor1.getColumnIndex("address2"));
            address3= cursor1.getString(cursor1.getColumnIndex("address3"));
            tel= cursor1.getString(cursor1.getColumnIndex("tel"));
            remarks= cursor1.getString(cursor1.getColumnIndex("remarks"));
            retreason= cursor1.getString(cursor1.getColumnIndex("retreason"));
            subtotal= cursor1.getString(cursor1.getColumnIndex("subtotal"));
            discount= cursor1.getString(cursor1.getColumnIndex("discount"));
            custdiscount= cursor1.getString(cursor1.getColumnIndex("custdiscount"));
            crate= cursor1.getString(cursor1.getColumnIndex("cdiscrate"));
            tax= cursor1.getString(cursor1.getColumnIndex("tax"));
            taxable= cursor1.getString(cursor1.getColumnIndex("taxable"));
            nontaxable= cursor1.getString(cursor1.getColumnIndex("nontaxable"));
            gtotal= cursor1.getString(cursor1.getColumnIndex("totalbeforetax"));
            roundadj= cursor1.getString(cursor1.getColumnIndex("rounding"));
            ntotal= cursor1.getString(cursor1.getColumnIndex("grandtotal"));
            custpostcode= cursor1.getString(cursor1.getColumnIndex("custpostcode"));
            terms = cursor1.getString(cursor1.getColumnIndex("creditterm"));
            retno = cursor1.getString(cursor1.getColumnIndex("returnno"));
            invno = cursor1.getString(cursor1.getColumnIndex("invoiceno"));
            contact1 = cursor1.getString(cursor1.getColumnIndex("contact1"));
            contact2 = cursor1.getString(cursor1.getColumnIndex("contact2"));

            UserSession session = UserSession.getInstance();
            session.getCurrentUser();
            List<String> numarray = new ArrayList<>();
            List<String> smarray = new ArrayList<>();

            String salestel = "";
            salestel = TextUtils.join("/", numarray);
            salestel += "  " + TextUtils.join("/", smarray);

            String printname = "";

            // The customer name is cut to 35 characters so it fits on one line after the code
            // prefix.
            if(custname.length() > 35) {
                printname = custname.substring(0, 35);
                String second = custname.substring(35);
            }
            else {
                printname = custname;
            }

            if(remarks.length() > 35) {
                String second = remarks.substring(35);
                remarks = remarks.substring(0, 35);
            }

            String seconreason = "";
            // The return reason is split at 35 characters. The rest goes into seconreason for a
            // separate line.
            if(retreason.length() > 35) {
                seconreason = retreason.substring(35);
                retreason = retreason.substring(0, 35);
            }

            if(contact1 != "") {
                // The sales phone shows contact1 only when it is longer than 8 characters.
                // Otherwise the field prints empty.
                if (contact1.length() > 8) {
                    salestel = contact1;
                }
                else {
                    salestel = "";
                }
            }
            else {
                salestel = "";
            }

            if(contact2 != "") {
                // contact2 is added only when contact1 was kept and contact2 is also longer than 8
                // characters.
                if (salestel.length() > 0 && contact2.length() > 8) {
                    salestel += "/" + contact2;
                }
            }

            // The page height is taken from where the item rows ended, plus 400. The footer below
            // needs up to 320 of that when the reprint line is added. For example, if the items
            // end at 900, the reprint line lands at 1220 on a 1300-tall page.
            header.append("! 0 200 200 " + String.valueOf(linepos + 400) + " " + "1" + "\r\n");
            header.append("PW 575" + "\r\n");

            header.append("TONE 0" + "\r\n");
            header.append("SPEED 3" + "\r\n");
            header.append("ON-FEED IGNORE" + "\r\n");
            header.append("NO-PACE" + "\r\n");
            header.append("BAR-SENSE" + "\r\n");
            // The printer is told the text is UTF-8, which must match the encoding used when the
            // command string is turned into bytes.
            header.append("ENCODING UTF-8" + "\r\n");

            header.append("LEFT" + "\r\n");
            header.append("ST PHETSARATH_OT.TTF 9 11 20 10 " + companyname + "\r\n");
            header.append("ST PHETSARATH_OT.TTF 9 11 20 45 " + dadd1 + "," + dadd2 + "\r\n");
            header.append("ST PHETSARATH_OT.TTF 9 11 20 75 " + dadd3 + "\r\n");
            header.append("ST PHETSARATH_OT.TTF 9 11 20 105 " + this.context.getString(R.string.disttel) + ": " + dtel + "/" + dext + "\r\n"); //disttel/distext
            header.append("ST PHETSARATH_OT.TTF 9 11 20 135 " + this.context.getString(R.string.tax_no) + ": " + disttax + "\r\n");//distr tax no
            header.append("ST PHETSARATH_OT.TTF 9 11 20 165 " + this.context.getString(R.string.salestel) + ": " + salestel + "\r\n");

            header.append("RIGHT" + "\r\n");
            // This prints the invoiceno argument, while the invoice number line further down uses
            // the invoiceno column of the header row.
            header.append("ST PHETSARATH_OT.TTF 9 11 20 195 " + invoiceno + "\r\n");

            header.append("LEFT" + "\r\n");

            header.append("ST PHETSARATH_OT.TTF 10 13 20 225 " + this.context.getString(R.string.return_receipt_title) + "\r\n");

            header.append("ST PHETSARATH_OT.TTF 9 11 20 255 " + this.context.getString(R.string.return_number) + ": " + retno + "\r\n");//return no
            header.append("ST PHETSARATH_OT.TTF 9 11 20 285 " + this.context.getString(R.string.invoice_number) + ": " + invno + "\r\n");//invoice no
            header.append("ST PHETSARATH_OT.TTF 9 11 20 315 " + this.context.getString(R.string.invoice_date) + ": " + invdate + "\r\n");//invoice date
            header.append("ST PHETSARATH_OT.TTF 9 11 20 345 " + this.context.getString(R.string.return_date) + ": " + retdate + "\r\n");//return date

            header.append("ST PHETSARATH_OT.TTF 9 11 20 375 " + "(" + custcode + ") " +  printname + "\r\n");//customer name
            header.append("ST PHETSARATH_OT.TTF 9 11 20 405 " + address1 + "," + address2 + "\r\n"); //customer address
            header.append("ST PHETSARATH_OT.TTF 9 11 20 435 " + address3 + "," + custpostcode + "\r\n"); //customer address
            header.append("ST PHETSARATH_OT.TTF 9 11 20 465 " + tel + "\r\n"); //customer tel
            header.append("ST PHETSARATH_OT.TTF 9 11 20 495 " + this.context.getString(R.string.credit) + ": " + terms + "\r\n");
            header.append("ST PHETSARATH_OT.TTF 9 11 20 525 " + this.context.getString(R.string.tax_no) + ": " + custtax + "\r\n");
            header.append("ST PHETSARATH_OT.TTF 9 11 20 555 " + this.context.getString(R.string.remarks) + ": " + remarks + "\r\n");
            header.append("ST PHETSARATH_OT.TTF 9 11 20 585 " + this.context.getString(R.string.return_reason) + ": " + retreason + "\r\n"); //return reason
            header.append("ST PHETSARATH_OT.TTF 9 11 20 555 " + seconreason + "\r\n"); //return reason

            header.append("L 20 655 " + String.valueOf(designwidth) + " " + "655" + " " + "2" + "\r\n");
            header.append(array.toString());

            // With no detail rows, linepos stays at 655, so this divider lands at 685 and the page
            // is 1055 tall.
            linepos += 30;

            header.append("L 20 " + String.valueOf(linepos) + " " + String.valueOf(designwidth) + " " + String.valueOf(linepos) + " " + "2" + "\r\n");

            linepos += 20;

            //Build footer
            header.append("LEFT" + "\r\n");
            header.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(linepos) + " " + this.context.getString(R.string.gross_total) + ":" + "\r\n");
            header.append("RIGHT" + "\r\n");
            header.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(linepos) + " " + totals.grossTotal + "\r\n");

            linepos += 30; //increase line position

            header.append("LEFT" + "\r\n");
            // The promotion discount, amount before tax and rounding come straight from the header
            // row, while the other totals come from the computed InvoiceTotals.
            header.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(linepos) + " " + this.context.getString(R.string.promotion_discount) + ":" + "\r\n");
            header.append("RIGHT" + "\r\n");
            header.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(linepos) + " " + discount + "\r\n");

            linepos += 30; //increase line position

            header.append("LEFT" + "\r\n");
            header.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(linepos) + " " + this.context.getString(R.string.discount) + "(" + crate + "%):" + "\r\n");
            header.append("RIGHT" + "\r\n");
            header.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(linepos) + " " + totals.customerDiscount + "\r\n");

            linepos += 30; //increase line position

            header.append("LEFT" + "\r\n");
            header.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(linepos) + " " + this.context.getString(R.string.taxable) + ":" + "\r\n");
            header.append("RIGHT" + "\r\n");
            header.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(linepos) + " " + totals.taxable + "\r\n");

            linepos += 30; //increase line position

            header.append("LEFT" + "\r\n");

            // This setting picks between the header's amount before tax and the computed
            // non-taxable amount. Both take a single row, so the page height budget is unchanged.
            if(AppSettingsChecker.isApp021Enabled(this.context)) {
                header.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(linepos) + " " + this.context.getString(R.string.amount_before_tax) + ":" + "\r\n");
                header.append("RIGHT" + "\r\n");
                header.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(linepos) + " " + gtotal + "\r\n");
            }
            else {
                header.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(linepos) + " " + this.context.getString(R.string.non_taxable_amount) + ":" + "\r\n");
                header.append("RIGHT" + "\r\n");
                header.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(linepos) + " " + totals.nonTaxable + "\r\n");
            }

            linepos += 30; //increase line position

            header.append("LEFT" + "\r\n");
            header.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(linepos) + " " + this.context.getString(R.string.tax) + ":" + "\r\n");
            header.append("RIGHT" + "\r\n");
            header.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(linepos) + " " + totals.tax + "\r\n");

            linepos += 30; //increase line position

            header.append("LEFT" + "\r\n");
            header.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(linepos) + " " + this.context.getString(R.string.rounding_adjustment) + ":" + "\r\n");
            header.append("RIGHT" + "\r\n");
            header.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(linepos) + " " + roundadj + "\r\n");

            linepos += 30; //increase line position

            header.append("LEFT" + "\r\n");
            header.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(linepos) + " " + this.context.getString(R.string.nett_total) + ":" + "\r\n");
            header.append("RIGHT" + "\r\n");
            header.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(linepos) + " " + totals.grandTotal + "\r\n");

            linepos += 30; //increase line position

            header.append("RIGHT" + "\r\n");
            header.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(linepos) + " " + this.context.getString(R.string.print_date) + ": " + printdte + "\r\n");

            // The reprint line appears only from the second print onward and takes 30 of the
            // reserved footer space.
            int receiptprintcount = com.dravedex.sfa1.amount.MultiCurrencyHelper.getPrintCount("returninv", "returnno", returnno, this.context);

            if(receiptprintcount > 1) {
                header.append("RIGHT" + "\r\n");

                linepos += 30; //increase line position

                header.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(linepos) + " " + this.context.getString(R.string.reprint) + ": " + String.valueOf(receiptprintcount) + "\r\n");
            }

            header.append("PRINT" + "\r\n");
        }

        if(!cursor1.isClosed()) {
            cursor1.close();
        }

        byte[] array1 = null;
        try {
            // UTF-8 is a charset every Java runtime must support, so a null return from the catch
            // branch is not expected in practice.
            array1 = header.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.d(TAG, e.getMessage(), e);
        }

        return array1;
    }
}
