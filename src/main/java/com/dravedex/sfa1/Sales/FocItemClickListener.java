/*
 * Click handler for one row of the FOC product list: it passes the row item's productId and the
 * adapter position captured at bind time to the adapter's callback.
 */
package com.dravedex.sfa1.Sales;

import android.view.View;

// individual list item click listener
class FocItemClickListener implements View.OnClickListener {

    final FocProductAdapter.FocViewHolder holder;
    final int position;
    final FocProductAdapter adapter;

    FocItemClickListener(FocProductAdapter adapter, FocProductAdapter.FocViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.listener.onFocItemSelected(holder.item.productId, position);
    }

}
