/*
 * Fills the same listitem_infocollsumm rows as the text-amount collections adapter, copying
 * custcode, custname and invoiceno into their views. The difference is that the amount column is
 * read as a double and then printed. The pay-type view is blanked on each bind so recycled rows
 * show nothing there.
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
 * class to customise collections screen summary numeric list
 */
public class CollectionsSummaryNumericAdapter extends CursorAdapter {

    public CollectionsSummaryNumericAdapter(Context context, Cursor cursor) {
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
        // Read as a double and printed with String.valueOf, so a stored 1500 shows as "1500.0" and
        // 12.5 as "12.5", without fixed two decimals.
        Double amount = cursor.getDouble(cursor.getColumnIndex("amount"));

        String payTypeString = "";

        TextView txtCustomerCode = (TextView) view.findViewById(R.id.txtCustomerCode);
        txtCustomerCode.setText(customerCode);

        TextView txtCustomerName = (TextView) view.findViewById(R.id.txtCustomerName);
        txtCustomerName.setText(customerName);

        TextView txtInvoice = (TextView) view.findViewById(R.id.txtInvoice);
        txtInvoice.setText(invoiceNo);

        TextView txtPayType = (TextView) view.findViewById(R.id.txtPayType);
        // Setting an empty string also clears any pay-type text left over in a recycled row.
        txtPayType.setText(payTypeString);

        TextView txtAmount = (TextView) view.findViewById(R.id.txtAmount);
        txtAmount.setText(String.valueOf(amount));
    }

    /**
     * attachToRoot is false because the list attaches the row itself.
     */
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.listitem_infocollsumm, parent, false);
        return v;
    }

}
