/*
 * Runs the confirmation screen for returning goods against an invoice, and prints the return
 * receipt on a Bluetooth label printer. onCreate reads the invoice id and condition from the
 * intent, creates the database helper and formatter that every other method uses, generates a
 * return number, and fills the screen with the invoice number, return reasons and totals. The
 * Confirm and Print buttons open dialogs whose listeners get this activity. printReturn takes the
 * return number shown on screen and passes it as the key to buildPrintText, which builds printer
 * commands from the stored return header and detail rows. writePrintFile saves that text to an
 * app-private file, and printReturn then sends the file over an open printer connection.
 */
package com.dravedex.sales;

import com.dravedex.sfa1.DatabaseHelper;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import lib.printer.sdk.comm.BluetoothPrinterConnection;
import lib.printer.sdk.comm.PrinterConnection;

import com.dravedex.sales.Classes.ReturnNumberGenerator;
import com.dravedex.sfa1.Common.AppSettingsChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the screen's state: db and formatter are created in onCreate, so none of the handlers or
 * print methods below can run before it.
 */
public class ActivityReturnsInvConfirm extends AppCompatActivity {
    /**
     * Database helper used for every query on this screen, from the reasons list to the receipt
     * header and details.
     */
    DatabaseHelper db;
    private AmountFormatter formatter;
    /**
     * Invoice key parsed from the "invid" extra and passed to the summary and UOM-total queries;
     * stays 0 when the intent carries no extras.
     */
    private int invoiceId;
    /**
     * Parsed from the "cond" extra; the per-row condition inside buildPrintText is a separate
     * local that shadows it.
     */
    private int condition = 0;
    /**
     * Starts false; when true, Exit and Back return to ActivityVisitMain instead of asking to
     * leave the basket.
     */
    boolean fromVisit = false;

    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume, not only at creation, so coming back to this screen with no
        // logged-in user (id 0) closes it.
        final int userId = UserSession.getInstance().getUserId();
        if(userId == 0) {
            finish();
        }
    }

    /**
     * Builds the whole receipt as one command text. The detail rows are built first, because the
     * label height in the session header and the footer position both depend on the y reached
     * after the last row. If no header row exists for the key, only the detail cursor is read and
     * an empty string is returned.
     */
    private String buildPrintText(String secretKey, String copy) {
        Time now = new Time();
        now.setToNow();
        String sysdate = now.format("%Y-%m-%d");
        // The print date has no time part, so an empty time pattern is passed; it is printed in
        // the footer as the date of printing.
        String printdate = formatter.reformatDateFromSettings(sysdate,"yyyy-MM-dd","");
        // Y position of the last printed detail line; details start below the header line
        int iLine   = 735;

        // The key is the return number that printReturn read from the screen, so this finds rows
        // only after the return has been stored under that number.
        Cursor cItems = db.getReturnDetails(secretKey);
        StringBuilder printDetail = new StringBuilder("");

        //GET DETAILS
        if(cItems.moveToFirst()) {
            while ( !cItems.isAfterLast() ) {
                String productname = cItems.getString(cItems.getColumnIndex("productname"));
                String uombarcode = cItems.getString(cItems.getColumnIndex("uombarcode"));

                String qty = cItems.getString(cItems.getColumnIndex("qty"));
                String uomname = cItems.getString(cItems.getColumnIndex("uomname"));
                String amount = cItems.getString(cItems.getColumnIndex("amount"));
                int condition = cItems.getInt(cItems.getColumnIndex("condition"));
                String conditiondesc = "";
                // Only codes 1 and 2 get a description; any other code prints an empty description
                // before the " - ".
                if(condition == 1) { conditiondesc = getString(R.string.condition_good); }
                if(condition == 2) { conditiondesc = getString(R.string.condition_bad); }

                //ITEM
                iLine = iLine + 30;
                // LEFT and RIGHT set the justification for the text commands that follow. The
                // amount is printed right-aligned on the same y as the qty line, then LEFT is
                // restored so the next row's name starts at the left.
                printDetail.append("LEFT\r\n");
                printDetail.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(iLine) + " (" + uombarcode + ") "  + productname + "\r\n");

                //QTY UOM + CONDITION
                iLine = iLine + 30;
                printDetail.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(iLine) + " " + conditiondesc + " - " + qty + "/" + uomname + "\r\n");

                //AMT
                printDetail.append("RIGHT\r\n");
                printDetail.append("T 0 2 20 " + String.valueOf(iLine) + " " + amount + "\r\n");
                printDetail.append("LEFT\r\n");

                iLine = iLine + 10;
                cItems.moveToNext();
            }
        }
        // The detail cursor is closed before the header query opens a second cursor.
        if(!cItems.isClosed())  {cItems.close();}

        StringBuilder printText = new StringBuilder("");

        //MAIN
        Cursor cHeader = db.getReturnHeader(secretKey);
        // Header fields are read only when the header row exists; the whole label, including its
        // PRINT command, is built inside this branch.
        if(cHeader.moveToFirst()) {
            String stCompany = cHeader.getString(cHeader.getColumnIndex("companyname"));
            String stDistTax = cHeader.getString(cHeader.getColumnIndex("disttax"));
            String stDAdd1   = cHeader.getString(cHeader.getColumnIndex("dadd1"));
            String stDAdd2   = cHeader.getString(cHeader.getColumnIndex("dadd2"));
            String stDAdd3   = cHeader.getString(cHeader.getColumnIndex("dadd3"));
            String stDTel    = cHeader.getString(cHeader.getColumnIndex("dtel"));
            String stDExt    = cHeader.getString(cHeader.getColumnIndex("dext"));

            //RETURN
            String stRetCode = cHeader.getString(cHeader.getColumnIndex("returnno"));
            String stReturnDate  = cHeader.getString(cHeader.getColumnIndex("returndte"));
            // Both stored dates carry date and time, so they are reformatted with the time
            // pattern, unlike the print date.
            stReturnDate = formatter.reformatDateFromSettings(stReturnDate,"yyyy-MM-dd","HH:mm:ss");
            String stInvoiceDate  = cHeader.getString(cHeader.getColumnIndex("invoicedte"));
            stInvoiceDate = formatter.reformatDateFromSettings(stInvoiceDate,"yyyy-MM-dd","HH:mm:ss");
            String stUsername  = cHeader.getString(cHeader.getColumnIndex("username"));

            //CUSTOMER INFO
            String stCustName = cHeader.getString(cHeader.getColumnIndex("custname"));
            String stCustTax = cHeader.getString(cHeader.getColumnIndex("custtax"));
            String stCustCode = cHeader.getString(cHeader.getColumnIndex("custcode"));
            String stAdd1    = cHeader.getString(cHeader.getColumnIndex("address1"));
            String stAdd2    = cHeader.getString(cHeader.getColumnIndex("address2"));
            String stAdd3    = cHeader.getString(cHeader.getColumnIndex("address3"));
            String stTel   = cHeader.getString(cHeader.getColumnIndex("tel"));
            String stRemarks   = cHeader.getString(cHeader.getColumnIndex("remarks"));
            String stRetReason   = cHeader.getString(cHeader.getColumnIndex("retreason"));

            //SUMMARY
            String stSubTotal = cHeader.getString(cHeader.getColumnIndex("subtotal"));
            String stPromoDiscount = cHeader.getString(cHeader.getColumnIndex("discount"));
            String stCustDiscount = cHeader.getString(cHeader.getColumnIndex("custdiscount"));
            String stCustDiscRate = cHeader.getString(cHeader.getColumnIndex("cdiscrate"));
            String stTax = cHeader.getString(cHeader.getColumnIndex("tax"));
            String stTaxable = cHeader.getString(cHeader.getColumnIndex("taxable"));
            String stNonTaxable = cHeader.getString(cHeader.getColumnIndex("nontaxable"));
            String stRounding = cHeader.getString(cHeader.getColumnIndex("rounding"));
            String stGrandTotal = cHeader.getString(cHeader.getColumnIndex("grandtotal"));

            //OTHERS
            String stCustPostCode = cHeader.getString(cHeader.getColumnIndex("custpostcode"));
            String stCreditTerm = cHeader.getString(cHeader.getColumnIndex("creditterm"));
            String stInvoiceNo = cHeader.getString(cHeader.getColumnIndex("invoiceno"));


            String stTel1 = cHeader.getString(cHeader.getColumnIndex("contact1"));
            String stTel2 = cHeader.getString(cHeader.getColumnIndex("contact2"));

            final String username  = UserSession.getInstance().getUsername();
            ArrayList arUOM = new ArrayList();
            ArrayList arQty = new ArrayList();
            final String returnsumm = android.text.TextUtils.join("/", arUOM) + "  " + android.text.TextUtils.join("/", arQty);

            String stCustName1 = stCustName;
            String stCustName2 = "";
            // Names longer than 35 characters are split onto two lines, and the second line takes
            // the whole rest without cutting it. A 50-character name becomes 35 + 15; a shorter
            // name leaves line two blank, but that line still takes its 30-dot slot.
            if(stCustName.length() > 35) {
                stCustName1 = stCustName.substring(0,35);
                stCustName2 = stCustName.substring(35);
            }

            String stRemarks1 = stRemarks;
            String stRemarks2 = "";
            if(stRemarks.length() > 35) {
                stRemarks1 = stRemarks.substring(0,35);
                stRemarks2 = stRemarks.substring(35);
            }

            String stRetReason1 = stRetReason;
            String stRetReason2 = "";
            if(stRetReason.length() > 35) {
                stRetReason1 = stRetReason.substring(0,35);
                stRetReason2 = stRetReason.substring(35);
            }

            // The sales phone uses contact1 only when it is longer than 8 characters. contact2 is
            // added after a "/" only when contact1 was kept and contact2 is also longer than 8,
            // e.g. "0812345678" and "021234567" give "0812345678/021234567".
            String stSalesTel = stTel1;
            if (stSalesTel == "") {
                stSalesTel = "";
            } else {
                if(stSalesTel.length() <= 8) { stSalesTel = ""; }
            }
            if((stTel2 != "") && (stSalesTel.length()>0) && (stTel2.length() > 8) ) {
                stSalesTel = stSalesTel + "/" + stTel2;
            }

            // The label height is the last detail y plus 350. The footer rule sits at iLine+30,
            // the eight summary lines run from iLine+50 to iLine+260, and the print date at
            // iLine+290 leaves 60 dots of margin.
            int iSecHeader = iLine + 350;
            // Starts the label with its height in dots and a quantity of one; the lines that
            // follow set the width, darkness, speed and paper sensing for the job.
            printText.append("! 0 200 200 " + String.valueOf(iSecHeader) + " 1\r\n");
            printText.append("PW 575\r\n");
            printText.append("TONE 0\r\n");
            printText.append("SPEED 3\r\n");
            printText.append("ON-FEED IGNORE\r\n");
            printText.append("NO-PACE\r\n");
            printText.append("BAR-SENSE\r\n");
            printText.append("ENCODING ASCII\r\n");
            // The code page must match the MS874 bytes written in writePrintFile, so Thai and
            // other non-ASCII characters print as the right glyphs.
            printText.append("COUNTRY CP874\r\n");

            // The header is laid out from the top of the label on its own counter. Its first text
            // line is at 10, and the later steps of 30 (60 before the title) reach the rule at
            // 735.
            iSecHeader = 0;
            printText.append("LEFT\r\n");

            //HEADER
            iSecHeader = iSecHeader + 10;
            printText.append("ST ANGSANA.FNT 13 11 20 "+ String.valueOf(iSecHeader) + " " + stCompany+"\r\n");

            iSecHeader = iSecHeader + 35;
            printText.append("ST ANGSANA.FNT 13 11 20 "+ String.valueOf(iSecHeader) + " " + stDAdd1+","+stDAdd2 +"\r\n");

            iSecHeader = iSecHeader + 30;
            printText.append("ST ANGSANA.FNT 13 11 20 "+ String.valueOf(iSecHeader) + " " + stDAdd3 + "\r\n");

            iSecHeader = iSecHeader + 30;
            printText.append("ST ANGSANA.FNT 13 11 20 "+ String.valueOf(iSecHeader) + " " + getString(R.string.disttel) + ": " + stDTel+"/" + stDExt + "\r\n");

            iSecHeader = iSecHeader + 30;
            printText.append("ST ANGSANA.FNT 13 11 20 "+ String.valueOf(iSecHeader) + " "+ getString(R.string.tax_no) + ": " + stDistTax + "\r\n");

            iSecHeader = iSecHeader + 30;
            printText.append("ST ANGSANA.FNT 13 11 20 "+ String.valueOf(iSecHeader) + " "+ getString(R.string.salestel) + ": " + stSalesTel + "\r\n");

            iSecHeader = iSecHeader + 30;
            printText.append("RIGHT\r\n");
            // The copy label passed by the caller is printed right-aligned under the distributor
            // block.
            printText.append("ST ANGSANA.FNT 13 11 20 "+ String.valueOf(iSecHeader) + " "+ copy +"\r\n");

            iSecHeader = iSecHeader + 60;
            printText.append("LEFT\r\n");
            printText.append("ST ANGSANA.FNT 15 13 20 "+ String.valueOf(iSecHeader) + " "+ getString(R.string.return_receipt_title) +"\r\n");

            iSecHeader = iSecHeader + 30;
            printText.append("ST ANGSANA.FNT 13 11 20 "+ String.valueOf(iSecHeader) + " "+ getString(R.string.return_number) + ": " + stRetCode + "\r\n");

            // The invoice number is printed only when it is not null, empty or the literal text
            // "NULL". Its 30-dot slot is used either way, so a missing number leaves a blank line.
            iSecHeader = iSecHeader + 30;
            if((stInvoiceNo != null) && (!stInvoiceNo.equals("")) && (!stInvoiceNo.equals("NULL")) ) {
                printText.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(iSecHeader) + " " + getString(R.string.invoice_number) + ": " + stInvoiceNo + "\r\n");
            }

            iSecHeader = iSecHeader + 30;
            printText.append("ST ANGSANA.FNT 13 11 20 "+ String.valueOf(iSecHeader) + " "+ getString(R.string.invoice_date) + ": " + stInvoiceDate + "\r\n");

            iSecHeader = iSecHeader + 30;
            printText.append("ST ANGSANA.FNT 13 11 20 "+ String.valueOf(iSecHeader) + " "+ getString(R.string.return_date) + ": " + stReturnDate + "\r\n");

            iSecHeader = iSecHeader + 30;
            printText.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(iSecHeader) + " (" + stCustCode + ") " + stCustName1 + "\r\n");

            iSecHeader = iSecHeader + 30;
            printText.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(iSecHeader) + " " + stCustName2 + "\r\n");

            iSecHeader = iSecHeader + 30;
            printText.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(iSecHeader) + " " + stAdd1+","+stAdd2 + "\r\n");

            iSecHeader = iSecHeader + 30;
            printText.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(iSecHeader) + " " + stAdd3+","+stCustPostCode + "\r\n");

            iSecHeader = iSecHeader + 30;
            printText.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(iSecHeader) + " " + stTel + "\r\n");

            iSecHeader = iSecHeader + 30;
            printText.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(iSecHeader) + " " + getString(R.string.credit) + ": " + stCreditTerm + "\r\n");

            iSecHeader = iSecHeader + 30;
            printText.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(iSecHeader) + " " + getString(R.string.tax_no) + ": " + stCustTax + "\r\n");

            iSecHeader = iSecHeader + 30;
            printText.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(iSecHeader) + " " + getString(R.string.remarks) + ": " + stRemarks1 + "\r\n");

            iSecHeader = iSecHeader + 30;
            printText.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(iSecHeader) + " " + stRemarks2 + "\r\n");

            iSecHeader = iSecHeader + 30;
            printText.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(iSecHeader) + " " + getString(R.string.return_reason) + ": " + stRetReason1 + "\r\n");

            iSecHeader = iSecHeader + 30;
            printText.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(iSecHeader) + " " + stRetReason2 + "\r\n");

            //HEADER (CONT'D): LINE
            iSecHeader = iSecHeader + 30;
            // The rule under the header lands at y=735, the same value iLine starts from, so the
            // first detail row prints 30 dots below it.
            printText.append("L 20 " + String.valueOf(iSecHeader) + " 555 " + String.valueOf(iSecHeader) + " 2\r\n");

            //HEADER (CONT'D): DETAILS
            printText.append(printDetail.toString());

            //FOOTER: LINE
            iSecHeader = iLine + 30;
            // The footer is placed from iLine rather than iSecHeader, because the detail block
            // appended above already runs below the header to that y.
            printText.append("L 20 " + String.valueOf(iSecHeader) + " 555 " + String.valueOf(iSecHeader) + " 2\r\n");

            //FOOTER: SUMMARY
            iSecHeader = iSecHeader + 20;
            printText.append("LEFT\r\n");
            printText.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(iSecHeader) + " "+ getString(R.string.gross_total) + ":\r\n");
            printText.append("RIGHT\r\n");
            // Amounts use a built-in printer font at a fixed x of 20, while the RIGHT
            // justification set above aligns them to the right edge.
            printText.append("T 0 2 20 " + String.valueOf(iSecHeader) + " " + stSubTotal + "\r\n");

            iSecHeader = iSecHeader + 30;
            printText.append("LEFT\r\n");
            printText.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(iSecHeader) + " "+ getString(R.string.promotion_discount) + ":\r\n");
            printText.append("RIGHT\r\n");
            printText.append("T 0 2 20 " + String.valueOf(iSecHeader) + " " + stPromoDiscount + "\r\n");

            iSecHeader = iSecHeader + 30;
            printText.append("LEFT\r\n");
            printText.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(iSecHeader) + " "+ getString(R.string.discount) + "(" + stCustDiscRate + "%):\r\n");
            printText.append("RIGHT\r\n");
            printText.append("T 0 2 20 " + String.valueOf(iSecHeader) + " " + stCustDiscount + "\r\n");

            iSecHeader = iSecHeader + 30;
            printText.append("LEFT\r\n");
            printText.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(iSecHeader) + " "+ getString(R.string.taxable) + ":\r\n");
            printText.append("RIGHT\r\n");
            // With this setting on, the printed taxable amount is taxable minus tax, e.g. 107.00 -
            // 7.00 gives 100.0. The Double is printed through String.valueOf, so it has no fixed
            // two decimals.
            if(AppSettingsChecker.isApp021Enabled(this)) {
                Double taxable = formatter.parseDouble(stTaxable)-formatter.parseDouble(stTax);
                printText.append("T 0 2 475 " + String.valueOf(iSecHeader) + " " + String.valueOf(taxable) + "\r\n");
            } else {
                printText.append("T 0 2 475 " + String.valueOf(iSecHeader) + " " + stTaxable + "\r\n");
            }

            iSecHeader = iSecHeader + 30;
            printText.append("LEFT\r\n");
            if(AppSettingsChecker.isApp021Enabled(this)) {
                printText.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(iSecHeader) + " "+ getString(R.string.amount_before_tax) + ":\r\n");
                printText.append("RIGHT\r\n");
                // Amount before tax is the grand total minus the tax, e.g. 214.00 - 14.00 prints
                // 200.0; with the setting off, the stored non-taxable amount is printed instead.
                Double amtbeforetax = formatter.parseDouble(stGrandTotal)-formatter.parseDouble(stTax);
                printText.append("T 0 2 475 " + String.valueOf(iSecHeader) + " " + amtbeforetax + "\r\n");
            } else {
                printText.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(iSecHeader) + " "+ getString(R.string.non_taxable_amount) + ":\r\n");
                printText.append("RIGHT\r\n");
                printText.append("T 0 2 475 " + String.valueOf(iSecHeader) + " " + stNonTaxable + "\r\n");
            }

            iSecHeader = iSecHeader + 30;

            printText.append("LEFT\r\n");
            printText.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(iSecHeader) + " " + getString(R.string.tax) + ":\r\n");
            printText.append("RIGHT\r\n");
            printText.append("T 0 2 20 " + String.valueOf(iSecHeader) + " " + stTax + "\r\n");

            iSecHeader = iSecHeader + 30;
            printText.append("LEFT\r\n");
            printText.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(iSecHeader) + " "+ getString(R.string.rounding_adjustment) + ":\r\n");
            printText.append("RIGHT\r\n");
            printText.append("T 0 2 20 " + String.valueOf(iSecHeader) + " " + stRounding + "\r\n");

            iSecHeader = iSecHeader + 30;
            printText.append("LEFT\r\n");
            printText.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(iSecHeader) + " "+ getString(R.string.nett_total) + ":\r\n");
            printText.append("RIGHT\r\n");
            printText.append("T 0 2 20 " + String.valueOf(iSecHeader) + " " + stGrandTotal + "\r\n");

            //FOOTER: INFORMATION
            iSecHeader = iSecHeader + 30;
            printText.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(iSecHeader) + " "+getString(R.string.date_time)+": "+printdate+"\r\n");

            // PRINT ends the label and tells the printer to print everything queued since the
            // session header.
            printText.append("PRINT\r\n");
        }
        // Closed whether or not a row was found, so the cursor is not left open on an empty
        // result.
        if(!cHeader.isClosed())  {cHeader.close();}
        return printText.toString();
    }

    /**
     * MODE_PRIVATE replaces any earlier file of the same name, so each print sends only the newly
     * built text. The finally block closes the stream even when building or encoding throws, and
     * the MS874 bytes match the COUNTRY command in the text.
     */
    private void writePrintFile(String filename, String secretKey, String copy) throws IOException {
        FileOutputStream fos = openFileOutput(filename, MODE_PRIVATE);
        try {
            String print = buildPrintText(secretKey, copy);
            fos.write(print.getBytes("MS874"));
            fos.flush();
        } finally {
            fos.close();
        }
    }

    /**
     * The return number is read back from the screen, where onCreate put the generated number, and
     * is used as the key for the receipt queries. Every failure, from a missing Bluetooth adapter
     * to a failed send, ends up as a short toast showing the exception message.
     */
    public void printReturn(String copy) {
        BluetoothAdapter mBluetoothAdapter;
        PrinterConnection printerConnection;
        String sId=((TextView)findViewById(R.id.txtReturnNo)).getText().toString();

        try {
            String printerinfo = "", printer_address = "";
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null) {
                throw new Exception("Bluetooth is not supported on this device!");
            } else {
                if (!mBluetoothAdapter.isEnabled()) {
                    throw new Exception("Please enable Bluetooth on your device!");
                }
            }

            // The stored printer setting is '|'-separated text, and its second field is the
            // printer address. A setting with fewer than two fields throws here, and that error is
            // caught below like the others.
            printerinfo = db.getBtPrinter();
            final String[] printervals = printerinfo.split("[|]");
            printer_address = printervals[1].toString().trim();
            // An empty address and a one-character address give different messages; anything of
            // two or more characters is tried as a Bluetooth address.
            if(printer_address.equals(""))  { throw new Exception("Please Set Default Printer!"); }

            if(printer_address.length() < 2) {
                throw new Exception("Please Setup Default Bluetooth Printer.");
            } else {
                //Open bluetooth connection
                printerConnection = new BluetoothPrinterConnection(printer_address);
                // The connection must be open before the printer job is created from it and the
                // file is sent.
                printerConnection.open();
                try {
                    //Setup Print Job and Generate Print File
                    String filename = "returnsinv.prn";
                    // getFileStreamPath points to the same private file that writePrintFile
                    // writes. The file is therefore written before sendFile is called, so the
                    // printer gets this return's text.
                    lib.printer.sdk.device.PrinterJob printerJob = lib.printer.sdk.device.PrinterFactory.getInstance(printerConnection);
                    File file = getFileStreamPath(filename);
                    writePrintFile(filename, sId, copy);

                    //Send Print File to Printer job
                    printerJob.getTools().sendFile(file.getAbsolutePath());
                } finally {
                    //Close Connection
                    printerConnection.close();
                }
            }
        } catch (Exception e) {
            String errMsg = e.getMessage();
            Toast.makeText(this, errMsg.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the stored return totals for the invoice, with 0 passed as the type. Subtotal and line
     * total are read as doubles, so they show as, e.g., 150.5 rather than 150.50, while the other
     * fields show the stored text. With no summary row, five fields are set to "0.00" and the
     * taxable and non-taxable fields are left as they were.
     */
    private void showTotals() {
        int type = 0;
        Cursor cSum = db.getReturnInvoiceSummary(invoiceId, type);
        if (cSum.moveToFirst()) {
            String subtotal = String.valueOf(cSum.getDouble(cSum.getColumnIndex("subtotal")));
            String discount = cSum.getString(cSum.getColumnIndex("discount"));
            String cdiscount = cSum.getString(cSum.getColumnIndex("cdiscount"));
            String tax = cSum.getString(cSum.getColumnIndex("tax"));
            String taxable = cSum.getString(cSum.getColumnIndex("taxable"));
            String nontaxable = cSum.getString(cSum.getColumnIndex("nontaxable"));
            String linetotal = String.valueOf(cSum.getDouble(cSum.getColumnIndex("linetotal")));

            ((TextView) findViewById(R.id.txtGrossTotal)).setText(subtotal);
            ((TextView) findViewById(R.id.txtPromoDiscount)).setText(discount);
            ((TextView) findViewById(R.id.txtDiscount)).setText(cdiscount);
            ((TextView) findViewById(R.id.txtTaxableAmt)).setText(taxable);
            ((TextView) findViewById(R.id.txtNonTaxableAmt)).setText(nontaxable);
            ((TextView) findViewById(R.id.txtTaxTotal)).setText(tax);
            ((TextView) findViewById(R.id.txtSubTotal)).setText(linetotal);
        } else {
            ((TextView) findViewById(R.id.txtGrossTotal)).setText("0.00");
            ((TextView) findViewById(R.id.txtPromoDiscount)).setText("0.00");
            ((TextView) findViewById(R.id.txtDiscount)).setText("0.00");
            ((TextView) findViewById(R.id.txtTaxTotal)).setText("0.00");
            ((TextView) findViewById(R.id.txtSubTotal)).setText("0.00");
        }
        if(!cSum.isClosed()) {cSum.close();}

        ((TextView) findViewById(R.id.txtQtyUOM)).setText(getUomSummary());
    }

    /**
     * Joins unit names and quantities in cursor order, e.g. rows (BOX, 2) and (PCS, 5) give
     * "BOX/PCS 2/5"; with no rows the result is a single space.
     */
    private String getUomSummary() {
        Cursor curUOM = db.getReturnInvoiceUomTotals(invoiceId, 0);

        List<String> allUOM = new ArrayList<>();
        List<String> allUOMQty = new ArrayList<>();
        if (curUOM.moveToFirst()) {
            while ( !curUOM.isAfterLast() ) {
                allUOM.add(curUOM.getString(curUOM.getColumnIndex("uomname")));
                allUOMQty.add(curUOM.getString(curUOM.getColumnIndex("qty")));
                curUOM.moveToNext();
            }
        }
        if (!curUOM.isClosed()) {
            curUOM.close();
        }

        return TextUtils.join("/", allUOM) + " " +  TextUtils.join("/", allUOMQty);
    }

    public void loadReturnReasons() {
        Spinner spinner = (Spinner) findViewById(R.id.spinnerRetReason);

        // Reasons of type 1 are listed by their "lname" column, in the order the cursor returns
        // them; with no rows the spinner is empty.
        Cursor cursor = db.getReasons(1);
        List<String> spinnerArray =  new ArrayList<String>();
        if (cursor.moveToFirst()){
            while ( !cursor.isAfterLast() ){
                String name = cursor.getString(cursor.getColumnIndex("lname"));

                spinnerArray.add(name);

                cursor.moveToNext();
            }
        }
        if(!cursor.isClosed()) {cursor.close();}

        String[] d_array = new String[spinnerArray.size()];
        // The list is copied into an array sized to its length, which the ArrayAdapter then shows
        // in dropdown style.
        d_array = spinnerArray.toArray(d_array);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, d_array);

        spinner.setAdapter(dataAdapter);
    }

    public void btnConfirm_click(View view) {
        // The dialog cannot be dismissed by tapping outside it. Yes hands the work to
        // ReturnsInvConfirmSaveListener with this activity, and No just closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(R.string.confirm_return)
                .setMessage(R.string.confirm_return_warning)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new ReturnsInvConfirmSaveListener(this))
                .setNegativeButton(R.string.no, null)
                .show();
    }

    public void btnExit_click(View view) {
        // From a visit, CLEAR_TOP with SINGLE_TOP returns to the existing visit screen and removes
        // the screens above it, and this one is finished. Otherwise a DialogFactory dialog asks
        // for confirmation and is given ReturnsInvConfirmBasketListener as its handler.
        if(fromVisit) {
            Intent i = new Intent(this, ActivityVisitMain.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
            finish();
        } else {
            ReturnsInvConfirmBasketListener confirm = new ReturnsInvConfirmBasketListener(this, this);
            DialogFactory df = new DialogFactory(this);
            df.createDialog(
                    getResources().getString(R.string.title_confirmexit),
                    getResources().getString(R.string.msg_confirmexit),
                    getResources().getString(R.string.msg_confirm),
                    getResources().getString(R.string.cancel),
                    "",
                    false,
                    confirm,
                    null,
                    null
            ).show();
        }
    }

    public void btnPrint_click(View view) {
        // The company-copy and customer-copy choices go to separate listeners that get this
        // activity; Exit has no listener and only closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(R.string.print)
                .setMessage(R.string.print)
                .setCancelable(false)
                .setPositiveButton(R.string.company_copy, new ReturnsInvConfirmCompanyCopyListener(this))
                .setNegativeButton(R.string.customer_copy, new ReturnsInvConfirmCustomerCopyListener(this))
                .setNeutralButton(R.string.exit, null)
                .show();
    }

    @Override
    public void onBackPressed() {
        // When opened from a visit, the visit screen is brought forward before this screen
        // finishes; in both cases the activity ends.
        if(fromVisit) {
            Intent i = new Intent(this, ActivityVisitMain.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
        }

        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call, and Print starts hidden while
        // Confirm starts shown.
        setContentView(R.layout.activity_returnsinvconfirm);

        Toolbar toolbar = (Toolbar) findViewById(R.id.return_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.returns);

        // Created before anything else reads from the database or formats values, since every
        // later method depends on these two fields.
        db = new DatabaseHelper(this);
        formatter = new AmountFormatter(this);

        Button buttonPrint = (Button) findViewById(R.id.btnPrint);
        Button buttonConfirm = (Button) findViewById(R.id.btnConfirm);
        buttonPrint.setVisibility(Button.GONE);
        buttonConfirm.setVisibility(Button.VISIBLE);

        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                String invid = extras.getString("invid");
                String cond = extras.getString("cond");

                // Both extras come in as strings and are parsed into numbers here.
                this.invoiceId = formatter.parseIntSafe(invid);
                this.condition = formatter.parseIntSafe(cond);

                Time now = new Time();
                now.setToNow();
                // The return date is shown as the current local time in "yyyy-MM-dd HH:mm:ss"
                // form.
                String sysdate = now.format("%Y-%m-%d %H:%M:%S");
                ((TextView) findViewById(R.id.txtReturnDate)).setText(sysdate);


                //Generate Return Number
                ReturnNumberGenerator returnno = new ReturnNumberGenerator(this, Integer.valueOf(AppSettings.getInstance().getTypeCode20()), UserSession.getInstance().getUsername());
                // The return number is generated from the type code setting, the username and the
                // branch name. Because it is put on screen here, printReturn later reads it back
                // as the key for the receipt.
                final String returnNo = returnno.generate(AppSettings.getInstance().getBranchName());
                ((TextView) findViewById(R.id.txtReturnNo)).setText(returnNo);

                // The invoice number is looked up by the id passed as text and shown beside the
                // return number.
                String invNo = db.getInvoiceNo(String.valueOf(invoiceId));
                ((TextView) findViewById(R.id.txtInvoiceNo)).setText(invNo);

                // The reasons list and totals load only when extras exist; without them the screen
                // keeps its layout values and invoiceId stays 0.
                loadReturnReasons();
                showTotals();
            }
        } catch (Exception e) {
            // Any failure during setup is only logged, and the screen stays partly filled.
            // String.valueOf logs "null" when the exception has no message.
            Log.d("ActivityReturnsInvConfirm:onCreate", String.valueOf(e.getMessage()));
        }
    }

}
