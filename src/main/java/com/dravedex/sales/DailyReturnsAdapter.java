/*
 * Lists return documents in listitem_dailyreturns items. It copies the return number, date,
 * customer columns, invoice number, reason and remarks into their views. The amount is computed
 * per row by ReturnReceiptPrinter.loadInvoicePrintData, which reads the fixed returninv and
 * returninvdetails tables keyed on returnno, and the grand total from that result is what the list
 * shows.
 */
package com.dravedex.sales;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.dravedex.sfa1.amount.InvoiceTotals;
import com.dravedex.sfa1.print.ReturnReceiptPrinter;

public class DailyReturnsAdapter extends CursorAdapter {

    public DailyReturnsAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_dailyreturns, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // No cursor leaves the recycled view untouched.
        if(cursor == null){
            return;
        }

        // Get Column Names
        String returnno = cursor.getString(cursor.getColumnIndex("returnno"));
        String returndte = cursor.getString(cursor.getColumnIndex("returndte"));
        String custname =  cursor.getString(cursor.getColumnIndex("custname"));
        String custCode =  cursor.getString(cursor.getColumnIndex("custcode"));
        String invoiceno =  cursor.getString(cursor.getColumnIndex("invoiceno"));
        String retamount =  cursor.getString(cursor.getColumnIndex("retamount"));
        String retreason =  cursor.getString(cursor.getColumnIndex("retreason"));
        String remarks =  cursor.getString(cursor.getColumnIndex("remarks"));

        ReturnReceiptPrinter returnReceiptPrinter = new ReturnReceiptPrinter(context);
        // Unlike the invoice list, the table and key names are fixed here. The lookup repeats
        // every time a row is bound.
        InvoiceTotals invoiceTotals = returnReceiptPrinter.loadInvoicePrintData(
                "returninv","returninvdetails",returnno,"returnno");

        // Populate return no
        TextView tvReturnNo = (TextView) view.findViewById(R.id.txtReturnNo);
        tvReturnNo.setText(returnno);

        // Populate return date
        TextView tvReturnDate = (TextView) view.findViewById(R.id.txtReturnDate);
        tvReturnDate.setText(returndte);

        // Populate custname
        TextView tvCustName = (TextView) view.findViewById(R.id.txtCustomerCode);
        tvCustName.setText(custname);

        // Populate custCode
        TextView tvCustCode = (TextView) view.findViewById(R.id.txtCustomerName);
        tvCustCode.setText(custCode);

        // Populate invoiceno
        TextView tvInvoiceNo = (TextView) view.findViewById(R.id.txtInvoiceNo);
        tvInvoiceNo.setText(invoiceno);

        // Populate retamount
        TextView tvReturnAmount = (TextView) view.findViewById(R.id.txtReturnAmount);
        // The amount shown comes from the loaded totals, not from a cursor column.
        tvReturnAmount.setText(invoiceTotals.grandTotal);

        //populate retreason
        TextView tvRetReason = (TextView) view.findViewById(R.id.txtReturnReason);
        tvRetReason.setText(retreason);

        //populate remarks
        TextView tvRemarks = (TextView) view.findViewById(R.id.txtReturnRemarks);
        tvRemarks.setText(remarks);

    }
}
