/*
 * Opens the adapter's quantity editor when a basket row is tapped. It passes the row's quantity
 * view and the item code captured when this listener was created.
 */
package com.dravedex.sfa1.Return;

import android.view.View;

class BasketItemClickListener implements View.OnClickListener {

    final ReturnCheckoutAdapter adapter;
    final ReturnCheckoutAdapter.CheckoutViewHolder holder;
    final BasketItem item;

    BasketItemClickListener(ReturnCheckoutAdapter adapter, ReturnCheckoutAdapter.CheckoutViewHolder holder, BasketItem item) {
        this.adapter = adapter;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        adapter.editQuantity(holder.quantityView, item.itemCode);
    }
}
