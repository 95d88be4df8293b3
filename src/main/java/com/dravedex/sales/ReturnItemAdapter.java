/*
 * Binds returned-item rows into list items. Each row shows the barcode in brackets before the
 * product name, a condition label with quantity and unit, and the amount as stored.
 */
package com.dravedex.sales;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

public class ReturnItemAdapter extends CursorAdapter
{
    public ReturnItemAdapter(Context context, Cursor cursor)
    {
        super(context, cursor);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        if(cursor == null)
            return;

        String productName = cursor.getString(cursor.getColumnIndex("productname"));
        String productUOMBarcode =  cursor.getString(cursor.getColumnIndex("uombarcode"));
        String qty = cursor.getString(cursor.getColumnIndex("qty"));
        String uomName = cursor.getString(cursor.getColumnIndex("uomname"));
        String lineTotal = cursor.getString(cursor.getColumnIndex("amount"));
        int returnCondition = cursor.getInt(cursor.getColumnIndex("condition"));
        String strCondGood = "";
        String strCondBad = "";

        // Condition 1 gives the "good" label and 2 gives the "bad" label. Any other value leaves
        // both empty, so the details line starts with a space.
        if(returnCondition == 1)
        {
            strCondGood = context.getResources().getString(R.string.condition_good);
        }

        if(returnCondition == 2)
        {
            strCondBad = context.getResources().getString(R.string.condition_bad);
        }

        // Barcode "123" and name "Soap" show as "(123) Soap".
        String productNameWBarcode = "(" + productUOMBarcode + ")" + " " + productName;

        // Condition 1, qty "3" and unit "PCS" give the good label followed by " 3/PCS".
        String productDetails = strCondGood + strCondBad + " " + qty +
                "/" + uomName;

        TextView tvProductName = (TextView) view.findViewById(R.id.txtProduct);
        tvProductName.setText(productNameWBarcode);
        TextView tvProductDetails = (TextView) view.findViewById(R.id.txtProductDetails);
        tvProductDetails.setText(productDetails);
        TextView tvLineTotal = (TextView) view.findViewById(R.id.txtLineTotal);
        tvLineTotal.setText(lineTotal);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        return inflater.inflate(R.layout.listitem_dailyreturnsdet, parent,
                false);
    }
}
