/*
 * Shows the current shopping basket as a pre-sales order, takes the delivery date and time,
 * discount, remarks and credit term, and prints the saved order over Bluetooth. onCreate fills the
 * totals from the basket, then the shipping-address spinner, and the payment, tax and delivery
 * spinners only when the isApp021Enabled setting is on. Confirm hands a snapshot of the displayed
 * values to ConfirmInvoiceListener. Printing runs printCopy, then getPrinterAddress, then
 * saveReceiptFile, which calls buildPrintData to read the stored order by number and turn it into
 * printer command text. dbHelper and numberFormatter are set in onCreate and must exist before any
 * loader or print method runs.
 */
package com.dravedex.sales;

import com.dravedex.sfa1.DatabaseHelper;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import lib.printer.sdk.comm.PrinterConnection;
import lib.printer.sdk.comm.PrinterConnectionException;

import com.dravedex.sales.Classes.ReturnNumberGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ActivityPreSalesInvoice extends AppCompatActivity {

    /**
     * Tag used when onCreate logs the NullPointerException that makes it close the screen.
     */
    String logTag = ActivityPreSalesInvoice.class.getSimpleName();
    /**
     * Created in onCreate; every query in this class goes through it, so nothing here may run
     * before onCreate has set it.
     */
    DatabaseHelper dbHelper;
    /**
     * Parses and formats amounts and dates for display and printing; created in onCreate right
     * after dbHelper.
     */
    AmountFormatter numberFormatter;
    /**
     * Discount percentage text read from the basket totals row in loadInvoiceDetails; it is used
     * for the discount amount and its on-screen label.
     */
    String customerDiscount;
    /**
     * Picks where Exit and Back go: the visit screen when true, otherwise the sales product screen
     * (Exit) or the plain back action (Back).
     */
    boolean fromVisit = false;
    /**
     * Ids in the same order as the delivery-type spinner labels, with no placeholder, so spinner
     * position i maps to element i. It is appended to and never cleared, so loadDeliveryTypes must
     * run only once per instance or the positions drift.
     */
    ArrayList<String> deliveryTypeIds = new ArrayList<String>();
    /**
     * Ids in the same order as the payment-mode spinner labels; element 0 is null for the "please
     * select" entry. Like deliveryTypeIds it is only appended to.
     */
    ArrayList<String> paymentModeIds = new ArrayList<String>();
    /**
     * Ids by shipping-address spinner position; element 0 is an empty string that pairs with the
     * "please select" label.
     */
    String[] shippingAddressIds;

    /**
     * Builds the whole receipt as printer command text for one stored order and one copy caption
     * (company or customer). Detail rows are laid out first so the running y gives the page height
     * and the position of the totals block. If the header query returns no row, the result is an
     * empty string.
     */
    private String buildPrintData(String invoiceNo, String copyID) {

        StringBuilder sbPreSalesDetails = new StringBuilder("");
        StringBuilder sbPreSales = new StringBuilder("");

        // -------------------- Header Part 1 ------------------------
        String companyName = "";
        String distTax_No = "";
        String dadd1 = "";
        String dadd_2 = "";
        String dadd_3 = "";
        String disttel = "";
        String distext = "";

        // -------------- Merchandiser Details --------------
        String employeeNo = "";

        // ---------------- Customer Details ----------------
        String c_name = "";
        String c_name2 = "";
        String c_taxno = "";
        String c_custcode = "";
        String address1 = "";
        String address2 = "";
        String address3 = "";
        String inv_tel = "";

        String employeeName = "";
        String subTotal = "";
        String promoDiscount = "";
        String discount = "";
        String cdiscrate = "";
        String taxable_Amt = "";
        String tax = "";
        String grand_total = "";
        String inv_date = "";
        String invtype = "";
        String myRemarks = "";
        String myRemarks2 = "";
        String rounding = "";
        String nontaxable = "";
        String contact_1 = "";
        String contact_2 = "";
        String contactInfo = "";
        String custpostcode = "";
        String creditterm = "";

        // Running vertical position in printer dots. It starts at 645, the line that closes the
        // fixed header block, and each detail row moves it down.
        int y = 645;

        // Left margin used for most text and lines.
        int x1 = 20;

        Time myTime = new Time();
        myTime.setToNow();

        // Today's date, not a stored value. It is printed in the closing date/time row.
        String prev_year = numberFormatter.reformatDateFromSettings(myTime.format("%Y-%m-%d"), "yyyy-MM-dd", "");

        // --------------- Product Details ----------------------
        String uomname = "";
        String foc = "";
        String product_name = "";
        String buom = "";
        String ldu = "";
        String qty_order = "";
        String price = "";

        double discountVal = 0, taxVal = 0, lineTotalVal = 0;

        // Detail rows are read before the header because their count sets y, which the header's
        // first command needs for the page height.
        Cursor cPreSalesDetails = dbHelper.getInvoiceDetails2(invoiceNo);

        if (cPreSalesDetails.moveToFirst()) {
            while (!cPreSalesDetails.isAfterLast()) {

                product_name = cPreSalesDetails.getString(cPreSalesDetails.getColumnIndex("productname"));
                buom = cPreSalesDetails.getString(cPreSalesDetails.getColumnIndex("uombarcode"));
                ldu = cPreSalesDetails.getString(cPreSalesDetails.getColumnIndex("ldu"));
                // The result of this parse is not kept.
                numberFormatter.parseDouble(cPreSalesDetails.getString(cPreSalesDetails.getColumnIndex("custdiscount")));
                qty_order = cPreSalesDetails.getString(cPreSalesDetails.getColumnIndex("qty"));
                uomname = cPreSalesDetails.getString(cPreSalesDetails.getColumnIndex("uomname"));
                price = cPreSalesDetails.getString(cPreSalesDetails.getColumnIndex("uprice"));

                discount = cPreSalesDetails.getString(cPreSalesDetails.getColumnIndex("discount"));
                discountVal = numberFormatter.parseDouble(discount);

                taxVal = numberFormatter.parseDouble(cPreSalesDetails.getString(cPreSalesDetails.getColumnIndex("tax")));

                // line total including tax
                lineTotalVal = numberFormatter.parseDouble(cPreSalesDetails.getString(cPreSalesDetails.getColumnIndex("linetotal"))) + taxVal;

                if ("1".equals(cPreSalesDetails.getString(cPreSalesDetails.getColumnIndex("foc")))) {
                    foc = getResources().getString(R.string.foc);

                } else {
                    foc = "";
                }

                String temp1 = "";

                // Each product starts 30 dots below the previous content. The name takes one, two
                // or three rows, and the quantity row comes 30 dots below the last name row.
                y = y + 30;
                sbPreSalesDetails.append("LEFT\r\n");

                // Names are cut into 35-character pieces. Over 70 characters gives three rows (an
                // 80-character name prints 35, 35 and 10 characters). Only the first row carries
                // the barcode in brackets.
                if (product_name.length() > 70) {
                    String temp2 = product_name.substring(35, 70);
                    String temp3 = product_name.substring(70);

                    product_name = product_name.substring(0, 35);

                    sbPreSalesDetails.append("ST ANGSANA.FNT 13 11 " + x1 + " " + String.valueOf(y) + " (" + buom + ") " + product_name + "\r\n");

                    y = y + 30;
                    sbPreSalesDetails.append("ST ANGSANA.FNT 13 11 " + x1 + " " + String.valueOf(y) + " " + temp2 + "\r\n");

                    y = y + 30;
                    temp1 = "ST ANGSANA.FNT 13 11 " + x1 + " " + String.valueOf(y) + " " + temp3 + "\r\n";

                    sbPreSalesDetails.append(temp1);
                } else {
                    // A name of 36 to 70 characters takes two rows. Example: starting at y=645, a
                    // 40-character name prints at 675 and 705, its quantity row at 735, and the
                    // 10-dot gap leaves y at 745.
                    if (product_name.length() > 35) {
                        String temp2 = product_name.substring(35);
                        product_name = product_name.substring(0, 35);

                        sbPreSalesDetails.append("ST ANGSANA.FNT 13 11 " + x1 + " " + String.valueOf(y) + " (" + buom + ") " + product_name + "\r\n");

                        y = y + 30;
                        temp1 = "ST ANGSANA.FNT 13 11 " + x1 + " " + String.valueOf(y) + " " + temp2 + "\r\n";

                        sbPreSalesDetails.append(temp1);
                    } else {
                        sbPreSalesDetails.append("ST ANGSANA.FNT 13 11 " + x1 + " " + String.valueOf(y) + " (" + buom + ") " + product_name + "\r\n");
                    }
                }

                y = y + 30;

                // Quantity row in the form "FOC qty/uom(xldu) x price - discount". The FOC text
                // appears only when the foc column is "1"; the discount is shown with two
                // decimals.
                sbPreSalesDetails.append("ST ANGSANA.FNT 13 11 " + x1 + " " + String.valueOf(y) + " " + foc + " " + qty_order + "/" + uomname + "(x" + ldu + ") x " + price + " - " + String.format("%.2f", discountVal) + "\r\n");
                sbPreSalesDetails.append("RIGHT\r\n");

                sbPreSalesDetails.append("T 0 2 " + x1 + " " + String.valueOf(y) + " " + String.format("%.2f", lineTotalVal) + "\r\n");
                // Small gap between products. With a second, short-named product after the example
                // above, the rows fall at 775 and 805 and y ends at 815.
                y = y + 10;

                cPreSalesDetails.moveToNext();
            }
            Log.v("presalesdet", sbPreSalesDetails.toString());
        } else {
            // No detail rows: the closing line and totals start straight under the header line.
            y = 645;
        }

        if (!cPreSalesDetails.isClosed()) {
            cPreSalesDetails.close();
        }

        Cursor cPreSales = dbHelper.getInvoiceHeader2(invoiceNo);

        // Everything below, including the final PRINT command, is written only when a header row
        // exists. Text columns used with length() (custname, remarks, contact1) must not be null,
        // or a NullPointerException ends the method.
        if (cPreSales.moveToFirst()) {

            companyName = cPreSales.getString(cPreSales.getColumnIndex("companyname"));
            distTax_No = cPreSales.getString(cPreSales.getColumnIndex("disttax"));
            dadd1 = cPreSales.getString(cPreSales.getColumnIndex("dadd1"));
            dadd_2 = cPreSales.getString(cPreSales.getColumnIndex("dadd2"));
            dadd_3 = cPreSales.getString(cPreSales.getColumnIndex("dadd3"));
            disttel = cPreSales.getString(cPreSales.getColumnIndex("dtel"));
            distext = cPreSales.getString(cPreSales.getColumnIndex("dext"));

            inv_date = cPreSales.getString(cPreSales.getColumnIndex("invoicedte"));
            inv_date = numberFormatter.reformatDateFromSettings(inv_date, "yyyy-MM-dd", "HH:mm:ss");

            // ---------------- Customer Details ----------------
            c_name = cPreSales.getString(cPreSales.getColumnIndex("custname"));
            c_taxno = cPreSales.getString(cPreSales.getColumnIndex("custtax"));
            c_custcode = cPreSales.getString(cPreSales.getColumnIndex("custcode"));
            address1 = cPreSales.getString(cPreSales.getColumnIndex("address1"));
            address2 = cPreSales.getString(cPreSales.getColumnIndex("address2"));
            address3 = cPreSales.getString(cPreSales.getColumnIndex("address3"));
            inv_tel = cPreSales.getString(cPreSales.getColumnIndex("tel"));
            myRemarks = cPreSales.getString(cPreSales.getColumnIndex("remarks"));

            employeeNo = cPreSales.getString(cPreSales.getColumnIndex("username"));

            subTotal = cPreSales.getString(cPreSales.getColumnIndex("subtotal"));
            promoDiscount = cPreSales.getString(cPreSales.getColumnIndex("discount"));
            discount = cPreSales.getString(cPreSales.getColumnIndex("custdiscount"));
            cdiscrate = cPreSales.getString(cPreSales.getColumnIndex("cdiscrate"));
            tax = cPreSales.getString(cPreSales.getColumnIndex("tax"));
            taxable_Amt = cPreSales.getString(cPreSales.getColumnIndex("taxable"));
            nontaxable = cPreSales.getString(cPreSales.getColumnIndex("nontaxable"));
            rounding = cPreSales.getString(cPreSales.getColumnIndex("rounding"));
            grand_total = cPreSales.getString(cPreSales.getColumnIndex("grandtotal"));

            custpostcode = cPreSales.getString(cPreSales.getColumnIndex("custpostcode"));
            creditterm = cPreSales.getString(cPreSales.getColumnIndex("creditterm"));

            // The left signature caption is the session's company code, not a value from the order
            // header.
            employeeName = UserSession.getInstance().getCompanyCode();


            contact_1 = cPreSales.getString(cPreSales.getColumnIndex("contact1"));
            contact_2 = cPreSales.getString(cPreSales.getColumnIndex("contact2"));

            // loop though uom summary
            Cursor cUomSummary = dbHelper.getInvoiceSummaryByUom(invoiceNo);
            List<String> uomSummaryList = new ArrayList<String>();
            List<String> uomSummaryQtyList = new ArrayList<String>();

            if (cUomSummary.moveToFirst()) {
                while (!cUomSummary.isAfterLast()) {
                    uomSummaryList.add(cUomSummary.getString(cUomSummary.getColumnIndex("uomname")));
                    uomSummaryQtyList.add(cUomSummary.getString(cUomSummary.getColumnIndex("qty")));

                    cUomSummary.moveToNext();
                }
            }

            if (!cUomSummary.isClosed()) {
                cUomSummary.close();
            }

            // Names and quantities are joined separately. For example, BOX with 2 and PCS with 5
            // give "BOX/PCS  2/5".
            String mysummary = TextUtils.join("/", uomSummaryList) + "  " + TextUtils.join("/", uomSummaryQtyList);

            String temp1 = "";

            // split customer name and remark in two lines
            if (c_name.length() > 35) {
                temp1 = c_name.substring(0, 35);
                c_name2 = c_name.substring(35);

                c_name = temp1;
            } else {
                c_name2 = "";
            }

            if (myRemarks.length() > 35) {
                temp1 = myRemarks.substring(0, 35);
                myRemarks2 = myRemarks.substring(35);

                myRemarks = temp1;
            } else {
                myRemarks2 = "";
            }

            // contact1 is shown only when it is longer than 8 characters. contact2 is added after
            // a slash only when it is also longer than 8; when contact1 is 8 characters or fewer,
            // the sales phone row stays empty.
            if (contact_1 != "") {
                if (contact_1.length() > 8) {
                    contactInfo = contact_1;
                    if (contact_2 != "") {
                        if (contact_1.length() > 0) {
                            if (contact_2.length() > 8) contactInfo += "/" + contact_2;
                        }
                    }
                }
            } else {
                contactInfo = "";
            }

            // The first command carries the page height, y + 890. With the two-product example
            // (y=815) that is 1705, which leaves 70 dots below the last row at y + 820.
            sbPreSales.append("! 0 200 200 " + String.valueOf(y + 890) + " 1\r\n");
            sbPreSales.append("PW 575\r\n");
            sbPreSales.append("TONE 0\r\n");
            sbPreSales.append("SPEED 3\r\n");
            sbPreSales.append("ON-FEED IGNORE\r\n");
            sbPreSales.append("NO-PACE\r\n");
            sbPreSales.append("BAR-SENSE\r\n");
            sbPreSales.append("ENCODING ASCII\r\n");
            // This country setting pairs with the MS874 byte encoding in saveReceiptFile, so the
            // Thai-range characters in the text print as intended.
            sbPreSales.append("COUNTRY CP874\r\n");

            // The header rows sit at fixed positions from 10 down to 615, mostly 30 dots apart;
            // the gap before the title at 255 gives room for its larger font.
            sbPreSales.append("ST ANGSANA.FNT 13 11 " + x1 + " 10 " + companyName + "\r\n");
            sbPreSales.append("ST ANGSANA.FNT 13 11 " + x1 + " 45 " + dadd1 + "," + dadd_2 + "\r\n");
            sbPreSales.append("ST ANGSANA.FNT 13 11 " + x1 + " 75 " + dadd_3 + "\r\n");
            disttel = getString(R.string.disttel) + ": " + disttel;
            sbPreSales.append("ST ANGSANA.FNT 13 11 " + x1 + " 105 " + disttel + " " + distext + "\r\n");
            distTax_No = getString(R.string.tax_no) + ": " + distTax_No;
            sbPreSales.append("ST ANGSANA.FNT 13 11 " + x1 + " 135 " + distTax_No + "\r\n");
            contactInfo = getString(R.string.salestel) + ": " + contactInfo;
            sbPreSales.append("ST ANGSANA.FNT 13 11 " + x1 + " 165 " + contactInfo + "\r\n");

            // for copy type
            sbPreSales.append("RIGHT\r\n");
            // Copy caption supplied by the caller, printed right-aligned on its own row.
            sbPreSales.append("ST ANGSANA.FNT 13 11 " + x1 + " 195 " + copyID + "\r\n");
            sbPreSales.append("LEFT\r\n");

            // receipt title
            invtype = "ST ANGSANA.FNT 15 13 " + x1 + " 255 " + getString(R.string.receipt_title_presales) + "\r\n";
            sbPreSales.append(invtype);

            sbPreSales.append("ST ANGSANA.FNT 13 11 " + x1 + " 285 " + getString(R.string.sales_order_receipt) + ": " + invoiceNo + "\r\n");
            sbPreSales.append("ST ANGSANA.FNT 13 11 " + x1 + " 315 " + getString(R.string.receipt_date) + ": " + inv_date + "\r\n");
            // The delivery date comes from the on-screen field, not the stored order, so this
            // method only works while this activity's layout is loaded.
            String deliveryDate = numberFormatter.reformatDateFromSettings(((EditText) findViewById(R.id.txtDeliveryDate)).getText().toString(), "yyyy-MM-dd", "");
            sbPreSales.append("ST ANGSANA.FNT 13 11 " + x1 + " 345 " + getString(R.string.delivery_date) + ": " + deliveryDate + "\r\n");

            sbPreSales.append("ST ANGSANA.FNT 13 11 " + x1 + " 375 (" + c_custcode + ") " + c_name + "\r\n");
            sbPreSales.append("ST ANGSANA.FNT 13 11 " + x1 + " 405 " + c_name2 + "\r\n");
            sbPreSales.append("ST ANGSANA.FNT 13 11 " + x1 + " 435 " + address1 + "," + address2 + "\r\n");
            sbPreSales.append("ST ANGSANA.FNT 13 11 " + x1 + " 465 " + address3 + "," + custpostcode + "\r\n");
            sbPreSales.append("ST ANGSANA.FNT 13 11 " + x1 + " 495 " + inv_tel + "\r\n");
            sbPreSales.append("ST ANGSANA.FNT 13 11 " + x1 + " 525 " + getString(R.string.credit) + ": " + creditterm + "\r\n");
            sbPreSales.append("ST ANGSANA.FNT 13 11 " + x1 + " 555 " + getString(R.string.tax_no) + ": " + c_taxno + "\r\n");
            sbPreSales.append("ST ANGSANA.FNT 13 11 " + x1 + " 585 " + getString(R.string.remarks) + ": " + myRemarks + "\r\n");
            sbPreSales.append("ST ANGSANA.FNT 13 11 " + x1 + " 615 " + myRemarks2 + "\r\n");

            // Rule under the fixed header block; its 645 matches the starting value of y, so the
            // first detail row lands 30 dots below it.
            int h = 645;
            sbPreSales.append("L " + x1 + " " + h + " 550 " + h + " 2\r\n");

            sbPreSales.append(sbPreSalesDetails.toString());

            // Everything after this line is placed relative to the final y, so the totals block
            // always follows the last product row.
            sbPreSales.append("L " + x1 + " " + (y + 30) + " 545 " + (y + 30) + " 2\r\n");

            sbPreSales.append("LEFT\r\n");
            sbPreSales.append("ST ANGSANA.FNT 13 11 " + x1 + " " + (y + 50) + " " + getString(R.string.gross_total) + ":\r\n");
            sbPreSales.append("RIGHT\r\n");
            sbPreSales.append("T 0 2 " + x1 + " " + (y + 50) + " " + subTotal + "\r\n");

            sbPreSales.append("LEFT\r\n");
            sbPreSales.append("ST ANGSANA.FNT 13 11 " + x1 + " " + (y + 80) + " " + getString(R.string.promotion_discount) + ":\r\n");
            sbPreSales.append("RIGHT\r\n");
            sbPreSales.append("T 0 2 " + x1 + " " + (y + 80) + " " + promoDiscount + "\r\n");

            sbPreSales.append("LEFT\r\n");
            sbPreSales.append("ST ANGSANA.FNT 13 11 " + x1 + " " + (y + 110) + " " + getString(R.string.discount) + "(" + cdiscrate + "%):\r\n");
            sbPreSales.append("RIGHT\r\n");
            sbPreSales.append("T 0 2 " + x1 + " " + (y + 110) + " " + discount + "\r\n");

            sbPreSales.append("LEFT\r\n");
            sbPreSales.append("ST ANGSANA.FNT 13 11 " + x1 + " " + (y + 140) + " " + getString(R.string.taxable) + ":\r\n");
            sbPreSales.append("RIGHT\r\n");
            sbPreSales.append("T 0 2 475 " + (y + 140) + " " + taxable_Amt + "\r\n");

            sbPreSales.append("LEFT\r\n");
            sbPreSales.append("ST ANGSANA.FNT 13 11 " + x1 + " " + (y + 170) + " " + getString(R.string.non_taxable_amount) + ":\r\n");
            sbPreSales.append("RIGHT\r\n");

            sbPreSales.append("T 0 2 475 " + (y + 170) + " " + nontaxable + "\r\n");

            sbPreSales.append("LEFT\r\n");
            sbPreSales.append("ST ANGSANA.FNT 13 11 " + x1 + " " + (y + 200) + " " + getString(R.string.tax) + ":\r\n");
            sbPreSales.append("RIGHT\r\n");
            sbPreSales.append("T 0 2 " + x1 + " " + (y + 200) + " " + tax + "\r\n");

            sbPreSales.append("LEFT\r\n");
            sbPreSales.append("ST ANGSANA.FNT 13 11 " + x1 + " " + (y + 230) + " " + getString(R.string.rounding_adjustment) + ":\r\n");
            sbPreSales.append("RIGHT\r\n");
            sbPreSales.append("T 0 2 " + x1 + " " + (y + 230) + " " + rounding + "\r\n");

            sbPreSales.append("LEFT\r\n");
            sbPreSales.append("ST ANGSANA.FNT 13 11 " + x1 + " " + (y + 260) + " " + getString(R.string.nett_total) + ":\r\n");
            sbPreSales.append("RIGHT\r\n");
            sbPreSales.append("T 0 2 " + x1 + " " + (y + 260) + " " + grand_total + "\r\n");

            // to allow customer signature
            sbPreSales.append("LEFT\r\n");
            // Two signature lines side by side, the merchandiser's on the left and the customer's
            // on the right, 180 dots below the net total row to leave space for signing.
            sbPreSales.append("L " + x1 + " " + (y + 440) + "  250 " + (y + 440) + " 2\r\n");
            sbPreSales.append("L 300 " + (y + 440) + "  550 " + (y + 440) + " 2\r\n");
            sbPreSales.append("ST ANGSANA.FNT 13 11 " + x1 + " " + (y + 450) + " " + employeeName + "\r\n");
            sbPreSales.append("ST ANGSANA.FNT 13 11 300 " + (y + 450) + " " + getString(R.string.customers) + "\r\n");

            // username
            sbPreSales.append("ST ANGSANA.FNT 13 11 " + x1 + " " + (y + 480) + " " + employeeNo + "\r\n");
            // Payment block with empty boxes for cash or cheque and blank lines for bank, cheque
            // date and amount, to be filled in by hand.
            sbPreSales.append("ST ANGSANA.FNT 13 11 " + x1 + " " + (y + 540) + " " + getString(R.string.payment_via) + "\r\n");
            sbPreSales.append("ST ANGSANA.FNT 13 11 " + x1 + " " + (y + 570) + " " + "[  ]" + " " + getString(R.string.cash) + "\r\n");

            sbPreSales.append("ST ANGSANA.FNT 13 11 " + x1 + " " + (y + 600) + " " + "[  ]" + " " + getString(R.string.cheque_no) + ":\r\n");

            sbPreSales.append("L " + 250 + " " + (y + 640) + " 550" + " " + (y + 640) + " 2\r\n");
            sbPreSales.append("ST ANGSANA.FNT 13 11 " + 70 + " " + (y + 650) + " " + getString(R.string.bank) + ":\r\n");

            sbPreSales.append("L " + 250 + " " + (y + 690) + " 550" + " " + (y + 690) + " 2\r\n");
            sbPreSales.append("ST ANGSANA.FNT 13 11 " + 70 + " " + (y + 700) + " " + getString(R.string.cheque_date) + ":\r\n");

            sbPreSales.append("L " + 250 + " " + (y + 740) + " 550" + " " + (y + 740) + " 2\r\n");
            sbPreSales.append("ST ANGSANA.FNT 13 11 " + x1 + " " + (y + 760) + " " + getString(R.string.amount) + ":\r\n");

            sbPreSales.append("L " + 150 + " " + (y + 790) + " 550" + " " + (y + 790) + " 2\r\n");
            sbPreSales.append("ST ANGSANA.FNT 13 11 " + x1 + " " + (y + 790) + " " + getString(R.string.quantity) + "\\" + getString(R.string.amount) + ": " + mysummary + "\r\n");
            sbPreSales.append("RIGHT\r\n");
            sbPreSales.append("ST ANGSANA.FNT 13 11 " + x1 + " " + (y + 820) + " " + getString(R.string.date_time) + ": " + prev_year + "\r\n");

            // Must come last; the text before it only builds the page.
            sbPreSales.append("PRINT\r\n");

        }

        if (!cPreSales.isClosed()) {
            cPreSales.close();
        }

        return sbPreSales.toString();
    }

    /**
     * Writes the receipt text to a private app file, overwriting any earlier copy. The MS874
     * encoding turns the text into single-byte code page 874, and an encoding or write failure
     * reaches the caller as IOException.
     */
    private void saveReceiptFile(String fileName, String orderNo, String invoiceTitle) throws IOException {
        String strData = buildPrintData(orderNo, invoiceTitle);

        FileOutputStream osf = openFileOutput(fileName, MODE_PRIVATE);
        osf.write(strData.getBytes("MS874"));
        osf.flush();
        osf.close();
    }

    /**
     * Returns the address of the default Bluetooth printer. It throws with a user-facing message
     * when Bluetooth is missing, switched off, or no default printer is set.
     */
    private String getPrinterAddress() throws Exception {
        String strPrinterMacAddress = "";

        // gets Bluetooth MAC
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBluetoothAdapter == null) {
            // bluetooth not supported
            throw new Exception("Bluetooth is not supported on this device!");
        } else if (!mBluetoothAdapter.isEnabled()) {
            // bluetooth disabled
            throw new Exception("Please enable Bluetooth on your device!");

        } else {
            // get default saved printer
            String defaultPrinter = dbHelper.getBtPrinter();
            // The stored printer value is in the form name|address. Without a '|' the next line
            // throws ArrayIndexOutOfBoundsException, which printCopy catches and shows as a toast.
            String[] tempVar = defaultPrinter.split("[|]");

            // get printer address
            strPrinterMacAddress = tempVar[1].trim();

            if (strPrinterMacAddress.equals(""))
                throw new Exception("Please Set Default Printer!");

        }

        return strPrinterMacAddress;
    }

    /**
     * Takes ownership of the given cursor and closes it. Each label is address1,address2,address3
     * and sits at the same position as its altaddid.
     */
    private void loadShippingAddresses(Cursor cursor) {

        List<String> addressSpinnerArray = new ArrayList<String>();
        List<String> idSpinnerArray = new ArrayList<String>();

        // Placeholder at position 0 so that no address is chosen by default; its id is an empty
        // string.
        addressSpinnerArray.add(getString(R.string.spinner_please_select));
        idSpinnerArray.add("");

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                addressSpinnerArray.add(
                        cursor.getString(cursor.getColumnIndex("address1"))
                                + "," + cursor.getString(cursor.getColumnIndex("address2"))
                                + "," + cursor.getString(cursor.getColumnIndex("address3"))
                );

                idSpinnerArray.add(cursor.getString(cursor.getColumnIndex("altaddid")));

                cursor.moveToNext();
            }

        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        // shipping address spinner
        String[] addressArray = addressSpinnerArray.toArray(new String[addressSpinnerArray.size()]);
        shippingAddressIds = idSpinnerArray.toArray(new String[idSpinnerArray.size()]);

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                this, R.layout.spinner_item,
                addressArray);

        Spinner spnShippingAddress = (Spinner) findViewById(R.id.spinnerShippingAddress);
        spnShippingAddress.setAdapter(spinnerArrayAdapter);
    }

    /**
     * Fills the delivery-type spinner in id order and appends the ids in step with the labels.
     * Only the cursor is closed here.
     */
    private void loadDeliveryTypes() {

        List<String> deliveryTypeSpinnerArray = new ArrayList<String>();

        SQLiteDatabase db = dbHelper.openDatabase(this);

        // delivery type
        Cursor cursor2 = db.rawQuery("SELECT deliverytypeid, deliverytype FROM delivery_type ORDER BY deliverytypeid", null);

        if (cursor2.moveToFirst()) {
            while (!cursor2.isAfterLast()) {
                deliveryTypeSpinnerArray.add(
                        cursor2.getString(cursor2.getColumnIndex("deliverytype"))
                );

                deliveryTypeIds.add(cursor2.getString(cursor2.getColumnIndex("deliverytypeid")));

                cursor2.moveToNext();
            }

        }

        if (!cursor2.isClosed()) {
            cursor2.close();
        }

        // delivery types spinner
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                this, R.layout.spinner_item,
                deliveryTypeSpinnerArray);

        Spinner spnDeliveryType = (Spinner) findViewById(R.id.spinnerDeliveryType);
        spnDeliveryType.setAdapter(spinnerArrayAdapter);
    }

    /**
     * Works out the order totals from the basket, shows them, and sets the delivery date and time
     * to now. It also creates the order number that Confirm and Print later read back from
     * txtInvoiceNo.
     */
    private void loadInvoiceDetails() {
        // The promotion discount is always zero on this screen; it is shown and passed on as 0.00.
        double promo_disc = 0.0;

        Time myTime = new Time();
        myTime.setToNow();
        String mysysdtetime = myTime.format("%Y-%m-%d %H:%M:%S");
        String current_date = myTime.format("%Y-%m-%d");
        String current_time = myTime.format("%H:%M");
        EditText txtCreditTerm = (EditText) findViewById(R.id.txtCreditTerm);

        EditText txtDeliveryDate = (EditText) findViewById(R.id.txtDeliveryDate);
        txtDeliveryDate.setText(current_date);

        EditText txtDeliveryTime = (EditText) findViewById(R.id.txtDeliveryTime);
        txtDeliveryTime.setText(current_time);

        //*** get credit term
        int credit = dbHelper.getCreditTerm(SalesOrderState.getInstance().getDistanceLimit());
        // The credit term is looked up with the distance limit value as the key, and the user can
        // edit it.
        txtCreditTerm.setText(Integer.toString(credit));

        String orderTypeName = SalesOrderState.getInstance().getDisplayName();
        // The number is built from the order type code, the company code and the display name.
        // printCopy later uses whatever number txtInvoiceNo shows to find the stored order.
        String orderNo = new ReturnNumberGenerator(this, Integer.valueOf(SalesOrderState.getInstance().getTypeCode2()), UserSession.getInstance().getCompanyCode()).generate(orderTypeName);

        double weight = 0, linetotal = 0;

        Cursor c = dbHelper.getBasketTotals(SalesOrderState.getInstance().getWarehouseId(), SalesOrderState.getInstance().getDistanceLimit());
        double nonTaxableAmt = 0, taxableAmt = 0, taxRate = 0;

        // With no basket row, only the date, time and credit term fields are filled, and no
        // discount watcher is attached.
        if (c.moveToFirst()) {
            String customerName = c.getString(c.getColumnIndex("name"));

            weight = c.getDouble(c.getColumnIndex("total_weight"));
            linetotal = c.getDouble(c.getColumnIndex("linetotal"));

            customerDiscount = c.getString(c.getColumnIndex("customer_discount"));

            nonTaxableAmt = dbHelper.sumLineTotal(SalesOrderState.getInstance().getWarehouseId(), SalesOrderState.getInstance().getDistanceLimit(),
                    0, "shopbasket");
            taxableAmt = dbHelper.sumLineTotal(SalesOrderState.getInstance().getWarehouseId(), SalesOrderState.getInstance().getDistanceLimit(),
                    1, "shopbasket");

            taxRate = dbHelper.getTaxRate();

            // Example: linetotal 1000 at a 5 percent customer discount gives 50. If the taxable
            // part is 800, it drops to 750, because the whole discount is taken off the taxable
            // part.
            double customerDiscountValue = (numberFormatter.parseDouble(customerDiscount) / 100) * linetotal;

            double totalDiscount = customerDiscountValue + 0.0;
            // taxable amount after discount
            taxableAmt = taxableAmt - totalDiscount;

            double taxAmt = 0.0;
            double nettTotal = 0.0;

            // With the setting on, tax is treated as already inside the prices, so the net total
            // is 1000 - 50 = 950 in the example. Otherwise the net total is 950 plus whatever
            // calculateTax returns.
            if (com.dravedex.sfa1.Common.AppSettingsChecker.isApp021Enabled(this)) {
                taxAmt = com.dravedex.sfa1.Sales.TaxCalculator.calculateInclusiveTax(taxRate, taxableAmt);
                nettTotal = linetotal - totalDiscount;
            } else {
                taxAmt = com.dravedex.sfa1.Sales.TaxCalculator.calculateTax(taxRate, taxableAmt);
                nettTotal = (linetotal - totalDiscount) + taxAmt;
            }

            //format
            String strTaxAmount = numberFormatter.formatDecimalString(String.valueOf(taxAmt));
            String strNettTotal = numberFormatter.formatDecimalString(String.valueOf(nettTotal));
            String txtDiscountLbl = getString(R.string.discount) + " (" + customerDiscount + "%)";
            String txtTaxLbl = getString(R.string.tax) + " (" + taxRate + "%)";

            ((TextView) findViewById(R.id.txtCustomerName)).setText(customerName);

            ((TextView) findViewById(R.id.txtInvoiceDate)).setText(mysysdtetime);
            ((TextView) findViewById(R.id.labelTax)).setText(txtTaxLbl);
            ((TextView) findViewById(R.id.txtInvoiceNo)).setText(orderNo);
            ((TextView) findViewById(R.id.txtCustDiscountRate)).setText(txtDiscountLbl);


            ((EditText) findViewById(R.id.txtDiscount)).setText(numberFormatter.formatDecimalString(String.valueOf(customerDiscountValue)));

            ((TextView) findViewById(R.id.txtSubTotal)).setText(numberFormatter.formatDecimalString(String.valueOf(linetotal)));

            ((TextView) findViewById(R.id.txtPromoDiscount)).setText(numberFormatter.formatDecimalString(String.valueOf(promo_disc)));

            ((TextView) findViewById(R.id.txtTaxableAmt)).setText(numberFormatter.formatDecimalString(String.valueOf(taxableAmt)));
            ((TextView) findViewById(R.id.txtNonTaxableAmt)).setText(numberFormatter.formatDecimalString(String.valueOf(nonTaxableAmt)));
            ((TextView) findViewById(R.id.txtTaxTotal)).setText(numberFormatter.formatDecimalString(strTaxAmount));

            ((TextView) findViewById(R.id.txtNettTotal)).setText(numberFormatter.formatDecimalString(strNettTotal));

            ((TextView) findViewById(R.id.txtWeightTotal)).setText(numberFormatter.formatDecimalString(String.valueOf(weight)));

            EditText txtDiscount = (EditText) findViewById(R.id.txtDiscount);
            if (txtDiscount != null) {
                // The watcher gets the taxable amount after the discount was subtracted, the tax
                // rate and the non-taxable amount, so later edits of the discount start from these
                // figures.
                txtDiscount.addTextChangedListener(
                        new InvoiceDiscountWatcher(this,
                                linetotal,
                                txtDiscount,
                                taxableAmt,
                                taxRate,
                                0.0,
                                nonTaxableAmt)
                );
            }
        }
        if (!c.isClosed()) c.close();
    }

    /**
     * Fills the payment-mode spinner sorted by name, behind a placeholder whose id is null. The
     * ids are appended in step with the labels.
     */
    private void loadPaymentModes() {
        List<String> paymentModeSpinnerArray = new ArrayList<String>();
        paymentModeSpinnerArray.add(getString(R.string.spinner_please_select));
        paymentModeIds.add(null);

        SQLiteDatabase db = dbHelper.openDatabase(this);

        // payment mode
        Cursor cursorPaymentMode = db.rawQuery(
                "SELECT paymentmodeid, paymentmode "
                        + "FROM payment_mode "
                        + "ORDER BY paymentmode"
                , null);

        if (cursorPaymentMode.moveToFirst()) {
            while (!cursorPaymentMode.isAfterLast()) {
                paymentModeSpinnerArray.add(
                        cursorPaymentMode.getString(cursorPaymentMode.getColumnIndex("paymentmode"))
                );

                paymentModeIds.add(cursorPaymentMode.getString(cursorPaymentMode.getColumnIndex("paymentmodeid")));
                cursorPaymentMode.moveToNext();
            }

        }

        if (!cursorPaymentMode.isClosed()) {
            cursorPaymentMode.close();
        }

        // payment mode spinner
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                this, R.layout.spinner_item,
                paymentModeSpinnerArray);

        Spinner spnPaymentMode = (Spinner) findViewById(R.id.spinnerPaymentMode);
        spnPaymentMode.setAdapter(spinnerArrayAdapter);
    }

    /**
     * Two fixed choices: position 0 is VAT and position 1 is non-VAT.
     */
    private void loadTaxTypes() {
        String[] taxTypeArray = {
                getString(R.string.tax_vat),
                getString(R.string.tax_nonvat)
        };

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                this, R.layout.spinner_item,
                taxTypeArray);

        Spinner spnTax = (Spinner) findViewById(R.id.spinnerTax);
        spnTax.setAdapter(spinnerArrayAdapter);
    }

    /**
     * Prints one copy of the order whose number is shown on screen. The receipt file is rebuilt
     * from the database on each call, then sent over an open Bluetooth connection.
     */
    public void printCopy(String copyType) {
        String invoiceNo = ((TextView) findViewById(R.id.txtInvoiceNo)).getText().toString();

        try {
            String strPrinterMacAddress = this.getPrinterAddress();

            // An address of fewer than two characters is treated as unset.
            if (strPrinterMacAddress.length() < 2)
                throw new Exception("Please Setup Default Bluetooth Printer.");

            String printerAddress = strPrinterMacAddress;
            PrinterConnection connection = new lib.printer.sdk.comm.BluetoothPrinterConnection(printerAddress);
            // The connection is opened before the file is built, and the finally block closes it
            // whether building or sending fails.
            connection.open(); // Connect to printer
            try {

            lib.printer.sdk.device.PrinterJob printer = lib.printer.sdk.device.PrinterFactory.getInstance(connection);

            // The path is resolved before the file is written, so it points to the copy
            // saveReceiptFile creates next.
            File file = getFileStreamPath("presales.prn");
            saveReceiptFile("presales.prn", invoiceNo, copyType);
            printer.getTools().sendFile(file.getAbsolutePath()); // print receipt file

            } finally {
                connection.close(); // Close connection
            }

        } catch (PrinterConnectionException | lib.printer.sdk.device.PrinterException e) {
            // Every failure, including the messages thrown by getPrinterAddress, ends as a short
            // toast; String.valueOf shows "null" when an exception has no message.
            Toast.makeText(this, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(this, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Id 10 must match the date-picker case in onCreateDialog. Managed dialogs are built once per
     * id and then reused, so the picker keeps the date it was first created with.
     */
    public void btnChooseDate_click(View view) {
        showDialog(10);
    }

    /**
     * Id 20 must match the time-picker case in onCreateDialog.
     */
    public void btnChooseTime_click(View view) {
        showDialog(20);
    }

    /**
     * Takes a snapshot of the on-screen values when clicked and asks for confirmation. Edits made
     * while the dialog is open do not reach the listener.
     */
    public void btnConfirm_click(View view) {
        EditText txtRemarks = (EditText) findViewById(R.id.txtRemarks);
        EditText txtDiscount = (EditText) findViewById(R.id.txtDiscount);
        EditText txtCreditTerm = (EditText) findViewById(R.id.txtCreditTerm);
        ImageButton btnChooseDate = (ImageButton) findViewById(R.id.btnChooseDate);
        ImageButton btnChooseTime = (ImageButton) findViewById(R.id.btnChooseTime);

        String remarks = txtRemarks.getText().toString();
        String invoiceDate = ((TextView) findViewById(R.id.txtInvoiceDate)).getText().toString();
        String invoiceNo = ((TextView) findViewById(R.id.txtInvoiceNo)).getText().toString();
        String subTotal = ((TextView) findViewById(R.id.txtSubTotal)).getText().toString();
        String promoDiscount = ((TextView) findViewById(R.id.txtPromoDiscount)).getText().toString();
        String discount = txtDiscount.getText().toString();
        String taxTotal = ((TextView) findViewById(R.id.txtTaxTotal)).getText().toString();
        String taxableAmt = ((TextView) findViewById(R.id.txtTaxableAmt)).getText().toString();
        String nonTaxableAmt = ((TextView) findViewById(R.id.txtNonTaxableAmt)).getText().toString();
        String nettTotal = ((TextView) findViewById(R.id.txtNettTotal)).getText().toString();

        String deliveryDate = ((EditText) findViewById(R.id.txtDeliveryDate)).getText().toString();
        String deliveryTime = ((EditText) findViewById(R.id.txtDeliveryTime)).getText().toString();
        String creditTerm = txtCreditTerm.getText().toString();

        // An empty credit term is sent as "0".
        if (creditTerm.length() == 0) {
            creditTerm = "0";
        }

        String weight = ((TextView) findViewById(R.id.txtWeightTotal)).getText().toString();

        // Date and time joined by a single space, as typed or picked.
        String deliveryDateTime = deliveryDate + " " + deliveryTime;

        AlertDialog.Builder builder = null;

        // Without a delivery date, the dialog only shows the error and offers No, so the order
        // cannot be confirmed.
        if (deliveryDate.length() == 0) {
            builder = new AlertDialog.Builder(this)
                    .setTitle(R.string.confirm_order)
                    .setMessage(R.string.err_enter_deliverydate)
                    .setCancelable(false);
        } else {

            if (discount.isEmpty() || discount.length() == 0) {
                discount = "0.00";
            }

            builder = new AlertDialog.Builder(this)
                    .setTitle(R.string.confirm_order)
                    .setMessage(R.string.confirm_order_warning)
                    .setCancelable(false)
                    .setPositiveButton(R.string.yes, new ConfirmInvoiceListener(this, nettTotal, discount, subTotal, invoiceNo, invoiceDate
                            , promoDiscount, taxTotal, taxableAmt, nonTaxableAmt, remarks, deliveryDateTime, creditTerm
                            , weight, txtRemarks, txtDiscount, btnChooseDate, btnChooseTime));
        }

        //Negative Button for all cases
        builder.setNegativeButton(R.string.no, null).show();
    }

    /**
     * Returns to the visit screen or the sales product screen and closes this one.
     */
    public void btnExit_click(View view) {
        Intent i;

        if (fromVisit) {
            i = new Intent(ActivityPreSalesInvoice.this, ActivityVisitMain.class);
        } else {
            i = new Intent(ActivityPreSalesInvoice.this, com.dravedex.sfa1.Sales.ActivitySalesProductMain.class);
        }

        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target already in the back
        // stack and drops the screens above it, rather than stacking a new copy.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivity(i);
        this.finish();
    }

    /**
     * Lets the user choose a company or a customer copy; each listener decides what it prints. The
     * neutral button only closes the dialog.
     */
    public void btnPrint_click(View view) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.print)
                .setMessage(R.string.print)
                .setCancelable(false)
                .setPositiveButton(R.string.company_copy, new CompanyCopyListener(this))
                .setNegativeButton(R.string.customer_copy, new CustomerCopyListener(this))
                .setNeutralButton(R.string.exit, null)
                .show();
    }

    @Override
    public void onBackPressed() {
        Intent intent;
        // The visit screen is started only for visits; in both cases this screen then finishes.
        if (fromVisit) {
            intent = new Intent(this, ActivityVisitMain.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        this.finish();

        super.onBackPressed();
    }

    /**
     * Order matters: the helper and formatter must exist before the loaders, and
     * loadInvoiceDetails runs first so the totals and order number are in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_presalesinvoice);

        Toolbar toolbar = (Toolbar) findViewById(R.id.sales_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle(R.string.title_activity_presales);

        dbHelper = new DatabaseHelper(this);
        numberFormatter = new AmountFormatter(this);

        //Load Invoice Details
        try {
            loadInvoiceDetails();

            LinearLayout llCustomizationViews = (LinearLayout) findViewById(R.id.llCustomizationViews);

            //load shipping addresses
            Cursor cShippingAddresses = dbHelper.getAltAddresses();
            loadShippingAddresses(cShippingAddresses);

            // The same setting that shows these extra spinners also switches loadInvoiceDetails to
            // the tax-inclusive calculation.
            if (com.dravedex.sfa1.Common.AppSettingsChecker.isApp021Enabled(this)) {

                llCustomizationViews.setVisibility(View.VISIBLE);
                loadPaymentModes();
                loadTaxTypes();
                loadDeliveryTypes();
            } else {
                llCustomizationViews.setVisibility(View.GONE);
            }

            Button btn2 = (Button) findViewById(R.id.btnPrint);
            Button btn5 = (Button) findViewById(R.id.btnConfirm);

            // At first only Confirm is visible; Print stays hidden.
            btn2.setVisibility(View.GONE);
            btn5.setVisibility(View.VISIBLE);

        } catch (NullPointerException ex) {
            Log.d(logTag, String.valueOf(ex.getMessage()));
            this.finish();
        }

    }

    /**
     * Created with the activity instance and used for the time picker built in onCreateDialog.
     */
    private TimePickerDialog.OnTimeSetListener timeSetListener = new DeliveryTimeSetListener(this);

    /**
     * Given the delivery-date field id, so the picked date goes into the field that Confirm and
     * buildPrintData read.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new com.dravedex.sfa1.Collection.DateFieldListener(this, R.id.txtDeliveryDate);

    /**
     * Builds the pickers for the ids used by the two choose buttons, starting from the current
     * date and time. Any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        switch (id) {

            case 10:
                DatePickerDialog datePicker = new DatePickerDialog(this, dateSetListener, year, month, day);
                // Shows the calendar view only, with no spinner wheels.
                datePicker.getDatePicker().setCalendarViewShown(true);
                datePicker.getDatePicker().setSpinnersShown(false);

                return datePicker;

            case 20:
                // The last argument selects the 24-hour view, matching the HH:mm form the delivery
                // time field is given in loadInvoiceDetails.
                TimePickerDialog timePicker = new TimePickerDialog(this, timeSetListener, hour, minute, true);
                timePicker.setTitle(R.string.messages_title);

                return timePicker;

            default:
                return null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked each time the screen comes back to the front, so a logged-out session closes it
        // even when the screen is resumed from the back stack.
        if (UserSession.getInstance().getLoginStatus() == 0) {
            this.finish();
        }
    }


}
