/*
 * Fills report rows for returns. Each inflated list_rpt_returns row gets the return number, return
 * date, invoice number, reason, grand total and remarks, read by name from the current cursor
 * record.
 */
package com.dravedex.sales;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

public class ReturnsReportAdapter extends CursorAdapter {

    public ReturnsReportAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    public void bindView(View view, Context context, Cursor cursor) {
        if(cursor == null) {
            return;
        }

        // Extract properties from cursor
        String retno = cursor.getString(cursor.getColumnIndex("returnno"));
        String retdt = cursor.getString(cursor.getColumnIndex("returndte"));
        String invno = cursor.getString(cursor.getColumnIndex("invoiceno"));
        String retreason = cursor.getString(cursor.getColumnIndex("retreason"));
        String grandTotal = cursor.getString(cursor.getColumnIndex("grandtotal"));
        String remarks = cursor.getString(cursor.getColumnIndex("remarks"));

        ((TextView) view.findViewById(R.id.txtReturnNo)).setText(retno);
        ((TextView) view.findViewById(R.id.txtReturnDate)).setText(retdt);
        ((TextView) view.findViewById(R.id.txtInvoiceNo)).setText(invno);
        ((TextView) view.findViewById(R.id.txtReturnReason)).setText(retreason);
        ((TextView) view.findViewById(R.id.txtReturnAmt)).setText(grandTotal);
        ((TextView) view.findViewById(R.id.txtReturnRemarks)).setText(remarks);
    }

    /**
     * Inflating with attachToRoot false leaves attaching the row to the list while still using the
     * parent's layout params.
     */
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.list_rpt_returns, parent, false);
    }
}
