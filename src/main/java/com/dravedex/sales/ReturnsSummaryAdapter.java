/*
 * Fills the shared listitem_infocollsumm rows from a returns cursor. newView inflates the row, and
 * bindView copies custcode, custname, returnno and amount into their views. The return number goes
 * into the view whose id is txtInvoice, and the pay-type view is blanked.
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
 * class to customise returns screen summary list
 */
public class ReturnsSummaryAdapter extends CursorAdapter {

    public ReturnsSummaryAdapter(Context context, Cursor cursor) {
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
        String returnsNo = cursor.getString(cursor.getColumnIndex("returnno"));
        String payType = cursor.getString(cursor.getColumnIndex("paytype"));
        // Read as text, so the amount appears in the cursor's string form of the column, with no
        // rounding.
        String amount = cursor.getString(cursor.getColumnIndex("amount"));

        String payTypeString = "";

        TextView txtCustomerCode = (TextView) view.findViewById(R.id.txtCustomerCode);
        txtCustomerCode.setText(customerCode);

        TextView txtCustomerName = (TextView) view.findViewById(R.id.txtCustomerName);
        txtCustomerName.setText(customerName);

        TextView txtInvoice = (TextView) view.findViewById(R.id.txtInvoice);
        txtInvoice.setText(returnsNo);

        TextView txtPayType = (TextView) view.findViewById(R.id.txtPayType);
        // Setting an empty string also clears any pay-type text left over in a recycled row.
        txtPayType.setText(payTypeString);

        TextView txtAmount = (TextView) view.findViewById(R.id.txtAmount);
        txtAmount.setText(amount);
    }

    /**
     * attachToRoot is false because the list attaches the row itself; the parent only supplies
     * layout parameters.
     */
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.listitem_infocollsumm, parent, false);
        return v;
    }

}
