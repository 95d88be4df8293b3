package com.dravedex.sfa1.Collection;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.dravedex.sales.R;

/**
 * CursorAdapter for invoices. The cursor must provide invoiceno, invoicedte (spelled so),
 * grandtotal and remarks.
 */
public class InvoiceCursorAdapter extends CursorAdapter {
    public InvoiceCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    public void bindView(View view, Context context, Cursor cursor) {
        // A null cursor leaves the row unchanged.
        if (cursor == null) {
            return;
        }

        String invoiceNo = "";
        String invoiceDt = "";
        String invoiceTotal = "";
        String remarks = "";

        // All values are shown as stored strings. Neither the date nor the amount is reformatted.
        invoiceNo = cursor.getString(cursor.getColumnIndex("invoiceno"));
        invoiceDt = cursor.getString(cursor.getColumnIndex("invoicedte"));
        invoiceTotal = cursor.getString(cursor.getColumnIndex("grandtotal"));
        remarks = cursor.getString(cursor.getColumnIndex("remarks"));

        TextView txtInvoiceNo = (TextView) view.findViewById(R.id.txtInvoiceNo);
        txtInvoiceNo.setText(invoiceNo);

        TextView txtInvoiceDt = (TextView) view.findViewById(R.id.txtInvoiceDate);
        txtInvoiceDt.setText(invoiceDt);

        TextView txtInvoiceTotal = (TextView) view.findViewById(R.id.txtInvoiceTotal);
        txtInvoiceTotal.setText(invoiceTotal);

        TextView txtRemarks = (TextView) view.findViewById(R.id.txtRemarks);
        txtRemarks.setText(remarks);

        // On the selection screen a recycled row shows the selection of the invoice it now
        // holds, not the grey of the row it held before.
        if (context instanceof ActivityCollectionInvoice) {
            long rowId = cursor.getLong(cursor.getColumnIndex("_id"));
            boolean selected = ((ActivityCollectionInvoice) context).selectedInvoiceIds.contains(rowId);
            view.setBackgroundColor(selected ? 0xFFCCCCCC : 0x00000000);
        }
    }

    // The newView method is used to inflate a new view and return it,
    // you don't bind any data to the view at this point.
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_invoices, parent, false);

    }
}
