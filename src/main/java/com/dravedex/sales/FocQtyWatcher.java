/*
 * Saves a manual FOC quantity to the shop basket each time the FOC field of a product-order row
 * changes. ProductOrderAdapter creates one watcher per bound row and gives it that row's
 * product-UOM id and list price. Each save writes the quantity with every amount argument
 * formatted from 0.00.
 */
package com.dravedex.sales;

import com.dravedex.sfa1.DatabaseHelper;

import android.text.Editable;
import android.text.TextWatcher;

class FocQtyWatcher implements TextWatcher {
    final ProductOrderAdapter adapter;
    final DatabaseHelper dbHelper;
    final int puomId;
    final String listPrice;
    final AmountFormatter formatter;

    FocQtyWatcher(ProductOrderAdapter adapter, DatabaseHelper dbHelper, int puomId, String listPrice, AmountFormatter formatter) {
        this.adapter = adapter;
        this.dbHelper = dbHelper;
        this.puomId = puomId;
        this.listPrice = listPrice;
        this.formatter = formatter;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // An empty field still saves, with a quantity of 0, so clearing the field overwrites the
        // stored FOC.
        int qty = 0;
        if (editable.length() > 0) {
            String text = editable.toString();
            try {
                // Negative values are clamped to 0. Text that is not a valid int, such as a value
                // above Integer.MAX_VALUE, returns without saving, which leaves the last stored
                // quantity in place.
                qty = Integer.parseInt(text);
                if (qty < 0) {
                    qty = 0;
                }
            } catch (NumberFormatException e) {
                return;
            }
        }
        // The warehouse and distance limit are read from the SalesOrderState singleton at save
        // time, not when the watcher is built.
        this.dbHelper.saveShopBasket(
                SalesOrderState.getInstance().getWarehouseId(),
                SalesOrderState.getInstance().getDistanceLimit(),
                this.puomId,
                qty,
                this.listPrice,
                0,
                this.formatter.formatDecimalString("0.00"),
                this.formatter.formatDecimalString("0.00"),
                this.formatter.formatDecimalString("0.00"),
                this.formatter.formatDecimalString("0.00"),
                1);
    }
}
