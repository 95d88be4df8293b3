/*
 * Binds each return-item unit row to its unit name and list price and to three inputs: return
 * quantity, return price or percentage, and an amount-or-percent spinner. Stored values are read
 * back from the return basket by warehouse, getDistanceLimit() and unit. Edits are written back
 * through ReturnQtyWatcher, ReturnPriceWatcher and ReturnAmtSpinnerListener, which reach dbHelper,
 * promoHelper and orderType through this adapter. Watchers from an earlier binding are removed
 * before the fields are filled, so filling them does not trigger a save.
 */
package com.dravedex.sales;

import com.dravedex.sfa1.DatabaseHelper;

import java.util.Locale;

import android.content.Context;
import android.database.Cursor;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

public class ReturnItemAdapter2 extends CursorAdapter {

    /**
     * Replaced on every bindView. The watchers read them through their owner reference, so they
     * use whichever instance the latest binding created.
     */
    DatabaseHelper dbHelper;
    AmountFormatter promoHelper;

    /**
     * Passed unchanged into every return-basket save made by this row's listeners.
     */
    int orderType;

    public ReturnItemAdapter2(Context context, Cursor cursor, int iOrderType) {
        super(context, cursor);
        orderType = iOrderType;
    }

    @Override
    public void bindView(View v, final Context context, Cursor cursor) {

        if (cursor == null) {
            return;
        }

        dbHelper = new DatabaseHelper(v.getContext());
        promoHelper = new AmountFormatter(v.getContext());

        String uomname = cursor.getString(cursor.getColumnIndex("uomname"));
        String listPrice = cursor.getString(cursor.getColumnIndex("listprice"));
        final int uomId = cursor.getInt(cursor.getColumnIndex("puomid"));
        final int taxable = cursor.getInt(cursor.getColumnIndex("taxable"));

        TextView txtProductUOM = (TextView) v.findViewById(R.id.txtProductUOM);
        txtProductUOM.setText(uomname);

        TextView txtUnitPrice = (TextView) v.findViewById(R.id.txtUnitPrice);
        txtUnitPrice.setText(listPrice);

        final EditText txtReturnQty = (EditText) v.findViewById(R.id.etReturnQty);
        final EditText txtUnitPrice2 = (EditText) v.findViewById(R.id.etUnitPrice);
        final Spinner amtPctSpinner = (Spinner) v.findViewById(R.id.spinnerAmtPct);
        // The text watchers are kept in view tags because addTextChangedListener stacks listeners.
        // Without removing the old one, a recycled row would save to the unit it showed before.
        Object oldQtyWatcher = txtReturnQty.getTag(R.id.etReturnQty);
        if (oldQtyWatcher != null) {
            txtReturnQty.removeTextChangedListener((TextWatcher) oldQtyWatcher);
        }
        Object oldPriceWatcher = txtUnitPrice2.getTag(R.id.etUnitPrice);
        if (oldPriceWatcher != null) {
            txtUnitPrice2.removeTextChangedListener((TextWatcher) oldPriceWatcher);
        }

        // The item order fixes the positions used below: 0 is the currency symbol and 1 is the
        // percentage symbol.
        String[] amtpct = {context.getResources().getString(R.string.symbol_currency),
                context.getResources().getString(R.string.symbol_percentage)};

        ArrayAdapter<String> amtpctAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, amtpct);
        amtPctSpinner.setAdapter(amtpctAdapter);
        // setOnItemSelectedListener keeps a single listener, so this call replaces the previous
        // binding's listener with no tag bookkeeping.
        amtPctSpinner.setOnItemSelectedListener(new ReturnAmtSpinnerListener(this, txtReturnQty, txtUnitPrice2, uomId, listPrice, taxable));

        int returnQty = dbHelper.getReturnQty(SalesOrderState.getInstance().getWarehouseId(), SalesOrderState.getInstance().getDistanceLimit(), uomId);

        // Without a stored basket line for this unit, the price field shows 0.00 and the spinner
        // keeps the selection it already had.
        Cursor lineCursor = dbHelper.getReturnBasket2(SalesOrderState.getInstance().getWarehouseId(), SalesOrderState.getInstance().getDistanceLimit(), uomId);
        double returnPrice = 0.00D;
        double returnPct = 0.00D;

        if (lineCursor.moveToFirst()) {

            if (lineCursor.moveToFirst()) {
                returnPrice = lineCursor.getDouble(lineCursor.getColumnIndex("returnprice"));
                returnPct = lineCursor.getDouble(lineCursor.getColumnIndex("returnpercentage"));
            }

            if (!lineCursor.isClosed()) {
                lineCursor.close();
            }

            // A stored price takes priority. A line with price 4.5 selects the currency item and
            // shows 4.50. A line with only a percentage of 10 selects percent and shows 10.00.
            if (returnPrice != 0) {
                amtPctSpinner.setSelection(0);
                returnPct = returnPrice;
            } else if (returnPct != 0) {
                amtPctSpinner.setSelection(1);
            } else {
                returnPct = 0.00D;
            }
        }

        if (!lineCursor.isClosed()) {
            lineCursor.close();
        }

        txtReturnQty.setText(String.valueOf(returnQty));
        txtReturnQty.setSelection(txtReturnQty.length());
        // Locale.US forces a dot decimal separator, so the text stays parseable by Double.valueOf
        // in ReturnPriceWatcher on any device locale.
        txtUnitPrice2.setText(String.format(Locale.US, "%.2f", returnPct));
        txtUnitPrice2.setSelection(txtUnitPrice2.length());

        ReturnQtyWatcher qtyWatcher = new ReturnQtyWatcher(this, uomId, listPrice, taxable);
        // The row's uomId is passed in the constructor slot named productId, and it becomes the
        // key the watcher saves under.
        ReturnPriceWatcher priceWatcher = new ReturnPriceWatcher(this, listPrice, amtPctSpinner, context, txtUnitPrice2, uomId, taxable);
        txtReturnQty.setTag(R.id.etReturnQty, qtyWatcher);
        txtUnitPrice2.setTag(R.id.etUnitPrice, priceWatcher);
        txtReturnQty.addTextChangedListener(qtyWatcher);
        txtUnitPrice2.addTextChangedListener(priceWatcher);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        return LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_productreturnitem, parent, false);
    }

}
