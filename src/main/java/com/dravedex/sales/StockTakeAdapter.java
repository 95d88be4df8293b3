/*
 * Binds editable stock-take rows. Each row shows a product's code, name and unit and a quantity
 * box filled from the database, and the StockTakeQtyWatcher attached to the box saves each edit
 * through this adapter's typeId, stockTakeDate, helper and context.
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class StockTakeAdapter extends CursorAdapter {
    /**
     * typeId is the stockTakeId passed to the constructor; it is used here for loading and by
     * StockTakeQtyWatcher for saving.
     */
    final int typeId;
    private final int locationId;
    final String stockTakeDate;
    DatabaseHelper helper;
    Context context;

    public StockTakeAdapter(Context context, Cursor cursor, int stockTakeId, int locationId, String stockTakeDate) {
        super(context, cursor);
        this.typeId = stockTakeId;
        this.locationId = locationId;
        this.stockTakeDate = stockTakeDate;
        this.context = context;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if (cursor == null) return;

        // helper is replaced on every bind, and watchers read adapter.helper when they save, so
        // they all use the most recently created helper.
        helper = new DatabaseHelper(view.getContext());

        String code = cursor.getString(cursor.getColumnIndex("uombarcode"));
        String name = cursor.getString(cursor.getColumnIndex("productname"));
        String uom = cursor.getString(cursor.getColumnIndex("uomname"));
        // puomid identifies the row both for the quantity lookup and for the watcher, which
        // receives it as productId.
        int uomId = cursor.getInt(cursor.getColumnIndex("puomid"));


        ((TextView) (view.findViewById(R.id.txtProductCode))).setText(code);
        ((TextView) (view.findViewById(R.id.txtProductName))).setText(name);
        ((TextView) (view.findViewById(R.id.txtProductUOM))).setText(uom);

        //  Quantity
        EditText txtQty = (EditText) view.findViewById(R.id.txtStockTakeQty);

        //  Drop the watcher of a recycled row so setText does not save into another product
        Object previousWatcher = txtQty.getTag();
        if (previousWatcher instanceof StockTakeQtyWatcher) {
            txtQty.removeTextChangedListener((StockTakeQtyWatcher) previousWatcher);
        }

        //  Get current day
        Calendar calendar = Calendar.getInstance();
        // The lookup uses today's date in yyyy-MM-dd form, while the watcher saves under
        // stockTakeDate, so the two match only when stockTakeDate is today in that form.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String today = dateFormat.format(calendar.getTime());

        String qty = helper.getStocktakeQty(typeId, locationId, AppSettings.getInstance().getWarehouseId(), uomId, today);

        //  Set text count
        txtQty.setText(qty);

        //  Move the EditText cursor to the end
        txtQty.setSelection(txtQty.getText().length());

        //  Update sets upon change of amount
        StockTakeQtyWatcher watcher = new StockTakeQtyWatcher(this, uomId);
        txtQty.setTag(watcher);
        // The watcher is added after setText, so loading the stored quantity does not save it
        // again.
        txtQty.addTextChangedListener(watcher);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        return LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_stocktake, parent, false);
    }
}
