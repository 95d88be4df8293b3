/*
 * Shows ad hoc return items with code, name, unit, a computed net unit price, quantity and expiry
 * date. newView inflates a listitem_returnsinvadhocitem row, and bindView reads the current record
 * and fills every text view of that row.
 */
package com.dravedex.sales;

import com.dravedex.sfa1.DatabaseHelper;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

public class ReturnsAdhocItemAdapter extends CursorAdapter {

    private DatabaseHelper dbHelper;

    public ReturnsAdhocItemAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }


    public void bindView(View view, Context context, Cursor cursor) {
        if(cursor == null) {
            return;
        }

        dbHelper = new DatabaseHelper(view.getContext());

        // Extract properties from cursor
        String productCode = cursor.getString(cursor.getColumnIndex("productcode"));
        String productName = cursor.getString(cursor.getColumnIndex("productname"));
        String productUom = cursor.getString(cursor.getColumnIndex("productuom"));
        // The shown price is uprice minus retprice, both read as doubles. With uprice 12.5 and
        // retprice 2.0, nuPrice is 10.5.
        Double retPrice = cursor.getDouble(cursor.getColumnIndex("retprice"));
        Double uPrice = cursor.getDouble(cursor.getColumnIndex("uprice"));
        Double nuPrice = uPrice - retPrice;
        // Double formatting gives no fixed number of decimals, so 10.0 shows as "10.0" and 10.5 as
        // "10.5".
        String unitPrice = String.valueOf(nuPrice);
        String qty = cursor.getString(cursor.getColumnIndex("qty"));
        String expiredDate = cursor.getString(cursor.getColumnIndex("expiredte"));

        // Populate fields with extracted properties
        TextView txtProductCode = (TextView) view.findViewById(R.id.txtProductCode);
        txtProductCode.setText(productCode);

        TextView txtProductName = (TextView) view.findViewById(R.id.txtProductName);
        txtProductName.setText(productName);

        TextView txtProductUOM = (TextView) view.findViewById(R.id.txtProductUOM);
        txtProductUOM.setText(productUom);

        TextView txtUnitPrice = (TextView) view.findViewById(R.id.txtUnitPrice);
        txtUnitPrice.setText(unitPrice);

        // Quantity and expiry date are shown exactly as stored, read as strings.
        TextView txtOrderQty = (TextView) view.findViewById(R.id.txtOrderQty);
        txtOrderQty.setText(qty);

        TextView txtExpiredDate = (TextView) view.findViewById(R.id.txtExpiredDate);
        txtExpiredDate.setText(expiredDate);
    }

    /**
     * The row is inflated without attaching it, so the list places it in the parent itself.
     */
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_returnsinvadhocitem, parent, false);
    }
}
