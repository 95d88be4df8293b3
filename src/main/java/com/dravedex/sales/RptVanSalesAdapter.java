/*
 * Fills van-sales report rows from a cursor with each invoice's number, date, subtotal, discount,
 * tax, rounding, grand total and remarks.
 */
package com.dravedex.sales;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

public class RptVanSalesAdapter extends CursorAdapter {

    public RptVanSalesAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The cursor must contain all eight columns read below, because getColumnIndex returns -1
        // for a missing name and the read then fails.
        if (cursor == null) return;

        // Amounts are taken as strings, so they are shown exactly as stored with no currency or
        // decimal formatting, and NULL values show as empty text.
        String invNo = cursor.getString(cursor.getColumnIndex("invoiceno"));
        String invDte = cursor.getString(cursor.getColumnIndex("invoicedte"));
        String subTotal = cursor.getString(cursor.getColumnIndex("subtotal"));
        String discAmt = cursor.getString(cursor.getColumnIndex("discount"));
        String taxAmt = cursor.getString(cursor.getColumnIndex("tax"));
        String roundingDf = cursor.getString(cursor.getColumnIndex("rounding"));
        String grandTotal = cursor.getString(cursor.getColumnIndex("grandtotal"));
        String remarks = cursor.getString(cursor.getColumnIndex("remarks"));

        ((TextView) (view.findViewById(R.id.txtInvoiceNo))).setText(invNo);
        ((TextView) (view.findViewById(R.id.txtInvoiceDate))).setText(invDte);
        ((TextView) (view.findViewById(R.id.txtSubtotal))).setText(subTotal);
        ((TextView) (view.findViewById(R.id.txtDiscount))).setText(discAmt);
        ((TextView) (view.findViewById(R.id.txtTax))).setText(taxAmt);
        ((TextView) (view.findViewById(R.id.txtRounding))).setText(roundingDf);
        ((TextView) (view.findViewById(R.id.txtGrandtotal))).setText(grandTotal);
        ((TextView) (view.findViewById(R.id.txtRemarks))).setText(remarks);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        // The inflated row is not attached to parent here; the list adds it, and bindView fills it
        // for each cursor position.
        return LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_rpt_vansales, parent, false);
    }
}
