/*
 * Saves a return line's price each time its price field changes. The text is read as an amount or
 * a percentage depending on the row's spinner. An amount above the list price, or a percentage
 * above 100, marks the field with an error and resets the text to "0".
 */
package com.dravedex.sales;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Spinner;

class ReturnPriceWatcher implements TextWatcher {
    final ReturnItemAdapter2 owner;
    final String listPrice;
    final Spinner spinner;
    final Context context;
    final EditText priceField;
    final int productId;
    final int taxable;

    ReturnPriceWatcher(ReturnItemAdapter2 owner, String listPrice, Spinner spinner, Context context,
                       EditText priceField, int productId, int taxable) {
        this.owner = owner;
        this.listPrice = listPrice;
        this.spinner = spinner;
        this.context = context;
        this.priceField = priceField;
        this.productId = productId;
        this.taxable = taxable;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty or non-numeric text leaves price at 0, and 0 is still saved together with the
        // current mode.
        double price = 0;
        // The list-price ceiling is parsed with the adapter's formatter, while the typed value
        // uses Double.valueOf.
        double listPriceVal = owner.promoHelper.parseDouble(listPrice);
        String mode = spinner.getSelectedItem().toString();

        if (s.length() > 0) {
            if (spinner.getSelectedItem().toString().equals(context.getResources().getString(R.string.symbol_currency))) {
                try {
                    price = Double.valueOf(s.toString());
                } catch (NumberFormatException e) {
                    price = 0;
                }
                // With a list price of 10, typing 12 sets the error and replaces the text with
                // "0". That setText runs this watcher again with "0", so the saved price becomes
                // 0.
                if (price > listPriceVal) {
                    priceField.setError("Cannot exceed usual price");
                    priceField.setSelection(priceField.length());
                    priceField.setText("0");
                    return;
                }
            } else {
                try {
                    // In percentage mode the value is read from priceField rather than s. Both
                    // hold the field's text here, because this watcher is attached to priceField.
                    price = Double.valueOf(priceField.getText().toString());
                } catch (NumberFormatException e) {
                    price = 0;
                }
                // Typing 120 sets the error and resets the text. The nested call with "0" saves a
                // percentage of 0.
                if (price > 100) {
                    priceField.setError("Cannot exceed 100%");
                    priceField.setText("0");
                    priceField.setSelection(priceField.length());
                    return;
                }
            }
        }

        owner.dbHelper.saveReturnBasket(SalesOrderState.getInstance().getWarehouseId(),
                SalesOrderState.getInstance().getDistanceLimit(), productId,
                owner.orderType, listPrice, taxable, price, mode);
    }

}
