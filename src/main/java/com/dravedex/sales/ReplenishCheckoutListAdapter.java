/*
 * Binds replenish checkout rows from a cursor into listitem_replenishcheckout views. The
 * productcode, productname, productuom and qty columns are copied as text into four TextViews.
 */
package com.dravedex.sales;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

public class ReplenishCheckoutListAdapter extends CursorAdapter{
	public ReplenishCheckoutListAdapter(Context context, Cursor c) {
		super(context, c);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// CursorAdapter moves the cursor to the row being bound before calling bindView, so only a
		// null cursor needs a guard here.
		if (cursor == null) {
            return;
        }
		
        String productCode = cursor.getString(cursor.getColumnIndex("productcode"));
        String productName = cursor.getString(cursor.getColumnIndex("productname"));
        String productUOM = cursor.getString(cursor.getColumnIndex("productuom"));
        String productQuantity = cursor.getString(cursor.getColumnIndex("qty"));        

		TextView tvProductCode = (TextView) view.findViewById(R.id.txtProductCode);
		tvProductCode.setText(productCode);
		
		TextView tvProductName = (TextView) view.findViewById(R.id.txtProductName);
		tvProductName.setText(productName);
		
		TextView tvProductUOM = (TextView) view.findViewById(R.id.txtProductUOM);
		tvProductUOM.setText(productUOM);
		
		// The quantity goes into the txtOrderQty view, even though the local variable is named
		// tvDocStatus.
		TextView tvDocStatus = (TextView) view.findViewById(R.id.txtOrderQty);
		tvDocStatus.setText(productQuantity);		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Rows are inflated without being attached; the list attaches them and recycles them
		// through bindView.
		return LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_replenishcheckout, parent, false);
	}

}
