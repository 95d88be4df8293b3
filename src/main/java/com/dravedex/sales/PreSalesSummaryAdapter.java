/*
 * Fills listitem_infocollsumm rows for the pre-sales list. newView inflates the row, and bindView
 * copies custcode, custname, invoiceno and amount into their views. Unlike the collections
 * adapters, it turns the integer paytype column into a localized cash or cheque label. The amount
 * is shown in the cursor's string form, unformatted.
 */
package com.dravedex.sales;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * class to control list items of presales screen
 */
public class PreSalesSummaryAdapter extends CursorAdapter {

    public PreSalesSummaryAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if (cursor == null) {
            return;
        }

        // Find fields to populate in inflated template
        String customerCode = cursor.getString(cursor.getColumnIndex("custcode"));
        String customerName = cursor.getString(cursor.getColumnIndex("custname"));
        String invoiceNo = cursor.getString(cursor.getColumnIndex("invoiceno"));
        // A paytype of 1 labels the row cash; every other value, including 0, labels it cheque.
        int payType = cursor.getInt(cursor.getColumnIndex("paytype"));
        String amount = cursor.getString(cursor.getColumnIndex("amount"));

        String payTypeString = String.valueOf(payType == 1 ? context.getString(R.string.cash) : context.getString(R.string.cheque));

        TextView txtCustomerCode = (TextView) view.findViewById(R.id.txtCustomerCode);
        txtCustomerCode.setText(customerCode);

        TextView txtCustomerName = (TextView) view.findViewById(R.id.txtCustomerName);
        txtCustomerName.setText(customerName);

        TextView txtInvoice = (TextView) view.findViewById(R.id.txtInvoice);
        txtInvoice.setText(invoiceNo);

        TextView txtPayType = (TextView) view.findViewById(R.id.txtPayType);
        txtPayType.setText(payTypeString);

        TextView txtAmount = (TextView) view.findViewById(R.id.txtAmount);
        txtAmount.setText(amount);
    }

    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Shares the collections summary row layout, so the same txtCustomerCode, txtCustomerName,
        // txtInvoice, txtPayType and txtAmount ids are used here.
        View v = inflater.inflate(R.layout.listitem_infocollsumm, parent, false);
        return v;
    }

}
