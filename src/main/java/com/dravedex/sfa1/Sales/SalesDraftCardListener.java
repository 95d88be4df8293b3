/*
 * Reports a tap on a draft card to the adapter's action listener with the holder's draft id, the
 * position captured at bind, the current item count and isDelete false.
 */
package com.dravedex.sfa1.Sales;

import android.view.View;

class SalesDraftCardListener implements View.OnClickListener {
    final SalesDraftAdapter adapter;
    final SalesDraftAdapter.SalesDraftViewHolder holder;
    final int position;

    SalesDraftCardListener(SalesDraftAdapter adapter, SalesDraftAdapter.SalesDraftViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        adapter.listener.onDraftAction(holder.draft.uniqueId, position, adapter.items.size(), false);
    }
}
