/*
 * Click handler for one van FOC product row: it sends the row item's uomId, not its productId, and
 * the adapter position captured at bind time to the adapter's callback.
 */
package com.dravedex.sfa1.Sales;

import android.view.View;

// individual list item click listener
class VanFocItemClickListener implements View.OnClickListener {

    final VanFocProductAdapter.VanFocViewHolder holder;
    final int position;
    final VanFocProductAdapter adapter;

    VanFocItemClickListener(VanFocProductAdapter adapter, VanFocProductAdapter.VanFocViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.listener.onVanFocItemSelected(holder.item.uomId, position);
    }

}
