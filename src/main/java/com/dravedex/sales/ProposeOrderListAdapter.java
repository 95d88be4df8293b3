/*
 * Binds proposed-order rows from a cursor into listitem_proposeorder views. Three header labels
 * are filled from string resources, and three values come from the proposeqty, uomname and
 * productname columns.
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

public class ProposeOrderListAdapter extends CursorAdapter {
	
	public ProposeOrderListAdapter(Context context, Cursor c) {
		super(context, c);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		if (cursor == null) {
            return;
        }

		// The header captions from the quantity, uom and product_name resources are set on every
		// row, so each inflated item carries its own headings.
		String strQty = context.getResources().getString(R.string.quantity);
		String strUOM = context.getResources().getString(R.string.uom);
		String strProduct = context.getResources().getString(R.string.product_name);
		
        new DatabaseHelper(context);
				
		// Columns are read as strings, so the quantity appears exactly as stored, with no number
		// formatting.
		String proposeorderqty = cursor.getString(cursor.getColumnIndex("proposeqty"));        
		String proposeorderuom = cursor.getString(cursor.getColumnIndex("uomname"));
		String proposeorderproduct = cursor.getString(cursor.getColumnIndex("productname"));

		TextView tvProduct = (TextView) view.findViewById(R.id.tvProductTitle);
		tvProduct.setText(strProduct);
		TextView tvUOM = (TextView) view.findViewById(R.id.tvUOMTitle);
		tvUOM.setText(strUOM);
		TextView tvQty = (TextView) view.findViewById(R.id.tvQuantityTitle);
		tvQty.setText(strQty);
		
		TextView tvproductname = (TextView) view.findViewById(R.id.tvProductName);
		tvproductname.setText(proposeorderproduct);
		TextView tvproposeuom = (TextView) view.findViewById(R.id.tvUOMName);
		tvproposeuom.setText(proposeorderuom);
		TextView tvproposeorderqty = (TextView) view.findViewById(R.id.tvProposeQuantity);
		tvproposeorderqty.setText(proposeorderqty);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// attachToRoot is false because the list view adds the row itself; parent is passed only
		// for its layout params.
		return LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_proposeorder, parent, false);
	}

}
