package com.dravedex.sfa1.print;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import com.dravedex.sales.AppSession;
import com.dravedex.sales.AmountFormatter;
import com.dravedex.sfa1.Common.AppSettingsChecker;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.R;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds printer command text for receipts. Every y-position is in dots, advanced by a running
 * counter. Each label's total height is fixed in its first command line, so any row added later
 * must stay within that height.
 */
public class ReturnReceiptPrinter {
    Context context;

    DatabaseHelper repository;

    SQLiteDatabase database;
    private final static String TAG = ReturnReceiptPrinter.class.getSimpleName();

    private AmountFormatter formatter;

    /////////////////////////////////////
    //
    //     PRESALES RECEIPT SECTION
    //
    ////////////////////////////////////

    public byte[] buildPresalesReceipt(String invoiceNo, String paymentType){
        // Builds the presales receipt for one invoice. Item rows are built first because their
        // final y-position decides the label height written at the top. Header and footer are
        // emitted only when the invoice header query returns a row.
        String ddate;
        //get the date/time now
        Time today = new Time();
        today.setToNow();
        // Takes the current time in the same pattern passed to the reformatter below. The result
        // is printed both as the delivery date and as the print date.
        ddate = today.format("%Y-%m-%d %H:%M:%S");
        //this date will be printed out
        String datePrinted = formatter.reformatDateFromSettings(ddate, "yyyy-MM-dd HH:mm:ss","");

        //build item details - Begin
        StringBuilder itemBuffer = new StringBuilder("");

        // Item rows start from the y-position of the separator drawn just above the first item, so
        // this value must stay equal to the hard-coded 645 in that separator command. Otherwise
        // the first item overlaps or drifts away from the line.
        int lspace = 645;
        Cursor resultsItemDet = this.repository.getInvoiceDetails2(invoiceNo);
        if (resultsItemDet.moveToFirst()) { //if there are records
            //read records from the cursor
            while (!resultsItemDet.isAfterLast()) {
                // The step comes first so the first item's name sits at 675, 30 dots below the
                // separator at 645. A short-named item uses 100 dots in all: 30 + 30 + 30 + 10.
                lspace += 30;
                //get item detail records
                String itemName = resultsItemDet.getString(resultsItemDet.getColumnIndex("productname"));
                String itemBarcode = resultsItemDet.getString(resultsItemDet.getColumnIndex("uombarcode"));
                String itemLDU = resultsItemDet.getString(resultsItemDet.getColumnIndex("ldu"));
                String itemDisc = resultsItemDet.getString(resultsItemDet.getColumnIndex("custdiscount"));
                String itemQty = resultsItemDet.getString(resultsItemDet.getColumnIndex("qty"));

                String itemUomInit = resultsItemDet.getString(resultsItemDet.getColumnIndex("uomname"));

                String itemPrice = resultsItemDet.getString(resultsItemDet.getColumnIndex("uprice"));
                String itemLineDiscount = resultsItemDet.getString(resultsItemDet.getColumnIndex("discount"));
                String itemLineTotal = resultsItemDet.getString(resultsItemDet.getColumnIndex("linetotal"));
                String orderTaxable = resultsItemDet.getString(resultsItemDet.getColumnIndex("tax"));
                String orderNonTaxable = resultsItemDet.getString(resultsItemDet.getColumnIndex("discountpercentage"));

                double itemDiscount = formatter.parseDouble(itemDisc);
                double discount = formatter.parseDouble(itemLineDiscount);
                double taxable = formatter.parseDouble(orderTaxable);
                double nontaxable = formatter.parseDouble(orderNonTaxable);
                double linetotal = formatter.parseDouble(itemLineTotal);

                String isFOC;
                // Only the exact string "1" marks a free-of-charge line. Any other value,
                // including null, prints no marker.
                if( "1".equals(resultsItemDet.getString(resultsItemDet.getColumnIndex("foc"))) ){
                    isFOC = context.getString(R.string.foc);
                } else {
                    isFOC = "";
                }

                itemBuffer.append("LEFT\r\n");
                //Long item names are split over several lines
                if( itemName.length() > 70 ) {
                    String p1 = itemName.substring(0, 35);
                    String p2 = itemName.substring(35, 70);
                    String p3 = itemName.substring(70);

                    itemBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(lspace) + " (" + itemBarcode + ") " + p1 + "\r\n");
                    lspace += 30;
                    itemBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(lspace) + " " + p2 + "\r\n");
                    lspace += 30;
                    itemBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(lspace) + " " + p3 + "\r\n");
                } else if( itemName.length() > 35 ) {
                    String p1 = itemName.substring(0, 35);
                    String p2 = itemName.substring(35);

                    itemBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(lspace) + " (" + itemBarcode + ") " + p1 + "\r\n");
                    lspace += 30;
                    itemBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(lspace) + " " + p2 + "\r\n");
                } else {
                    itemBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(lspace) + " (" + itemBarcode + ") " + itemName + "\r\n");
                }
                lspace += 30;


                // The quantity line reads as " FOC 2/CTN(x12) x 30.00 - 5%", or with a blank
                // instead of the FOC text. The percent shown comes from the discountpercentage
                // column.
                itemBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(lspace) + " " + isFOC + " " + itemQty + "/"+itemUomInit+"(x"+itemLDU+") x " + itemPrice + " - " + orderNonTaxable + "%\r\n");
                lspace += 30;
                // The line total is printed using Java's default double text, so a stored 12.50
                // prints as "12.5".
                itemBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(lspace) + " " + linetotal + "\r\n");
                lspace += 10;
                resultsItemDet.moveToNext();
            }

            Log.v("presalesdet", itemBuffer.toString() );
        }
        // The item cursor is closed whether or not it returned rows.
        if (!resultsItemDet.isClosed()) {
            resultsItemDet.close();
        }
        //build the items detail - End

        //build presales info - Begin
        StringBuilder invoiceDetBuffer = new StringBuilder("");
        Cursor resultsInvoiceDet = this.repository.getInvoiceHeader2(invoiceNo);
        //build invoice - Begin

        if( resultsInvoiceDet.moveToFirst() ){
            //Build invoice details
            String distName = resultsInvoiceDet.getString(resultsInvoiceDet.getColumnIndex("companyname"));
            String distTaxNo = resultsInvoiceDet.getString(resultsInvoiceDet.getColumnIndex("disttax"));
            String distAdd1 = resultsInvoiceDet.getString(resultsInvoiceDet.getColumnIndex("dadd1"));
            String distAdd2 = resultsInvoiceDet.getString(resultsInvoiceDet.getColumnIndex("dadd2"));
            String distAdd3 = resultsInvoiceDet.getString(resultsInvoiceDet.getColumnIndex("dadd3"));
            String distTel = resultsInvoiceDet.getString(resultsInvoiceDet.getColumnIndex("dtel"));
            String distExt = resultsInvoiceDet.getString(resultsInvoiceDet.getColumnIndex("dext"));
            String invoiceDte = resultsInvoiceDet.getString(resultsInvoiceDet.getColumnIndex("invoicedte"));
            invoiceDte = formatter.reformatDateFromSettings(invoiceDte, "yyyy-MM-dd HH:mm:ss","");

            String createdBy = resultsInvoiceDet.getString(resultsInvoiceDet.getColumnIndex("username"));
            String custName = resultsInvoiceDet.getString(resultsInvoiceDet.getColumnIndex("custname"));
            String custTaxNo = resultsInvoiceDet.getString(resultsInvoiceDet.getColumnIndex("custtax"));
            String custCode = resultsInvoiceDet.getString(resultsInvoiceDet.getColumnIndex("custcode"));
            String custAdd1 = resultsInvoiceDet.getString(resultsInvoiceDet.getColumnIndex("address1"));
            String custAdd2 = resultsInvoiceDet.getString(resultsInvoiceDet.getColumnIndex("address2"));
            String custAdd3 = resultsInvoiceDet.getString(resultsInvoiceDet.getColumnIndex("address3"));
            String custPostcode = resultsInvoiceDet.getString(resultsInvoiceDet.getColumnIndex("custpostcode"));
            String custTel = resultsInvoiceDet.getString(resultsInvoiceDet.getColumnIndex("tel"));
            String invoiceRemarks = resultsInvoiceDet.getString(resultsInvoiceDet.getColumnIndex("remarks"));
            String creditTerm = resultsInvoiceDet.getString(resultsInvoiceDet.getColumnIndex("creditterm"));
            // The stock name comes from the session, not the invoice, and is printed under the
            // left signature line.
            String stock = AppSession.getInstance().getStockName();

            //totals
            String subtotal = resultsInvoiceDet.getString(resultsInvoiceDet.getColumnIndex("subtotal"));
            String totaldiscount = resultsInvoiceDet.getString(resultsInvoiceDet.getColumnIndex("discount"));
            String totaldiscountpercent = resultsInvoiceDet.getString(resultsInvoiceDet.getColumnIndex("discountpercentage"));
            String promoDiscount = resultsInvoiceDet.getString(resultsInvoiceDet.getColumnIndex("custdiscount"));
            String promoPercentage = resultsInvoiceDet.getString(resultsInvoiceDet.getColumnIndex("cdiscrate"));
            String tax = resultsInvoiceDet.getString(resultsInvoiceDet.getColumnIndex("tax"));
            String taxable = resultsInvoiceDet.getString(resultsInvoiceDet.getColumnIndex("taxable"));
            String nontaxable = resultsInvoiceDet.getString(resultsInvoiceDet.getColumnIndex("nontaxable"));
            String totalbeforetax = resultsInvoiceDet.getString(resultsInvoiceDet.getColumnIndex("totalbeforetax"));

            String rounding = resultsInvoiceDet.getString(resultsInvoiceDet.getColumnIndex("rounding"));
            String grandtotal = resultsInvoiceDet.getString(resultsInvoiceDet.getColumnIndex("grandtotal"));

            String contact1 = resultsInvoiceDet.getString( resultsInvoiceDet.getColumnIndex("contact1") );
            String contact2 = resultsInvoiceDet.getString( resultsInvoiceDet.getColumnIndex("contact2") );

            //Retrieve the invoice summary by uom
            String salesSummary = "";
            // Feeds the quantity/amount summary printed near the bottom of the receipt.
            Cursor rsSummary = this.repository.getInvoiceSummaryByUom(invoiceNo);
            List<String> uomname = new ArrayList<String>();
            List<String> quantity = new ArrayList<String>();

            if (rsSummary.moveToFirst()) { //if there are records
                //read records from the cursor
                while (!rsSummary.isAfterLast()) {
                    uomname.add(rsSummary.getString(rsSummary.getColumnIndex("uomname")));
                    quantity.add(rsSummary.getString( rsSummary.getColumnIndex("qty") ));

                    rsSummary.moveToNext();
                }
            }
            if (!rsSummary.isClosed()) {
                rsSummary.close();
            }

            // UOM names and quantities are joined in the same row order, so position n in each
            // list belongs together. Example: "CTN/PCS  2/5". With no summary rows, the text is
            // just two spaces.
            salesSummary=TextUtils.join("/",uomname) + "  "+ TextUtils.join("/",quantity);
            //////////////////////////////////////////////////////////////////////////////////
            //Customer name and remarks longer than 35 chars continue on a second line

            String remarks1 = "";
            String remarks2 = "";
            String custName2 = "";
            String c1 = "";
            String c2 = "";

            // Only one continuation line is used. Anything past 35 characters goes to custName2
            // unwrapped. The custName2 and remarks2 rows are always emitted, left blank when
            // short, so the header keeps a fixed height ending at 585.
            if( custName.length() > 35 ){
                remarks1 = custName.substring(0,35);
                custName2 = custName.substring(35);
            } else {
                remarks1 = custName;
            }
            // remarks1 is reused as scratch for both the name and the remarks, so each value must
            // be copied back before the next split overwrites it.
            custName = remarks1;

            if( invoiceRemarks.length() > 35 ){
                remarks1 = invoiceRemarks.substring(0,35);
                remarks2 = invoiceRemarks.substring(35);
            } else {
                remarks1 = invoiceRemarks;
            }
            invoiceRemarks = remarks1;

            // A contact counts only when it is longer than 8 characters. The second contact is
            // shown only after a qualifying first one, joined with "/". If the first does not
            // qualify, nothing is printed after the label.
            if( contact1 != "" && contact1.length()>8 ){
                c1 = contact1;
            }
            if( contact2 != "" && c1.length()>0 && contact2.length()>8 ){
                c2 = c1 + "/" + contact2;
            } else {
                c2 = c1;
            }

            //////////////////////////////////////////////////////////////////////////////////

            /***************************************************************************************************
             We now have all the information we need to print the header and footer of the invoice out
             ***************************************************************************************************/

            //printing headers
            invoiceDetBuffer.append("! 0 200 200 " + String.valueOf(lspace+890) +" 1\r\n" );
            // The label height set in the header line above is lspace+890 and is computed before
            // the footer is added. The footer adds 850 dots after the last item, or 880 when the
            // amount-before-tax row is shown, so 890 must keep covering it. Example: two
            // short-named items give lspace 845 and a height of 1735.
            int startSpace = 0;

            invoiceDetBuffer.append("PW 575\r\n");
            invoiceDetBuffer.append("TONE 0\r\n");
            invoiceDetBuffer.append("SPEED 3\r\n");
            invoiceDetBuffer.append("ON-FEED IGNORE\r\n");
            invoiceDetBuffer.append("NO-PACE\r\n");
            invoiceDetBuffer.append("BAR-SENSE\r\n");
            invoiceDetBuffer.append("ENCODING ASCII\r\n");
            invoiceDetBuffer.append("COUNTRY CP874\r\n");

            //print distributor information
            startSpace = 10;
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(startSpace) + " " + distName + "\r\n");
            startSpace += 35;
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(startSpace) + " " + distAdd1+"," + distAdd2 + "\r\n");
            startSpace += 30;
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(startSpace) + " " + distAdd3 + "\r\n");
            startSpace += 30;
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(startSpace) + " " + context.getString(R.string.disttel) + ": " + distTel + " " + distExt + "\r\n");
            startSpace += 30;
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(startSpace) + " " + context.getString(R.string.tax_no) + ": " + distTaxNo + "\r\n");
            startSpace += 30;
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(startSpace) + " " + context.getString(R.string.salestel) + ": " + c2 + "\r\n");


            invoiceDetBuffer.append("RIGHT\r\n");
            startSpace += 30;
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(startSpace) + " " + paymentType + "\r\n");

            invoiceDetBuffer.append("LEFT\r\n");
            // Rather than continuing from 195, this jumps to a fixed 255, leaving a gap below the
            // payment type. The customer block then fills 255–585, which must stay above the
            // separator at 645.
            startSpace = 255;
            invoiceDetBuffer.append("ST ANGSANA.FNT 15 13 20 " + String.valueOf(startSpace) + " " + context.getString(R.string.receipt_title_presales) + "\r\n");
            startSpace += 30;
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(startSpace) + " " + context.getString(R.string.sales_order_receipt) + ": " + invoiceNo + "\r\n");
            startSpace += 30;
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(startSpace) + " " + context.getString(R.string.receipt_date) + ": " + invoiceDte + "\r\n");

            startSpace += 30;
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(startSpace) + " " + context.getString(R.string.delivery_date) + ": " + datePrinted + "\r\n");

            startSpace += 30;
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(startSpace) + " (" + custCode + ") " + custName + "\r\n");

            startSpace += 30;
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(startSpace) + " " + custName2 + "\r\n");

            startSpace += 30;
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(startSpace) + " " + custAdd1 + "," + custAdd2 + "\r\n");
            startSpace += 30;
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(startSpace) + " " + custAdd3 + "," + custPostcode + "\r\n");
            startSpace += 30;
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(startSpace) + " " + custTel + "\r\n");
            startSpace += 30;
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(startSpace) + " " + context.getString(R.string.credit) + ": " + creditTerm + "\r\n");
            startSpace += 30;
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(startSpace) + " " + context.getString(R.string.tax_no) + ": " + custTaxNo + "\r\n");

            startSpace += 30;
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(startSpace) + " " + context.getString(R.string.remarks) + ": " + invoiceRemarks + "\r\n");
            startSpace += 30;
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(startSpace) + " " + remarks2 + "\r\n");


            // This y-position must match the starting lspace used for the item rows.
            invoiceDetBuffer.append("L 20 645 550 645 2\r\n");
            invoiceDetBuffer.append(itemBuffer.toString());

            lspace += 30;
            // draw a line at the bottom of the items columns
            invoiceDetBuffer.append("L 20 " + String.valueOf(lspace) + " 545 " + String.valueOf(lspace) +" 2\r\n");
            lspace += 20;
            //put align left
            invoiceDetBuffer.append("LEFT\r\n");
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(lspace) + " " + context.getString(R.string.gross_total) + ":\r\n");

            //set/return to align right
            invoiceDetBuffer.append("RIGHT\r\n");
            invoiceDetBuffer.append("T 0 2 20 " + String.valueOf(lspace) + " " + subtotal + "\r\n");

            lspace += 30;
            invoiceDetBuffer.append("LEFT\r\n");
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(lspace) + " " + context.getString(R.string.promotion_discount) + ":\r\n");

            invoiceDetBuffer.append("RIGHT\r\n");
            invoiceDetBuffer.append("T 0 2 20 " + String.valueOf(lspace) + " " + totaldiscount + "\r\n");

            lspace += 30;
            invoiceDetBuffer.append("LEFT\r\n");
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(lspace) + " " + context.getString(R.string.checkout_promotion_discount_percent) + ":\r\n");

            invoiceDetBuffer.append("RIGHT\r\n");
            invoiceDetBuffer.append("T 0 2 20 " + String.valueOf(lspace) + " " + totaldiscountpercent + "\r\n");

            lspace += 30;
            invoiceDetBuffer.append("LEFT\r\n");

            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(lspace) + " " + context.getString(R.string.discount) + "("+ promoPercentage+"%):\r\n");

            invoiceDetBuffer.append("RIGHT\r\n");
            invoiceDetBuffer.append("T 0 2 20 " + String.valueOf(lspace) + " " + promoDiscount + "\r\n");

            lspace += 30;
            invoiceDetBuffer.append("LEFT\r\n");
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(lspace) + " " + context.getString(R.string.taxable) + ":\r\n");

            invoiceDetBuffer.append("RIGHT\r\n");
            invoiceDetBuffer.append("T 0 2 475 " + String.valueOf(lspace) + " " + taxable + "\r\n");

            lspace += 30;
            invoiceDetBuffer.append("LEFT\r\n");
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(lspace) + " " + context.getString(R.string.non_taxable_amount) + ":\r\n");

            invoiceDetBuffer.append("RIGHT\r\n");
            invoiceDetBuffer.append("T 0 2 475 " + String.valueOf(lspace) + " " + nontaxable + "\r\n");

            //Display the "Amount Before Tax" when the setting is enabled
            if( AppSettingsChecker.isApp021Enabled(context) ) {
                // This optional row pushes every later footer row 30 dots lower. That still fits
                // inside the 890 reserved in the label height, leaving 10 dots to spare.
                lspace += 30;
                invoiceDetBuffer.append("LEFT\r\n");
                invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(lspace) + " " + context.getString(R.string.amount_before_tax) + ":\r\n");

                invoiceDetBuffer.append("RIGHT\r\n");
                invoiceDetBuffer.append("T 0 2 475 " + String.valueOf(lspace) + " " + totalbeforetax + "\r\n");
            }

            lspace += 30;
            invoiceDetBuffer.append("LEFT\r\n");
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(lspace) + " " + context.getString(R.string.tax) + ":\r\n");

            invoiceDetBuffer.append("RIGHT\r\n");
            invoiceDetBuffer.append("T 0 2 20 " + String.valueOf(lspace) + " " + tax + "\r\n");

            lspace += 30;
            invoiceDetBuffer.append("LEFT\r\n");
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(lspace) + " " + context.getString(R.string.rounding_adjustment) + ":\r\n");

            invoiceDetBuffer.append("RIGHT\r\n");
            invoiceDetBuffer.append("T 0 2 20 " + String.valueOf(lspace) + " " + rounding + "\r\n");

            lspace += 30;
            invoiceDetBuffer.append("LEFT\r\n");
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(lspace) + " " + context.getString(R.string.nett_total) + ":\r\n");

            invoiceDetBuffer.append("RIGHT\r\n");
            invoiceDetBuffer.append("T 0 2 20 " + String.valueOf(lspace) + " " + grandtotal + "\r\n");

            //sign boxes
            lspace += 180;
            invoiceDetBuffer.append("LEFT\r\n");
            invoiceDetBuffer.append("L 20 " + String.valueOf(lspace) +"  250 " + String.valueOf(lspace) +" 2\r\n");
            invoiceDetBuffer.append("L 300 " + String.valueOf(lspace) +"  550 " + String.valueOf(lspace) +" 2\r\n");

            lspace += 10;
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(lspace) + " " + stock + "\r\n");
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 300 " + String.valueOf(lspace) + " " + context.getString(R.string.customers) + "\r\n");

            lspace += 30;
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(lspace) + " " + createdBy + "\r\n");

            //paid by (cash/cheque)
            lspace += 60;
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(lspace) + " " + context.getString(R.string.payment_via) + "\r\n");

            lspace += 30;
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(lspace) + " [  ] " + context.getString(R.string.cash) + "\r\n");

            lspace += 30;
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(lspace) + " [  ] " + context.getString(R.string.cheque_no) + ":\r\n");

            lspace += 40;
            invoiceDetBuffer.append("L 250 " + String.valueOf(lspace) +" 550 " + String.valueOf(lspace) +" 2\r\n");
            lspace += 10;
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 70 " + String.valueOf(lspace) + " " + context.getString(R.string.bank) + ":\r\n");

            lspace += 40;
            invoiceDetBuffer.append("L 250 " + String.valueOf(lspace) +" 550 " + String.valueOf(lspace) +" 2\r\n");
            lspace += 10;
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 70 " + String.valueOf(lspace) + " " + context.getString(R.string.cheque_date) + ":\r\n");

            lspace += 40;
            invoiceDetBuffer.append("L 250 " + String.valueOf(lspace) +" 550 " + String.valueOf(lspace) +" 2\r\n");
            lspace += 20;
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(lspace) + " " + context.getString(R.string.amount) + ":\r\n");

            lspace += 30;
            invoiceDetBuffer.append("L 150 " + String.valueOf(lspace) +" 550 " + String.valueOf(lspace) +" 2\r\n");

            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(lspace) + " " + context.getString(R.string.quantity)+"\\"+context.getString(R.string.amount)+": "+salesSummary + "\r\n");

            lspace += 30;
            invoiceDetBuffer.append("RIGHT\r\n");
            invoiceDetBuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(lspace) + " " + context.getString(R.string.print_date) + ": " +  datePrinted + "\r\n");

            invoiceDetBuffer.append("PRINT\r\n");
            //build invoice - End
        }

        if (!resultsInvoiceDet.isClosed()) {
            resultsInvoiceDet.close();
        }
        byte[] returnBytes = null;
        try {
            // These bytes must use the same code page that the header selects with COUNTRY. If the
            // charset is unavailable, this returns null. If the invoice header row is missing, it
            // returns an empty array and the item rows built above are never sent.
            returnBytes = (invoiceDetBuffer.toString()).getBytes("MS874");
        } catch( UnsupportedEncodingException e ){
            Log.d(TAG, e.getMessage(), e);
        }

        return returnBytes;
    }

    /**
     * Builds the replenish request label. It uses UTF-8 throughout, both in the ENCODING command
     * and in the byte conversion, unlike the presales receipt.
     */
    public byte[] buildReplenishRequest2(String replenishNo){
        //Amount formatter
        AmountFormatter formatter = new AmountFormatter(context);

        String ddate;
        String datePrinted;
        // This stays empty when no replenish header row exists, so the method then returns an
        // empty array even when items were found.
        String zpl = "";

        //get the date/time now
        Time today = new Time();
        today.setToNow();

        ddate = today.format("%Y-%m-%d %H:%M:%S");
        datePrinted = formatter.reformatDateFromSettings(ddate, "yyyy-MM-dd HH:mm:ss","");

        Cursor results;

        //build items - Begin
        Cursor rsItems = this.repository.getReplenishDetails(replenishNo);
        int lspace = 195;
        //build details - Begin
        StringBuilder reItemsDetailsBuffer = new StringBuilder("");

        if (rsItems.moveToFirst()) { //if there are records
            //read records from the cursor
            lspace = 195;
            // The separator at 195 is drawn only when there are items. Header rows occupy 10–135,
            // so there is room above it.
            reItemsDetailsBuffer.append("L 20 " + String.valueOf(lspace) +" 550 " + String.valueOf(lspace) +" 2\r\n");
            lspace+=30;
            // Each item takes 60 dots: the name line, then barcode, quantity and UOM sharing one
            // line. Example: two items take lspace from 225 to 345, so the date prints at 405 and
            // the label height is 745.
            while (!rsItems.isAfterLast()) {
                String itemBarcode = rsItems.getString(rsItems.getColumnIndex("uombarcode"));
                String itemName = rsItems.getString(rsItems.getColumnIndex("productname"));
                String itemUom = rsItems.getString(rsItems.getColumnIndex("uomname"));
                String itemQty = rsItems.getString(rsItems.getColumnIndex("quantity"));

                reItemsDetailsBuffer.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(lspace) + " " + itemName + "\r\n");
                lspace += 30;
                reItemsDetailsBuffer.append("ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(lspace) + " " + "(" + itemBarcode + ") " + "\r\n");
                reItemsDetailsBuffer.append("T 0 2 280 " + String.valueOf(lspace) + " " + itemQty + "\r\n");
                reItemsDetailsBuffer.append("ST PHETSARATH_OT.TTF 9 11 340 " + String.valueOf(lspace) + " " + itemUom + " " + "\r\n");
                lspace+=30;
                rsItems.moveToNext();
            }
        }

        if (!rsItems.isClosed()) {
            rsItems.close();
        }
        //build items - End
        //replenish details
        results = this.repository.getReplenishByNumber(replenishNo);
        if (results.moveToFirst()) {
            String receiptNo = replenishNo;
            String receiptDate = formatter.reformatDateFromSettings(results.getString(results.getColumnIndex("replenishdte")), "yyyy-MM-dd", "");
            String remarks = results.getString(results.getColumnIndex("remarks"));

            String zplHeader = "";

            // The height leaves 400 dots after the last item, while only the date line at +60 uses
            // that space. With no items, lspace stays 195 and the date prints at 255.
            zplHeader += "! 0 200 200 " + String.valueOf(lspace + 400) +" 1\r\n";
            zpl = zplHeader + "PW 575\r\nTONE 0\r\nSPEED 3\r\nNO-PACE\r\nBAR-SENSE\r\nENCODING UTF-8\r\n";

            int startSpace = 10;
            zpl += "ST PHETSARATH_OT.TTF 9 11 20 "+ String.valueOf(startSpace) + " "+ context.getString(R.string.replenishrequest) +"\r\n";

            startSpace += 35;
            zpl += "ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(startSpace) + " " + context.getString(R.string.replenish_number) + ": " +  receiptNo + "\r\n";
            startSpace += 30;
            zpl += "ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(startSpace) + " " + context.getString(R.string.replenish_date) + ": " +  receiptDate + "\r\n";

            startSpace += 30;
            zpl += "ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(startSpace) + " " + context.getString(R.string.remarks) + ": " + "\r\n";
            startSpace += 30;
            // The remarks are printed on a single line with no splitting, unlike the presales
            // receipt.
            zpl += "ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(startSpace) + " " + remarks + "\r\n";


            zpl += reItemsDetailsBuffer.toString();

            lspace += 60;
            zpl += "ST PHETSARATH_OT.TTF 9 11 20 " + String.valueOf(lspace) + " " + context.getString(R.string.date_time) + ": " +  datePrinted + "\r\n";

            zpl += "PRINT\r\n";
        }

        if (!results.isClosed()) {
            results.close();
        }
        byte[] returnBytes = null;
        try {
            // The byte encoding must match the ENCODING UTF-8 set in the header. On an unsupported
            // charset, this returns null.
            returnBytes = zpl.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.d(TAG, e.getMessage(), e);
        }

        return returnBytes;
    }

}
