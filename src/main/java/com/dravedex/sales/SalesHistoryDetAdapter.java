/*
 * Binds per-transaction sales detail rows into listitem_custsaleshistorydets items. Each item
 * shows the transaction reference, the date, sold and free quantities, and the amount. The date is
 * cleaned the same way as in the sales history list before it is shown.
 */
package com.dravedex.sales;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

public class SalesHistoryDetAdapter extends CursorAdapter {

    public SalesHistoryDetAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_custsaleshistorydets, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // No cursor leaves the recycled view unchanged.
        if(cursor == null){
            return;
        }

        String transref = cursor.getString(cursor.getColumnIndex("transref"));
        String transdate =  cursor.getString(cursor.getColumnIndex("transdate"));
        String saleqty = cursor.getString(cursor.getColumnIndex("saleqty"));
        String focqty = cursor.getString(cursor.getColumnIndex("focqty"));
        String amount = cursor.getString(cursor.getColumnIndex("amount"));

        // Removes the midnight time text but keeps the space before it, so "D 12:00:00 AM" shows
        // as "D ". Any other time stays in place.
        String formated_date = transdate.replace("12:00:00 AM","");
        // Logs the cleaned date under the tag FormatedDate for every bound row.
        Log.d("FormatedDate",formated_date);

        TextView tvTransRef = (TextView) view.findViewById(R.id.txtTransRefNo);
        tvTransRef.setText(transref);

        TextView tvTransDate = (TextView) view.findViewById(R.id.txtTransDate);
        tvTransDate.setText(formated_date);

        TextView tvsaleqty = (TextView) view.findViewById(R.id.txtSalesUnits);
        tvsaleqty.setText(saleqty);

        TextView tvfocqty = (TextView) view.findViewById(R.id.txtBonusUnits);
        tvfocqty.setText(focqty);

        TextView tvamount = (TextView) view.findViewById(R.id.txtSalesAmount);
        tvamount.setText(amount);

    }
}
