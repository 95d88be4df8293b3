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

public class ReturnReceiptPrinter {

    private static final String TAG;

    Context context;
    DatabaseHelper repository;
    SQLiteDatabase database;

    // Formats dates and parses amounts
    private AmountFormatter formatter;

    /**
     * Builds one receipt for docNo as printer command text and returns it as UTF-8 bytes. The
     * title is printed right-aligned under the distributor block.
     */
    public byte[] buildPrintData2(String docNo, String title) {
        Time time = new Time();
        time.setToNow();
        String currentDatetime = time.format("%Y-%m-%d %H:%M:%S");

        // The print time, not a stored delivery date, fills both the delivery-date and print-date
        // lines.
        String deliveredDate = formatter.reformatDateFromSettings(currentDatetime,"yyyy-MM-dd HH:mm:ss","");


        // 1) LOAD INVOICE DETAILS (for each line item based on the invoice, not header)
        InvoiceTotals totals = loadInvoiceTotals("invoice", "invoicedetails", docNo, "invoiceno");

        StringBuilder presalesdet = new StringBuilder("");

        int n = 645;

        Cursor cD = repository.getInvoiceDetails2(docNo);

        // check if cD has records
        if (cD.moveToFirst()){

            int j = 0;
            while ( ! cD.isAfterLast() ){

                // Collect details into variables
                String description = cD.getString(cD.getColumnIndex("productname"));
                String uomBarcode = cD.getString(cD.getColumnIndex("uombarcode"));
                String ldu = cD.getString(cD.getColumnIndex("ldu"));
                String custDiscount = cD.getString(cD.getColumnIndex("custdiscount"));
                String qty = cD.getString(cD.getColumnIndex("qty"));
                String uomName = cD.getString(cD.getColumnIndex("uomname"));
                String uprice = cD.getString(cD.getColumnIndex("uprice"));
                String discount = cD.getString(cD.getColumnIndex("discount"));
                String linetotal = cD.getString(cD.getColumnIndex("linetotal"));
                String linetax = cD.getString(cD.getColumnIndex("tax"));
                String discountpercentage = cD.getString(cD.getColumnIndex("discountpercentage"));

                double dDiscount = formatter.parseDouble(custDiscount);
                double dDiscount_1 = formatter.parseDouble(discount);
                double dLineTax = formatter.parseDouble(linetax);
                double dRemarks_1 = formatter.parseDouble(linetotal);

                // check foc
                String foc = cD.getString(cD.getColumnIndex("foc"));
                String isFoc = "";
                // Only the exact string "1" marks a line free of charge. NULL or any other value
                // leaves the marker blank.
                if ("1".equals(foc)){
                    isFoc = this.context.getString(R.string.foc);
                }


                // Each item advances n by 30 per printed line, plus 10 of spacing after the item.
                // A one-line description therefore costs 100 dots: 30 + 30 + 30 + 10.
                n = n + 30;
                presalesdet.append("LEFT\r\n");

                // Descriptions wrap in 35-character slices. Over 70 characters gives three lines,
                // 36 to 70 gives two, and 35 or fewer gives one. For example, 80 characters
                // becomes 35 + 35 + 10. The last slice is never cut, so it can overrun the paper
                // width. A NULL productname throws here.
                if (description.length() > 70){

                    String str1 = description.substring(0, 35);
                    String str2 = description.substring(35, 70);
                    String str3 = description.substring(70);

                    presalesdet.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(n) + " ("+uomBarcode+") "+str1+"\r\n");
                    n = n + 30;

                    presalesdet.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(n) + " " + str2 + "\r\n");
                    n = n + 30;

                    presalesdet.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(n) + " " + str3 + "\r\n");


                } else if(description.length() <= 35)  {

                    presalesdet.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(n) + " ("+uomBarcode+") "+description+"\r\n");

                }else{

                    String str1 = description.substring(0, 35);
                    String str2 = description.substring(35);

                    presalesdet.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(n) + " ("+uomBarcode+") "+str1+"\r\n");
                    n = n + 30;
                    presalesdet.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(n) + " "+str2+"\r\n");

                }

                n = n + 30;
                presalesdet.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(n) + " " + isFoc + " " + qty + "/" + uomName + "(x" + ldu + ") x " + uprice + " - " +discountpercentage+"%\r\n");

                n = n + 30;
                presalesdet.append("RIGHT\r\n");
                // This assumes totals.lineAmounts has one entry per detail row, in the same order
                // as the cursor. A shorter list throws IndexOutOfBoundsException.
                presalesdet.append("ST PHETSARATH_OT.TTF 8 11 20 " + String.valueOf(n) + " " + totals.lineAmounts.get(j) + "\r\n");

                n = n + 10;
                j = j + 1;

                cD.moveToNext();
            }

            Log.v("presalesdet", presalesdet.toString());

        }

        // The cursor is closed whether or not it returned rows.
        if (!cD.isClosed()){
            cD.close();
        }

        // 2) LOAD INVOICE HEADER (Print with data from Invoice master)
        StringBuilder presales = new StringBuilder("");

        // With no header row, nothing is appended to presales. The details built above are dropped
        // and the method returns an empty byte array.
        Cursor cdua = repository.getInvoiceHeader2(docNo);

        // check if presales has records
        if (cdua.moveToFirst()){

            // Collect details into variables
            String distname = cdua.getString(cdua.getColumnIndex("companyname"));
            String distaxt = cdua.getString(cdua.getColumnIndex("disttax"));
            String distaddress1 = cdua.getString(cdua.getColumnIndex("dadd1"));
            String distaddress2 = cdua.getString(cdua.getColumnIndex("dadd2"));
            String distaddress3 = cdua.getString(cdua.getColumnIndex("dadd3"));
            String distphone = cdua.getString(cdua.getColumnIndex("dtel"));
            String distmobilephone = cdua.getString(cdua.getColumnIndex("dext"));

            //receipt-date
            String invoceDate = cdua.getString(cdua.getColumnIndex("invoicedte"));
            String invoiceDate = formatter.reformatDateFromSettings(invoceDate,"yyyy-MM-dd HH:mm:ss","");

            String salesman = cdua.getString(cdua.getColumnIndex("username"));

            String custName = cdua.getString(cdua.getColumnIndex("custname"));
            String custaxt = cdua.getString(cdua.getColumnIndex("custtax"));
            String custCode = cdua.getString(cdua.getColumnIndex("custcode"));
            String custAddress1 = cdua.getString(cdua.getColumnIndex("address1"));
            String custAddress2 = cdua.getString(cdua.getColumnIndex("address2"));
            String custAddress3 = cdua.getString(cdua.getColumnIndex("address3"));
            String custPhone = cdua.getString(cdua.getColumnIndex("tel"));
            String remarks = cdua.getString(cdua.getColumnIndex("remarks"));

            // Calculation Summary
            String subtotal =  cdua.getString(cdua.getColumnIndex("subtotal"));
            String discount =  cdua.getString(cdua.getColumnIndex("discount")); // promotion discount
            String discountPercentage =  cdua.getString(cdua.getColumnIndex("discountpercentage")); // promotion discount %
            String custDiscount =  cdua.getString(cdua.getColumnIndex("custdiscount"));
            String cdiscrate =  cdua.getString(cdua.getColumnIndex("cdiscrate"));
            String tax =  cdua.getString(cdua.getColumnIndex("tax"));
            String taxable =  cdua.getString(cdua.getColumnIndex("taxable"));
            String nontaxable =  cdua.getString(cdua.getColumnIndex("nontaxable"));
            String totalbeforetax =  cdua.getString(cdua.getColumnIndex("totalbeforetax"));
            String rounding =  cdua.getString(cdua.getColumnIndex("rounding"));

            String custpostcode = cdua.getString(cdua.getColumnIndex("custpostcode"));

            String creditTerm = cdua.getString(cdua.getColumnIndex("creditterm"));
            String salesWord = UserSession.getInstance().getSalesLabel();

            // Contact1 & Contact2
            String contact1 = cdua.getString(cdua.getColumnIndex("contact1"));
            String contact2 = cdua.getString(cdua.getColumnIndex("contact2"));

            // summary of quantities per uom
            List<String> lst1 = new ArrayList<String>();
            List<String> lst2 = new ArrayList<String>();

            Cursor cuom = repository.getInvoiceSummaryByUom(docNo);

            // check if data returned
            if (cuom.moveToFirst()) {
                while (!cuom.isAfterLast()) {

                    String uom = cuom.getString(cuom.getColumnIndex("uomname"));
                    String qty = cuom.getString(cuom.getColumnIndex("qty"));

                    lst1.add(uom); // uom
                    lst2.add(qty); // qty
                    cuom.moveToNext();
                }
            }

            if (!cuom.isClosed()) cuom.close();

            // Units and quantities are joined in matching order, e.g. units CTN, PCS with
            // quantities 2, 5 give "CTN/PCS  2/5".
            String result1 = TextUtils.join ("/", lst1);
            String result2 = TextUtils.join ("/", lst2);
            String sss = result1 + "  " + result2;

            // Truncate long customer name
            String custName1 = "";
            String custName2="";
            // Names longer than 35 characters continue on the line at y 405. That remainder is not
            // cut again. A NULL custname throws here.
            if (custName.length() > 35){

                custName1 = custName.substring(0, 35);
                custName2 = custName.substring(35);

                custName = custName1;


            }else {
                custName1 = custName;
            }

            // Truncate long remarks
            String remark1 = "", remark2="";
            // Remarks split the same way: the first 35 characters follow the label and the rest
            // goes on the line at y 615. A NULL remarks value throws here.
            if (remarks.length() > 35){

                remark1 = remarks.substring(0, 35);
                remark2 = remarks.substring(35);

            }else{
                remark1 = remarks;
            }

            // Contact1/Contact2
            if (contact1 != ""){
                // A first contact of 8 characters or fewer is blanked.
                if (contact1.length() > 8){

                }else{
                    contact1 = "";
                }
            }
            // The second contact is appended only when the first survived and the second is longer
            // than 8 characters.
            if (contact2 != "") {
                if (contact1.length() > 0) {
                    if (contact2.length() > 8) {
                        contact1 = contact1 + "/" + contact2;
                    }
                }
            }

            // The label height is the y reached after the details plus 950. The summary and footer
            // add at most 910: 320 for the summary rows, including the optional amount-before-tax
            // row, and 590 for the signature, payment, print-date and reprint rows. That leaves 40
            // dots of margin. If rows are added below the details, this constant must grow with
            // them.
            presales.append("! 0 200 200 "+String.valueOf(n+950)+" 1\r\n");
            presales.append("PW 575\r\n");
            presales.append("TONE 0\r\n");
            presales.append("SPEED 3\r\n");
            presales.append("ON-FEED IGNORE\r\n");
            presales.append("NO-PACE\r\n");
            presales.append("BAR-SENSE\r\n");
            presales.append("ENCODING UTF-8\r\n");

            presales.append("ST PHETSARATH_OT.TTF 7 11 20 10 " + distname + "\r\n");
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 45 " + distaddress1 + "," + distaddress2 + "\r\n");
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 75 " + distaddress3 + "\r\n");
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 105 " + context.getString(R.string.disttel) + ": " + distphone +" "+ distmobilephone + "\r\n");
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 135 " + context.getString(R.string.tax_no) + ": " + distaxt + "\r\n");
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 165 " + context.getString(R.string.salestel) + ": " + contact1 + "\r\n");
            // Justification applies to every following text line until it is changed. Each summary
            // row therefore sets LEFT for its label and RIGHT for its value at the same y.
            presales.append("RIGHT\r\n");
            presales.append("ST PHETSARATH_OT.TTF 8 11 20 195 " + title + "\r\n");

            presales.append("LEFT\r\n");
            presales.append("ST PHETSARATH_OT.TTF 8 13 20 255 " + context.getString(R.string.receipt_title_presales) + "\r\n");
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 285 " + context.getString(R.string.sales_order_receipt) + ": " + docNo + "\r\n");
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 315 " + context.getString(R.string.receipt_date) + ": " + invoiceDate + "\r\n");
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 345 " + context.getString(R.string.delivery_date) + ": " + deliveredDate + "\r\n");

            presales.append("ST PHETSARATH_OT.TTF 7 11 20 375 "+"(" + custCode + ") " + custName + "\r\n");
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 405 " + custName2 + "\r\n");
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 435 " + custAddress1 + "," + custAddress2 + "\r\n");
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 465 " + custAddress3 +","+custpostcode+ "\r\n");
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 495 " + custPhone + "\r\n");
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 525 " + context.getString(R.string.credit) + ": " + creditTerm + "\r\n");

            // Tax No
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 555 " + context.getString(R.string.tax_no) + ": " + custaxt + "\r\n");
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 585 " + context.getString(R.string.remarks) + ": " + remark1 + "\r\n");
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 615 " + remark2 + "\r\n");
            presales.append("L 20 645 550 645 2\r\n");


            //             ----- ----- ----- ---- ---- ---- //
            //             -----  Print Details -----       //
            //             ----- ----- ----- ---- ---- ---- //
            presales.append(presalesdet.toString());

            //             ----- ----- ----- ---- ---- ---- //
            //             ----- Calculation Summary ----    //
            //             ----- ----- ----- ---- ---- ---- //

            n = n + 30;
            presales.append("L 20 "+String.valueOf(n)+" 545 "+String.valueOf(n)+" 2\r\n");

            // Exchange Rate
            n = n + 20;
            presales.append("LEFT\r\n");
            presales.append("ST PHETSARATH_OT.TTF 8 11 20 "+String.valueOf(n)+" "+ context.getString(R.string.exchange_rate)+":\r\n");

            presales.append("RIGHT\r\n");

            // The numeric rate is printed next to its label only when it parses as greater than
            // zero.
            if (formatter.parseDouble(totals.exchangeRateValue)>0){
                presales.append("ST PHETSARATH_OT.TTF 7 11 20 "+String.valueOf(n)+" " + totals.exchangeRate + " , "+ totals.exchangeRateValue +"\r\n");
            }else{
                presales.append("ST PHETSARATH_OT.TTF 7 11 20 "+String.valueOf(n)+" " + totals.exchangeRate + "\r\n");
            }

            // Gross Total
            n = n + 30;
            presales.append("LEFT\r\n");
            presales.append("ST PHETSARATH_OT.TTF 8 11 20 "+String.valueOf(n)+" " + context.getString(R.string.gross_total)+":\r\n");
            presales.append("RIGHT\r\n");
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 "+String.valueOf(n)+" " + totals.grossTotal + "\r\n");

            // Promotion Discount
            n = n + 30;
            presales.append("LEFT\r\n");
            presales.append("ST PHETSARATH_OT.TTF 8 11 20 "+String.valueOf(n)+" " + context.getString(R.string.promotion_discount)+":\r\n");
            presales.append("RIGHT\r\n");
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 "+String.valueOf(n)+" " + discount + " " + "\r\n");

            // Promotion Discount %
            n = n + 30;
            presales.append("LEFT\r\n");
            presales.append("ST PHETSARATH_OT.TTF 8 11 20 "+String.valueOf(n)+" " + context.getString(R.string.checkout_promotion_discount_percent)+":\r\n");
            presales.append("RIGHT\r\n");
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 "+String.valueOf(n)+" " + discountPercentage + " " + "\r\n");


            // Customer Discount(%)
            n = n + 30;
            presales.append("LEFT\r\n");
            presales.append("ST PHETSARATH_OT.TTF 8 11 20 "+String.valueOf(n)+" " + context.getString(R.string.discount)+"("+cdiscrate+"%):\r\n");
            presales.append("RIGHT\r\n");
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 "+String.valueOf(n)+" " + totals.customerDiscount + "\r\n");

            // Taxable
            n = n + 30;
            presales.append("LEFT\r\n");
            presales.append("ST PHETSARATH_OT.TTF 8 11 20 "+String.valueOf(n)+" " + context.getString(R.string.taxable)+":\r\n");
            presales.append("RIGHT\r\n");
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 "+String.valueOf(n)+" " + totals.taxable + "\r\n");

            // Non Taxable Amount
            n = n + 30;
            presales.append("LEFT\r\n");
            presales.append("ST PHETSARATH_OT.TTF 8 11 20 "+String.valueOf(n)+" " + context.getString(R.string.non_taxable_amount)+":\r\n");
            presales.append("RIGHT\r\n");
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 "+String.valueOf(n)+" " + totals.nonTaxable + "\r\n");


            // Amount before tax is printed only when the setting allows it
            if (AppSettingsChecker.isAmountBeforeTaxShown(context)) {
                // Amount Before Tax
                n = n + 30;
                // The 30-dot advance for this row sits inside the condition, so hiding the row
                // leaves no blank gap.
                presales.append("LEFT\r\n");
                presales.append("ST PHETSARATH_OT.TTF 8 11 20 "+String.valueOf(n)+" " + context.getString(R.string.amount_before_tax)+":\r\n");
                presales.append("RIGHT\r\n");
                presales.append("ST PHETSARATH_OT.TTF 7 11 20 "+String.valueOf(n)+" " + totalbeforetax + " " + "\r\n");

            }

            // Tax
            n = n + 30;
            presales.append("LEFT\r\n");
            presales.append("ST PHETSARATH_OT.TTF 8 11 20 "+String.valueOf(n)+" " + context.getString(R.string.tax)+":\r\n");
            presales.append("RIGHT\r\n");
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 "+String.valueOf(n)+" " + totals.tax + "\r\n");

            // Rounding
            n = n + 30;
            presales.append("LEFT\r\n");
            presales.append("ST PHETSARATH_OT.TTF 8 11 20 "+String.valueOf(n)+" " + context.getString(R.string.rounding_adjustment)+"\r\n");
            presales.append("RIGHT\r\n");
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 "+String.valueOf(n)+" " + rounding + " " + "\r\n");

            // Nett Total
            n = n + 30;
            presales.append("LEFT\r\n");
            presales.append("ST PHETSARATH_OT.TTF 8 11 20 "+String.valueOf(n)+" " + context.getString(R.string.nett_total)+":\r\n");
            presales.append("RIGHT\r\n");
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 "+String.valueOf(n)+" "+ totals.grandTotal + "\r\n");

            // This leaves 180 dots of blank space for the signatures above the two signature
            // rules.
            n = n + 180;
            presales.append("LEFT\r\n");

            // Salesman Signature line, Customer Signature line, and labels
            presales.append("L 20 " + String.valueOf(n) + "  250 " + String.valueOf(n) + " 2\r\n");
            presales.append("L 300 " + String.valueOf(n) + "  550 " + String.valueOf(n) + " 2\r\n");
            n = n + 10;
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 " + String.valueOf(n) + " " + salesWord + "\r\n");
            presales.append("ST PHETSARATH_OT.TTF 7 11 300 " + String.valueOf(n) + " " + context.getString(R.string.customers) + "\r\n");

            // Salesman name
            n = n + 30;
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 " + String.valueOf(n) + " " + salesman + "\r\n");

            // By Cash or Cheque
            n = n + 60;
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 " + String.valueOf(n) + " " + context.getString(R.string.payment_via) + "\r\n");

            n = n + 30;
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 " + String.valueOf(n) + " [  ] " + context.getString(R.string.cash) + "\r\n");

            n = n + 30;
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 " + String.valueOf(n) + " [  ] " + context.getString(R.string.cheque_no) + ":\r\n");

            n = n + 40;
            presales.append("L 250 " + String.valueOf(n) + " 550 " + String.valueOf(n) + " 2\r\n");

            n = n + 10;
            presales.append("ST PHETSARATH_OT.TTF 7 11 70 " + String.valueOf(n) + " " + context.getString(R.string.bank) + ":\r\n");

            n = n + 40;
            presales.append("L 250 " + String.valueOf(n) + " 550 " + String.valueOf(n) + " 2\r\n");

            n = n + 10;
            presales.append("ST PHETSARATH_OT.TTF 7 11 70 " + String.valueOf(n) + " " + context.getString(R.string.cheque_date) + ":\r\n");

            n = n + 40;
            presales.append("L 250 " + String.valueOf(n) + " 550 " + String.valueOf(n) + " 2\r\n");

            n = n + 20;
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 " + String.valueOf(n) + " " + context.getString(R.string.amount) + ":\r\n");
            n = n + 30;
            presales.append("L 150 " + String.valueOf(n) + " 550 " + String.valueOf(n) + " 2\r\n");

            // Quantity or Amount
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 " + String.valueOf(n) + " " + context.getString(R.string.quantity)+"\\"+context.getString(R.string.amount)  + ": " + sss + "\r\n");

            n = n + 30;
            presales.append("RIGHT\r\n");
            presales.append("ST PHETSARATH_OT.TTF 7 11 20 "+String.valueOf(n)+" " + context.getString(R.string.print_date) + ": " + deliveredDate + "\r\n");

            // Show reprint count in receipt
            // get print count
            int printcount = com.dravedex.sfa1.amount.MultiCurrencyHelper.getPrintCount("invoice", "invoiceno", docNo, context);

            // The reprint line appears only from the second print onward, and n advances only when
            // it is shown.
            if (printcount > 1){
                n = n + 30;
                presales.append("RIGHT\r\n");
                presales.append("ST PHETSARATH_OT.TTF 7 11 20 "+String.valueOf(n)+" " + context.getString(R.string.reprint) + ": " + String.valueOf(printcount)  + "\r\n");
            }

            // PRINT closes the label. It is emitted only when a header row exists, so an invoice
            // with no header never sends a printable label.
            presales.append("PRINT" + "\r\n");

        }

        if (!cdua.isClosed()){
            cdua.close();
        }

        // This stays null only if UTF-8 encoding throws. Callers get null in that case and an
        // empty array when there is no header row.
        byte[] printContent = null;
        try {
            printContent = presales.toString().getBytes("UTF-8");

        } catch (UnsupportedEncodingException e) {
            Log.d(TAG, e.getMessage(), e);
        }
        return printContent;
    }

}
