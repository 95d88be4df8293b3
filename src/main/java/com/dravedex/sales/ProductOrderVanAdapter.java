/*
 * Binds each van-sales product unit row to its unit name, list price and two editable fields:
 * ordered quantity and manual FOC quantity. The fields are prefilled from the van shop basket rows
 * stored for that unit. Rows are recycled, so each binding first detaches the watchers it stored
 * on the fields, fills the text, then attaches fresh watchers. It keeps each watcher in the
 * field's tag under the field's own id so the next binding can remove it.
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

public class ProductOrderVanAdapter extends CursorAdapter {

    /**
     * Rebuilt on every bindView from the row view's context and used only within that binding.
     */
    DatabaseHelper dbHelper;

    private Context context;

    public ProductOrderVanAdapter(Context context, Cursor cursor) {
        super(context, cursor);

        this.context = context;
    }

    @Override
    public void bindView(View v, final Context context, Cursor cursor) {

        if (cursor==null){
            return;
        }

        // Each binding creates a new helper, so the database lookups below run once per row shown.
        dbHelper = new DatabaseHelper(v.getContext());
        AmountFormatter promoHelper;

        String uomname = cursor.getString(cursor.getColumnIndex("uomname"));
        String listPrice = cursor.getString(cursor.getColumnIndex("listprice"));
        final int productId = cursor.getInt( cursor.getColumnIndex("productid") );
        final int uomId = cursor.getInt( cursor.getColumnIndex("puomid") );
        // The van balance is read for the user's vehicle and the row's product, with 1 as the
        // third argument.
        final int productBalanceQty = dbHelper.getVanBalanceQty(dbHelper.getUserVehicleId(UserSession.getInstance().getUserId()), productId, 1);
        final int ldu = cursor.getInt(cursor.getColumnIndex("ldu"));
        int productBalanceQtyByUom = productBalanceQty/ldu;

        TextView txtProductUOM = (TextView) v.findViewById( R.id.txtProductUOM );
        txtProductUOM.setText(uomname);

        TextView txtUnitPrice = (TextView) v.findViewById( R.id.txtUnitPrice );
        txtUnitPrice.setText(listPrice);

        EditText txtOrderQty = (EditText)v.findViewById( R.id.txtOrderQty);

        EditText txtOrderFOC = (EditText)v.findViewById( R.id.txtOrderFOC);

        // The basket rows for this unit are scanned and the last matching row wins. A row with
        // both foc and isManualfoc at 0 sets the order quantity. A row with isManualfoc 1 sets the
        // FOC quantity. A row with foc 1 and isManualfoc 0 sets neither field.
        Cursor lineCursor = dbHelper.getVanShopBasket(uomId , SalesOrderState.getInstance().getWarehouseId());
        String orderQty = "";
        String orderFOC = "";

        if (lineCursor.moveToFirst()){
            while (!lineCursor.isAfterLast()){

                int foc = lineCursor.getInt(lineCursor.getColumnIndex("foc"));
                int manualFOC = lineCursor.getInt(lineCursor.getColumnIndex("isManualfoc"));

                if (foc == 0 && manualFOC == 0 ) {
                    orderQty = lineCursor.getString(lineCursor.getColumnIndex("qty"));
                }

                if (manualFOC == 1 ){
                    orderFOC = lineCursor.getString(lineCursor.getColumnIndex("qty"));
                }

                lineCursor.moveToNext();
            }
        }

        // The cursor is closed here, right after the scan, so each binding opens and releases its
        // own.
        if ( !lineCursor.isClosed() ) {
            lineCursor.close();
        }

        // Watchers from an earlier binding of this row are removed, and the fields are filled
        // before the watchers below are attached, so the fill does not fire them. The cursor is
        // placed after the text.
        Object oldQtyWatcher = txtOrderQty.getTag(R.id.txtOrderQty);
        if (oldQtyWatcher instanceof TextWatcher) {
            txtOrderQty.removeTextChangedListener((TextWatcher) oldQtyWatcher);
        }
        Object oldFocWatcher = txtOrderFOC.getTag(R.id.txtOrderFOC);
        if (oldFocWatcher instanceof TextWatcher) {
            txtOrderFOC.removeTextChangedListener((TextWatcher) oldFocWatcher);
        }
        txtOrderQty.setText(orderQty);
        txtOrderQty.setSelection(txtOrderQty.getText().length());
        txtOrderFOC.setText(orderFOC);
        txtOrderFOC.setSelection(txtOrderFOC.getText().length());
        // Both watchers share one formatter built from the bind context and get the row's ldu,
        // product, unit and list price.
        promoHelper = new AmountFormatter(context);
        QtyOnHandWatcher focWatcher = new QtyOnHandWatcher(this, ldu, productId, uomId, context, listPrice, promoHelper);
        VanQtyWatcher qtyWatcher = new VanQtyWatcher(this, ldu, listPrice, productId, uomId, context, promoHelper);
        txtOrderFOC.addTextChangedListener(focWatcher);
        txtOrderQty.addTextChangedListener(qtyWatcher);
        // Storing the watchers under the field ids is what lets the removal step above find them
        // on the next binding of this recycled view.
        txtOrderFOC.setTag(R.id.txtOrderFOC, focWatcher);
        txtOrderQty.setTag(R.id.txtOrderQty, qtyWatcher);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        // attachToRoot is false because the list attaches the row itself.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_productordervan, parent, false);

    }

}
