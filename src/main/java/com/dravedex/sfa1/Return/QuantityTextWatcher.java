/*
 * Parses the quantity field after each edit and passes the number to the adapter's
 * applyQuantityChange, which recalculates the item's totals.
 */
package com.dravedex.sfa1.Return;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

class QuantityTextWatcher implements TextWatcher {
    final ProductReturnAdapter.ProductReturnViewHolder holder;
    final ProductReturnAdapter adapter;
    final ReturnItem item;

    QuantityTextWatcher(ProductReturnAdapter adapter, ProductReturnAdapter.ProductReturnViewHolder holder, ReturnItem item) {
        this.adapter = adapter;
        this.holder = holder;
        this.item = item;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        int quantity;

        try {
            // Empty text is ignored, so clearing the field leaves the item's quantity as it was.
            if (editable.length() > 0) {
                quantity = Integer.valueOf(editable.toString());

                adapter.applyQuantityChange(this.holder, this.item, quantity);
            }
        } catch (Exception e) {
            // Any exception from parsing or from the recalculation is shown as a short toast with
            // its message instead of propagating; for example, digits too large for an int throw
            // NumberFormatException.
            Toast.makeText(adapter.context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
