/*
 * Binds the product lines of a replenish document from a cursor into listitem_replenishdet views.
 * Each row shows the barcode in brackets, the product name, a quantity-with-UOM line and the
 * amount column as the price. The quantity line changes format when the row's docid is 4, adding
 * the approved quantity.
 */
package com.dravedex.sales;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

public class ReplenishDetailListAdapter extends CursorAdapter {
	public ReplenishDetailListAdapter(Context context, Cursor c) {
		super(context, c);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		if (cursor == null) {
            return;
        }
		
        String productName = cursor.getString(cursor.getColumnIndex("productname"));
        String productBarcode = cursor.getString(cursor.getColumnIndex("uombarcode"));
        String quantity = cursor.getString(cursor.getColumnIndex("quantity"));        
        String quantityUOM = cursor.getString(cursor.getColumnIndex("uomname"));
        String productPricePerUnit = cursor.getString(cursor.getColumnIndex("amount"));        
        
        // For example, barcode 12345 is shown as "(12345)"; a null barcode becomes "(null)"
        // through string concatenation.
        productBarcode = "(" + productBarcode + ")";
        // Default form: a quantity of 10 with UOM BOX gives "10/BOX".
        String prodQual = quantity + "/" + quantityUOM;

        //Check document status
        int documentStatus = cursor.getInt(cursor.getColumnIndex("docid"));
        
        String approvedQuantity = "";
        //Show the approved quantity as well for documents with status 4
        if (documentStatus == 4)
        {
        	approvedQuantity = cursor.getString(cursor.getColumnIndex("approved_quantity"));
        	// With an approved quantity of 8 this gives "10 / 8 BOX", spaced differently from the
        	// default form. The approved_quantity column is read only in this case.
        	prodQual = quantity + " / " + approvedQuantity + " " + quantityUOM;
        }

		TextView tvProductBarcode = (TextView) view.findViewById(R.id.txtProduct);
		tvProductBarcode.setText(productBarcode);
		TextView tvProductDetail = (TextView) view.findViewById(R.id.txtProductDetails);
		tvProductDetail.setText(productName);
		
		TextView tvProductQuantity = (TextView) view.findViewById(R.id.txtLineTotal);
		tvProductQuantity.setText(prodQual);
		
		TextView tvProductPrice = (TextView) view.findViewById(R.id.txtProductPrice);
		// The amount is shown unformatted, exactly as stored in the cursor.
		tvProductPrice.setText(productPricePerUnit);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_replenishdet, parent, false);
	}
	
	
}
