/*
 * Fills read-only stock-take report rows from a cursor with the barcode, name, unit, three
 * location quantities and a total, each shown as its stored text.
 */
package com.dravedex.sales;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.TextView;

public class RptStocktakeAdapter extends CursorAdapter {

    public RptStocktakeAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Every column read below must exist in the cursor, because getColumnIndex returns -1 for
        // a missing name and the read then fails.
        if (cursor == null) return;

        // Values are read with getString, so numbers appear as stored with no formatting, and a
        // SQL NULL gives null text, which a TextView shows as empty.
        String barcode = cursor.getString(cursor.getColumnIndex("uombarcode"));
        String name = cursor.getString(cursor.getColumnIndex("productname"));
        String uom = cursor.getString(cursor.getColumnIndex("uomname"));
        String location1Qty = cursor.getString(cursor.getColumnIndex("lqty1"));
        String location2Qty = cursor.getString(cursor.getColumnIndex("lqty2"));
        String location3Qty = cursor.getString(cursor.getColumnIndex("lqty3"));
        String totalQty = cursor.getString(cursor.getColumnIndex("totalqty"));
        cursor.getString(cursor.getColumnIndex("batchid"));

        ((TextView) (view.findViewById(R.id.txtBarcode))).setText(barcode);
        ((TextView) (view.findViewById(R.id.txtProductName))).setText(name);
        ((TextView) (view.findViewById(R.id.txtProductUOM))).setText(uom);
        ((TextView) (view.findViewById(R.id.txtLocation1Qty))).setText(location1Qty);
        ((TextView) (view.findViewById(R.id.txtLocation2Qty))).setText(location2Qty);
        ((TextView) (view.findViewById(R.id.txtLocation3Qty))).setText(location3Qty);
        ((TextView) (view.findViewById(R.id.txtTotalQty))).setText(totalQty);

        // The row layout carries a delete button; hiding it on every bind keeps recycled rows from
        // showing it.
        Button btnDeleteItem = (Button) view.findViewById(R.id.btnDelete);

        btnDeleteItem.setVisibility(View.GONE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        return LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_rpt_stocktake, parent, false);
    }
}
