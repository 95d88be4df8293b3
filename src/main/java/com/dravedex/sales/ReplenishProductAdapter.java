/*
 * Binds product unit rows for a replenish request, each with a unit name and an editable quantity
 * field. Each bind looks up the stored quantity for the row's puomid and writes it into the field.
 * It then attaches a QuantityTextWatcher tied to this adapter and that puomid, so later edits
 * belong to the right unit.
 */
package com.dravedex.sales;

import com.dravedex.sfa1.DatabaseHelper;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.TextView;

public class ReplenishProductAdapter extends CursorAdapter {

    DatabaseHelper dbHelper;

    public ReplenishProductAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }


    public void bindView(View view, Context context, Cursor cursor) {
        if(cursor == null) {
            return;
        }

        // A new helper is built from the row view's context on every bind and replaces the one
        // held in the field.
        dbHelper = new DatabaseHelper(view.getContext());

        // Extract properties from cursor
        String UOM = cursor.getString(cursor.getColumnIndex("uomname"));
        final int puomid = cursor.getInt(cursor.getColumnIndex("puomid"));

        // Populate fields with extracted properties
        TextView txtProductUOM = (TextView) view.findViewById(R.id.txtProductUOM);
        txtProductUOM.setText(UOM);
        String qty = "";

        EditText txtOrderQty = (EditText) view.findViewById(R.id.txtOrderQty);

        // last stored quantity for this unit, if any
        Cursor reprdt = dbHelper.getReplenishQuantities(puomid);
        // qty is overwritten on each pass, so when several rows come back the last one's value is
        // used. With no rows the field is set to empty text.
        if(reprdt.moveToFirst()) {
            while (!reprdt.isAfterLast()) {
                qty = reprdt.getString(reprdt.getColumnIndex("qty"));
                reprdt.moveToNext();
            }
        }
        if(!reprdt.isClosed())
            reprdt.close();

        // Rows are recycled, and the watcher from the previous binding is kept in the field's tag.
        // It is removed first so it does not react to the new text under the old puomid.
        Object previousWatcher = txtOrderQty.getTag();
        if(previousWatcher instanceof QuantityTextWatcher)
            txtOrderQty.removeTextChangedListener((QuantityTextWatcher) previousWatcher);

        // The text is set before the new watcher is attached, so filling the field does not
        // trigger it.
        txtOrderQty.setText(qty);
        // Places the cursor after the last character so typing continues at the end.
        txtOrderQty.setSelection(txtOrderQty.getText().length());
        QuantityTextWatcher watcher = new QuantityTextWatcher(this, puomid);
        txtOrderQty.setTag(watcher);
        txtOrderQty.addTextChangedListener(watcher);
    }


    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_replenishproduct, parent, false);
    }
}
