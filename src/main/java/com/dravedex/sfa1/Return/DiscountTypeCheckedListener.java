/*
 * When the amount radio toggles, applies the number already in the discount field again under the
 * new mode. The same number is read as a fixed amount when the radio is checked, or as a
 * percentage when it is unchecked. Any error is shown on discountHolder's discount field.
 */
package com.dravedex.sfa1.Return;

import android.widget.CompoundButton;

class DiscountTypeCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final ProductReturnAdapter.ProductReturnViewHolder holder;
    final ProductReturnAdapter adapter;
    final ReturnItem item;
    final ProductReturnAdapter.ProductReturnViewHolder discountHolder;

    DiscountTypeCheckedListener(ProductReturnAdapter adapter, ProductReturnAdapter.ProductReturnViewHolder holder, ReturnItem item, ProductReturnAdapter.ProductReturnViewHolder discountHolder) {
        this.adapter = adapter;
        this.holder = holder;
        this.item = item;
        this.discountHolder = discountHolder;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String amount = this.holder.returnPriceInput.getText().toString();

        adapter.applyPriceInput(amount, isChecked, this.item, this.discountHolder.returnPriceInput);
    }
}
