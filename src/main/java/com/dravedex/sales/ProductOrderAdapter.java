/*
 * Binds each product-UOM row of a cursor to an order list item, showing its UOM and unit price and
 * filling the order and FOC quantity fields from the shop basket. For each bound row it scans the
 * basket rows for that product-UOM and warehouse. It then swaps in new OrderQtyWatcher and
 * FocQtyWatcher instances that save edits back to the basket. The previous watchers are kept in
 * the views' tags so that a recycled view drops them before new text is set.
 */
package com.dravedex.sales;

import com.dravedex.sfa1.DatabaseHelper;

import android.content.Context;
import android.database.Cursor;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Binds a product's UOM, unit price, order quantity and FOC quantity to listitem_productorder.
 */
public class ProductOrderAdapter extends CursorAdapter {

    public ProductOrderAdapter(Context context, Cursor cursor) {
        super(context,cursor);

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_productorder, parent, false);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // A null cursor leaves the recycled view showing whatever it last displayed.
        if (cursor == null){
            return;
        }

        // A new helper and formatter are made on every bind and handed to the watchers, which keep
        // using them after bind returns.
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        AmountFormatter formatter = new AmountFormatter(context);

        String uomName = cursor.getString(cursor.getColumnIndex("uomname"));
        String listPrice = cursor.getString(cursor.getColumnIndex("listprice"));
        int puomId = cursor.getInt(cursor.getColumnIndex("puomid"));

        TextView uomView = (TextView) view.findViewById(R.id.txtProductUOM);
        uomView.setText(uomName);

        //Load price
        TextView priceView = (TextView) view.findViewById(R.id.txtUnitPrice);
        priceView.setText(listPrice);

        final EditText qtyView = (EditText) view.findViewById(R.id.txtOrderQty);
        final EditText focView = (EditText) view.findViewById(R.id.txtOrderFOC);

        //Load quantity if previously set and exists in cursor
        String cartQty = "";
        String cartFoc = "";

        Cursor row = dbHelper.getShopBasket(puomId,SalesOrderState.getInstance().getWarehouseId());

        if (row.moveToFirst()) {
            // Later matching rows overwrite earlier ones, so the last plain row sets the order
            // quantity and the last manual-FOC row sets the FOC quantity. A row with foc set and
            // isManualfoc 0 fills neither field.
            while (!row.isAfterLast()){

                //Load cart data
                int cartFocNum = row.getInt(row.getColumnIndex("foc"));
                int cartFocManual = row.getInt(row.getColumnIndex("isManualfoc"));

                if (cartFocNum == 0 && cartFocManual == 0){ //quantity order not FOC
                    cartQty = row.getString(row.getColumnIndex("qty"));
                }

                if (cartFocManual == 1){ //manual FOC
                    cartFoc = row.getString(row.getColumnIndex("qty"));
                }
                row.moveToNext();
            }
        }

        // The basket cursor is closed here because it is only read during this bind.
        if(!row.isClosed()){
            row.close();
        }

        // The old watchers must be removed before setText. Otherwise, loading this row's values
        // would fire the previous row's watchers and save them under that row's product-UOM id.
        Object oldQtyWatcher = qtyView.getTag(R.id.txtOrderQty);
        if (oldQtyWatcher instanceof TextWatcher) {
            qtyView.removeTextChangedListener((TextWatcher) oldQtyWatcher);
        }
        Object oldFocWatcher = focView.getTag(R.id.txtOrderFOC);
        if (oldFocWatcher instanceof TextWatcher) {
            focView.removeTextChangedListener((TextWatcher) oldFocWatcher);
        }

        qtyView.setText(cartQty);
        qtyView.setSelection(qtyView.getText().length()); //move cursor to end of text

        focView.setText(cartFoc);
        focView.setSelection(focView.getText().length()); //move cursor to end of text

        //Save updates to database
        TextWatcher focWatcher = new FocQtyWatcher(this, dbHelper, puomId, listPrice, formatter);
        focView.addTextChangedListener(focWatcher);
        focView.setTag(R.id.txtOrderFOC, focWatcher);
        TextWatcher qtyWatcher = new OrderQtyWatcher(this, listPrice, formatter, dbHelper, puomId);
        qtyView.addTextChangedListener(qtyWatcher);
        qtyView.setTag(R.id.txtOrderQty, qtyWatcher);

    }

}
