package com.dravedex.sfa1.Return;

import android.view.View;

/**
 * Opens the expiry date picker for the tapped checkout line.
 */
class CheckoutExpiryClickListener implements View.OnClickListener {
    final ReturnCheckoutAdapter adapter;
    final ReturnCheckoutAdapter.CheckoutViewHolder holder;
    final BasketItem item;

    CheckoutExpiryClickListener(ReturnCheckoutAdapter adapter, ReturnCheckoutAdapter.CheckoutViewHolder holder, BasketItem item) {
        this.adapter = adapter;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        adapter.showDatePicker(holder.expiryText, adapter.items.indexOf(item));
    }
}
