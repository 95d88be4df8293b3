/*
 * Text watcher that copies the quantity typed into a row's field into its stock line through the
 * adapter. An empty field counts as zero.
 */
package com.dravedex.sfa1.StockTake;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

class QuantityTextWatcher implements TextWatcher {
    final StockProductAdapter adapter;
    final StockLine item;

    QuantityTextWatcher(StockProductAdapter adapter, StockLine item) {

        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        try {
            int quantity = 0;
            if (s.length() > 0)
                quantity = Integer.valueOf(s.toString());

            // setQuantity ignores negatives, so typed "-3" keeps the previous quantity.
            adapter.setQuantity(item,quantity);
        }
        catch (Exception e){
            Toast.makeText(adapter.context,e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
