/*
 * Binds a customer's past sales rows into listitem_custsaleshistory items. Each item shows the
 * product code and name, sold and free quantities, the amount and the date. The date text is
 * cleaned before display by removing the midnight time part, and every field is set on each bind
 * because item views are recycled.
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

public class SalesHistoryAdapter extends CursorAdapter {

    public SalesHistoryAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_custsaleshistory, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // No cursor leaves the recycled view with its old row.
        if(cursor == null){
            return;
        }

        String transdate = cursor.getString(cursor.getColumnIndex("transdate"));
        String barcode =  cursor.getString(cursor.getColumnIndex("barcode"));
        String prodname = cursor.getString(cursor.getColumnIndex("prodname"));
        String saleqty = cursor.getString(cursor.getColumnIndex("saleqty"));
        String focqty = cursor.getString(cursor.getColumnIndex("focqty"));
        String amount = cursor.getString(cursor.getColumnIndex("amount"));

        // Removes every occurrence of "12:00:00 AM" but keeps the space before it, so "D 12:00:00
        // AM" shows as "D ". Other times, such as 3:15:00 PM, are left in place.
        String formated_date = transdate.replace("12:00:00 AM","");
        // Logs the stripped date under the tag FormatedDate on each bind.
        Log.d("FormatedDate",formated_date);

        TextView tvbarcode = (TextView) view.findViewById(R.id.txtProdCode);
        tvbarcode.setText(barcode);

        TextView tvprodname = (TextView) view.findViewById(R.id.txtProdName);
        tvprodname.setText(prodname);

        TextView tvsaleqty = (TextView) view.findViewById(R.id.txtSalesUnits);
        tvsaleqty.setText(saleqty);

        TextView tvfocqty = (TextView) view.findViewById(R.id.txtBonusUnits);
        tvfocqty.setText(focqty);

        TextView tvamount = (TextView) view.findViewById(R.id.txtSalesAmount);
        tvamount.setText(amount);

        TextView tvdate = (TextView) view.findViewById(R.id.txtSalesDate);
        tvdate.setText(formated_date);

    }

}
