/*
 * Opens the adapter's date dialog for this row. The dialog starts from the row's expiry text and
 * writes the result back to that text and to the bound item.
 */
package com.dravedex.sfa1.Return;

import android.view.View;

class ExpiryDateClickListener implements View.OnClickListener {
    final ProductReturnAdapter.ProductReturnViewHolder holder;
    final ProductReturnAdapter adapter;
    final ReturnItem item;

    ExpiryDateClickListener(ProductReturnAdapter adapter, ProductReturnAdapter.ProductReturnViewHolder holder, ReturnItem item) {
        this.adapter = adapter;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        this.adapter.showDatePicker(this.holder.expiryText, this.item);
    }
}
