/*
 * Recomputes a return line's discount each time the discount field's text changes. It passes the
 * new text and the state of the amount radio to the adapter's applyPriceInput. The holder supplies
 * the radio state and amountHolder supplies the field that receives any validation error; the
 * adapter binds both to the same view holder.
 */
package com.dravedex.sfa1.Return;

import android.text.Editable;
import android.text.TextWatcher;

class AmountTextWatcher implements TextWatcher {
    final ProductReturnAdapter.ProductReturnViewHolder holder;
    final ProductReturnAdapter adapter;
    final ReturnItem item;
    final ProductReturnAdapter.ProductReturnViewHolder amountHolder;

    AmountTextWatcher(ProductReturnAdapter adapter, ProductReturnAdapter.ProductReturnViewHolder holder, ReturnItem item, ProductReturnAdapter.ProductReturnViewHolder amountHolder) {
        this.adapter = adapter;
        this.holder = holder;
        this.item = item;
        this.amountHolder = amountHolder;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        Boolean isAmount = this.holder.amountRadio.isChecked();
        String amount = s.toString();

        // Empty text still reaches applyPriceInput, which then leaves the discount as it is and
        // only recomputes the totals.
        this.adapter.applyPriceInput(amount, isAmount, this.item, this.amountHolder.returnPriceInput);
    }
}
