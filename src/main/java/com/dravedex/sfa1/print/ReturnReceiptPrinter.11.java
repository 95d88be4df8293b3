package com.dravedex.sfa1.print;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import com.dravedex.sales.AmountFormatter;
import com.dravedex.sfa1.Common.AppSettingsChecker;
import com.dravedex.sfa1.DatabaseHelper;
import com.dravedex.sales.R;
import com.dravedex.sales.UserSession;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Builds a return receipt as printer command text: a label header, fixed header lines, one
 * two-line block per returned item, then the totals. Each line ends in CR LF.
 */
public class ReturnReceiptPrinter {

    private static final String TAG = ReturnReceiptPrinter.class.getSimpleName();
    Context context;
    private AmountFormatter formatter;
    DatabaseHelper repository;

    /**
     * The retno value selects both the item rows and the header row. The receipt value is printed
     * right-justified on the header line at 195.
     */
    public byte[] buildReturnReceipt2(String retno, String receipt) {

        Time now = new Time();
        now.setToNow();
        String printDate = formatter.formatNow("dd/MM/yyyy HH:mm:ss");

        // For items
        Cursor c = null;
        // The item commands are collected apart from the header because the header's first line
        // needs the final y of the items.
        StringBuilder sbuffer = new StringBuilder("");
        String _uombarcode, _uomname, _productname, _condition, _qty, _amount;
        // Item rows start at 655, the y of the rule drawn under the header, and y carries on
        // through the totals block. Changing this start means moving that rule and the header
        // positions too.
        int y = 655;

        c = repository.getReturnDetails(retno);
        String stringForPrinter = "";
        // With no item rows, y stays 655 and the closing rule is drawn at 685.
        if (c.moveToFirst()) {
            while (c.isAfterLast() == false) {

                _productname = c.getString(c.getColumnIndex("productname"));
                _uombarcode = c.getString(c.getColumnIndex("uombarcode"));
                _qty = c.getString(c.getColumnIndex("qty"));
                _uomname = c.getString(c.getColumnIndex("uomname"));
                _amount = c.getString(c.getColumnIndex("amount"));

                // Condition 1 prints the good label and 2 the bad label. Any other value prints an
                // empty condition before the quantity.
                int cond = c.getInt(c.getColumnIndex("condition"));
                _condition = cond == 1 ? context.getString(R.string.condition_good) : "";
                if (cond == 2) {
                    _condition = context.getString(R.string.condition_bad);
                }

                // Each item switches to LEFT for the text and RIGHT for the amount, and ends back
                // on LEFT, so the next block starts left-justified.
                sbuffer.append("LEFT\r\n");
                sbuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(y) + " (" + _uombarcode + ") " + _productname + "\r\n");

                y += 30;

                sbuffer.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(y) + " " + _condition + " - " + _qty + "/" + _uomname + "\r\n");

                sbuffer.append("RIGHT\r\n");

                sbuffer.append("T 0 2 20 " + String.valueOf(y) + " " + _amount + "\r\n");

                sbuffer.append("LEFT\r\n");

                // The last item advances only 10 instead of 30. With the 30 added before the
                // closing rule, that rule sits 40 below the last item's second line.
                y = (c.isLast() == false) ? y + 30 : y + 10;

                c.moveToNext();

            }
        }

        if (!c.isClosed()) {
            c.close();
        }

        // For header
        c = null;
        StringBuilder receiptHeaderBuilder = new StringBuilder("");
        c = repository.getReturnHeader(retno);

        String _companyname, _disttax, _dadd1, _dadd2, _dadd3, _dtel, _dext;
        String _returndte, _invoicedte, _username, _custname, _custtax,
                _custcode, _address1, _address2, _address3, _tel, _remarks,
                _retreason, _subtotal, _discount, _custdiscount, _tax,
                _taxable, _nontaxable, _totalbeforetax, _rounding, _custdiscrate,
                _grandtotal, _postcode, _creditterm, _returnno, _invoiceno,
                _contact1, _contact2;

        if (c.moveToFirst()) {

            _companyname = c.getString(c.getColumnIndex("companyname"));
            _disttax = c.getString(c.getColumnIndex("disttax"));
            _dadd1 = c.getString(c.getColumnIndex("dadd1"));
            _dadd2 = c.getString(c.getColumnIndex("dadd2"));
            _dadd3 = c.getString(c.getColumnIndex("dadd3"));
            _dtel = c.getString(c.getColumnIndex("dtel"));
            _dext = c.getString(c.getColumnIndex("dext"));
            _returndte = c.getString(c.getColumnIndex("returndte"));
            _returndte = formatter.formatDate(_returndte, "yyyy-MM-dd HH:mm:ss", "");

            _invoicedte = c.getString(c.getColumnIndex("invoicedte"));
            _invoicedte = formatter.formatDate(_invoicedte, "yyyy-MM-dd HH:mm:ss", "");

            _username = c.getString(c.getColumnIndex("username"));
            _custname = c.getString(c.getColumnIndex("custname"));
            _custtax = c.getString(c.getColumnIndex("custtax"));
            _custcode = c.getString(c.getColumnIndex("custcode"));
            _address1 = c.getString(c.getColumnIndex("address1"));
            _address2 = c.getString(c.getColumnIndex("address2"));
            _address3 = c.getString(c.getColumnIndex("address3"));
            _tel = c.getString(c.getColumnIndex("tel"));

            _remarks = c.getString(c.getColumnIndex("remarks"));
            _retreason = c.getString(c.getColumnIndex("retreason"));
            _subtotal = c.getString(c.getColumnIndex("subtotal"));
            _discount = c.getString(c.getColumnIndex("discount"));
            _custdiscount = c.getString(c.getColumnIndex("custdiscount"));
            _custdiscrate = c.getString(c.getColumnIndex("cdiscrate"));
            _tax = c.getString(c.getColumnIndex("tax"));
            _taxable = c.getString(c.getColumnIndex("taxable"));
            _nontaxable = c.getString(c.getColumnIndex("nontaxable"));

            _totalbeforetax = c.getString(c.getColumnIndex("totalbeforetax"));
            _rounding = c.getString(c.getColumnIndex("rounding"));
            _grandtotal = c.getString(c.getColumnIndex("grandtotal"));
            _postcode = c.getString(c.getColumnIndex("custpostcode"));
            _creditterm = c.getString(c.getColumnIndex("creditterm"));

            _returnno = c.getString(c.getColumnIndex("returnno"));
            _invoiceno = c.getString(c.getColumnIndex("invoiceno"));
            _contact1 = c.getString(c.getColumnIndex("contact1"));
            _contact2 = c.getString(c.getColumnIndex("contact2"));

            UserSession.getInstance().getPromotionIds();

            ArrayList<String> alUomname = new ArrayList<>();
            ArrayList<String> alPromoUomName = new ArrayList<>();

            String shortUOM = TextUtils.join("/", alUomname);
            String fullUOM = TextUtils.join("/", alPromoUomName);

            String names = shortUOM + "  " + fullUOM;

            // Long texts are cut to 35 characters per printed line
            String custNameLine;
            // The customer name, remarks and return reason must not be null here, since length()
            // is called on them.
            if (_custname.length() > 35) {
                custNameLine = _custname.substring(0, 35);
                _custname.substring(35);
            } else {
                custNameLine = _custname;
            }

            String remarksLine;
            if (_remarks.length() > 35) {
                remarksLine = _remarks.substring(0, 35);
                _remarks.substring(35);
            } else {
                remarksLine = _remarks;
            }

            // Only the return reason wraps: the first 35 characters print at 585 and the rest goes
            // on the line at 615. A 50-character reason prints 35 and then 15 characters. The name
            // and remarks print only their first 35 characters.
            String reasonOverflow;
            if (_retreason.length() > 35) {
                String reasonLine = _retreason.substring(0, 35);
                reasonOverflow = _retreason.substring(35);
                _retreason = reasonLine;
            } else {
                reasonOverflow = "";
            }

            // Should not connote if length 8 or below
            String contactTel = "";
            // The first contact must not be null here, since length() is called on it.
            if (_contact1 == "" || _contact1.length() <= 8) {
                _contact1 = "";
            } else {
                contactTel += _contact1;
            }

            if (_contact2 != "" && _contact1.length() > 0 && _contact2.length() > 8) {
                contactTel += "/" + _contact2;
            }

            // The prefix((!)) expected b4 the actual title
            receiptHeaderBuilder.append("! 0 200 200 " + String.valueOf(y + 400) + " 1\r\n");
            // The 575 matches the right end of the rules drawn at x 575.
            receiptHeaderBuilder.append("PW 575\r\n");

            receiptHeaderBuilder.append("TONE 0\r\n");
            receiptHeaderBuilder.append("SPEED 3\r\n");
            receiptHeaderBuilder.append("ON-FEED IGNORE\r\n");
            receiptHeaderBuilder.append("NO-PACE\r\n");
            receiptHeaderBuilder.append("BAR-SENSE\r\n");
            receiptHeaderBuilder.append("ENCODING ASCII\r\n");
            receiptHeaderBuilder.append("COUNTRY CP874\r\n");

            receiptHeaderBuilder.append("LEFT\r\n");

            // Header lines are fixed 30 apart, from 45 to 615, so every header line prints even
            // when its value is empty.
            receiptHeaderBuilder.append("ST ANGSANA.FNT 13 11 20 10 " + _companyname + "\r\n");
            receiptHeaderBuilder.append("ST ANGSANA.FNT 13 11 20 45 " + _dadd1 + "," + _dadd2 + "\r\n");
            receiptHeaderBuilder.append("ST ANGSANA.FNT 13 11 20 75 " + _dadd3 + "\r\n");
            receiptHeaderBuilder.append("ST ANGSANA.FNT 13 11 20 105 " + context.getString(R.string.disttel) + ": " + _dtel + "/" + _dext + "\r\n");
            receiptHeaderBuilder.append("ST ANGSANA.FNT 13 11 20 135 " + context.getString(R.string.tax_no) + ": " + _disttax + "\r\n");
            receiptHeaderBuilder.append("ST ANGSANA.FNT 13 11 20 165 " + context.getString(R.string.salestel) + ": " + contactTel + "\r\n");
            receiptHeaderBuilder.append("RIGHT\r\n");
            receiptHeaderBuilder.append("ST ANGSANA.FNT 13 11 20 195 " + receipt + "\r\n");
            receiptHeaderBuilder.append("LEFT\r\n");

            receiptHeaderBuilder.append("ST ANGSANA.FNT 15 13 20 225 " + context.getString(R.string.return_receipt_title) + "\r\n");

            receiptHeaderBuilder.append("ST ANGSANA.FNT 13 11 20 255 " + context.getString(R.string.return_number) + ": " + _returnno + "\r\n");
            receiptHeaderBuilder.append("ST ANGSANA.FNT 13 11 20 285 " + context.getString(R.string.invoice_number) + ": " + _invoiceno + "\r\n");
            receiptHeaderBuilder.append("ST ANGSANA.FNT 13 11 20 315 " + context.getString(R.string.invoice_date) + ": " + _invoicedte + "\r\n");
            receiptHeaderBuilder.append("ST ANGSANA.FNT 13 11 20 345 " + context.getString(R.string.return_date) + ": " + _returndte + "\r\n");
            receiptHeaderBuilder.append("ST ANGSANA.FNT 13 11 20 375 (" + _custcode + ") " + custNameLine + "\r\n");
            receiptHeaderBuilder.append("ST ANGSANA.FNT 13 11 20 405 " + _address1 + "," + _address2 + "\r\n");
            receiptHeaderBuilder.append("ST ANGSANA.FNT 13 11 20 435 " + _address3 + "," + _postcode + "\r\n");
            receiptHeaderBuilder.append("ST ANGSANA.FNT 13 11 20 465 " + _tel + "\r\n");
            receiptHeaderBuilder.append("ST ANGSANA.FNT 13 11 20 495 " + context.getString(R.string.credit) + ": " + _creditterm + "\r\n");
            receiptHeaderBuilder.append("ST ANGSANA.FNT 13 11 20 525 " + context.getString(R.string.tax_no) + ": " + _custtax + "\r\n");
            receiptHeaderBuilder.append("ST ANGSANA.FNT 13 11 20 555 " + context.getString(R.string.remarks) + ": " + remarksLine + "\r\n");
            receiptHeaderBuilder.append("ST ANGSANA.FNT 13 11 20 585 " + context.getString(R.string.return_reason) + ": " + _retreason + "\r\n");
            receiptHeaderBuilder.append("ST ANGSANA.FNT 13 11 20 615 " + reasonOverflow + "\r\n");

            // Receipt starts here

            receiptHeaderBuilder.append("L 20 655 575 655 2\r\n");

            // The items are spliced in here, after the header and its rule, though they were built
            // earlier.
            String data = sbuffer.toString(); // items
            receiptHeaderBuilder.append(data);

            y += 30;

            receiptHeaderBuilder.append("L 20 " + String.valueOf(y) + " 575 " + String.valueOf(y) + " 2\r\n");

            y += 20;

            receiptHeaderBuilder.append("LEFT\r\n");
            receiptHeaderBuilder.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(y) + " " + context.getString(R.string.gross_total) + ":" + "\r\n");
            receiptHeaderBuilder.append("RIGHT\r\n");
            receiptHeaderBuilder.append("T 0 2 20 " + String.valueOf(y) + " " + _subtotal + "\r\n");


            y += 30;

            receiptHeaderBuilder.append("LEFT\r\n");
            receiptHeaderBuilder.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(y) + " " + context.getString(R.string.promotion_discount) + ":" + "\r\n");
            receiptHeaderBuilder.append("RIGHT\r\n");
            receiptHeaderBuilder.append("T 0 2 20 " + String.valueOf(y) + " " + _discount + "\r\n");

            y += 30;

            receiptHeaderBuilder.append("LEFT\r\n");
            receiptHeaderBuilder.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(y) + " " + context.getString(R.string.discount) + "("+_custdiscrate+"%):"  + "\r\n");
            receiptHeaderBuilder.append("RIGHT\r\n");
            receiptHeaderBuilder.append("T 0 2 20 " + String.valueOf(y) + " " + _custdiscount + "\r\n");

            y += 30;

            receiptHeaderBuilder.append("LEFT\r\n");
            receiptHeaderBuilder.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(y) + " " + context.getString(R.string.taxable) + ":"  + "\r\n");
            receiptHeaderBuilder.append("RIGHT\r\n");
            receiptHeaderBuilder.append("T 0 2 475 " + String.valueOf(y) + " " + _taxable + "\r\n");

            y += 30;

            receiptHeaderBuilder.append("LEFT\r\n");

            // Exactly one of these two lines is printed, so the totals block keeps the same height
            // and the label height computed above stays valid.
            if (AppSettingsChecker.isApp021Enabled(context)) {

                receiptHeaderBuilder.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(y) + " " + context.getString(R.string.amount_before_tax) + ":"  + "\r\n");
                receiptHeaderBuilder.append("RIGHT\r\n");
                receiptHeaderBuilder.append("T 0 2 475 " + String.valueOf(y) + " " + _totalbeforetax + "\r\n");

            } else {

                receiptHeaderBuilder.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(y) + " " + context.getString(R.string.non_taxable_amount) + ":" + "\r\n");
                receiptHeaderBuilder.append("RIGHT\r\n");
                receiptHeaderBuilder.append("T 0 2 475 " + String.valueOf(y) + " " + _nontaxable + "\r\n");

            }


            y += 30;

            receiptHeaderBuilder.append("LEFT\r\n");
            receiptHeaderBuilder.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(y) + " " + context.getString(R.string.tax) +":" + "\r\n");
            receiptHeaderBuilder.append("RIGHT\r\n");
            receiptHeaderBuilder.append("T 0 2 20 " + String.valueOf(y) + " " + _tax + "\r\n");

            y += 30;


            receiptHeaderBuilder.append("LEFT\r\n");
            receiptHeaderBuilder.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(y) + " " + context.getString(R.string.rounding_adjustment) + ":"  + "\r\n");
            receiptHeaderBuilder.append("RIGHT\r\n");
            receiptHeaderBuilder.append("T 0 2 20 " + String.valueOf(y) + " " + _rounding + "\r\n");

            y += 30;

            receiptHeaderBuilder.append("LEFT\r\n");
            receiptHeaderBuilder.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(y) + " " + context.getString(R.string.nett_total) + ":"  + "\r\n");
            receiptHeaderBuilder.append("RIGHT\r\n");
            receiptHeaderBuilder.append("T 0 2 20 " + String.valueOf(y) + " " + _grandtotal + "\r\n");

            y += 30;

            receiptHeaderBuilder.append("ST ANGSANA.FNT 13 11 20 " + String.valueOf(y) + " " + context.getString(R.string.print_date) + ": " + printDate + "\r\n");
            receiptHeaderBuilder.append("PRINT\r\n");

            stringForPrinter = receiptHeaderBuilder.toString();
        }

        // This check also covers the header cursor when it has no row, so it is closed on both
        // paths.
        if (!c.isClosed()) {
            c.close();
        }

        byte[] bytes = null;
        try {
            // The bytes are encoded as MS874 to match the COUNTRY CP874 setting sent in the
            // header. If the encoding is unsupported, the result is null. If the header cursor has
            // no row, the text is empty and a zero-length array is returned.
            bytes = stringForPrinter.getBytes("MS874");
        } catch (UnsupportedEncodingException e) {
            Log.d(TAG, e.getMessage(), e);
        }

        return bytes;
    }
}
