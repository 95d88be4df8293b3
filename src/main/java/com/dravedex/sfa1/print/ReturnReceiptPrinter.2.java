package com.dravedex.sfa1.print;

import android.content.Context;
import android.database.Cursor;
import android.text.format.Time;
import android.util.Log;

import com.dravedex.sales.AmountFormatter;
import com.dravedex.sales.R;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.UserSession;
import java.io.UnsupportedEncodingException;

public class ReturnReceiptPrinter {
	private static final String TAG = ReturnReceiptPrinter.class.getSimpleName();
	
	Context context;
	DatabaseHelper repository;
	private AmountFormatter formatter;

    /** Builds the printer data stream for the collection end-of-day report. */
    public byte[] buildCollectionReport(String strDate) {

        Time now = new Time();
        now.setToNow();

        // The date is read once from `now`, so the header date and the print date at the bottom
        // show the same instant.
        String dateId = now.format("%Y-%m-%d %H:%M:%S");
        String dateStr = formatter.reformatDateFromSettings(dateId, "yyyy-MM-dd HH:mm:ss", "");
        String halfMargin2 = "";
        // Every text and rule command takes its y position from yAxis. yAxis only moves downward,
        // so each block must add its own row height before the next block is drawn.
        int yAxis = 130;

        halfMargin2 += "L 20 " + String.valueOf(yAxis) + " 550 " + String.valueOf(yAxis) + " 2\r\n";

        halfMargin2 += "ST ANGSANA.FNT 12 11 20 " + String.valueOf(yAxis) + " " + context.getString(R.string.invoice) + "/" + context.getString(R.string.collection) + " " + "\r\n";
        halfMargin2 += "ST ANGSANA.FNT 12 11 230 " + String.valueOf(yAxis) + " " + context.getString(R.string.doc_date) + "\r\n";
        halfMargin2 += "ST ANGSANA.FNT 12 11 350 " + String.valueOf(yAxis) + " " + context.getString(R.string.amount) + "\r\n";
        halfMargin2 += "ST ANGSANA.FNT 12 11 470 " + String.valueOf(yAxis) + " " + context.getString(R.string.payment) + "\r\n";

        // This jumps past the column headings drawn at 130 before the first data row.
        yAxis = 180;

        halfMargin2 += "L 20 " + String.valueOf(yAxis) + " 550 " + String.valueOf(yAxis) + " 2\r\n";

        Cursor invRetCursor;
        double invTotal = 0.00;
        double unpaidSubTotal = 0.00;
        // Section 1 covers unpaid invoices. Their collection line carries only the no-collection
        // text, and their amounts go into unpaidSubTotal rather than invTotal.
        invRetCursor = repository.getUnpaidInvoicesByDate(strDate);
        boolean hasData = invRetCursor.moveToFirst();
        if (hasData) {

            while (!invRetCursor.isAfterLast()) {

                String custcode = invRetCursor.getString(invRetCursor.getColumnIndex("custcode"));
                String custName = invRetCursor.getString(invRetCursor.getColumnIndex("custname"));
                String invoiceNo = invRetCursor.getString(invRetCursor.getColumnIndex("invoiceno"));
                String amountString = invRetCursor.getString(invRetCursor.getColumnIndex("amount"));
                String invoiceDate = invRetCursor.getString(invRetCursor.getColumnIndex("invoicedte"));
                invoiceDate = formatter.formatDateTimeMinutes(invoiceDate);

                double amount = formatter.parseDouble(amountString);
                unpaidSubTotal += amount;

                StringBuilder custLine = new StringBuilder();
                if (custcode == null || custcode.isEmpty()) {
                    // Both branches send SETBOLD 1 before the customer line and SETBOLD 0 after
                    // it, so only the name line is bold. The code is then prefixed with a dash
                    // only when it is present.
                    halfMargin2 += "SETBOLD 1 " + "\r\n";
                    custLine.append("ST ANGSANA.FNT 13 11 20 ").append(String.valueOf(yAxis));
                    custLine.append(" ").append(custName).append("\r\n");
                } else {
                    halfMargin2 += "SETBOLD 1 " + "\r\n";
                    custLine.append("ST ANGSANA.FNT 13 11 20 ").append(String.valueOf(yAxis));
                    custLine.append(" ").append(custcode).append("-").append(custName).append("\r\n");
                }
                halfMargin2 += custLine.toString();
                halfMargin2 += "SETBOLD 0 " + "\r\n";
                // Each record moves down by 30, 30 and 40, which is 100 units in all. Three
                // records starting at 180 leave yAxis at 480.
                yAxis += 30;
                halfMargin2 += "ST ANGSANA.FNT 11 11 20 " + String.valueOf(yAxis) + " " + context.getString(R.string.rep_inv) + invoiceNo + "\r\n";
                halfMargin2 += "ST ANGSANA.FNT 11 11 210 " + String.valueOf(yAxis) + " " + invoiceDate + "\r\n";
                // The amount is printed with Double.toString, so 12.5 appears as "12.5", unlike
                // the two-decimal format used for returns.
                halfMargin2 += "ST ANGSANA.FNT 11 11 380 " + String.valueOf(yAxis) + " " + amount + "\r\n";
                halfMargin2 += "ST ANGSANA.FNT 11 11 500 " + String.valueOf(yAxis) + " " + "" + "\r\n";
                yAxis += 30;
                halfMargin2 += "ST ANGSANA.FNT 11 11 20 " + String.valueOf(yAxis) + " " + context.getString(R.string.rep_col) + "" + "\r\n";
                halfMargin2 += "ST ANGSANA.FNT 11 11 210 " + String.valueOf(yAxis) + " " + "" + "\r\n";
                halfMargin2 += "ST ANGSANA.FNT 11 11 380 " + String.valueOf(yAxis) + " " + "" + "\r\n";
                halfMargin2 += "ST ANGSANA.FNT 11 11 420 " + String.valueOf(yAxis) + " " + context.getString(R.string.no_coll) + "\r\n";
                yAxis += 40;
                halfMargin2 += "L 20 " + String.valueOf(yAxis) + " 550 " + String.valueOf(yAxis) + " 2\r\n";

                invRetCursor.moveToNext();

            }

        }
        // Each cursor is closed before the variable is reassigned to the next query.
        if (!invRetCursor.isClosed())
            invRetCursor.close();


        // Section 2 covers collection payment rows, split into cash and cheque totals by iscash.
        invRetCursor = repository.getCollectionPaymentReport2(strDate);

        double cashTotal = 0.00;
        double chequeTotal = 0.00;
        double cashChequeTotal = 0.00;
        if (invRetCursor.moveToFirst()) {

            while (!invRetCursor.isAfterLast()) {
                double invoiceAmount = 0.00;
                String custcode = invRetCursor.getString(invRetCursor.getColumnIndex("custcode"));
                String custName = invRetCursor.getString(invRetCursor.getColumnIndex("custname"));
                String invoiceNo = invRetCursor.getString(invRetCursor.getColumnIndex("invoiceno"));
                invoiceAmount = invRetCursor.getDouble(invRetCursor.getColumnIndex("amount"));
                String collectionAmountStr = invRetCursor.getString(invRetCursor.getColumnIndex("collamount"));
                String collectionNo = invRetCursor.getString(invRetCursor.getColumnIndex("collectionno"));
                String collectionDate = invRetCursor.getString(invRetCursor.getColumnIndex("collectiondate"));
                String invoiceDate = invRetCursor.getString(invRetCursor.getColumnIndex("invoicedte"));
                int isCash = invRetCursor.getInt(invRetCursor.getColumnIndex("iscash"));
                String cashType = "";
                invoiceDate = formatter.formatDateTimeMinutes(invoiceDate);
                collectionDate = formatter.formatDateTimeMinutes(collectionDate);

                double paidAmount = formatter.parseDouble(collectionAmountStr);
                // Every row here adds its invoice amount to invTotal. There is no
                // once-per-collection guard like the one in the multi-invoice section below.
                invTotal += invoiceAmount;


                // Only an iscash value of exactly 1 counts as cash. Any other value is summed and
                // labelled as cheque.
                if (isCash == 1) {
                    cashTotal += paidAmount;
                    cashType = "Cash";
                } else {
                    chequeTotal += paidAmount;
                    cashType = "Cheque";
                }

                // Names longer than 15 characters are cut to 15. A null name would throw here, so
                // the query must return a non-null custname.
                if (custName.length() > 15)
                    custName = custName.substring(0, 15);

                if (custcode == null || custcode.isEmpty()) {
                    halfMargin2 += "SETBOLD 1 " + "\r\n";
                    halfMargin2 += "ST ANGSANA.FNT 13 11 20 " + String.valueOf(yAxis) + " " + custName + "\r\n";
                } else {
                    halfMargin2 += "SETBOLD 1 " + "\r\n";
                    halfMargin2 += "ST ANGSANA.FNT 13 11 20 " + String.valueOf(yAxis) + " " + custcode + "-" + custName + "\r\n";
                }
                halfMargin2 += "SETBOLD 0 " + "\r\n";
                yAxis += 30;
                halfMargin2 += "ST ANGSANA.FNT 11 11 20 " + String.valueOf(yAxis) + " " + context.getString(R.string.rep_inv) + invoiceNo + "\r\n";
                halfMargin2 += "ST ANGSANA.FNT 11 11 210 " + String.valueOf(yAxis) + " " + invoiceDate + "\r\n";
                halfMargin2 += "ST ANGSANA.FNT 11 11 380 " + String.valueOf(yAxis) + " " + invoiceAmount + "\r\n";
                halfMargin2 += "ST ANGSANA.FNT 11 11 500 " + String.valueOf(yAxis) + " " + "" + "\r\n";
                yAxis += 30;
                halfMargin2 += "ST ANGSANA.FNT 11 11 20 " + String.valueOf(yAxis) + " " + context.getString(R.string.rep_col) + collectionNo + "\r\n";
                halfMargin2 += "ST ANGSANA.FNT 11 11 210 " + String.valueOf(yAxis) + " " + collectionDate + "\r\n";
                halfMargin2 += "ST ANGSANA.FNT 11 11 380 " + String.valueOf(yAxis) + " " + paidAmount + "\r\n";
                halfMargin2 += "ST ANGSANA.FNT 11 11 500 " + String.valueOf(yAxis) + " " + cashType + "\r\n";
                yAxis += 40;
                halfMargin2 += "L 20 " + String.valueOf(yAxis) + " 550 " + String.valueOf(yAxis) + " 2\r\n";


                invRetCursor.moveToNext();

            }

        }
        if (!invRetCursor.isClosed())
            invRetCursor.close();


        // Section 3 runs one nested query per collection number. The inner cursor is closed before
        // the outer cursor moves on.
        invRetCursor = repository.getCollectionNumbersByDate(strDate);

        String collectionNoStr = "";
        if (invRetCursor.moveToFirst()) {
            while (!invRetCursor.isAfterLast()) {

                collectionNoStr = invRetCursor.getString(invRetCursor.getColumnIndex("collectionno"));
                Cursor collInvoiceCursor = repository.getCollectionInvoices(strDate, collectionNoStr);

                if (collInvoiceCursor.moveToFirst()) {
                    while (!collInvoiceCursor.isAfterLast()) {

                        String custcode = collInvoiceCursor.getString(collInvoiceCursor.getColumnIndex("custcode"));
                        String custName = collInvoiceCursor.getString(collInvoiceCursor.getColumnIndex("custname"));
                        String invoiceNo = collInvoiceCursor.getString(collInvoiceCursor.getColumnIndex("invoiceno"));
                        String invAmtStr = collInvoiceCursor.getString(collInvoiceCursor.getColumnIndex("amount"));
                        // Both amounts are read from the "amount" column, so the invoice and
                        // collection figures on each row are always equal.
                        String collectionAmountStr = collInvoiceCursor.getString(collInvoiceCursor.getColumnIndex("amount"));
                        String collectionNo = collInvoiceCursor.getString(collInvoiceCursor.getColumnIndex("collectionno"));
                        String collectionDate = collInvoiceCursor.getString(collInvoiceCursor.getColumnIndex("collectiondate"));
                        String invoiceDate = collInvoiceCursor.getString(collInvoiceCursor.getColumnIndex("invoicedte"));
                        int isCash = collInvoiceCursor.getInt(collInvoiceCursor.getColumnIndex("iscash"));
                        String cashType = "";

                        invoiceDate = formatter.formatDateTimeMinutes(invoiceDate);
                        collectionDate = formatter.formatDateTimeMinutes(collectionDate);
                        double invAmount = formatter.parseDouble(invAmtStr);
                        double collectionAmount = formatter.parseDouble(collectionAmountStr);
                        invTotal += invAmount;

                        if (isCash == 1) {
                            cashTotal += collectionAmount;
                            cashType = "Cash";
                        } else {
                            chequeTotal += collectionAmount;
                            cashType = "Cheque";
                        }

                        if (custName.length() > 15)
                            custName = custName.substring(0, 15);

                        StringBuilder halfMarginBuilder = new StringBuilder();
                        if (custcode == null || custcode.isEmpty()) {
                            halfMargin2 += "SETBOLD 1 " + "\r\n";
                            halfMarginBuilder.append("ST ANGSANA.FNT 13 11 20 ").append(String.valueOf(yAxis));
                            halfMarginBuilder.append(" ").append(custName).append("\r\n");
                        } else {
                            halfMargin2 += "SETBOLD 1 " + "\r\n";
                            halfMarginBuilder.append("ST ANGSANA.FNT 13 11 20 ").append(String.valueOf(yAxis));
                            halfMarginBuilder.append(" ").append(custcode).append("-").append(custName).append("\r\n");
                        }
                        halfMargin2 += halfMarginBuilder.toString();
                        halfMargin2 += "SETBOLD 0 " + "\r\n";
                        yAxis += 30;
                        halfMargin2 += "ST ANGSANA.FNT 11 11 20 " + String.valueOf(yAxis) + " " + context.getString(R.string.rep_inv) + invoiceNo + "\r\n";
                        halfMargin2 += "ST ANGSANA.FNT 11 11 210 " + String.valueOf(yAxis) + " " + invoiceDate + "\r\n";
                        halfMargin2 += "ST ANGSANA.FNT 11 11 380 " + String.valueOf(yAxis) + " " + invAmount + "\r\n";
                        halfMargin2 += "ST ANGSANA.FNT 11 11 500 " + String.valueOf(yAxis) + " " + "" + "\r\n";
                        yAxis += 30;
                        halfMargin2 += "ST ANGSANA.FNT 11 11 20 " + String.valueOf(yAxis) + " " + context.getString(R.string.rep_col) + collectionNo + "\r\n";
                        halfMargin2 += "ST ANGSANA.FNT 11 11 210 " + String.valueOf(yAxis) + " " + collectionDate + "\r\n";
                        halfMargin2 += "ST ANGSANA.FNT 11 11 380 " + String.valueOf(yAxis) + " " + collectionAmount + "\r\n";
                        halfMargin2 += "ST ANGSANA.FNT 11 11 500 " + String.valueOf(yAxis) + " " + cashType + "\r\n";
                        yAxis += 40;
                        halfMargin2 += "L 20 " + String.valueOf(yAxis) + " 550 " + String.valueOf(yAxis) + " 2\r\n";

                        collInvoiceCursor.moveToNext();

                    }
                }
                if (!collInvoiceCursor.isClosed())
                    collInvoiceCursor.close();


                invRetCursor.moveToNext();

            }

        }
        if (!invRetCursor.isClosed())
            invRetCursor.close();

        // Section 4 covers multi-invoice collections. Payment rows are fetched for each collection
        // number, and the invoice amount is summed only once per collection.
        invRetCursor = repository.getMultiInvoiceCollections(strDate);
        if (invRetCursor.moveToFirst()) {
            while (!invRetCursor.isAfterLast()) {

                // The invoice amount counts once per collection.
                boolean isFirstInv = true;
                collectionNoStr = invRetCursor.getString(invRetCursor.getColumnIndex("collectionno"));
                Cursor colPaymentRetCursor = repository.getCollectionPaymentReport(strDate, collectionNoStr);

                if (colPaymentRetCursor.moveToFirst()) {
                    while (!colPaymentRetCursor.isAfterLast()) {

                        String custcode = colPaymentRetCursor.getString(colPaymentRetCursor.getColumnIndex("custcode"));
                        String custName = colPaymentRetCursor.getString(colPaymentRetCursor.getColumnIndex("custname"));
                        String invoiceNo = colPaymentRetCursor.getString(colPaymentRetCursor.getColumnIndex("invoiceno"));
                        String invAmt = colPaymentRetCursor.getString(colPaymentRetCursor.getColumnIndex("amount"));
                        String collectionAmountStr = colPaymentRetCursor.getString(colPaymentRetCursor.getColumnIndex("collamount"));
                        String collectionNo = colPaymentRetCursor.getString(colPaymentRetCursor.getColumnIndex("collectionno"));
                        String collectionDate = colPaymentRetCursor.getString(colPaymentRetCursor.getColumnIndex("collectiondate"));
                        String invoiceDate = colPaymentRetCursor.getString(colPaymentRetCursor.getColumnIndex("invoicedte"));
                        int isCash = colPaymentRetCursor.getInt(colPaymentRetCursor.getColumnIndex("iscash"));
                        String cashType = "";
                        invoiceDate = formatter.formatDateTimeMinutes(invoiceDate);
                        collectionDate = formatter.formatDateTimeMinutes(collectionDate);
                        double invAmount = formatter.parseDouble(invAmt);
                        double collectionAmount = formatter.parseDouble(collectionAmountStr);

                        if (isFirstInv == true) {
                            invTotal += invAmount;
                            isFirstInv = false;
                        }

                        if (isCash == 1) {
                            cashTotal += collectionAmount;
                            cashType = "Cash";
                        } else {
                            chequeTotal += collectionAmount;
                            cashType = "Cheque";
                        }

                        if (custName.length() > 15)
                            custName = custName.substring(0, 15);

                        if (custcode == null || custcode.isEmpty()) {
                            halfMargin2 += "SETBOLD 1 " + "\r\n";
                            halfMargin2 += "ST ANGSANA.FNT 13 11 20 " + String.valueOf(yAxis) + " " + custName + "\r\n";
                        } else {
                            halfMargin2 += "SETBOLD 1 " + "\r\n";
                            halfMargin2 += "ST ANGSANA.FNT 13 11 20 " + String.valueOf(yAxis) + " " + custcode + "-" + custName + "\r\n";
                        }
                        halfMargin2 += "SETBOLD 0 " + "\r\n";
                        yAxis += 30;
                        halfMargin2 += "ST ANGSANA.FNT 11 11 20 " + String.valueOf(yAxis) + " " + context.getString(R.string.rep_inv) + invoiceNo + "\r\n";
                        halfMargin2 += "ST ANGSANA.FNT 11 11 210 " + String.valueOf(yAxis) + " " + invoiceDate + "\r\n";
                        halfMargin2 += "ST ANGSANA.FNT 11 11 380 " + String.valueOf(yAxis) + " " + invAmount + "\r\n";
                        halfMargin2 += "ST ANGSANA.FNT 11 11 500 " + String.valueOf(yAxis) + " " + "" + "\r\n";
                        yAxis += 30;
                        halfMargin2 += "ST ANGSANA.FNT 11 11 20 " + String.valueOf(yAxis) + " " + context.getString(R.string.rep_col) + collectionNo + "\r\n";
                        halfMargin2 += "ST ANGSANA.FNT 11 11 210 " + String.valueOf(yAxis) + " " + collectionDate + "\r\n";
                        halfMargin2 += "ST ANGSANA.FNT 11 11 380 " + String.valueOf(yAxis) + " " + collectionAmount + "\r\n";
                        halfMargin2 += "ST ANGSANA.FNT 11 11 500 " + String.valueOf(yAxis) + " " + cashType + "\r\n";
                        yAxis += 40;
                        halfMargin2 += "L 20 " + String.valueOf(yAxis) + " 550 " + String.valueOf(yAxis) + " 2\r\n";


                        colPaymentRetCursor.moveToNext();

                    }
                }
                if (!colPaymentRetCursor.isClosed())
                    colPaymentRetCursor.close();


                invRetCursor.moveToNext();

            }

        }

        if (!invRetCursor.isClosed())
            invRetCursor.close();

        	// The grand invoice total adds unpaid invoices to the invoice amounts from the three
        	// collection sections. For example, unpaid 100.00 plus collected-invoice amounts
        	// 250.50 print 350.50.
        	double totalSummary=unpaidSubTotal+invTotal;

        	halfMargin2+="ST ANGSANA.FNT 13 11 20 "+String.valueOf(yAxis)+" "+context.getString(R.string.invoice_total)+"\r\n";
        	halfMargin2+="ST ANGSANA.FNT 13 11 350 "+String.valueOf(yAxis)+" "+formatter.formatDecimalString(String.valueOf(totalSummary))+" "+context.getString(R.string.symbol_currency)+"\r\n";       
        

        Double returnResult = 0.0;

        // Only the "total" column of the first row is read. If there are no rows, returnResult
        // stays 0.0. This value feeds only the final total at the bottom, not returnTotal, which
        // is summed from the rows in the return report.
        invRetCursor = repository.getReturnInvoiceCount(strDate);
        if (invRetCursor.moveToFirst()) {
            returnResult = invRetCursor.getDouble(invRetCursor.getColumnIndex("total"));
        }
        if (!invRetCursor.isClosed())
            invRetCursor.close();

        // The return section has its own headings and rule. 50 units separate it from the invoice
        // total line.
        yAxis += 50;

        halfMargin2 += "L 20 " + String.valueOf(yAxis) + " 550 " + String.valueOf(yAxis) + " 2\r\n";

        halfMargin2 += "ST ANGSANA.FNT 12 11 20 " + String.valueOf(yAxis) + " " + context.getString(R.string.ret_amount) + "\r\n";
        halfMargin2 += "ST ANGSANA.FNT 12 11 230 " + String.valueOf(yAxis) + " " + context.getString(R.string.doc_date) + "\r\n";
        halfMargin2 += "ST ANGSANA.FNT 12 11 420 " + String.valueOf(yAxis) + " " + context.getString(R.string.amount) + "\r\n";

        yAxis += 50;

        halfMargin2 += "L 20 " + String.valueOf(yAxis) + " 550 " + String.valueOf(yAxis) + " 2\r\n";

        double returnTotal = 0.00;

        invRetCursor = repository.getReturnInvoiceReport(strDate);

        String returnNo, returnDate, amountStr;
        boolean returnHasData = invRetCursor.moveToFirst();
        if (returnHasData) {

            while (!invRetCursor.isAfterLast()) {

                String custcode = invRetCursor.getString(invRetCursor.getColumnIndex("custcode"));
                String custName = invRetCursor.getString(invRetCursor.getColumnIndex("custname"));
                returnNo = invRetCursor.getString(invRetCursor.getColumnIndex("returnno"));
                amountStr = invRetCursor.getString(invRetCursor.getColumnIndex("amount"));
                returnDate = invRetCursor.getString(invRetCursor.getColumnIndex("returndte"));

                returnDate = formatter.formatDateTimeMinutes(returnDate);
                double amount = formatter.parseDouble(amountStr);
                returnTotal += amount;

                // Return rows cut names to 10 characters, which is shorter than the collection
                // sections.
                if (custName.length() > 10)
                    custName = custName.substring(0, 10);

                if (custcode == null || custcode.isEmpty()) {
                    halfMargin2 += "SETBOLD 1 " + "\r\n";
                    halfMargin2 += "ST ANGSANA.FNT 13 11 20 " + String.valueOf(yAxis) + " " + custName + "\r\n";
                } else {
                    halfMargin2 += "SETBOLD 1 " + "\r\n";
                    halfMargin2 += "ST ANGSANA.FNT 13 11 20 " + String.valueOf(yAxis) + " " + custcode + "-" + custName + "\r\n";
                }
                halfMargin2 += "SETBOLD 0 " + "\r\n";

                yAxis += 30;
                halfMargin2 += "ST ANGSANA.FNT 11 11 20 " + String.valueOf(yAxis) + " " + context.getString(R.string.rep_ret) + ":" + returnNo + "\r\n";
                halfMargin2 += "ST ANGSANA.FNT 11 11 230 " + String.valueOf(yAxis) + " " + returnDate + "\r\n";
                // Return amounts always print with two decimals.
                halfMargin2 += "ST ANGSANA.FNT 11 11 410 " + String.valueOf(yAxis) + " " + String.format("%.2f", amount) + "\r\n";

                yAxis += 40;
                halfMargin2 += "L 20 " + String.valueOf(yAxis) + " 550 " + String.valueOf(yAxis) + " 2\r\n";

                invRetCursor.moveToNext();

            }

        }
        if (!invRetCursor.isClosed())
            invRetCursor.close();

        halfMargin2 += "ST ANGSANA.FNT 13 11 20 " + String.valueOf(yAxis) + " " + context.getString(R.string.ret_total) + "\r\n";
        // The return total is summed from the row amounts above, not taken from returnResult.
        halfMargin2 += "ST ANGSANA.FNT 13 11 350 " + String.valueOf(yAxis) + " " + formatter.formatTwoDecimals(returnTotal) + " " + context.getString(R.string.symbol_currency) + "\r\n";


        yAxis += 55;
        halfMargin2 += "ST ANGSANA.FNT 13 11 20 " + String.valueOf(yAxis) + " " + context.getString(R.string.coll_total) + "\r\n";

        yAxis += 30;
        halfMargin2 += "ST ANGSANA.FNT 13 11 100 " + String.valueOf(yAxis) + " " + context.getString(R.string.cash) + ":\r\n";
        halfMargin2 += "ST ANGSANA.FNT 13 11 350 " + String.valueOf(yAxis) + " " + formatter.formatDecimalString(String.valueOf(cashTotal)) + " " + context.getString(R.string.symbol_currency) + "\r\n";

        yAxis += 30;
        halfMargin2 += "ST ANGSANA.FNT 13 11 100 " + String.valueOf(yAxis) + " " + context.getString(R.string.cheque) + ":\r\n";
        halfMargin2 += "ST ANGSANA.FNT 13 11 350 " + String.valueOf(yAxis) + " " + formatter.formatDecimalString(String.valueOf(chequeTotal)) + " " + context.getString(R.string.symbol_currency) + "\r\n";
        // The printed total is cash collections minus the return figure from
        // getReturnInvoiceCount. Cheque collections are listed above but are not added in. For
        // example, cash 500.00 and returnResult 120.00 print 380.00.
        cashChequeTotal = (cashTotal) - returnResult;


        yAxis += 30;
        // The extra 5 moves only the rule below the total. The label and value are drawn at yAxis
        // - 5, which is the row position before that offset.
        yAxis += 5;
        halfMargin2 += "L 80 " + String.valueOf(yAxis) + " 500 " + String.valueOf(yAxis) + " 2\r\n";
        halfMargin2 += "SETBOLD 1 " + "\r\n";
        halfMargin2 += "ST ANGSANA.FNT 13 11 100 " + String.valueOf(yAxis - 5) + " " + context.getString(R.string.total) + ":\r\n";
        halfMargin2 += "SETBOLD 0 " + "\r\n";
        halfMargin2 += "ST ANGSANA.FNT 13 11 350 " + String.valueOf(yAxis - 5) + " " + formatter.formatDecimalString(String.valueOf(cashChequeTotal)) + " " + context.getString(R.string.symbol_currency) + "\r\n";


        yAxis += 30;
        halfMargin2 += "L 80 " + String.valueOf(yAxis) + " 500 " + String.valueOf(yAxis) + " 2\r\n";


        // The two steps leave 105 units of blank space above the signature rules.
        yAxis += 65;

        yAxis += 40;
        halfMargin2 += "L 20 " + String.valueOf(yAxis) + " 250 " + String.valueOf(yAxis) + " 2\r\n";

        String nameStr = UserSession.getInstance().getFirstName() + " " + UserSession.getInstance().getLastName();
        String remainingNameStr="";

        if(nameStr.length()>15){
        	remainingNameStr = nameStr.substring(15);
        	nameStr = nameStr.substring(0, 15);
        }
        
        halfMargin2+="ST ANGSANA.FNT 13 11 20 "+String.valueOf(yAxis)+" "+nameStr+"\r\n";
        halfMargin2+="ST ANGSANA.FNT 13 11 20 "+String.valueOf(yAxis+30)+" "+remainingNameStr+"\r\n";  
        
        // The receiver's rule and label share the salesman rule's y and start at x 270, which puts
        // the two signatures side by side.
        halfMargin2+="L 270 "+String.valueOf(yAxis)+" 550 "+String.valueOf(yAxis)+" 2\r\n";
        halfMargin2+="ST ANGSANA.FNT 13 11 270 "+String.valueOf(yAxis)+"  "+context.getString(R.string.received)+"\r\n";
        

        yAxis += 70;
        String printTimeId = now.format("%Y-%m-%d %H:%M:%S");
    	String printTime = formatter.reformatDateFromSettings(printTimeId, "yyyy-MM-dd HH:mm:ss", "");
        halfMargin2+="L 270 "+String.valueOf(yAxis)+" 550 "+String.valueOf(yAxis)+" 2\r\n";
        	            
        halfMargin2+="ST ANGSANA.FNT 13 11 270 "+String.valueOf(yAxis)+" "+context.getString(R.string.print_date)+":"+printTime+"\r\n";


        // The header's height field is only known once the body is laid out, which is why the body
        // is built first in halfMargin2 and the header is put in front of it here. The extra 90
        // leaves room below the print-date line: a final yAxis of 1200 gives a height of 1290.
        String results = "! 0 200 200 " + String.valueOf(yAxis + 30 + 60) + " " + "1" + "\r\n";
        // The page width of 575 matches the rules, which run to x 550 at most.
        results += "PW 575"+"\r\n"+"TONE 0"+"\r\n"+"SPEED 3"+"\r\n"+"NO-PACE"+"\r\n"+"BAR-SENSE"+"\r\n"+"ENCODING MS874"+"\r\n"+"COUNTRY CP874"+"\r\n";

        results += "SETBOLD 1 " + "\r\n";
        results += "ST ANGSANA.FNT 15 11 20 10 "+context.getString(R.string.collection_report)+"\r\n";
        results += "SETBOLD 0 " + "\r\n";
        results += "SETBOLD 1 " + "\r\n";
        results += "ST ANGSANA.FNT 15 11 20 50 "+context.getString(R.string.date) + ": " + dateStr + "\r\n";
        results += "SETBOLD 0 " + "\r\n";
        results += "SETBOLD 1 " + "\r\n";
        results += "ST ANGSANA.FNT 13 11 20 80 "+context.getString(R.string.salesman)+": " + UserSession.getInstance().getFirstName() + " " + UserSession.getInstance().getLastName() + "\r\n";
        results += "SETBOLD 0 " + "\r\n";
        // The body is appended after the fixed title, date and salesman lines at y 10, 50 and 80.
        // That is why the body's first rule starts at y 130.
        results += halfMargin2;
        results += "PRINT" + "\r\n";
        
        byte[] bytes = null;
        
        try {
            // This charset must match the ENCODING and COUNTRY lines in the header so that
            // localized strings print correctly. If the JVM lacks MS874, the exception is only
            // logged and the method returns null, so callers must handle a null array.
            bytes = results.getBytes("MS874");
        } catch (UnsupportedEncodingException e) {
            Log.d(TAG, e.getMessage(), e);
        }
        
		return bytes;        
	}
}
