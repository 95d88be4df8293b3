/*
 * Shows the items of a return invoice, one row per cursor record. Each row holds product code,
 * name, unit, unit price, quantity, expiry date and a free-of-charge checkbox. The list calls
 * newView to inflate a listitem_returnsinvitem row and bindView to copy the current record into
 * it.
 */
package com.dravedex.sales;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.TextView;

public class ReturnInvoiceItemAdapter extends CursorAdapter {

    public ReturnInvoiceItemAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }


    public void bindView(View view, Context context, Cursor cursor) {
        if(cursor == null) {
            return;
        }
        // Extract properties from cursor
        String productCode = cursor.getString(cursor.getColumnIndex("productcode"));
        String productName = cursor.getString(cursor.getColumnIndex("productname"));
        String productUOM = cursor.getString(cursor.getColumnIndex("productuom"));
        // Price and quantity are read as strings and displayed without any number formatting.
        String unitPrice = cursor.getString(cursor.getColumnIndex("uprice"));
        String qty = cursor.getString(cursor.getColumnIndex("qty"));
        String expiredDate = cursor.getString(cursor.getColumnIndex("expiredte"));
        // foc is read as an int, and only the value 1 ticks the box. Any other value, including 0,
        // leaves it unticked.
        int foc = cursor.getInt(cursor.getColumnIndex("foc"));

        // Populate fields with extracted properties
        TextView txtProductCode = (TextView) view.findViewById(R.id.txtProductCode);
        txtProductCode.setText(productCode);

        TextView txtProductName = (TextView) view.findViewById(R.id.txtProductName);
        txtProductName.setText(productName);

        TextView txtProductUOM = (TextView) view.findViewById(R.id.txtProductUOM);
        txtProductUOM.setText(productUOM);

        TextView txtUnitPrice = (TextView) view.findViewById(R.id.txtUnitPrice);
        txtUnitPrice.setText(unitPrice);

        TextView txtOrderQty = (TextView) view.findViewById(R.id.txtOrderQty);
        txtOrderQty.setText(qty);

        TextView txtExpiredDate = (TextView) view.findViewById(R.id.txtExpiredDate);
        txtExpiredDate.setText(expiredDate);

        CheckBox chkFOC = (CheckBox) view.findViewById(R.id.chkFOC);
        // setChecked runs on every bind in both directions, so a recycled row never keeps the
        // previous item's tick.
        chkFOC.setChecked(foc == 1);
    }

    /**
     * Inflating with attachToRoot false lets the list attach the row while it still uses the
     * parent's layout params.
     */
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_returnsinvitem, parent, false);
    }
}
