/*
 * Binds invoice line rows into listitem_dailyinvoicedet items. Each item has three text views: a
 * product caption, a composed quantity and price line, and the line total. Both composed strings
 * are rebuilt from the row's columns on every bind.
 */
package com.dravedex.sales;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

public class DailyInvoiceDetAdapter extends CursorAdapter {

    public DailyInvoiceDetAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_dailyinvoicedet, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Returns early when there is no cursor, so the recycled view keeps what it showed.
        if(cursor == null){
            return;
        }

        // Get Column Header Names
        String productname = cursor.getString(cursor.getColumnIndex("productname"));
        String uombarcode =  cursor.getString(cursor.getColumnIndex("uombarcode"));
        String qty =  cursor.getString(cursor.getColumnIndex("qty"));
        String ldu =  cursor.getString(cursor.getColumnIndex("ldu"));
        String custdiscount =  cursor.getString(cursor.getColumnIndex("custdiscount"));
        String uomname =  cursor.getString(cursor.getColumnIndex("uomname"));
        String uprice =  cursor.getString(cursor.getColumnIndex("uprice"));
        String discount =  cursor.getString(cursor.getColumnIndex("discount"));
        String foc =  cursor.getString(cursor.getColumnIndex("foc"));
        String linetotal =  cursor.getString(cursor.getColumnIndex("linetotal"));

        String strFoc = "";

        // Only the exact text "1" adds the FOC label; null, "0" or any other value leaves it
        // empty. Calling equals on the constant keeps a null column from throwing.
        if("1".equals(foc)){
            strFoc = context.getResources()
                    .getString(R.string.foc);
        }

        // For example, barcode 123 and product Soap give "(123) Soap".
        String strProduct = "("+uombarcode+") "+productname;

        // For example, a non-FOC line with qty 2, uom Box, ldu 12, price 5.00 and discount 0 gives
        // " 2/Box(12) x 5.00 - 0". The leading space remains even when there is no FOC label.
        String strUoM = strFoc+" "+qty+"/"+uomname+"("+ldu+") x "+uprice+" - "+discount;

        // populate product
        TextView tvProduct = (TextView) view.findViewById(R.id.txtProduct);
        tvProduct.setText(strProduct);

        // Populate product Details
        TextView tvProductDetails = (TextView) view.findViewById(R.id.txtProductDetails);
        tvProductDetails.setText(strUoM);

        // populate product linetotal
        TextView tvLineTotal = (TextView) view.findViewById(R.id.txtLineTotal);
        tvLineTotal.setText(linetotal);

    }
}
