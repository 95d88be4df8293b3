/*
 * Sends every edit of a row's order quantity field to the adapter as an integer, with false as the
 * flag, where FocQuantityWatcher passes true for the FOC quantity.
 */
package com.dravedex.sfa1.Sales;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

class ProductQuantityWatcher implements TextWatcher {
    final SalesProductAdapter adapter;
    final SalesProductItem item;

    ProductQuantityWatcher(SalesProductAdapter adapter, SalesProductItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable editable) {
        int quantity;
        try {
            quantity = 0;
            // An empty field counts as zero, so clearing the text sets the quantity to 0 instead
            // of failing to parse.
            if (editable.length() > 0) {
                quantity = Integer.valueOf(editable.toString());
            }
            // Update quantity
            adapter.setQuantity(item, quantity, false);
        }
        catch (Exception ex) {
            // Text such as "1a" or a number outside int range throws here. The adapter is then not
            // updated, and the message is shown as a toast.
            Toast.makeText(adapter.context, ex.getMessage(),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
